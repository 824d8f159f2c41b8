/*
 * Shows a row of image items inside a horizontally scrolling view, wrapped in a RelativeLayout
 * container that getContentView returns and that can also hold left and right arrow buttons.
 * setLabels and addItem build each item through createItemView and keep the items vector in the
 * same order as the row's children, so one index addresses both. clear does the one-time assembly:
 * it builds the arrows, attaches the row and puts this view into the container, so the arrow
 * settings must be in place before it runs. Item clicks and selectItem swap the selected and
 * normal backgrounds and scroll the item into view, and item clicks also inform the click listener
 * and the model.
 */
package app.tables;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvavo.android.KonyMain;

import java.util.Vector;

/**
 *	Horizontal Image Strip View
 */
public class HorizontalImageStrip extends HorizontalScrollView implements ListControl, WidgetPropertySetter
{
	/**
	 * Horizontal row holding one container view per item; clear makes it the only child of this
	 * scroll view.
	 */
	private LinearLayout itemsContainer;
	
	/**
	 * Item widgets whose positions match the row's children; setItemSelected, insertItem and
	 * setLayoutRes rely on that match.
	 */
	private Vector<ImageWidgetA> items = new Vector<ImageWidgetA>();
	private LinearLayout.LayoutParams itemsParams;
	/**
	 * Outer layout returned by getContentView; clear adds this scroll view and the arrows to it,
	 * with this view placed by containerParams.
	 */
	private RelativeLayout container;
	private RelativeLayout.LayoutParams containerParams;
	private ImageView leftArrow;
	private ImageView rightArrow;
	/**
	 * Set by clear so its assembly happens at most once.
	 */
	private boolean laidOut = false;
	private View.OnClickListener clickListener;
	/**
	 * Left, top, right, bottom padding from setSizes, applied to this view and to each item
	 * created afterwards.
	 */
	private int[] padding = new int[4];
	private int gravity = Gravity.CENTER;
	private CellStyle selectedBackground;
	private CellStyle normalBackground;
	/**
	 * -1 means no item is selected; setItemSelected ignores that value.
	 */
	private int selectedIndex = -1;
	/**
	 * 0 means unset; createItemView turns it into WRAP_CONTENT on first use.
	 */
	private int itemWidth = 0;
	private int itemHeight = 0;
	private String itemFontName;
	private String itemTextColor;
	private EdgeListener model;
	private boolean notifyAtStart;
	private boolean notifyAtEnd;
	private boolean arrowsInside = false;
	/**
	 * Index the arrow buttons step from; item clicks set it to the selected index.
	 */
	private int currentPosition = 0;
	/**
	 * Null until setSpacing runs, so items get no margins before that; only the first entry is
	 * ever written.
	 */
	private int[] itemMargins = null;
	private String rightArrowImage;
	private String leftArrowImage;
	private boolean arrowsEnabled = false;
	public static int STYLE_FIRST = 1;
	public static int STYLE_SECOND = 2;
	public static int STYLE_THIRD = 3;
	/**
	 * Chosen by setElevation; STYLE_FIRST gives matrix scaling, STYLE_THIRD fit-XY, and the
	 * default STYLE_SECOND neither.
	 */
	private int itemStyle = HorizontalImageStrip.STYLE_SECOND;

	

	/**
	 * Creates the strip with its item row and outer container.
	 *
	 * @param context
	 */
	public HorizontalImageStrip(Context context)
	{
		super(context);

		
		container = new RelativeLayout(context);
		container.setLayoutParams(
			new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		itemsContainer = new LinearLayout(context);
		itemsContainer.setOrientation(LinearLayout.HORIZONTAL);
		itemsParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	
		containerParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		this.setHorizontalScrollBarEnabled(false);
		this.setHorizontalFadingEdgeEnabled(true);
		
		this.setMeasureAllChildren(false);
	}
	
	/**
	 * Shared by every item's container view; the clicked view's first child is the item widget, so
	 * indexOf on items gives its position.
	 */
	public View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int i = items.indexOf(((ViewGroup) v).getChildAt(0));

			// update currently selected state
			if (i != selectedIndex) {
				setItemSelected(selectedIndex, false);
				selectedIndex = i;
				setItemSelected(selectedIndex, true);
			}
			
			scrollToView(v);

			// main listener
			if (clickListener != null)
				clickListener.onClick(v);

			// model listener
			if (model != null) {
				// With both flags set and a single item, index 0 is also the last, so the end
				// check wins and the model gets false.
				if (notifyAtEnd && selectedIndex == items.size() - 1) {
					model.setEnabledState(false);
				} else if (notifyAtStart && selectedIndex == 0) {
					model.setEnabledState(true);
				}
			}
			// Later arrow steps continue from the tapped item.
			currentPosition = selectedIndex;
			
			if(arrowsEnabled && KonyMain.sdkVersion>3){
				updateArrowVisibility();	
			}
		}
	};
	/**
	 * Scrolls v into view using the offsets from computeScrollOffsets: a negative left offset
	 * scrolls left by that amount, otherwise a positive right overflow scrolls right. Example: an
	 * item at screen x -30 gives result[0] = -30 and a 30-pixel scroll to the left.
	 */
	private void scrollToView(View v)
	{
		int[] result = new int[2];
		computeScrollOffsets(v, result);	
		
		if (result[0] == 0 && result[1] > 0) return;
		
		if (result[0] < 0) {
			smoothScrollBy(result[0], 0);
		} else if (result[1] > 0) {
			smoothScrollBy(result[1], 0);
		}			
		result = null;
	}
	
	/**
	 * result[0] is the view's left screen x minus the left arrow's width, and result[1] is how far
	 * its right edge plus the right arrow's width passes the visible frame's right. Example: x
	 * 400, width 120, no arrows, frame right 480 gives 400 and 40. Arrow widths count only when
	 * arrows are enabled and the version check passes.
	 */
	private void computeScrollOffsets(View v, int[] result) {

		int[] containerCoord = new int[2];

		v.getLocationOnScreen(containerCoord);

		Rect displayRect = new Rect();
		v.getWindowVisibleDisplayFrame(displayRect);

		int leftOffset = 0;
		int rightOffset = 0;
		
		if(arrowsEnabled && KonyMain.sdkVersion>3){
			leftOffset = leftArrow.getWidth();
			rightOffset = rightArrow.getWidth();
		}
		
		result[0] = containerCoord[0] - leftOffset;
		
		result[1] = containerCoord[0]
					+ v.getWidth()
					+ rightOffset - displayRect.right;

		result = null;
	}

	/**
	 * Performs the one-time assembly; later calls return at once because laidOut is set. Arrows
	 * are created before the container receives them, and setScrollable(false) resets every item
	 * but the selected one to the normal background.
	 */
	public void clear() 
	{
		if(laidOut)
			return;
		
		if(arrowsEnabled && KonyMain.sdkVersion>3){
			createArrowButtons();
		}
		
		itemsContainer.setLayoutParams(itemsParams);
		addView(itemsContainer);
		setScrollable(false);
		// This view gets containerParams, so margins from setColors and the rules added by
		// createArrowButtons take effect here.
		container.addView(this, containerParams);
		
		if(arrowsEnabled && KonyMain.sdkVersion>3){
			container.addView(leftArrow);
			container.addView(rightArrow);
		}
		// Returns early when the arrows were never created.
		updateArrowVisibility();
		laidOut = true;
	}
	
	/**
	 * Builds both arrow image views and, unless arrowsInside is set, places the strip between them
	 * by their ids. Each arrow moves currentPosition by one item and smooth-scrolls so that item's
	 * left edge is at the start. leftArrow and rightArrow stay null until this runs.
	 */
	public void createArrowButtons() {
		
		containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		if(!arrowsInside){
			containerParams.addRule(RelativeLayout.RIGHT_OF, LEFT_ARROW_ID);	
			containerParams.addRule(RelativeLayout.LEFT_OF, RIGHT_ARROW_ID);
		}

		//left scroll button
		
		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
		leftArrow = new ImageView(getContext());
		leftArrow.setId(LEFT_ARROW_ID);
		leftArrow.setClickable(true);
		Drawable d = null;
		// The left arrow takes the image stored by setTitle, with a bundled default.
		if(rightArrowImage != null){
			d = CellStyle.loadDrawable(rightArrowImage);
		}else{
			d = CellStyle.loadDrawable("ic_himagestrip_left.png");
		}
		
		leftArrow.setBackgroundDrawable(d);
		leftArrow.setLayoutParams(leftParams);
		
		leftArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Stops at the first item, so currentPosition never goes below 0.
				if(currentPosition>0){
					currentPosition--;
					View item = itemsContainer.getChildAt(currentPosition);
					smoothScrollTo(item.getLeft(), 0);
					if(arrowsEnabled && KonyMain.sdkVersion>3){
						updateArrowVisibility();	
					}
				}
				
			}
		});
		
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightArrow = new ImageView(getContext());
		rightArrow.setId(RIGHT_ARROW_ID);
		rightArrow.setClickable(true);
		
		d = null;
		// The right arrow takes the image stored by setHint, with a bundled default.
		if(leftArrowImage != null){
			d = CellStyle.loadDrawable(leftArrowImage);
		}else{
			d = CellStyle.loadDrawable("ic_himagestrip_right.png"); 
		}
		
		rightArrow.setBackgroundDrawable(d);
		rightArrow.setLayoutParams(rightParams);
		rightArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops at the last item; with no items the check fails and nothing moves.
				if(currentPosition<items.size()-1){
					currentPosition++;
					View item = itemsContainer.getChildAt(currentPosition);
					smoothScrollTo(item.getLeft(), 0);
					if(arrowsEnabled && KonyMain.sdkVersion>3){
						updateArrowVisibility();	
					}
				}
			}
		});
		
	}

	/**
	 * Fixed ids that the RIGHT_OF and LEFT_OF rules refer to.
	 */
	private static final int LEFT_ARROW_ID = 220;
	private static final int RIGHT_ARROW_ID = 222;

	/**
	 * Adds an item showing the first source; the second argument is not used.
	 */
	public void setLabels(String defaultItem, String selectedItem) 
	{
		View v = createItemView(defaultItem);
		this.itemsContainer.addView(v);
	}
	
	/**
	 * Builds one item widget from the current item settings and returns its container view, which
	 * is what goes into the row. Settings are read only here, so changing size, padding, gravity
	 * or style later leaves existing items unchanged.
	 */
	private View createItemView(String src){
		
		ImageWidgetA w = new ImageWidgetA(getContext());
		w.setImageUrl(src);
		
		// itemTextColor and itemFontName are passed on as the loading and error images.
		if(itemTextColor != null){
			w.setLoadingImage(itemTextColor);
		}
		
		if(itemFontName != null){
			w.setErrorImage(itemFontName);
		}
		
		w.setPadding(padding[0], padding[1], padding[2], padding[3]);
		
		// Margins are skipped while the row is still empty, so the first item created gets none.
		if((this.itemsContainer != null) && (this.itemsContainer.getChildCount() != 0) && (this.itemMargins != null)){
			w.setLayoutMargins(this.itemMargins);
		}
		w.setLayoutGravity(this.gravity);
		w.attachToContainer();
		
		// WRAP_CONTENT is written back to the field, so the fallback stays until setMargin or
		// setPadding3 sets a size.
		if(itemHeight == 0){
			itemHeight = LayoutParams.WRAP_CONTENT;
		}
		if(itemWidth == 0){
			itemWidth = LayoutParams.WRAP_CONTENT;
		}
		
		w.setLayoutParams(new LinearLayout.LayoutParams(
			itemWidth, itemHeight));
		
		w.setFocusable(true);
		w.setFillSize(true, true);
		w.setAdjustViewBounds(true);
		
		if(itemStyle == STYLE_FIRST){
			w.setMatrixScale();
		}else if(itemStyle == STYLE_THIRD){
			w.setFitXY();
		}
		
		// Kept in the same order as the row's children; addItem moves the item to its index.
		items.add(w);
		
		View container = w.getContainerView();
		container.setClickable(true);
		container.setOnClickListener(itemClickListener);
		
		return container;
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		// Hides each arrow when the first or last item's edge sits exactly at its limit, using the
		// same offsets as scrollToView; with one item or none the arrows are left as they are.
		super.onScrollChanged( l,t,oldl,oldt);
		
		if(arrowsEnabled && KonyMain.sdkVersion>3){
			if (itemsContainer.getChildCount() <= 1) return;
			
				View head = itemsContainer.getChildAt(0); 
				View tail = itemsContainer.getChildAt(itemsContainer.getChildCount() - 1);
				
				int[] result = new int[2];
				computeScrollOffsets(head, result);
				leftArrow.setVisibility(result[0] == 0 ? View.INVISIBLE : View.VISIBLE);
				
				computeScrollOffsets(tail, result);
				rightArrow.setVisibility(result[1] == 0 ? View.INVISIBLE : View.VISIBLE);
				
				result = null;
			}
	}

	@Override
	public View getContentView() 
	{
		return this.container;
	}

	/**
	 * Applies the four values as the container's margins.
	 */
	@Override
	public void setColors(int[] colors) 
	{
		// The four values go to setMargins in array order; containerParams is the object clear
		// uses, so they affect where this view sits in the container.
		int left = colors[0];
		int right = colors[1];
		int top = colors[2];
		int bottom = colors[3];
		this.containerParams.setMargins(left, right, top, bottom);
		
	}

	public void setWeight(float weight) 
	{
		this.itemsParams.width = 0;
		this.itemsParams.weight = weight;
	}

	public void setVisibleFlag(boolean clickable) {
	}

	@Override
	public void setClickable2(boolean clickable) 
	{
	}

	@Override
	public void setGravity(int gravity) {
		// Stored in three places: the row's params, the row's own gravity, and the field applied
		// to items created later.
		this.itemsParams.gravity = gravity;
		this.gravity = gravity;
		this.itemsContainer.setGravity(gravity);
	}

	@Override
	public void setSizes(int[] sizes) 
	{
		this.padding[0] = sizes[0];
		this.padding[1] = sizes[1];
		this.padding[2] = sizes[2];
		this.padding[3] = sizes[3];
		// Pads this scroll view; createItemView also gives each new item these values.
		this.setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

	/**
	 * Replaces the image source of the item at the given position.
	 */
	@Override
	public void insertItem(String value, int position) 
	{
		if(value != null && this.items != null){
			// Each row child is an item's container whose first child is cast to ImageCell;
			// position must lie inside the row.
			LinearLayout group = (LinearLayout)this.itemsContainer.getChildAt(position); 
			ImageCell cell = (ImageCell)group.getChildAt(0); 
			cell.setImageUrl(value);			
		}
		
	}

	@Override
	public void setEnabledState(boolean state) 
	{
		this.itemsContainer.setVisibility(state ? View.VISIBLE : View.GONE);
		
	}

	/**
	 * Sets the visibility of the item row.
	 */
	@Override
	public void setSelectedIndex(int index) 
	{
		// index is passed straight through as a View visibility value such as View.VISIBLE or
		// View.GONE.
		this.itemsContainer.setVisibility(index);
	}

	@Override
	public void addAdapter(CellStyle adapter) 
	{
		this.selectedBackground = adapter;		
	}

	@Override
	public void setAdapter2(CellStyle adapter) 
	{
		this.normalBackground = adapter;			
	}

	@Override
	public void selectItem(int position) 
	{
		// Out-of-range positions are ignored, so selectedIndex stays within items.
		if(position < 0 || position >= items.size())
			return;
		
		// The old selection is cleared before selectedIndex changes.
		setItemSelected(selectedIndex, false); //deselect previous
		setItemSelected(position, true);
		selectedIndex = position;
		
		View view = itemsContainer.getChildAt(selectedIndex);
		scrollToView(view);
	}

	@Override
	public void setOnItemClickListener2(OnClickListener listener) 
	{
		clickListener = listener;		
	}

	@Override
	public void setScrollable(boolean scrollable) 
	{  
		// Disabling resets every unselected item to the normal background; enabling reapplies the
		// selected background to the current selection.
		int selected = selectedIndex;
		int count = items.size();
		
		if (!scrollable) {
			for (int i = 0; i < count; i++) {
				if (i != selected) {
					setItemSelected(i, false);
				}
			}
		}
		
		if (scrollable && selected != -1) {
			setItemSelected(selectedIndex, true);
		}
	}

	@Override
	public void show() 
	{
		// Releases every item's resources and empties the items list; hide also ends by calling
		// it.
		for(ImageWidgetA item : items){
			item.releaseResources();
		}
		this.items.clear();
	}

	/**
	 * Releases and removes the item at the given index.
	 */
	@Override
	public void setLayoutRes(int id) 
	{
		// Vector.elementAt throws for an index outside items, so id must be valid.
		if(items.elementAt(id) != null){
			items.elementAt(id).releaseResources();			
		}		
		// The row's child is removed too, so later indexes into the row and into items still match.
		items.removeElementAt(id);
		itemsContainer.removeViewAt(id);
	}
	
	/**
	 * Gives the row child at index a fresh drawable from selectedBackground or normalBackground;
	 * when the matching style is null the background is cleared. Out-of-range indexes, including
	 * -1, do nothing.
	 */
	private void setItemSelected(int index, boolean selected) {
		
		if (index < 0 || index >= items.size()) 
			return;
		
		View item = itemsContainer.getChildAt(index);
		
		if (item == null) return;
		
		Drawable d = null;
		
		if (selected) {
			if (selectedBackground != null)
				d = selectedBackground.createBackgroundDrawable();
		} else {
			if (normalBackground != null)
				d = normalBackground.createBackgroundDrawable();
		}
		
		item.setBackgroundDrawable(d);
	}
	
	/**
	 * Drops the arrow images, then releases all items through show.
	 */
	public void hide() {
		if (leftArrow != null)
			leftArrow.setBackgroundDrawable(null);
		
		if (rightArrow != null)
			rightArrow.setBackgroundDrawable(null);
		show();
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
		
	@Override
	public void setMargin(int height) 
	{
		// Converts dp to pixels with rounding; at density 2.0, 48 becomes 96. Only items created
		// afterwards use it.
		itemHeight = (int)(height * getContext().getResources().getDisplayMetrics().density + 0.5f);
		
	}
	
	public void setPadding3(int width) 
	{
		// Same dp-to-pixel rounding as setMargin, for item width; at density 1.5, 75 becomes 113.
		itemWidth = (int)(width * getContext().getResources().getDisplayMetrics().density + 0.5f);
		
	}

	@Override
	public void setTitle3(String fontName) 
	{
		itemFontName = fontName;
		
	}

	@Override
	public void setSubtitle(String textColor) 
	{
		itemTextColor = textColor;		
	}

	@Override
	public void refresh() 
	{
				
	}

	@Override
	public void setModel(EdgeListener model) 
	{
		this.model = model;
	}

	@Override
	public void setFocusable2(boolean notify) 
	{
		// Turns on the start notification in the click listener, which sends true to the model
		// when the first item is selected.
		notifyAtStart = notify;
	}

	public void setNotifyAtEnd(boolean notify) 
	{
		notifyAtEnd = notify;
	}
	
	public void setArrowsEnabled(boolean enable) 
	{
		// Read by clear, so it must be set before that call for the arrows to be created.
		arrowsEnabled = enable;
		
	}

	/**
	 * Sets the image of the right arrow.
	 */
	@Override
	public void setHint(String hint) 
	{
		leftArrowImage = hint;		
	}

	/**
	 * Sets the image of the left arrow.
	 */
	@Override
	public void setTitle(String title) 
	{
		rightArrowImage = title;
		
	}

	public void setScrollBarEnabled(boolean state) 
	{
		setHorizontalScrollBarEnabled(state);		
	}

	@Override
	public void setMaxRotation(int degrees) 
	{
		
	}

	@Override
	public void setZDepth(int depth) 
	{
		
	}

	@Override
	public void reset() 
	{
		// Focus is requested while touch-mode focus is allowed, then that flag is turned off
		// again.
		this.setFocusableInTouchMode(true);
	    this.requestFocus();
	    this.setFocusableInTouchMode(false);
	}

	
	/**
	 * Shows both arrows for two or more items, then hides the right one at the last position or
	 * else the left one at position 0; with fewer than two items both are hidden.
	 */
	private void updateArrowVisibility() {
		
		if(leftArrow == null || rightArrow == null){
			return;
		}
		
		if(items.size() > 1){
			
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
			
			if (currentPosition == items.size() - 1) {
				rightArrow.setVisibility(View.INVISIBLE);
			} else if (currentPosition == 0) {
				leftArrow.setVisibility(View.INVISIBLE);
			}
		
		}else{
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);
		}
	}


	@Override
	public void setSpacing(int spacing) 
	{
		// Only the left margin is set; the other three stay 0.
		if(itemMargins != null){
			itemMargins[0] = spacing;
		}else{
			itemMargins = new int[]{spacing, 0, 0, 0};
		}
		
	}

	@Override
	public void addItem(String value, int index,String markupJSON) 
	{
		if(value == null){
			return;
		}
		View ii = createItemView(value);
		// createItemView appended the new widget to items; when index falls inside the list it is
		// moved there so items keeps the row's order. Example: with three items, index 1 moves the
		// new fourth widget to position 1.
		if (index >= 0 && index < items.size() - 1) {
			items.add(index, items.remove(items.size() - 1));
		}
		this.itemsContainer.addView(ii, index);
		
	}

	public void setText(String text) {
		
	}

	@Override
	public void setContentDescription(String contentTxt) {
		
	}

	@Override
	public void setElevation(int val) {
		// Stores the item style read by createItemView; compare with STYLE_FIRST, STYLE_SECOND and
		// STYLE_THIRD.
		this.itemStyle = val;
		
	}

	@Override
	public void collapse() {
		
	}

	public void setHeight(int height) {
		// Applies to the row's layout params, which clear sets on the row.
		itemsParams.height = height;
	}

	public void setWidth(int width) {
		itemsParams.width = width;
	}

	@Override
	public void setDecoration(PropertyCallback event) {

	}

	@Override
	public void setHint2(String hint) {

	}
}
