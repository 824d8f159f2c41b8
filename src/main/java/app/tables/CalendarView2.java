/*
 * A date-entry widget: a TextView shows either the chosen date, formatted with a SimpleDateFormat,
 * or a pattern placeholder. The TextView sits beside an icon in a horizontal wrapper, and the
 * wrapper sits inside a PaddedLayout that getDisplayView hands out. A tap opens a DatePickerDialog
 * seeded with the stored date or today. A valid pick is stored in year, month and day, pushed to
 * the PropertyCallback by updateDate, and rendered. Focus changes swap between two CellStyles and
 * their cached backgrounds. setNormalStyle must run before attachViews, refreshLayout or any text
 * update, because those paths use normalState without a null check.
 */
package app.tables;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarView2 extends TextView implements View.OnCreateContextMenuListener, WidgetBase, Toggleable {
	public static final String LOGTAG = "KonyCalendar";
	/**
	 * outerParams place the wrapper inside paddedLayout, innerParams place paddedLayout in its own
	 * parent, and selfParams place this TextView inside the wrapper.
	 */
	private LinearLayout.LayoutParams outerParams;
	private LinearLayout.LayoutParams innerParams;
	private LinearLayout.LayoutParams selfParams;

	private Drawable normalBackground;
	private Drawable focusedBackground;
	private LinearLayout wrapper;
	private CellStyle normalState;
	private CellStyle focusState;
	/**
	 * A value of -1 in year, month or day means unset. month is zero-based like Calendar.MONTH, so
	 * 0 is the first month.
	 */
	private int year = -1;
	private int month = -1;
	private int day = -1;
	public static final int GRAVITY_TOP_LEFT = Gravity.LEFT
			| Gravity.TOP;
	public static final int GRAVITY_TOP_CENTER = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
	public static final int GRAVITY_TOP_RIGHT = android.view.Gravity.RIGHT | android.view.Gravity.TOP;
	public static final int GRAVITY_MIDDLE_LEFT = Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL;
	public static final int GRAVITY_CENTER = Gravity.CENTER;
	public static final int GRAVITY_MIDDLE_RIGHT = Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL;
	public static final int GRAVITY_BOTTOM_LEFT = Gravity.LEFT
			| Gravity.BOTTOM;
	public static final int GRAVITY_BOTTOM_CENTER = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
	public static final int GRAVITY_BOTTOM_RIGHT = android.view.Gravity.RIGHT | Gravity.BOTTOM;
	private String pattern = "dd/MM/yyyy";
	private SimpleDateFormat formatter;
	private String dateText = "";
	private ImageView iconView;
	/**
	 * Both limits are set to epoch millis 0 in the constructor and by clearMinDate and
	 * clearMaxDate; applyDateLimits reads 0 as no limit.
	 */
	private Calendar minDate = Calendar.getInstance();
	private Calendar maxDate = Calendar.getInstance();
	/**
	 * A null value leaves the picker's own default for the calendar view.
	 */
	private Boolean calendarShown = null;
	private DatePickerDialog dialog;
	private String label = "";
	private PropertyCallback listener;
	private Rect padding = null;
	/**
	 * The click handler resets this flag, onDateSet sets it, and below API 21 the dismiss listener
	 * reads it to tell a pick apart from a plain close.
	 */
	public boolean dateSetFlag = false;
	private SelectionListener2 touchHandler = null;
	/**
	 * An invalid pick changes nothing, but dialog is still cleared so the next tap can open a new
	 * picker. monthOfYear arrives zero-based, matching the stored month.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateSetFlag = true;
			if (isValidDate(dayOfMonth, monthOfYear, year)) {
				CalendarView2.this.year = year;
				CalendarView2.this.month = monthOfYear;
				CalendarView2.this.day = dayOfMonth;
				updateDate();
				if (formatHolder != null) {
					formatHolder.onEnabledChanged(true);
				}
			}
			dialog = null;
		}
	};
	
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Restores the unfocused style. Clearing dialog is what lets showDatePicker open
			// again, since it returns early while a dialog is held.
			focusListener.onFocusChange((View)CalendarView2.this, false);
			CalendarView2.this.dialog = null;

			if (Build.VERSION.SDK_INT < 21) {
				// Below API 21 no cancel listener is registered, so a dismissal without a chosen date counts as closing the picker
				if (dateSetFlag == false) {
					if (touchHandler != null) {
						touchHandler.onPickerClosed();
					}					
				}				
			}
		}
	};
	
	/**
	 * Registered only on API 21 and above; there a cancel reports the closed picker to
	 * touchHandler.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			if (touchHandler != null) {
				touchHandler.onPickerClosed();
			}
		}
	};
	
	private OnClickListener clickListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			KonyMain.getActContext().hideKeyboard();
			focusListener.onFocusChange((View)CalendarView2.this, true);
			// Resetting the flag before showing means the dismiss listener only sees a date set
			// during this dialog.
			dateSetFlag = false;
			showDatePicker();
		}
	};
	public boolean attached = false;
	public OnFocusChangeListener focusListener = new OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			updateFocusState(hasFocus);
		}
	};
	public TouchListener focusHandler;
	private String iconPath = "ic_cal_icon.png";
	private EnabledChangeListener formatHolder = null;
	private String customPattern;

	/**
	 * The widget adds itself to the wrapper, so callers must place getDisplayView, not this view,
	 * in a layout. The locale comes from the stored locale string split on underscores: "en_US"
	 * gives language en and country US, "fr" gives language only, and any further parts are
	 * ignored.
	 */
	public CalendarView2(Context context) {
		super(context);
		iconView = new ImageView(context);
		setId(111);
		iconView.setId(222);
		paddedLayout = new PaddedLayout(context);
		wrapper = new LinearLayout(context);
		innerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		outerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		selfParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		wrapper.addView(this, selfParams);
		LinearLayout.LayoutParams butParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		wrapper.addView(iconView, butParam);
		wrapper.setGravity(19);
		paddedLayout.setOnCreateContextMenuListener(this);
		paddedLayout.setFocusable(true);
		paddedLayout.setOnFocusChangeListener(focusListener);
		wrapper.setOnClickListener(clickListener);
		setOnClickListener(clickListener);
		Locale locale = null;
		LocaleStore formatter = LocaleStore
				.getInstance(KonyMain.getAppContext());
		String currentLoc = formatter.getCurrentLocale();
		String[] localeTags = currentLoc.split("_");
		if (localeTags.length > 1) {
			locale = new Locale(localeTags[0], localeTags[1]);
		} else {
			locale = new Locale(localeTags[0]);
		}
		// The formatter always starts with dd/MM/yyyy; setPattern later replaces its pattern.
		this.formatter = new SimpleDateFormat("dd/MM/yyyy", locale);
		maxDate.setTimeInMillis(0);
		minDate.setTimeInMillis(0);
		if (KonyMain.sdkVersion >= 16) {
			this.setImportantForAccessibility(2);
			paddedLayout.setImportantForAccessibility(2);
		}
	}

	public void setTouchHandler(SelectionListener2 touchHandler) {
		this.touchHandler = touchHandler;
	}
	public String getDateText() {
		return dateText;
	}

	/**
	 * Always sends day, month plus one and year to the listener, with LuaNil for each unset part,
	 * together with the formatter. Formatting happens only when all three parts are set and form a
	 * real date. Example: day 5 with month index 2 is reported as month 3.0 and shows as day 05,
	 * month 03 under dd/MM/yyyy.
	 */
	public void updateDate() {
		if (listener != null) {
			listener.onPropertySet(FieldKeys.DAY, day != -1 ? new Double(day)
					: LuaNil.nil);
			listener
					.onPropertySet(
							FieldKeys.MONTH,
							month != -1 ? new Double(month).doubleValue() + 1 : LuaNil.nil);
			listener.onPropertySet(FieldKeys.YEAR, year != -1 ? new Double(
					year) : LuaNil.nil);
			listener.onPropertySet(FieldKeys.DATE_FORMAT, this.formatter);
		}
		if (day != -1 && month != -1 && year != -1 && isValidDate(day, month, year)) {
			Calendar calendar = Calendar.getInstance();
			// Non-lenient; an impossible stored date such as day 31 of month 1 does not get here, so
			// getTime does not throw.
			calendar.setLenient(false);
			calendar.set(year, month, day, 0, 0, 0);
			dateText = formatter.format(calendar.getTime());
			setDisplayText(dateText);
			focusListener.onFocusChange((View)this, false);
			if (listener != null) {
				listener.onPropertySet(FieldKeys.DATE_TEXT, dateText);
				// The table holds six values in order: day, one-based month and year, then three
				// zeros.
				LuaTable table = 
				new LuaTable(6, 0);
				table.list.add(day != -1 ? new Double(day) : LuaNil.nil);
				table.list
						.add(month != -1 ? new Double(month).doubleValue() + 1 : LuaNil.nil);
				table.list.add(year != -1 ? new Double(year) : LuaNil.nil);
				table.list.add(new Double(0));
				table.list.add(new Double(0));
				table.list.add(new Double(0));
				listener.onPropertySet(FieldKeys.DATE_ARRAY, table);
			}
		} else {
			// With no complete or real date the pattern text is shown in place of a date.
			setPattern(pattern);
		}
	}
	private void updateIcon() {
		iconView.setImageDrawable(CellStyle
				.loadDrawable(iconPath));
	}

	/**
	 * Returns at once if a dialog is already held, so repeated taps open only one picker. The
	 * stored date seeds the picker only when year is at least 1900, month is at least 0 and day is
	 * above 0; otherwise today's date is used.
	 */
	public void showDatePicker() {
		if (dialog != null) {
			return;
		}
		Calendar c = Calendar.getInstance();
		int cy = 0;
		int cm = 0;
		int cd = 0;
		if (year >= 1900 && month >= 0 && day > 0) {
			cy = year;
			cm = month;
			cd = day;
		} else {
			cy = c.get(Calendar.YEAR);
			cm = c.get(Calendar.MONTH);
			cd = c.get(Calendar.DAY_OF_MONTH);
		}
		final KonyMain act = KonyMain.getActContext();
		if (act == null) {
			return;
		}
		// The anonymous subclass overrides onStop with an empty body, so DatePickerDialog's own
		// onStop does not run.
		dialog = new DatePickerDialog(act, dateSetListener, cy, cm, cd) {
			public void onStop() {
			}
		};
		if (Build.VERSION.SDK_INT >= 21) {
			dialog.setOnCancelListener(cancelListener);
		}
		dialog.setOnDismissListener(dismissListener);
		// getDatePicker and the picker's min, max and calendar-view setters exist from API 11, so
		// limits are applied only there.
		if (KonyMain.sdkVersion >= 11) {
			applyDateLimits();
		}
		dialog.show();
	}

	/**
	 * If min is later than max, only min is applied. Otherwise each bound is applied only when it
	 * is above 0, so a cleared bound leaves that side open. Example: min set and max cleared gives
	 * min > 0 = max, so only min is set.
	 */
	public void applyDateLimits() {
		if (dialog != null) {
			DatePicker picker = dialog.getDatePicker();
			if (calendarShown != null) {
				picker.setCalendarViewShown(calendarShown.booleanValue());
			}
			if (minDate.getTimeInMillis() > maxDate.getTimeInMillis()) {
				picker.setMinDate(minDate.getTimeInMillis());
			} else {
				if (minDate.getTimeInMillis() > 0) {
					picker.setMinDate(minDate.getTimeInMillis());
				}
				if (maxDate.getTimeInMillis() > 0) {
					picker.setMaxDate(maxDate.getTimeInMillis());
				}
			}
		}
	}

	/**
	 * The drawable is built once here and reused on every focus change until onDetach recycles it.
	 */
	public void setNormalStyle(CellStyle normalState) {
		this.normalState = normalState;
		normalBackground = this.normalState.createDrawable(true);
	}

	public void setFocusedStyle(CellStyle focusState) {
		this.focusState = focusState;
		this.focusedBackground = this.focusState.createDrawable(true);
	}

	/**
	 * Gaining focus with no focus style leaves the current look unchanged. Losing focus always
	 * applies normalState.
	 */
	public void updateFocusState(boolean hasFocus) {
		if (hasFocus) {
			if (focusState != null) {
				focusState.applyStyle(this);
				wrapper.setBackgroundDrawable(focusedBackground);
			}
		} else {
			normalState.applyStyle(this);
			wrapper.setBackgroundDrawable(normalBackground);
		}
	}

	/**
	 * InsetsHelper writes the margins into innerParams, and the params are set again so
	 * paddedLayout picks up the change.
	 */
	public void applyMargins(int[] margins) {
		int left = margins[0];
		int top = margins[1];
		int right = margins[2];
		int bottom = margins[3];
		InsetsHelper.applyInsets(margins, paddedLayout, innerParams);
		paddedLayout.setLayoutParams(innerParams);
	}

	/**
	 * The rect is kept so PaddedLayout.setLevel can rescale it later from the original values.
	 */
	public void setPaddingRect(int[] paddingData) {
		padding = new Rect();
		padding.left = paddingData[0];
		padding.top = paddingData[1];
		padding.right = paddingData[2];
		padding.bottom = paddingData[3];
		setPadding(padding.left, padding.top, padding.right, padding.bottom);
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	/**
	 * Fields are stored first because updateDate reads all three.
	 */
	public void setCurrentDate(int year, int month, int day) {
		this.month = month;
		this.day = day;
		this.year = year;
		updateDate();
	}
	/**
	 * Matches a three-letter English month abbreviation after lowercasing the input. The result is
	 * zero-based like the stored month: "Mar" gives 2, and "march" gives -1.
	 */
	public static int parseMonth(String month) {
		month = month.toLowerCase();
		String[] months = { "jan", "feb", "mar", "apr", "may", "jun", "jul",
				"aug", "sep", "oct", "nov", "dec" };
		for (int i = 0; i < months.length; i++) {
			String currentMonth = months[i];
			if (currentMonth.equals(month)) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * With leniency off, getTime throws IllegalArgumentException for any out-of-range field
	 * instead of rolling it over. So day 30 of month index 1 returns false, and any part set to -1
	 * returns false. The month argument is zero-based.
	 */
	public static boolean isValidDate(int day, int month, int year) {
		Calendar cal = Calendar.getInstance();
		cal.setLenient(false);
		cal.set(year, month, day);
		try {
			cal.getTime();
			return true;
		} catch (IllegalArgumentException e) {

			return false;
		}
	}

	/**
	 * Clears the date without notifying the listener. The placeholder shown is the custom pattern
	 * if one is set, otherwise the formatter's pattern.
	 */
	public void resetDate() {
		this.year = -1;
		this.month = -1;
		this.day = -1;
		// A custom pattern set through setCustomPattern takes priority over the format pattern as the
		// placeholder text.
		if (customPattern != null) {
			setDisplayText(customPattern);
		} else {
			setDisplayText(formatter.toPattern());
		}
	}

	/**
	 * The field and the shown text change before applyPattern. A pattern that applyPattern rejects
	 * throws IllegalArgumentException after those two changes have already been made;
	 * isValidPattern can check a pattern beforehand.
	 */
	public void setPattern(String pattern) {
		this.pattern = pattern;
		if (customPattern != null) {
			setDisplayText(customPattern);
		} else {
			setDisplayText(pattern);
		}
		formatter.applyPattern(pattern);
	}

	/**
	 * Any value other than VISIBLE hides the wrapper as GONE, so INVISIBLE collapses it.
	 * paddedLayout takes the value unchanged, and this TextView's own visibility is not touched.
	 */
	public void setVisibilityWithIcon(int visibility) {
		wrapper.setVisibility((visibility == View.VISIBLE ? View.VISIBLE
				: View.GONE));
		paddedLayout.setVisibility(visibility);
	}

	/**
	 * Only the -1 check reads visibilityIcon. With -1 the wrapper follows the single-argument
	 * rule; with any other value the wrapper takes visibility exactly.
	 */
	public void setVisibilityWithIcon(int visibilityIcon, int visibility) {
		setVisibility(visibility);
		if (visibilityIcon == -1) {
			wrapper.setVisibility((visibility == View.VISIBLE ? View.VISIBLE
					: View.GONE));
		} else {
			wrapper.setVisibility(visibility);
		}
		paddedLayout.setVisibility(visibility);
	}

	public void setWeight(float val) {
		// A width of 0 lets the weight alone decide paddedLayout's width inside a LinearLayout
		// parent.
		innerParams.width = 0;
		innerParams.weight = val;
		paddedLayout.setLayoutParams(innerParams);
	}

	@Override
	public void setHeight(int height) {
		innerParams.height = height;
		paddedLayout.setLayoutParams(innerParams);
	}

	/**
	 * Filling also gives the TextView weight 1 inside the wrapper, so it takes the row space the
	 * icon does not use.
	 */
	public void setFillWidth(boolean fill) {
		innerParams.width = fill ? ViewGroup.LayoutParams.MATCH_PARENT
				: ViewGroup.LayoutParams.WRAP_CONTENT;
		outerParams.width = fill ? ViewGroup.LayoutParams.MATCH_PARENT
				: ViewGroup.LayoutParams.WRAP_CONTENT;
		if (fill) {
			selfParams.weight = 1.0f;
		} else {
			selfParams.weight = 0;
		}
		this.setLayoutParams(selfParams);
		wrapper.setLayoutParams(outerParams);
		paddedLayout.setLayoutParams(innerParams);
	}
	public void setReserved(boolean isReserved) {
	}

	public void setLayoutGravity(int gravity) {
		innerParams.gravity = gravity;
		paddedLayout.setGravity(gravity);
	}

	public void setTextGravity(int gravity) {
		this.setGravity(gravity);
	}

	private PaddedLayout paddedLayout;


	/**
	 * Guarded by attached because adding the wrapper a second time would fail; a view that already
	 * has a parent cannot be added again.
	 */
	public void attachViews() {
		if (attached) {
			return;
		}
		paddedLayout.addView(wrapper, outerParams);
		paddedLayout.setLayoutParams(innerParams);
		refreshLayout();
		attached = true;
	}

	/**
	 * The TextView's margin on every side is the larger border width of the two styles. Example:
	 * normal width 1 and focus width 3 give 3 on all sides. Ends by reloading the icon and
	 * applying the unfocused style.
	 */
	public void refreshLayout() {
		int margin1 = 0;
		int margin2 = 0;
		if (this.normalState != null) {
			margin1 = this.normalState.getBorderWidth();
		}
		if (focusState != null) {
			margin2 = this.focusState.getBorderWidth();
		}
		if (margin1 > margin2) {
			selfParams.setMargins(margin1, margin1, margin1, margin1);
		} else {
			selfParams.setMargins(margin2, margin2, margin2, margin2);
		}
		updateIcon();
		updateFocusState(false);
	}

	public View getDisplayView() {
		return paddedLayout;
	}
	public View expandToFill() {
		// -1 is MATCH_PARENT, so the wrapper fills paddedLayout in both directions.
		outerParams.width = -1;
		outerParams.height = -1;
		wrapper.setLayoutParams(outerParams);
		selfParams.weight = 1.0f;
		this.setLayoutParams(selfParams);
		iconView.setAdjustViewBounds(true);
		return paddedLayout;
	}

	/**
	 * The single "Clear" item unsets all three date parts and shows the pattern placeholder. The
	 * listener is not notified.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuItem.OnMenuItemClickListener reset = new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				CalendarView2.this.year = -1;
				CalendarView2.this.month = -1;
				CalendarView2.this.day = -1;
				setPattern(pattern);
				return true;
			}
		};
		MenuItem item = menu.add("Clear");
		item.setOnMenuItemClickListener(reset);
	}

	/**
	 * Dismisses any open picker, which also runs dismissListener. Each background's callback is
	 * cleared before it is recycled.
	 */
	public void onDetach() {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (normalBackground != null) {
			normalBackground.setCallback(null);
		}
		CellStyle.recycleDrawable(normalBackground);
		if (focusedBackground != null) {
			focusedBackground.setCallback(null);
		}
		CellStyle.recycleDrawable(focusedBackground);
		focusHandler = null;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
		if (iconView != null && this.iconPath != null) {
			iconView.setImageDrawable(CellStyle
					.loadDrawable(this.iconPath));
		}
	}

	/**
	 * Click listeners and clickable and focusable flags are switched together on paddedLayout,
	 * wrapper, this view and the icon. Long-click, and with it the Clear menu, follows the same
	 * flag.
	 */
	public void setClickEnabled(boolean isClickEnabled) {
		if (isClickEnabled) {
			wrapper.setOnClickListener(clickListener);
			setOnClickListener(clickListener);
			iconView.setOnClickListener(clickListener);
		} else {
			wrapper.setOnClickListener(null);
			setOnClickListener(null);
			iconView.setOnClickListener(null);
		}
		paddedLayout.setClickable(isClickEnabled);
		wrapper.setClickable(isClickEnabled);
		paddedLayout.setLongClickable(isClickEnabled);
		paddedLayout.setFocusable(isClickEnabled);
		wrapper.setFocusable(isClickEnabled);
		setClickable(isClickEnabled);
		iconView.setClickable(isClickEnabled);
	}

	/**
	 * Text is decorated by the focus style while focused and by the normal style otherwise. The
	 * accessibility description gets the label plus the raw, undecorated text.
	 */
	private void setDisplayText(CharSequence text) {
		if (hasFocus()) {
			setText(focusState.decorateText(text.toString()));
		} else {
			setText(normalState.decorateText(text.toString()));
		}
		updateAccessibility(label + text.toString());
	}

	public void setSelectionListener(EnabledChangeListener formatHolder) {
		this.formatHolder = formatHolder;
	}

	/**
	 * Passing null removes the custom placeholder and shows the formatter's current pattern.
	 */
	public void setCustomPattern(String pattern) {
		this.customPattern = pattern;
		if (customPattern != null) {
			setDisplayText(customPattern);
		} else {
			setDisplayText(formatter.toPattern());
		}
	}

	/**
	 * Focusable-in-touch-mode is turned on only for the requestFocus call, so focus can be given
	 * in touch mode without leaving the layout focusable by touch.
	 */
	public void focusInput() {
		paddedLayout.setFocusableInTouchMode(true);
		paddedLayout.requestFocus();
		paddedLayout.setFocusableInTouchMode(false);
	}

	/**
	 * Checks a pattern on a throwaway formatter, so an invalid pattern returns false without
	 * changing this widget.
	 */
	public static boolean isValidPattern(String pattern) {
		SimpleDateFormat formatObj = new SimpleDateFormat();
		try {
			formatObj.applyPattern(pattern);
		} catch (IllegalArgumentException e) {
			return false;
		}
		return true;
	}

	/**
	 * A null label clears the accessibility text; a non-null label is prefixed to the current
	 * text.
	 */
	public void setLabel(String label) {
		if (label != null) {
			this.label = label;
			updateAccessibility(this.label + getText());
		} else {
			updateAccessibility(null);
		}
	}

	/**
	 * On API 16 and above, a null text empties the label and marks the wrapper unimportant for
	 * accessibility. Below 16 the content description is blanked instead.
	 */
	public void updateAccessibility(String text) {
		if (KonyMain.sdkVersion > 3) {
			if (text != null) {
				wrapper.setContentDescription(text);
				if (KonyMain.sdkVersion >= 16) {
					wrapper.setImportantForAccessibility(1);
				}
			} else {
				if (KonyMain.sdkVersion >= 16) {
					label = "";
					wrapper.setImportantForAccessibility(2);
				} else
					wrapper.setContentDescription("");
			}
		}
	}

	public void setMinDate(int day, int month, int year) {
		// Time fields are zeroed here. setMaxDate sets only the date fields, so its time fields
		// keep their previous values.
		minDate.set(year, month, day, 0, 0, 0);
	}

	public void setMaxDate(int day, int month, int year) {
		maxDate.set(year, month, day);
	}

	public void clearMinDate() {
		minDate.setTimeInMillis(0);
	}

	public void clearMaxDate() {
		maxDate.setTimeInMillis(0);
	}

	public void setCalendarViewShown(Boolean calendarShown) {
		this.calendarShown = calendarShown;
	}

	public void setEventHandler(PropertyCallback listener) {
		this.listener = listener;
	}

	public void setFocusHandler(TouchListener focusHandler) {
		this.focusHandler = focusHandler;
	}
	public void reset() {
		paddedLayout.reset();
	}

	public void setLevel(int level) {
		paddedLayout.setLevel(level);
	}

	public void setEnabled2(boolean enabled) {
		paddedLayout.setEnabled2(enabled);
	}

	public boolean isEnabled2() {
		return paddedLayout.isEnabled2();
	}

	/**
	 * The outer container handed out by getDisplayView. It keeps a padding level and an enabled
	 * flag, and forwards touches to focusHandler.
	 */
	public class PaddedLayout extends LinearLayout implements Toggleable {
		private int level;
		private boolean enabled = false;
		public PaddedLayout(Context context) {
			super(context);
		}
		public void reset() {
			setLevel(this.level);
		}
		// Scales the calendar's own padding by the given percentage
		public void setLevel(int level) {
			this.level = level;

			if (getPaddingRect(CalendarView2.this) != null) {
				int paddingLeft = CalendarView2.getPaddingRect(CalendarView2.this).left;
				int paddingTop = CalendarView2.getPaddingRect(CalendarView2.this).top;
				int paddingRight = CalendarView2.getPaddingRect(CalendarView2.this).right;
				int paddingBottom = CalendarView2.getPaddingRect(CalendarView2.this).bottom;
				paddingLeft = paddingLeft * level / 100;
				paddingTop = paddingTop * level / 100;
				paddingRight = paddingRight * level / 100;
				paddingBottom = paddingBottom * level / 100;
				int padding[] = new int[]{paddingLeft, paddingTop, paddingRight, paddingBottom};
				CalendarView2.this.setPadding(padding[0], padding[1], padding[2], padding[3]);
			}
		}

		public void setEnabled2(boolean enabled) {
			this.enabled = enabled;
		}
		public boolean isEnabled2() {
			return enabled;
		}
		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			if (focusHandler != null) {
				focusHandler.onTouch(event);
			}
			return super.onInterceptTouchEvent(event);
		}
	}
	/**
	 * These static accessors read or write private fields from other classes. The assign methods
	 * return the value they stored.
	 */
	public static Rect getPaddingRect(CalendarView2 class1)
    {
        return class1.padding;
    }
	public static int assignMonth(CalendarView2 class1, int i)
    {
        class1.month = i;
        return i;
    }
	public static String getPattern(CalendarView2 class1)
    {
        return class1.pattern;
    }
	public static int assignDay(CalendarView2 class1, int i)
    {
        class1.day = i;
        return i;
    }
	public static int assignYear(CalendarView2 class1, int i)
    {
        class1.year = i;
        return i;
    }
	public static DatePickerDialog assignDialog(CalendarView2 class1, DatePickerDialog datepickerdialog)
    {
        class1.dialog = datepickerdialog;
        return datepickerdialog;
    }
	public static EnabledChangeListener getFormatterHolder(CalendarView2 class1)
    {
        return class1.formatHolder;
    }
	public static SelectionListener2 getTouchHandler(CalendarView2 class1)
    {
        return class1.touchHandler;
    }
}
