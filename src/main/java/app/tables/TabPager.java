/*
 * A horizontally paged tab view: a ViewPager, fed by an inner adapter over a vector of tab items,
 * sits in a vertical container, with an optional scrolling row of indicator images below it.
 * Selection comes in through onPageSelected or an indicator click. It notifies the two listeners
 * and the property callback, then moves the active image through updateIndicatorSelection, which
 * also keeps currentIndex. The tab vector, the indicator row and currentIndex are shared state, so
 * inserting or removing a tab detaches the adapter, changes the vector and reattaches it. Each
 * page is wrapped either in a reusable scroll container taken from a queue or in a plain linear
 * layout.
 */
package app.tables;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.solvavo.android.KonyMain;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

public class TabPager implements ScrollableView, ViewPager.OnPageChangeListener, Measurable2 {
    /**
     * Order here is the pager position order; indicator children are expected to follow the same
     * order. The initial capacity is 5.
     */
    private Vector<TabItem> tabs = new Vector<TabItem>(5);
    private ViewPager pager = null;
    private LinearLayout container = null;
    private LayoutParams containerParams = null;
    private LinearLayout indicatorLayout = null;
    private HorizontalScrollView indicatorScroll = null;
    /**
     * Position of the highlighted indicator. It changes only in updateIndicatorSelection and
     * setMaxScroll, and getScrollOffsets reports it.
     */
    private int currentIndex = 0;
    /**
     * Although this starts true, no indicator row exists until setIndicatorsEnabled(true) builds
     * one; until then addIndicator and setIndicatorImage do nothing.
     */
    private boolean indicatorsEnabled = true;
    /**
     * Set by setDuration. Once true, every page instantiated afterwards takes the wrapped path in
     * instantiateItem.
     */
    private boolean heightFixed;

    private String activeImage = "page_indicator_active.png";
    private String inactiveImage = "page_indicator_inactive.png";
    private static final String TAG = "KonyTabPager";
    /**
     * First-in, first-out pool of wrappers. destroyItem empties each one and adds it here, and
     * instantiateItem reuses it before creating a new one.
     */
    private Queue<ContainerLayout> recycledViews = new LinkedList<ContainerLayout>();
    private TabSelectionListener selectionListener = null;
    private TabChangeListener pageChangeListener = null;
    private TabPagerAdapter adapter = null;
    public PropertyCallback eventListener = null;
    /**
     * Set by stopScroll(); when set, every page is wrapped in a recycled
     * scroll container.
     */
    public boolean recyclingDisabled = false;

    /**
     * Only label and value are kept; the icon and type arguments are not stored. setScrollTag
     * matches tabs by label, while the page title comes from value, which scrollToAnchor can
     * overwrite.
     */
    public static class TabItem {
        private String label = null;
        private String value = null;
        public TabContent content;

        public TabItem(String label, String value, String icon, int type) {
            this.label = label;
            this.value = value;
        }

        public void setContent(TabContent content) {
            this.content = content;
        }

        public static String getLabel(TabItem item) {
            return item.label;
        }

        public static String getValue(TabItem item) {
            return item.value;
        }

        /**
         * Returns the value it stored, so callers can chain it.
         */
        public static String setValue(TabItem item, String value) {
            item.value = value;
            return value;
        }
    }

    public class TabPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return tabs.size();
        }

        /**
         * The title is the tab's value, not its label.
         */
        public String getTabTitle(int position) {
            TabItem tab = null;
            tab = tabs.get(position);
            return TabItem.getValue(tab);
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            TabItem tab = null;
            tab = tabs.get(position);
            // The pager's measured height at the time the page is built, used as the minimum
            // height of an unwrapped page. It is 0 if the pager has not been measured yet.
            final int count = collection.getMeasuredHeight();
            // When the outer container sits inside a FlexLayout, every FlexLayout child of this
            // page layout is capped at the page's measured height and measured again with the same
            // specs.
            LinearLayout container = new LinearLayout(KonyMain.getActivityContext()) {
                @Override
                public void onMeasure(int i, int j) {
                    super.onMeasure(i, j);
                    if (getContainer(TabPager.this).getParent() instanceof FlexLayout) {
                        final int childCount = getChildCount();      
                        for (int index = 0; index < childCount; ++index) {
                            final View child = this.getChildAt(index);
                            if (child instanceof FlexLayout) {
                                ((FlexLayout)child).setMaxHeight(getMeasuredHeight());
                                child.measure(i, j);
                            }
                        }
                    }
                }
            };
            container.addView(tab.content.getView(),
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ContainerLayout layout = null;
            // Wrapping is used when recycling is disabled, when the height is fixed, or when the
            // content does not scroll itself; scrollable content on a free-height pager goes in
            // unwrapped.
            if(recyclingDisabled || isHeightFixed(TabPager.this) || !tab.content.isScrollable()){
                // poll returns null on an empty queue, and only then is a new wrapper built and
                // configured. A reused wrapper keeps the scroll settings it got on creation.
                layout = recycledViews.poll();
                if (layout == null) {                
                    layout = new ContainerLayout(KonyMain.getActContext());
                    layout.setScrollContainer(true);
                    layout.setScrollDirection(PagerConstants.SCROLL_HORIZONTAL);
                    layout.setLayoutParams(new ViewPager.LayoutParams());
                }
                // A reused wrapper was emptied in destroyItem, so this page's layout becomes its
                // only child.
                layout.addView(container, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                ((ViewPager) collection).addView(layout);
                return layout;
            }else{
                // An unwrapped page is at least as tall as the pager was when the page was built.
                container.setMinimumHeight(count);
                ((ViewPager)collection).addView(container);
                return container;
            }
        }
        
        @Override
        public void destroyItem(View collection, int position, Object object) {
            // если контейнр - recycle
            if(object instanceof ContainerLayout){
                ContainerLayout container = (ContainerLayout) object;
                container.removeAllViews();
                recycledViews.add(container);
            }
            ((ViewPager) collection).removeView((View) object);
            TabItem tab = tabs.get(position);        
            tab.content.onDestroyed();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }
    }

    /**
     * TabPager constructor
     * 
     * @param tabSelectionListener
     *            <code>TabSelectionListener</code>
     * 
     * @param tabChangeListener
     *            <code>TabChangeListener</code>
     * 
     */
    public TabPager(Context context, TabSelectionListener tabSelectionListener, TabChangeListener tabChangeListener) {
        selectionListener = tabSelectionListener;
        pageChangeListener = tabChangeListener;

        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER);
        container.setOrientation(LinearLayout.VERTICAL);
        containerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        pager = new ViewPager(context);
        // Keeps up to two pages on each side of the current one instantiated, so destroyItem runs
        // only for pages beyond that distance.
        pager.setOffscreenPageLimit(2);
        
        // creating pager
        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        adapter = new TabPagerAdapter();
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        
        container.addView(pager, pagerParams);
        // After the first layout pass, if the pager is still on page 0, the selection handling is
        // run for page 0 once. The listeners and the indicator row then see the first page without
        // any swipe.
        container.post(new Runnable() {
            @Override
            public void run() {
                if ( getPager(TabPager.this).getCurrentItem() == 0 ) {
                    onPageSelected(0);
                }
            }
        });
    }

    /**
     * Add tab item
     * 
     * @param tab
     *            TabItem
     */
    public void addTab(final TabItem tab) {
        // Add the tab
        tabs.add(tab);
        // The indicator is added before the adapter is notified; its tag equals its position
        // because it is appended last.
        addIndicator();
        adapter.notifyDataSetChanged();
    }

    /**
     * Insert tab item at position
     * @param tab
     * @param position
     */
    public void insertTab(final TabItem tab, int position) {
        // The adapter is detached while the vector changes and reattached afterwards, which
        // rebuilds the pages. addIndicator still appends the new indicator at the end of the row,
        // tagged with the row's previous size.
        pager.setAdapter(null);
        // Insert the tab
        tabs.add(position, tab);
        pager.setAdapter(adapter);
        addIndicator();
    }

    /**
     * Removes the tab at the given position
     * 
     * @param position
     */
    public void setMaxScroll(int position) {
        pager.setAdapter(null);
        tabs.remove(position);
        // This runs before the indicator row changes, so it clears the indicator that was active.
        // Example: four tabs, current 2, remove 1. Indicator 2 goes inactive, indicator 1 is
        // removed, the old 2 and 3 are retagged 1 and 2, and then indicator 0 becomes active.
        setIndicatorImage(inactiveImage, currentIndex);
        if (indicatorLayout != null) {
            // Indicators after the removed one are retagged with their new positions.
            indicatorLayout.removeViewAt(position);
            // Each row child is a wrapper layout whose first child is the clickable cell that
            // holds the tag.
            for (int n = position; n < indicatorLayout.getChildCount(); n++) {
                ((LinearLayout) indicatorLayout.getChildAt(n)).getChildAt(0).setTag(n);
            }
        }
        pager.setAdapter(adapter);
        // Reattaching the adapter returns the pager to page 0 without a page-selected callback.
        currentIndex = 0;
        setIndicatorImage(activeImage, currentIndex);
    }

    /**
     * Removes the tab whose label equals the given tag
     * 
     * @param tag
     */
    public void setScrollTag(String tag) {
        // Finds the first tab whose label equals the tag and removes it through setMaxScroll. If
        // no label matches, nothing changes.
        int selectedScrollIndex = 0;
        boolean found = false;
        for (TabItem item : tabs) {
            if (TabItem.getLabel(item).equals(tag)) {
                found = true;
                break;
            }
            selectedScrollIndex++;
        }
        if (found) {
            this.setMaxScroll(selectedScrollIndex);
        }
    }

    /**
     * Adds a new indicator for a tab
     * 
     */
    private void addIndicator() {
        if (indicatorsEnabled && indicatorLayout != null) {
            // The row's current size becomes the tag, so indicators added in sequence are tagged
            // 0, 1, 2 and so on.
            int indicatorIndex = indicatorLayout.getChildCount();
            ImageCell tabIndicator = new ImageCell(KonyMain.getActContext());
            tabIndicator.setFocusable(true);
            tabIndicator.setImageUrl(inactiveImage);

            int margin = CellStyle.dpToPx(5);
            tabIndicator.setPaddingArray(new int[] { margin, margin, margin, margin });
            tabIndicator.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            // The click listener reads this tag as the page to select.
            tabIndicator.setOnClickListener(tabClickListener);
            tabIndicator.setTag(indicatorIndex);
            // The cell is placed in a wrapper and the wrapper goes into the row. Every method that
            // reads indicators relies on this: row child n is a LinearLayout whose child 0 is the
            // ImageCell.
            tabIndicator.attachToContainer();
            indicatorLayout.addView(tabIndicator.getContainer());
        }
    }

    private void setIndicatorImage(String anURL, int index) {
        if (indicatorsEnabled && anURL != null && indicatorLayout != null) {
            // getChildAt returns null for an index outside the row, so an out-of-range index is
            // skipped here.
            LinearLayout indNode = (LinearLayout) indicatorLayout.getChildAt(index);
            if (indNode != null) {
                ImageCell tabIndicator = (ImageCell) indNode.getChildAt(0);
                tabIndicator.setImageUrl(anURL);
                tabIndicator.loadImage();
            }
        }
    }

    /**
     * Shows/Hides the indicators. If pre-requisites are satisfied, indicators
     * and their layout are created.
     * 
     * @param showIndicators
     */
    public void setIndicatorsEnabled(boolean showIndicators) {
        // Enabling builds the row only once; disabling removes it and drops both references, so
        // enabling again rebuilds one indicator per current tab.
        indicatorsEnabled = showIndicators;
        if (indicatorsEnabled) {
            // Adding indicators only if indicator layout doesn't exist.
            if (indicatorLayout == null) {
                Context cont = KonyMain.getActContext();
                indicatorScroll = new TabScrollView(cont);
                indicatorScroll.setHorizontalScrollBarEnabled(false);
                // The row gets 3dp margins on the left and right and 5dp on the top and bottom,
                // and is centred horizontally.
                final LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                int margin = CellStyle.dpToPx(3);
                int hor_margin = CellStyle.dpToPx(5);
                lp.setMargins(margin, hor_margin, margin, hor_margin);
                indicatorLayout = new LinearLayout(cont);
                FrameLayout.LayoutParams indicatorContainerParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                indicatorContainerParams.setMargins(CellStyle.dpToPx(3),
                        indicatorContainerParams.topMargin, CellStyle.dpToPx(3),
                        indicatorContainerParams.bottomMargin);
                indicatorLayout.setGravity(Gravity.CENTER);
                indicatorScroll.addView(indicatorLayout, indicatorContainerParams);
                container.addView(indicatorScroll, lp);

                // Initializing indicators.
                for (int j = 0; j < tabs.size(); j++) {
                    addIndicator();
                }

                if (tabs.size() > 0) {
                    // The new row starts all inactive, so the current tab is highlighted again and
                    // the pager is moved to it.
                    updateIndicatorSelection(currentIndex);
                    pager.setCurrentItem(currentIndex, true);
                }

            }
        } else {
            if (indicatorScroll != null) {
                container.removeView(indicatorScroll);
                indicatorLayout = null;
                indicatorScroll = null;
            }
        }
    }    

    /**
     * Sets the image of the active indicator.
     * 
     * @param aURL
     */
    public void setActiveImage(String aURL) {
        // A null or blank URL is ignored and the previous image stays.
        if (aURL != null && aURL.trim().length() > 0) {
            activeImage = aURL;

            // Updating the active indicator image if it is currently selected.
            if (indicatorsEnabled && tabs.size() > 0)
                setIndicatorImage(activeImage, currentIndex);
        }
    }

    /**
     * Sets the image of the inactive indicators.
     * 
     * @param aURL
     */
    public void setInactiveImage(String aURL) {
        if (aURL != null && aURL.trim().length() > 0) {
            inactiveImage = aURL;

            // The current indicator keeps the active image; every other one is repainted.
            int totalTabs = tabs.size();
            if (indicatorsEnabled && totalTabs > 0) {
                // Updating only inactive indicator images.
                for (int j = 0; j < totalTabs; j++) {
                    if (j != currentIndex)
                        setIndicatorImage(inactiveImage, j);
                }
            }
        }
    }

    /**
     * Highlights the new indicator first, then clears the old one and moves currentIndex. Example:
     * with current 1, selecting 3 makes indicator 3 active, makes indicator 1 inactive and sets
     * currentIndex to 3. Selecting the current index only reloads its active image.
     */
    private void updateIndicatorSelection(int aTabIndex) {
        if (indicatorLayout != null && activeImage != null && inactiveImage != null) {
            LinearLayout parent = (LinearLayout) indicatorLayout.getChildAt(aTabIndex);
            ImageCell tabIndicator = (ImageCell) parent.getChildAt(0);

            tabIndicator.setImageUrl(activeImage);
            tabIndicator.loadImage();

            final int[] xy = new int[2];
            tabIndicator.getLocationOnScreen(xy);
            // Passing the cell as the focused view lets the scroll view bring that indicator into
            // view.
            indicatorScroll.requestChildFocus(tabIndicator, tabIndicator);
            
            if (currentIndex == aTabIndex)
                return;

            // The old index may point past the last indicator after removals; in that case there
            // is nothing to deactivate and currentIndex simply moves to the new index.
            if (currentIndex >= indicatorLayout.getChildCount()) {
                currentIndex = aTabIndex;
                return;
            }

            parent = (LinearLayout) indicatorLayout.getChildAt(currentIndex);
            tabIndicator = (ImageCell) parent.getChildAt(0);
            tabIndicator.setImageUrl(inactiveImage);
            tabIndicator.loadImage();

            // currentIndex follows the selection whether or not indicators exist.
            currentIndex = aTabIndex;

        } else {
            // Without an indicator row, only the index is tracked.
            currentIndex = aTabIndex;
        }
    }

    private class TabScrollView extends HorizontalScrollView{

        public TabScrollView(Context context) {
            super(context);         
        }
        
        @Override
        public void requestChildFocus(View child, View focused) {
            // on API level 25 and above, requests without a focused view are ignored
            if( focused == null && KonyMain.sdkVersion >= 25 ){
                
            }else{
                super.requestChildFocus(child, focused);
            }
        }
        
    }
    
    public View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag set in addIndicator is the page position.
            int pagerId = (Integer) v.getTag();
            // clicked the same tab, ignore
            if (pagerId == currentIndex) {
                return;
            }
            pager.setCurrentItem(pagerId);
            // The indicator is updated before the callback, so getScrollOffsets reports the
            // clicked index.
            updateIndicatorSelection(pagerId);

            // ****Event handling
            if (eventListener != null) {
                eventListener.onPropertySet(EventType2.SCROLL_CHANGED, getScrollOffsets());
            }
        }

    };

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // Listeners are told first and the indicator row second; the property callback comes last,
        // after currentIndex already holds the new position.
        if (selectionListener != null) {
            selectionListener.onTabSelected(position);
        }

        if (pageChangeListener != null) {
            pageChangeListener.onTabChanged(position);
        }
        updateIndicatorSelection(position);

        // ****Event handling
        if (eventListener != null) {
            eventListener.onPropertySet(EventType2.SCROLL_CHANGED, getScrollOffsets());
        }
    }

    @Override
    public void setNestedEnabled(boolean enable) {
        if (enable) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void applyVisibility(int scrollY) {
        // The argument goes straight to setVisibility, so it must be a View visibility constant.
        container.setVisibility(scrollY);
    }

    @Override
    public void setScrollOffsets(int[] value) {
        // The insets change the shared params object, which is assigned again so that the
        // container lays out with them.
        InsetsHelper.applyInsets(value, container, containerParams);
        container.setLayoutParams(containerParams);
    }

    @Override
    public void fillLocation(int[] padding) {
        // The array is read as left, top, right, bottom and needs at least four elements.
        container.setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    @Override
    public void flingScroll() {
        container.setLayoutParams(containerParams);
    }

    @Override
    public View getScrollView() {
        return container;
    }

    @Override
    public void fillOffset(int[] offset) {
        // Example: with three tabs, {7} selects position 2. An empty array, a null array or an
        // empty tab list does nothing.
        if (offset != null && offset.length > 0 && tabs.size() > 0) {
            int position = offset[0];
            // Indexes past the end select the last tab; with no tabs nothing is selected, and
            // negative input is not clamped.
            if (position >= tabs.size() ) { // Out of range index. To select last one.
                position = tabs.size() - 1;
                // Selection of last tab
            }
            updateIndicatorSelection(position);
            pager.setCurrentItem(position, true);
            // Opening the selected tab
        }
    }

    @Override
    public int[] getScrollOffsets() {
        // A one-element array holding the current tab index.
        int[] offset = new int[1];
        offset[0] = currentIndex;
        return offset;
    }

    @Override
    public void setScrollFactor(float factor) {
        // not implemented on android
    }

    @Override
    public void resetScroll() {
        // The adapter is detached and every indicator image is released before the row is cleared.
        // The tab vector itself is left as it is.
        pager.setAdapter(null);
        if (indicatorLayout != null) {
            int childCount = tabs.size();
            for (int n = 0; n < childCount; n++) {
                LinearLayout layout = (LinearLayout) indicatorLayout.getChildAt(n);
                if (layout != null) {
                    ImageCell ig = (ImageCell) layout.getChildAt(0);
                    ig.release();
                }
            }
            indicatorLayout.removeAllViews();
        }
    }

    @Override
    public void setSmoothEnabled(boolean smoothEnabled) {
        // not implemented on android
    }

    @Override
    public void setScrollRange(CellStyle notifyDistance, CellStyle anIncrement, CellStyle view) {
        // Not applicable for Android
    }

    @Override
    public void onScrollStart() {
        // Moves the focus to the container
        container.setFocusableInTouchMode(true);
        container.requestFocus();
        container.setFocusableInTouchMode(false);
    }

    @Override
    public void onScrollEnd() {
        // resetting the indicators
        int totalTabs = tabs.size();
        // Repaints every indicator from currentIndex, active for the current one and inactive for
        // the rest.
        if (indicatorsEnabled && totalTabs > 0) {
            for (int index = 0; index < totalTabs; index++) {
                if (index == currentIndex)
                    setIndicatorImage(activeImage, index);
                else
                    setIndicatorImage(inactiveImage, index);
            }
        }
    }

    @Override
    public void setBouncing(boolean bounces) {
        // not supported on android
    }

    @Override
    public void setDuration(int height) {
        // Fixes the container height to the given value and marks the height as fixed, so later
        // pages are wrapped. The posted requestLayout runs after the current pass, so the new
        // height is measured again.
        heightFixed = true;
        containerParams.height = height;
        container.setLayoutParams(containerParams);
        container.post(new Runnable() {
            @Override
            public void run() {
                getContainer(TabPager.this).requestLayout();
            }
        });
    }

    @Override
    public void setTabListener(PropertyCallback listener) {
        this.eventListener = listener;
    }

    @Override
    public long getWidthValue() {
        // Both dimensions come from configuration, under the keys TabWidth and TabHeight.
        return ConfigReader.getLong("TabWidth");
    }

    @Override
    public long getHeightValue() {
        return ConfigReader.getLong("TabHeight");
    }

    @Override
    public void stopScroll() {
        // Only sets the flag, so only pages instantiated afterwards are wrapped.
        recyclingDisabled = true;
    }

    @Override
    public void scrollToAnchor(String anchorId, int pageIndex) {
        // Vector.elementAt throws for an index outside the vector.
        TabItem tab = tabs.elementAt(pageIndex);
        // stores the anchor as the value of the tab
        TabItem.setValue(tab, anchorId);
    }

    /**
     * These static accessors return the internal objects themselves. A change made through them,
     * such as to the tabs vector, skips the adapter and indicator upkeep that addTab and insertTab
     * perform.
     */
    public static ViewPager getPager( TabPager tb ){
        return tb.pager;
    }

    public static int getCurrentIndex( TabPager tb ){
        return tb.currentIndex;
    }

    public static void selectIndicator( TabPager tb, int position ) {
        tb.updateIndicatorSelection( position );
    }

    public static Vector getTabs( TabPager tb ) {
        return tb.tabs;
    }

    public static LinearLayout getContainer( TabPager tb ){
        return tb.container;
    }

    public static boolean isHeightFixed( TabPager tb ){
        return tb.heightFixed;
    }

    public static Queue getRecycledViews( TabPager tb ){
        return tb.recycledViews;
    }
}
