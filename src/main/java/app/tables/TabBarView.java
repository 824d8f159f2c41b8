package app.tables;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class TabBarView extends LinearLayout implements ScrollableView, TabHost.OnTabChangeListener, Measurable2 {

	/**
	 * Describes a single tab: its tag, title, icon and the provider of its content.
	 */
	
	public class TabInfo implements TabHost.TabContentFactory {

		private String tag = null;
		private String title = null;
		private String iconPath = null;
		private int index = 0;
		
		/**
		 * This provides the content for the tab.
		 */
		public TabContent contentProvider;
		
		public TabInfo(String tag, String title, String iconPath, int index){
			this.tag = tag;
			this.title = title;
			this.iconPath = iconPath;
			this.index = index;
		}
		
		/**
		 * getter for tag.
		 * @return tag
		 */
		public String getTag(){
			return tag;
		}
		
		/**
		 * interface for the widget to provide its components
		 * @param content
		 */
		public void setContentProvider(TabContent content){
			contentProvider = content;
		}

		@Override
		public View createTabContent(String tag) {
			View content = contentProvider.createView();
			
			LinearLayout layout = new LinearLayout (KonyMain.getActivityContext()){
				@Override
				public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					// Only inside a FlexLayout parent are FlexLayout children given a height and
					// measured again. That height is the bar's measured height minus the indicator
					// height minus 6 dp for the tab line. For example, 400 px minus 64 dp minus 6
					// dp leaves 400 px minus 70 dp.
					if(TabBarView.this.getParent() instanceof FlexLayout){
						int count = getChildCount();
						for (int i = 0; i < count; i++) {
							View v = getChildAt(i);
							if(v instanceof FlexLayout){
								((FlexLayout)v).setMaxHeight(TabBarView.this.getMeasuredHeight()
										- indicatorHeight - CellStyle.dpToPx(6));
								v.measure(widthMeasureSpec, heightMeasureSpec);
							}
						}
					}
				}
			};
			layout.addView(content);
			
			ViewGroup result = layout;
				/*
				 * Wrap the content in a scroll container when a refresh is needed, the tab height
				 * is fixed, or the view fills the height and the content does not scroll itself.
				 */
				if(needsRefresh || fixedTabHeight || 
					(fillHeight && !contentProvider.isScrollable())){
					ContainerLayout wrapper = new ContainerLayout(KonyMain.getActContext());
					wrapper.setScrollContainer(true);
					wrapper.setScrollDirection(PagerConstants.SCROLL_HORIZONTAL);
					wrapper.setLayoutParams(new ViewPager.LayoutParams());
					wrapper.addView(result);
					result = wrapper;
				}
			// The selection callback runs from createTabContent, so it fires when the host builds
			// the content for this tab.
			if(tabEventListener != null){
				tabEventListener.onTabSelected(index);
			}
			
			return result;
		}
	};
	
	/**
	 * Reports a tap on a tab to the tap listener.
	 */
	
	public class TabTouchListener implements View.OnTouchListener
	{
		public int tabIndex = 0;
		
		public TabTouchListener(int index)
		{
			tabIndex = index;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// The touch is not consumed, so the tab host still handles the tap.
			if (event.getAction() == MotionEvent.ACTION_UP) 
			{
				tapListener.onTabTouched(tabIndex);
			}
			return false;
		}
	};
	private static final int DEFAULT_INDICATOR_HEIGHT = CellStyle.dpToPx(64);
	public class TabView extends RelativeLayout
	{
		/**
		 * Background state drawable.
		 */
		private StateListDrawable stateDrawable = null;
		public Drawable iconDrawable = null;
		public TabView(Context context, TabInfo tab)
		{
			super(context);
	
			// The width is zero with weight 1, so all tabs share the bar width equally. The height
			// is the indicator height.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CellStyle.dpToPx(0), indicatorHeight,1.0f);
			setLayoutParams(layoutParams);
			
			if(tab.iconPath != null)
			{
				iconDrawable = KonyMain.getActContext().getImageDrawable(tab.iconPath);
				ImageView imageView = new ImageView(KonyMain.getActContext());
				imageView.setImageDrawable(iconDrawable);
				RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				if(imageView != null)
				{
					addView(imageView, imgParams);
				}
			}
			
			// The title view is added only for a non-empty title. It keeps the android.R.id.title
			// id so that updateTextState and scrollToAnchor can find it.
			if(tab.title != null && !tab.title.equals(""))
			{
				RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				TextView title = new TextView(KonyMain.getActContext());
				title.setId(android.R.id.title);
				title.setText(tab.title);
				if(normalStyle != null){
					normalStyle.applyStyle(title);
				}
				//to make the marquee work
				title.setSingleLine();
				title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				title.setHorizontallyScrolling(true);
				addView(title, textParams);
			}
			stateDrawable = createTabStateDrawable();
			this.setBackgroundDrawable(stateDrawable);
			applyMargins();
		}
		
		@Override
		public void drawableStateChanged() {
			super.drawableStateChanged();
			updateTextState();

			// update tab line state
			if(tabHost.getCurrentTabView() == this){
				// The tab line only follows the pressed and enabled state of the current tab view.
				// The other tabs do not change the line.
				tabHost.findViewById(tabLineId).getBackground().setState(getDrawableState());
			}
		}
		
		/**
		 * This method applies the style matching the tab state to the title.
		 */
		private void updateTextState(){
			// Pressed takes priority over selected, and selected over normal. A state whose style
			// is null falls through to the next one.
			View textView = findViewById(android.R.id.title);
			if(textView != null){
				if(pressedStyle != null && isPressed()){
					pressedStyle.applyStyle((TextView)textView);
				} else if (selectedStyle != null && isSelected()) {
					selectedStyle.applyStyle((TextView)textView);
				} else {
					if(normalStyle != null){
						normalStyle.applyStyle((TextView)textView);
					}
				}
			}
		}
		
		/**
		 * This method applies the tab margins to this view.
		 */
		public void applyMargins(){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
			// The margin goes on the left and right only, and only when it is positive and layout
			// params are already set.
			if(tabMargin > 0 && layoutParams != null){
				layoutParams.setMargins(tabMargin, 0, tabMargin, 0);
			}
		}
		
		/**
		 * This method releases the Drawables associated with this view.
		 */
		public void release(){
			if(stateDrawable != null){
				stateDrawable.setCallback(null);
				stateDrawable = null;
			}
			if (iconDrawable != null) {
				iconDrawable.setCallback(null);
				iconDrawable = null;
			}
			setBackgroundDrawable(null);
		}
	};
	
	/**
	 * Tab modes; not used.
	 */
	private final int modeSingle = 1;
	private final int modeDouble = 2;
	
	/**
	 *  The tab content host for displaying the tabs within the tab view.
	 *  A single instance of this should be present for the entire view.
	 */
	private TabHost tabHost = null;
	/**
	 * Various tabs of the tab view will be created here. A single widget 
	 * can have as many tabs as necessary.
	 */
	public ArrayList<TabInfo> tabItems = new ArrayList<TabInfo>();
	public boolean fillHeight = false;
	private boolean fixedTabHeight;
	
/***
 * The below variables contain the styles for the corresponding state,
 * initially without the drawables.
 */
	/**
	 * The style for SELECTED state 
	 */
	public CellStyle selectedStyle = null;
	/**
	 * The style for NORMAL state 
	 */
	public CellStyle normalStyle = null;
	/**
	 * The style for PRESSED state 
	 */
	public CellStyle pressedStyle = null;
	
	/*
	 * Drawables generated from the styles for the tab states.
	 */
	public Drawable selectedDrawable = null;
	public Drawable normalDrawable = null;
	public Drawable pressedDrawable = null;
	public Drawable selectedStateDrawable = null;
	public Drawable pressedStateDrawable = null;
	public StateListDrawable tabStateDrawable = null;

	private boolean stylesReady = false;
	public boolean useCustomIndicators = false;

	/**
	 * Layout properties for the tab view.
	 */
	public int[] bounds = null;
	public int[] paddings = null;
	public int currentTabIndex = 0;
	public int tabMargin = 0;
	public int tabLineId = 0;
	public int tabViewLayoutId = 0;
	public TabSelectionListener tabEventListener = null;
	public TabChangeListener tapListener = null;
	/**
	 * layout properties for the individual tabs
	 */
	public LinearLayout.LayoutParams tabLayoutParams = null;
	private int indicatorHeight = DEFAULT_INDICATOR_HEIGHT;
	public PropertyCallback eventSink = null;
	public boolean needsRefresh = false;
	
	public TabBarView(Context context,
			TabSelectionListener eventListener, TabChangeListener tabListener) {
		super(context);
		fillHeight = false;
		tabEventListener = eventListener;
		tapListener = tabListener;
		tabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		tabViewLayoutId = context.getResources().getIdentifier("tabview", "layout", context.getPackageName());
		tabHost=(TabHost) inflate(KonyMain.getActContext(), tabViewLayoutId, null);
		tabHost.setup();
		addView(tabHost);
		
		tabHost.setOnTabChangedListener(this);
			
		//find the tab line
		tabLineId = context.getResources().getIdentifier("tabline", "id", context.getPackageName());
		// At this level or below, the tab line is hidden from the start.
		if(KonyMain.sdkVersion <= 3){
			updateIndicator(false);
		}
	}
	
	/**
	 * This method makes the tab host fill the available height when enabled.
	 * @param fillHeight
	 */
	public void setFillHeight(boolean fillHeight){
		if(fillHeight){
			// The height is set to MATCH_PARENT only when enabling. Disabling does not restore the
			// earlier height.
			tabLayoutParams.height = LayoutParams.MATCH_PARENT;
		}
		this.fillHeight = fillHeight;
	}

	/**
	 * Define the indicator height in dip.
	 * @param height in dip.
	 */
	public void setIndicatorHeight(int height){
		// The height is given in dp and stored in pixels. It affects only tabs created after this
		// call.
		indicatorHeight = CellStyle.dpToPx(height);
	}

	public void setTabMargin(int margin)
	{
		tabMargin = margin;
	}
	
	@Override
	public void setNestedEnabled(boolean enabled) {
		if(enabled){
			setVisibility(VISIBLE);
		} else {
			setVisibility(GONE);
		}
	}

	@Override
	public void setMaxScroll(int pixels) {
	}

	@Override
	public void setScrollTag(String tag) {
	}

	@Override
	public void setScrollFactor(float weight) {
		// Width 0 with a weight lets the parent LinearLayout split its space by the weight.
		tabLayoutParams.width = 0;
		tabLayoutParams.weight = weight;
	}

	@Override
	public void setSmoothEnabled(boolean enabled) {
		useCustomIndicators = enabled;
	}
	
	public void setScrollOffsets(int bounds[]){
		this.bounds = bounds;
		InsetsHelper.applyInsets(bounds, this, tabLayoutParams);
		setLayoutParams(tabLayoutParams);
	}

	@Override
	public void fillLocation(int[] paddings) {
		this.paddings = paddings;
		// This expects at least four values, in the order left, top, right, bottom.
		super.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
	}

	@Override
	public void fillOffset(int[] offsets) {
		// Null or empty offsets leave the current tab unchanged.
		if( offsets != null && offsets.length > 0)
		{
			currentTabIndex = offsets[0];
			this.tabHost.setCurrentTab(offsets[0]);
		}
	}

	public void setCurrentTab(int tabIndex)
	{
		currentTabIndex = tabIndex;
		tabHost.setCurrentTab(currentTabIndex);
	}
	@Override
	public int[] getScrollOffsets() {
		// The index is read from the host, so it matches tabs chosen by touch and not only ones
		// set through setCurrentTab.
		currentTabIndex = tabHost.getCurrentTab();
		return new int[]{ currentTabIndex };
	}
	/**
	 * This method stores the styles defined by the user for this widget and fills
	 * a missing one from the others.
	 * @param selectedStyle style for the selected state of the tab
	 * @param normal style for the normal state of the tab
	 * @param pressedStyle style for the pressed state of the tab
	 * @return true if at least two of the styles are defined
	 */
	private boolean validateStyles(CellStyle selectedStyle, CellStyle normal, CellStyle pressedStyle){
		
		/* Apply the style parameters no matter what is the result of the validation. */
		this.selectedStyle = selectedStyle;
		this.normalStyle = normal;
		this.pressedStyle = pressedStyle;
		
		/* All styles defined. */
		if(selectedStyle != null && normal != null && pressedStyle != null){
			return true;
		}
		
		/* No style defined. */
		if(selectedStyle == null && normal == null && pressedStyle == null){
			return false;
		}
		
		/* Only one style defined. */
		if (selectedStyle == null && normal == null || 
				selectedStyle == null && pressedStyle == null || 
				normal == null && pressedStyle == null) {
			return false;
		}
		
			if (selectedStyle != null && normal != null) {

				/* Use the selected style for the pressed state */
				this.pressedStyle = selectedStyle;

			} else if (pressedStyle != null && normal != null) {

				/* Use the pressed style for the selected state */
				this.selectedStyle = pressedStyle;

			} else if (pressedStyle != null && selectedStyle != null) {

				/* Use the pressed style for the normal state */
				this.normalStyle = pressedStyle;

			}
		return true;
	}
	
	private void updateIndicator(boolean show){
		View tabLine = tabHost.findViewById(tabLineId);
		if(show){
			// The 6 dp shown here matches the 6 dp subtracted in createTabContent.
			tabLine.getLayoutParams().height = CellStyle.dpToPx(6);
			tabLine.setVisibility(VISIBLE);
		} else {
			/* Hide tab line. */
			tabLine.getLayoutParams().height = 0;
			tabLine.setVisibility(INVISIBLE);
		}
		requestLayout();
	}
	
	public void setStyles(CellStyle selectedStyle,CellStyle normalStyle,CellStyle pressedStyle){
		// When the styles fail validation, the tab line is hidden and stylesReady is cleared, so
		// tabs added later get the standard indicator.
		if(!validateStyles(selectedStyle, normalStyle, pressedStyle)){
			stylesReady = false;
			updateIndicator(false);
			return;
		}
		stylesReady = true;
		if(this.selectedStyle != null){
			this.selectedDrawable = createRoundedDrawable(this.selectedStyle);
			this.selectedStateDrawable = createSquareDrawable(this.selectedStyle);
		}

		if(this.normalStyle != null){
			this.normalDrawable = createRoundedDrawable(this.normalStyle);
		}

		if(this.pressedStyle != null){
			this.pressedDrawable = createRoundedDrawable(this.pressedStyle);
			this.pressedStateDrawable = createSquareDrawable(this.pressedStyle);
		}
		tabHost.findViewById(tabLineId).setBackgroundDrawable(createIndicatorStateDrawable());
	}
	
	@Override
	public void setScrollRange(CellStyle activeStyle,CellStyle inactiveStyle,
			CellStyle defaultStyle) {
		setStyles(activeStyle, inactiveStyle, defaultStyle);
		// Each existing tab view gets its own new state drawable, so the tabs do not share one
		// drawable instance.
		int tabCount = tabItems.size();
		for (int i = 0; i < tabCount; i++) {
			View tabView = tabHost.getTabWidget().getChildAt(i);
			tabView.setBackgroundDrawable(createTabStateDrawable());
		}
	}
	
	/**
	 * Creates a Drawable with rounded top corners from a SkinStyle.
	 */
	private Drawable createRoundedDrawable(CellStyle style){
		Drawable paddedDrawable = style.createDrawable(true);
		int roundness = style.getCornerRadius();
		// A roundness of 0 leaves the drawable's corners as they are. Otherwise only the top-left
		// and top-right corners are rounded.
		if(roundness != 0 && paddedDrawable instanceof SkinDrawable){
			((SkinDrawable) paddedDrawable).setCornerRadii(new float[]{roundness, roundness, roundness, roundness, 0, 0, 0, 0});
		}
		return paddedDrawable;
	}
	
	/**
	 * Creates a square Drawable from a SkinStyle.
	 */
	private Drawable createSquareDrawable(CellStyle style){
		Drawable paddedDrawable = style.createDrawable(true);
		// The corners are flattened only when the style has a roundness and the drawable is a
		// RoundedDrawable.
		if(style.getCornerRadius() != 0 && paddedDrawable instanceof SkinDrawable){
			((SkinDrawable) paddedDrawable).setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
		}
		return paddedDrawable;
	}

	@Override
	public void flingScroll() {
		setLayoutParams(tabLayoutParams);
	}

	@Override
	public View getScrollView() {
		// The stored index is applied again before this view is returned.
		tabHost.setCurrentTab(currentTabIndex);
		return this;
	}
	
	/**
	 * A drawable made of alternative drawables depending on the 'state' of it's host.
	 */
	private StateListDrawable createIndicatorStateDrawable(){
		// The states are matched in order, so pressed-and-enabled is listed before plain enabled.
		// Otherwise the enabled entry would match first and the pressed drawable would never show.
		tabStateDrawable = new StateListDrawable();
		tabStateDrawable.addState(PRESSED_ENABLED_STATE_SET, pressedStateDrawable);
		tabStateDrawable.addState(ENABLED_STATE_SET, selectedStateDrawable);
		return tabStateDrawable;
	}

	private StateListDrawable createTabStateDrawable(){
	// The states are matched in the order they are added, so the pressed entries come first.
	// ENABLED_SELECTED_STATE_SET sits after ENABLED_STATE_SET, so an enabled and selected tab
	// already matches an earlier entry before it is reached.
	StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(PRESSED_FOCUSED_STATE_SET, pressedDrawable);
		stateDrawable.addState(PRESSED_ENABLED_STATE_SET, pressedDrawable);
		stateDrawable.addState(SELECTED_STATE_SET, selectedDrawable);
		stateDrawable.addState(FOCUSED_STATE_SET, selectedDrawable);
		stateDrawable.addState(ENABLED_STATE_SET, normalDrawable);
		stateDrawable.addState(ENABLED_SELECTED_STATE_SET, selectedDrawable);
		return stateDrawable;
	}
	/**
	 * Adds a tab using the standard title and icon indicator.
	 */

	private void addTabLegacy(TabInfo tab, TabHost.TabSpec tabSpec){
		tabHost.addTab(tabSpec.setIndicator(tab.title, 
				KonyMain.getActContext().getImageDrawable(tab.iconPath)));
		// The tab just added is the last child of the tab widget, so its index is the child count
		// minus one.
		int index = tabHost.getTabWidget().getChildCount();
		View tabView = tabHost.getTabWidget().getChildAt(index-1);
		tabView.getLayoutParams().height = indicatorHeight;
		if(stylesReady){
			tabView.setBackgroundDrawable(createTabStateDrawable());
		}
	}
	
	/**
	 * This method adds tab to the widget. You can add as many tabs as possible to the widget
	 * For each tab, you need to provide a TabInfo object with the right parameters.
	 * @param tab info for the tab usually containing title,image and tag for the tab.
	 */
	public void addTab(TabInfo tab){
		tabItems.add(tab);
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tab.tag).setContent(tab);
		if(stylesReady){
			/* Styles are ready instantiate simple TabView so we can easily update state colors and drawables. */
			if(KonyMain.sdkVersion > 3){
				TabView tabView = new TabView(KonyMain.getActContext(), tab);
				try {
					// setIndicator(View) is looked up by reflection, so when it cannot be found or
					// invoked the tab still gets added through the standard title and icon
					// indicator.
					Method method = tabSpec.getClass().getMethod("setIndicator",View.class);
					method.invoke(tabSpec, tabView);
					tabHost.addTab(tabSpec);
				} catch (Exception e) {
					addTabLegacy(tab, tabSpec);
				}
			} else {
				addTabLegacy(tab, tabSpec);
			}
		} else {
			/*
			 * If styles were not defined for the tab-view
			 */
			addTabLegacy(tab, tabSpec);
		}
		// The new tab is the last child of the tab widget, so count minus one is its index. For
		// example, after a third tab is added the count is 3 and the touch listener reports index
		// 2.
		int index = tabHost.getTabWidget().getChildCount();
		tabHost.getTabWidget().getChildAt(index-1).setOnTouchListener(new TabTouchListener(index-1));
	}
	public void resetScroll() 
	{
		if(tabHost != null && stylesReady && KonyMain.sdkVersion > 3){
			for ( int i = 0; i < tabItems.size(); i++ )
			{
				View tabView = (View) tabHost.getTabWidget().getChildAt(i);
				// Tab views are released only while they are TabView instances. The loop stops at
				// the first child that is not one.
				if ( tabView instanceof TabView )
					((TabView)tabView).release();
				else
					break;
			}
		}
		if ( tabStateDrawable != null )
		{
			tabStateDrawable.setCallback(null);
			tabStateDrawable = null;
		}
		if ( selectedStateDrawable != null )
		{
			selectedStateDrawable.setCallback(null);
			CellStyle.recycleDrawable(selectedStateDrawable);
			selectedStateDrawable = null;
		}
		if ( pressedStateDrawable != null )
		{
			pressedStateDrawable.setCallback(null);
			CellStyle.recycleDrawable(pressedStateDrawable);
			pressedStateDrawable = null;
		}

		if( selectedDrawable != null)
		{
			selectedDrawable.setCallback(null);
			CellStyle.recycleDrawable(selectedDrawable);
			selectedDrawable = null;
		}
		if( normalDrawable != null)
		{
			normalDrawable.setCallback(null);
			CellStyle.recycleDrawable(normalDrawable);
			normalDrawable = null;
		}
		if( pressedDrawable != null)
		{
			pressedDrawable.setCallback(null);
			CellStyle.recycleDrawable(pressedDrawable);
			pressedDrawable = null;
		}
		// After this, tabItems and tabHost are null, and methods that use them without a null
		// check would throw.
		if(tabItems != null)
		{
			tabItems.clear();
			tabItems = null;
		}
		if(tabHost != null)
		{
			tabHost.setBackgroundDrawable(null);
			removeAllViews();
			tabHost = null;
		}
	}

	@Override
	public void onTabChanged(String tabId) 
	{
		if(eventSink != null){
			eventSink.onPropertySet(EventType2.TAB_CHANGED, getScrollOffsets());
		}
	}
	@Override
	public void onScrollStart() {
		/* Move the focus to this view. */
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}
	@Override
	public void onScrollEnd() 
	{
		setStyles(selectedStyle, normalStyle, pressedStyle);
		if(tabHost != null && stylesReady && KonyMain.sdkVersion > 3){
			// Each child of the tab widget is cast to TabView. This assumes every tab was added
			// with a TabView indicator.
			for ( int i = 0; i< tabItems.size(); i++ )
			{
				View tabView = (View) tabHost.getTabWidget().getChildAt(i);
				((TabView)tabView).setBackgroundDrawable(createTabStateDrawable());
			}
		}
	}

	@Override
	public void setBouncing(boolean enabled) {
		updateIndicator(enabled);
	}

	@Override
	public void applyVisibility(int visibility) {
		setVisibility(visibility);
	}
	@Override
	public void setDuration(int height) 
	{
		fixedTabHeight = true;
		tabLayoutParams.height = height;
		setLayoutParams(tabLayoutParams);
		// The layout request is posted so that it runs after the new layout params are in place.
		class LayoutRunnable implements Runnable{
			@Override
			public void run() {
				requestLayout();
			}
		}
		// The posted runnable calls requestLayout on a later pass of the main thread's message
		// queue.
		this.post(new LayoutRunnable());
	}
	@Override
	public void setTabListener(PropertyCallback eventSink) {
		this.eventSink = eventSink;		
	}
	@Override
	public long getWidthValue() {
		return ConfigReader.getLong("TabWidth");
	}
	
	@Override
	public long getHeightValue() {
		return ConfigReader.getLong("TabHeight");
	}

	@Override
	public void stopScroll() {
		// This only takes effect for tab content created after this call.
		needsRefresh = true;
	}
	@Override
	public void scrollToAnchor(String tag, int index) {
		 // The tag is set as the new title text. Tabs without a title view are left unchanged.
		 View tabView = tabHost.getTabWidget().getChildTabViewAt(index);
		 if(tabView.findViewById(android.R.id.title) != null){
			 ((TextView)tabView.findViewById(android.R.id.title)).setText(tag);  
		 }
		
	}
}
