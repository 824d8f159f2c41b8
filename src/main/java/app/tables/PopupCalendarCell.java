/*
 * Shows a date as a tappable label with an icon inside an inline frame, and opens the calendar
 * view inherited from the superclass in a scrollable dialog when the label or its container is
 * tapped. The day, month and year are held here as -1 when unset. setCurrentDate or restoreState
 * copies them in, and updateMonthTitle then formats them with a locale-aware SimpleDateFormat,
 * shows either the result or the pattern as a placeholder, and reports the fields to the event
 * handler. Focus changes pass through focusListener, which switches the label style and container
 * background between the two skins. attachViews puts the label row into the frame, and only its
 * first call does anything.
 */
package app.tables;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class  PopupCalendarCell extends CalendarView implements View.OnCreateContextMenuListener{
	
	public static final String TYPE_NAME = "KonyPopupGridCalendar";
	
	/**
	 * Inline frame returned by getDisplayView; it holds container, which lays the label and icon
	 * side by side.
	 */
	private GridFrame gridView;
	private Context context;
	private LinearLayout container;
	/**
	 * normalBackground is built from the focused skin and focusedBackground from the normal skin;
	 * applyFocusState uses each one alongside its own skin's label style.
	 */
	private Drawable normalBackground = null;
	private Drawable focusedBackground = null;
	private CellStyle normalStyle;
	private CellStyle focusedStyle;
	private LinearLayout.LayoutParams gridParams;
	private LinearLayout.LayoutParams containerParams;
	private LinearLayout.LayoutParams labelParams;
	
	/**
	 * Created lazily on the first click and reused; it is null until then, which keyListener and
	 * onDetach allow for.
	 */
	public Dialog popup;
	private TextView label;
	
	/**
	 * -1 marks an unset field; month is zero-based as in Calendar, so 0 is January.
	 */
	private int day = -1;
	private int month = -1;
	private int year = -1;
	public static final int GRAVITY_TOP_LEFT = Gravity.TOP | Gravity.LEFT;
	public static final int GRAVITY_TOP_CENTER = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	public static final int GRAVITY_TOP_RIGHT = Gravity.TOP | Gravity.RIGHT;
	public static final int GRAVITY_CENTER_VERTICAL_LEFT = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	public static final int GRAVITY_CENTER = Gravity.CENTER | Gravity.CENTER_VERTICAL;
	public static final int GRAVITY_CENTER_VERTICAL_RIGHT = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
	public static final int GRAVITY_BOTTOM_LEFT = Gravity.BOTTOM | Gravity.LEFT;
	public static final int GRAVITY_BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	public static final int GRAVITY_BOTTOM_RIGHT = Gravity.BOTTOM | Gravity.RIGHT;
	
	/**
	 * Full label padding from setPadding; GridFrame.setLevel scales it and does nothing while it
	 * is null.
	 */
	private Rect padding;
	public static final int GRID_VIEW_ID = KonyMain.getViewId("GRID_VIEW");
	private String pattern = "dd/MM/yyyy";
	private SimpleDateFormat dateFormat2;
	/**
	 * Last formatted date, or empty when the date is unset or invalid.
	 */
	private String dateText2 = "";
	private ImageView icon;
	/**
	 * Prefix put before the displayed text in the container's accessibility description.
	 */
	private String contentDescription="";
	private SelectionListener2 listener = null;
	/**
	 * Set by attachViews so the container is added to the frame only once.
	 */
	public boolean attached = false;
	
	public PopupCalendarCell(Context context) {
		super(context);
		this.context = context;
		icon = new ImageView(context);
		label = new TextView(context);
		label.setId(111);
		icon.setId(222);
		gridView = new GridFrame(context);
		container = new LinearLayout(context);
		gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		labelParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// The label is added before the icon, so the icon sits to its right; setMatchWidth and
		// getStretchedView give the label weight to push the icon to the far end.
		container.addView(label, labelParams);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		container.addView(icon,layoutParams);
		container.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		gridView.setOnCreateContextMenuListener(this);
		gridView.setFocusable(true);
		gridView.setOnFocusChangeListener(focusListener);
		container.setOnClickListener(clickListener);
		label.setOnClickListener(clickListener);
		// A locale string such as en_US becomes Locale("en","US"); one without an underscore, such
		// as fr, becomes a language-only locale; parts after the second are ignored.
		String currentLocale = LocaleStore.getInstance(KonyMain.getAppContext()).getCurrentLocale();
		String[] params = currentLocale.split("_");
		Locale locale = null;
		if(params.length>1){
			locale = new Locale(params[0],params[1]);
		}
		else{
			locale = new Locale(params[0]);
		}
		dateFormat2 = new SimpleDateFormat(pattern,locale);
		// setImportantForAccessibility exists from API 16; the label and frame are hidden so
		// screen readers use only the container's description.
		if(KonyMain.sdkVersion>= 16) {
			label.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			gridView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
	}

	@Override
	public void setDateListener(SelectionListener2 listener) {
		this.listener = listener;
	}
	
	@Override
	public String getDateText() {
		return dateText2;
	}
	
	@Override
	public void updateMonthTitle() {
		// These are sent before validity is checked: MONTH is one-based (month 0 is sent as 1.0)
		// and unset fields are sent as nil.
		if (eventHandler != null) {
			eventHandler.onPropertySet(FieldKeys.YEAR, (year != -1) ? new Double(year) : LuaNil.nil);
			eventHandler.onPropertySet(FieldKeys.MONTH, (month != -1) ? new Double(month+1) : LuaNil.nil);
			eventHandler.onPropertySet(FieldKeys.DAY, (day != -1) ? new Double(day) : LuaNil.nil);
			eventHandler.onPropertySet(FieldKeys.DATE_FORMAT, dateFormat2);
		}

		// Only a fully set, real date is formatted; if any field is still -1, or the day does not
		// exist in the month, the pattern text is shown and the date text becomes empty.
		if(year != -1  && month != -1 && day != -1 && isValidDate(day, month, year)) {
			// Non-lenient calendar with the time fixed at midnight, so the formatted text depends
			// only on the three date fields.
			Calendar calendar = Calendar.getInstance();
			calendar.setLenient(false);
			calendar.set(year,month,day,0,0,0);
			dateText2 = dateFormat2.format(calendar.getTime());
			setDisplayedText(dateText2);
			// Reapplies the unfocused look after the text change.
			focusListener.onFocusChange(label, false);
			if (eventHandler != null) {
				eventHandler.onPropertySet(FieldKeys.DATE_TEXT, dateText2);
				// The array keeps month zero-based, unlike the MONTH property above: month 0 is
				// 0.0 here but 1.0 there.
				LuaTable dataArray = new LuaTable(6, 0);
				dataArray.list.add((year != -1) ? new Double(year) : LuaNil.nil);
				dataArray.list.add((month != -1) ? new Double(month) : LuaNil.nil);
				dataArray.list.add((day != -1) ? new Double(day) : LuaNil.nil);
				dataArray.list.add(0.0D);
				dataArray.list.add(0.0D);
				dataArray.list.add(0.0D);
				eventHandler.onPropertySet(FieldKeys.DATE_ARRAY, dataArray);
			}
		}
		else {
			// Restores the placeholder text (the custom pattern if one is set) and reapplies the
			// current pattern to the format.
			setPattern(pattern);
			dateText2 = "";
			if (eventHandler != null) {
				eventHandler.onPropertySet(FieldKeys.DATE_TEXT, dateText2);
			}
		}
		
	}
	
	private void refreshIcon(){
		icon.setImageDrawable(CellStyle.loadDrawable(iconName));
	}
	
	@Override
	public void setNormalStyle(CellStyle skin) {
		normalStyle = skin;
		focusedBackground = skin.createDrawable(true);
	}

	@Override
	public void setFocusedStyle(CellStyle skin) {
		focusedStyle = skin;
		normalBackground = skin.createDrawable(true);
	}
	
	@Override
	public void applyFocusState(boolean focus) {
		// Gaining focus changes nothing until a focused skin is set; losing focus always uses the
		// normal skin, so setNormalStyle must run before the first unfocused call.
		if(focus){
			if(focusedStyle != null) {
				focusedStyle.applyStyle(label);
				container.setBackgroundDrawable(normalBackground);
			}
		}
		else{
			normalStyle.applyStyle(label);
			container.setBackgroundDrawable(focusedBackground);
		}
	}
	
	@Override
	public void setInsets(int[] insets) {
		int left = insets[0]; 
		int top = insets[1];
		int right = insets[2];
		int bottom = insets[3];
		// The insets go onto the frame's layout params, which are then reassigned so the frame
		// lays out again.
		InsetsHelper.applyInsets(insets, gridView, gridParams);
		gridView.setLayoutParams(gridParams);
	}
	@Override
	public void setPadding(int[] paddings) {
		// Stores the padding so setLevel can scale it later, and applies it unscaled to the label
		// now.
		padding = new Rect();
		int left = padding.left = paddings[0];
		int top = padding.top = paddings[1];
		int right = padding.right = paddings[2];
		int bottom = padding.bottom = paddings[3];
		label.setPadding(left, top, right, bottom);
	}

	@Override
	public int getCurrentDay() {
		return day;
	}
	
	@Override
	public int getCurrentMonth() {
		return month;
	}
	
	@Override
	public int getCurrentYear() {
		return year;
	}
	
	@Override
	public void setCurrentDate(int year, int month, int day) {
		// The superclass is updated first so restoreState can read the same values back from it.
		super.setCurrentDate(year, month, day);
		this.month = month;
		this.year = year;
		this.day = day;
		this.updateMonthTitle();
	}

	/** Returns the zero-based index of a three-letter month abbreviation, or -1. */
	public static int getMonthIndex(String name) {
		// Matching ignores case: "MAY" gives 4, while a full name such as "march" gives -1; a null
		// name throws NullPointerException.
		String lower = name.toLowerCase();
		String[] months = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};
		for (int i = 0; i < months.length; i++) {
			if (months[i].equals(lower)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * month is zero-based: day 31 with month 3 (April) fails, while day 30 with month 3 passes.
	 */
	public static boolean isValidDate(int day, int month, int year) {
		Calendar calendar = Calendar.getInstance();
		calendar.setLenient(false);
		calendar.set(year, month, day);
		try {
			// a non-lenient calendar rejects invalid fields when computing the time
			calendar.getTime();
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
	
	@Override
	public void resetValues() {
		// This clears only the three fields and shows the placeholder; dateText2 and the event
		// handler are not touched here.
		super.resetValues();
		day = -1;
		month = -1;
		year = -1;
		// A custom pattern takes precedence over the format's own pattern as placeholder text.
		if(customPattern != null){
			setDisplayedText(customPattern);
		} else {
			String pattern = dateFormat2.toPattern();
			setDisplayedText(pattern);
		}
	}
 
	@Override
	public void setPattern(String pattern) {
		this.pattern = pattern;
		if(customPattern != null){
			setDisplayedText(customPattern);
		} else {
			setDisplayedText(pattern);
		}
		// applyPattern throws IllegalArgumentException for an invalid pattern.
		dateFormat2.applyPattern(pattern);
	}
	
	@Override
	public void setCellVisibility(int visibility) {
		// The container only takes VISIBLE or GONE: INVISIBLE hides it as GONE, while the frame
		// gets INVISIBLE as passed.
		container.setVisibility((visibility == View.VISIBLE) ? View.VISIBLE : View.GONE);
		gridView.setVisibility(visibility);
		
	}
	
	@Override
	public void setLabelVisibility(int cellVisibility, int labelVisibility) {
		label.setVisibility(labelVisibility);
		// cellVisibility -1 selects the same VISIBLE-or-GONE mapping for the container; any other
		// value passes labelVisibility through, and cellVisibility is not used otherwise.
		if(cellVisibility == -1){
			container.setVisibility((labelVisibility == View.VISIBLE) ? View.VISIBLE : View.GONE);
		}
		else{
			container.setVisibility(labelVisibility);
		}
		gridView.setVisibility(labelVisibility);
	}
	
	@Override
	public void setWeight(float weight) {
		gridParams.width=0;
		gridParams.weight = weight;
		gridView.setLayoutParams(gridParams);		
	}
	
	@Override
	public void setMatchWidth(boolean flag) {
		gridParams.width = flag ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
		containerParams.width = flag ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
		if(flag){
			// Weight 1 lets the label take the leftover width, which pushes the icon to the right
			// end.
			labelParams.weight = 1.0f;
		}else{
			labelParams.weight = 0.0f;
		}
		label.setLayoutParams(labelParams);
		container.setLayoutParams(containerParams);
		gridView.setLayoutParams(gridParams);
	}
	
	@Override
	public void setFlag(boolean flag) {
	}
	
	@Override
	public void setCellGravity(int gravity) {
		// Sets both where the frame sits in its parent and how it places the container.
		gridParams.gravity = gravity;
		gridView.setGravity(gravity);
	}
	
	@Override
	public void setLabelGravity(int gravity) {		
		label.setGravity(gravity);
	}

	private android.content.DialogInterface.OnKeyListener keyListener = new 
		android.content.DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
			// Any key, not only back, clears the focused look and dismisses the dialog; arg0 is
			// null when restoreState runs before a dialog was ever created.
			focusListener.onFocusChange(label, false);
			if (arg0 != null)
				arg0.dismiss();
			// Only a back key press (ACTION_DOWN) tells the listener that the picker closed;
			// returning false leaves the key to default handling.
			if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN &&event.getKeyCode()==KeyEvent.KEYCODE_BACK ) {
				if (listener != null)
					listener.onPickerClosed();
			}
			return false;
		}
	};

	private android.content.DialogInterface.OnCancelListener cancelListener = new 
		android.content.DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface arg0) {
			// Fires when the cancelable dialog is cancelled, such as by the back key.
			if (listener != null)
				listener.onPickerClosed();
		}
	};

	/**
	 * Passes only the focus flag on to applyFocusState; the view argument is ignored, so callers
	 * pass whichever view is at hand.
	 */
	public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			applyFocusState(hasFocus);
		}
	};
	
	@Override
	public void restoreState() {
		// Reads back the date the superclass now holds, republishes it, then closes the dialog
		// through keyListener; because the event is ACTION_UP, onPickerClosed is not called.
		year = super.getCurrentYear();
		month = super.getCurrentMonth();
		day = super.getCurrentDay();
		updateMonthTitle();
		keyListener.onKey(popup, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
	

	@Override
	public void attachViews() {
		if(attached)
			return;
		gridView.setLayoutParams(gridParams);
		// Adding the container again would throw, because it would already have a parent.
		gridView.addView(container,containerParams);
		super.attachViews();
		attached = true;
	}
	
	@Override
	public void refreshLayout() {
		super.enableSelectionChange();
		super.refreshLayout();
		int left = 0, bottom = 0;
		if(this.normalStyle != null) 
			left = normalStyle.getBorderWidth();
		if(this.focusedStyle != null) 
			bottom = focusedStyle.getBorderWidth();
		// The label margins on all sides use the larger border width of the two skins, with a
		// missing skin counted as 0: normal 2 and focused 3 give 3.
		if(left > bottom)
			labelParams.setMargins(left,left,left,left);
		else{
			labelParams.setMargins(bottom,bottom,bottom,bottom);
		}
		
		refreshIcon();
		// Ends in the unfocused look, which needs normalStyle set.
		applyFocusState(false);
	}

	@Override
	public View getDisplayView() {
		// The inline frame; the superclass's calendar view is shown only inside the popup, through
		// superGetDisplayView.
		return gridView;
	}

	/** Lets the label and its container fill the available space before returning the cell view. */
	@Override
	public View getStretchedView() {
		containerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		containerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		container.setLayoutParams(containerParams);
		labelParams.weight = 1.0f;
		label.setLayoutParams(labelParams);
		// Keeps the icon's aspect ratio when the stretched row resizes it.
		icon.setAdjustViewBounds(true);
		return gridView;
	}
	
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The keyboard is hidden and the focused look is applied before the dialog opens.
			KonyMain.getActContext().hideKeyboard();
			focusListener.onFocusChange(PopupCalendarCell.this, true);
			if(popup == null){
				popup = new Dialog(context);
				// requestFeature must run before setContentView, so it happens only when the
				// dialog is created.
				popup.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			}
			// A second tap while the dialog is open does nothing.
			if(popup.isShowing()){
				return;
			}
			refreshView();
			View baseView = getBaseView(PopupCalendarCell.this);
			baseView.setId(GRID_VIEW_ID);
			// A view can have only one parent, so the calendar view is removed from wherever it
			// last was, such as an earlier scroll container, before it is added again.
			if(baseView.getParent() != null){
				ViewGroup parentLayout = (ViewGroup)baseView.getParent();
				parentLayout.removeView(baseView);
			}
			// The scroll container lets a calendar taller than the screen scroll; the window spans
			// the full width and wraps its height.
			ScrollView layout = new ScrollContainer(getContext2(PopupCalendarCell.this));
			layout.addView(baseView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			popup.setContentView(layout);
			popup.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			popup.setCancelable(true);
			popup.setOnCancelListener(getCancelListener(PopupCalendarCell.this));
			popup.setOnKeyListener(getKeyListener(PopupCalendarCell.this));
			popup.setOwnerActivity(KonyMain.getActContext());
			popup.show();
		}
	};
	@Override
	public void onCreateContextMenu(ContextMenu menu, View arg1,ContextMenu.ContextMenuInfo arg2) {
		 // Long-pressing the frame offers a Clear item that resets the date; returning true marks
		 // the click as handled.
		 MenuItem menuItem = menu.add("Clear");
		 menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			 @Override
				public boolean onMenuItemClick(MenuItem arg0) {
				resetValues();
				return true;
			}
		});
	}
	
	@Override
    public void  onDetach() {
    	super.onDetach();
        // Dismissing here keeps a shown dialog from outliving the detached cell.
        if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
    	// Callbacks are cleared so the drawables keep no reference to a view; recycleDrawable is
    	// called even when a drawable is null.
    	if(normalBackground != null)normalBackground.setCallback(null);
		CellStyle.recycleDrawable(normalBackground);
		if(focusedBackground != null)focusedBackground.setCallback(null);
		CellStyle.recycleDrawable(focusedBackground);
		// Drops the touch decorator, so GridFrame stops forwarding touches.
		eventListener = null;
	}
	
	/**
	 * Default icon, loaded by refreshLayout; setIconName loads a new one at once unless it is
	 * null.
	 */
	private String iconName = "ic_cal_icon.png";
	@Override
	public void setIconName(String iconName) {
		this.iconName = iconName;
		if(icon != null && this.iconName != null){
			Drawable icDrawable = CellStyle.loadDrawable(this.iconName);
			icon.setImageDrawable(icDrawable);
		}
	}
	
	@Override
	public void setClickEnabled(boolean enable) {
		// Enabling also adds the listener to the icon, which the constructor does not do.
		if ( enable ) {
			container.setOnClickListener(clickListener);
			label.setOnClickListener(clickListener);
			icon.setOnClickListener(clickListener);
		} else {
			container.setOnClickListener(null);
			label.setOnClickListener(null);
			icon.setOnClickListener(null);
		}
		gridView.setClickable(enable);
		gridView.setLongClickable(enable);
		gridView.setFocusable(enable);
		this.setClickable(enable);
		icon.setClickable(enable);
	}

	private void setDisplayedText(CharSequence text) {
		// The text is decorated with the focused or normal skin according to this view's focus, so
		// the matching style must be set; the description gets the prefix plus the undecorated
		// text, so prefix "Due " and "dd/MM/yyyy" give "Due dd/MM/yyyy".
		if (hasFocus())
			label.setText(focusedStyle.decorateText(text.toString()));
		else
			label.setText(normalStyle.decorateText(text.toString()));
		updateContentDescription(contentDescription+text.toString());
	}
	/**
	 * When set, this is shown as the placeholder instead of the format's pattern; it does not
	 * change how dates are formatted.
	 */
	private String customPattern = null;

	
	@Override
	public void setCustomPattern(String customPattern) {
		this.customPattern = customPattern;
		if(customPattern !=null){
			setDisplayedText(customPattern);
		}
		else{
			String pattern = dateFormat2.toPattern();
			setDisplayedText(pattern);
		}
	}
	
	@Override
	public void requestGridFocus() {
		// In touch mode, requestFocus fails for a view that is not focusable in touch mode, so
		// that setting is enabled only around the request.
		gridView.setFocusableInTouchMode(true);
		gridView.requestFocus();
		gridView.setFocusableInTouchMode(false);
	}
	
	@Override
	public void setDescriptionPrefix(String content) {
		if(content != null){
			contentDescription = content;
			// Rebuilds the description from the new prefix and the label's current, already
			// decorated text.
			updateContentDescription(contentDescription+label.getText());
		}else{
			// Null clears the description instead of keeping the old prefix.
			updateContentDescription(null);
		}
	}
	
	public void updateContentDescription(String content) { 
		// setContentDescription needs API 4; below API 16, a null content empties the description
		// text and keeps the prefix.
		if(KonyMain.sdkVersion > 3){
			if(content != null){
				container.setContentDescription(content);
				if(KonyMain.sdkVersion>= 16) {
					container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			}
			else{
				if(KonyMain.sdkVersion>= 16) {
					contentDescription = "";
					container.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				}
				else{
					container.setContentDescription(""); 
				}
			}
			
		}
	}
	
	
	/**
	 * Touch decorator fed by GridFrame.onInterceptTouchEvent and cleared in onDetach.
	 */
	public TouchListener eventListener;
	
	@Override
	public void setDecorator(TouchListener decorator) {
		this.eventListener = decorator;
	}
	@Override
	public void reset() {
		gridView.reset();
	}
	
	/**
	 * Inline frame holding the label row; it also keeps the flag behind setEnabled2 and the last
	 * padding level.
	 */
	public class GridFrame extends LinearLayout implements Toggleable{
		private boolean flagged = false;
		private int paddingPercent;
		public GridFrame(Context context) {
			super(context);
		}
		
		public void reset(){
			// Reapplies the last level, so padding set after setLevel is scaled again.
			setLevel(paddingPercent);
		}
		
		public void setLevel(int percent) {
			paddingPercent = percent;
			if(getPadding(PopupCalendarCell.this) != null){
				int left = getPadding(PopupCalendarCell.this).left, top = getPadding(PopupCalendarCell.this).top, right = getPadding(PopupCalendarCell.this).right, bottom = getPadding(PopupCalendarCell.this).bottom;
				// Percent scaling uses integer division and truncates: padding 15 at 50 percent
				// gives 7, and 100 restores the full padding.
				int nLeft = (left*percent)/100;
				int nTop = (top*percent)/100;
				int nRight = (right*percent)/100;
				int nBottom = (bottom*percent)/100;
				getLabel(PopupCalendarCell.this).setPadding(nLeft, nTop, nRight, nBottom);
			}
				
		}
		
		public void setEnabled2(boolean enable){
			flagged = enable;
		}
		
		public boolean isEnabled2(){
			return flagged;
		}
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// Each intercepted touch goes to the decorator, but the superclass's return value is
			// kept, so interception itself is unchanged.
			if(eventListener != null){
				eventListener.onTouch(ev);
			}
			return super.onInterceptTouchEvent(ev);
		}
	}
	
	
	
	@Override
	public void setLevel(int nLevel) {
		gridView.setLevel(nLevel);
	}
	
	@Override
	public void setEnabled2(boolean flag){
		gridView.setEnabled2(flag);
	}
	
	@Override
	public boolean isEnabled2(){
		return gridView.isEnabled2();
	}
	

	/**
	 * Static accessors for the cell's private fields, used by the frame and the click listener.
	 */
	public static Rect getPadding(PopupCalendarCell  popupCalendarCell) {
		return popupCalendarCell.padding;
	}
	public static TextView getLabel(PopupCalendarCell  popupCalendarCell) {
		return popupCalendarCell.label;
	}
	public static DialogInterface.OnCancelListener getCancelListener(PopupCalendarCell  popupCalendarCell) {
		return popupCalendarCell.cancelListener;
	}
	
	public static Context getContext2(PopupCalendarCell  popupCalendarCell) {
		return popupCalendarCell.context;
	}
	
	public static View getBaseView(PopupCalendarCell  popupCalendarCell) {
		return popupCalendarCell.superGetDisplayView();
	}
	
	/**
	 * Reaches the superclass's display view past the override above that returns the inline frame;
	 * this is the calendar the popup shows.
	 */
	private View superGetDisplayView(){
		return super.getDisplayView(); 
	}
	
	public static DialogInterface.OnKeyListener getKeyListener(PopupCalendarCell  popupCalendarCell) {
		return popupCalendarCell.keyListener;
	}
	
	public static SelectionListener2 getCallback(PopupCalendarCell  popupCalendarCell) {
		return popupCalendarCell.listener;
	}
	
	 private class ScrollContainer extends ScrollView {

	        public ScrollContainer(Context context) {
	        	super(context);
	        }
	    
	        @Override
	        public void requestChildFocus(View child, View focused) {
	            // on API 25+ ignore focus requests that carry no focused view
	            if (KonyMain.sdkVersion >= 25 && focused == null) {
	            	return;
	            }
	            // Other requests go through as in any ScrollView; skipped ones leave the scroll
	            // position as it is.
	            super.requestChildFocus(child, focused);
	        }
	    }
	
}
