/*
 * Shows a section adapter's rows as swipeable pages with a dot indicator, and keeps an inner page
 * adapter in step with those rows. createWidget builds the pager view and applies the scrolling,
 * text, tooltip, selection-callback and offset properties. reloadRows attaches or purges the
 * adapter, sizes the dots to the page count and forces a rebind. The dataChanged flag is shared by
 * the widget and the adapter: reloads, entry changes and some property changes set it, the adapter
 * then drops and rebuilds pages instead of caching them, and finishUpdate clears it. Page taps
 * toggle row selection and swap page images, and index changes are posted to the UI handler with
 * the selection callback data.
 */
package app.tables;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class PagerWidget extends SectionAdapter {

    /**
     * Created in createWidget and set to null in cleanup; several methods below check viewState
     * before they use it.
     */
    private PagerView pagerView;
    /**
     * Created on the first reloadRows and dropped in cleanup, so each use outside reloadRows is
     * guarded by a null check.
     */
    private PageAdapter adapter2;
    /**
     * Callback data sent as the message object by SelectionNotifier; it is set whenever an index
     * listener is installed and reset to null when the data property is cleared.
     */
    private Object selectedData;
    /**
     * Set by reloadRows, onEntryChanged and some property changes, and cleared by the adapter's
     * finishUpdate; while it is set, removed pages are not cached and getItemPosition reports -2
     * for every page.
     */
    private boolean dataChanged;

    public PagerWidget(LuaTable brand, long widgetCount)
    {
        super(brand, widgetCount);
    }

    public PagerWidget(LuaTable params, LuaTable brand, LuaTable items, long carrier)
    {
        super(params, brand, items, carrier);
    }

    @Override
    public void createWidget()
    {
        // The view is attached and given the indexer as its dot hit tester before any property is
        // applied to it.
        pagerView = new PagerView(KonyMain.getActContext(), pagerMode);
        attachView(pagerView);
        pagerView.setDotHitTester(indexer);

        // Selection text and tooltip are only read here when scrolling is enabled; with scrolling
        // off or absent they stay unset until setProperty changes them.
        Object scrollEnabledBoolean = super.getTable(SCROLLING_KEY);
        if (scrollEnabledBoolean != LuaNil.nil)
        {
            // A non-nil value is assumed to be a Boolean; any other type fails this cast.
            boolean isScrollingEnabled = (Boolean) scrollEnabledBoolean;
            pagerView.setScrollingEnabled(isScrollingEnabled);

            if (isScrollingEnabled)
            {
                Object text = super.getTable(SELECTION_TEXT_KEY);
                if (text != LuaNil.nil)
                {
                    pagerView.setSelectionText((String) text);
                }

                Object tooltipString = super.getTable(TOOLTIP_KEY);
                if (tooltipString != LuaNil.nil)
                {
                    pagerView.setTooltip((String) tooltipString);
                }
            }
        }

        // The index listener is installed only when callback data exists, so SelectionNotifier has
        // a value to send.
        Object selectedString = super.getTable(DATA_KEY);
        if (selectedString != LuaNil.nil)
        {
            selectedData = selectedString;
            pagerView.setOnIndexChangedListener(new SelectionNotifier());
        }

        // A table offset scrolls to the page it resolves to; scrollToPosition itself does nothing
        // while the view is not built.
        Object position = super.getTable(ITEMS_KEY);
        if (position != LuaNil.nil && position instanceof LuaTable)
        {
            scrollToPosition((LuaTable) position);
        }

        // The base class runs last, after the pager view has been configured.
        super.createWidget();
    }

    @Override
    public void reloadRows()
    {
        int row;

        // The first reload creates the adapter, whose constructor needs pagerView, and hands it to
        // the view; later reloads only purge cached page views so stale pages are not reused.
        if (adapter2 == null)
        {
            adapter2 = new PageAdapter();
            pagerView.setAdapter(adapter2);
        }
        else
        {
            adapter2.recycleViews();
        }

        // With indexed rows the count excludes section headers, so 12 rows in 3 sections gives 9
        // dots.
        row = adapter2.getCount();
        // The indicator takes as many dots as there are pages.
        pagerView.setMaxDots(row);

        // The flag is set before notifying so that existing pages are rebuilt against the new rows
        // rather than restored from the cache.
        dataChanged = true;
        refreshRows();
    }

    @Override
    public void refreshRows()
    {
        if (adapter2 != null)
        {
            adapter2.notifyDataSetChanged();
        }
    }

    @Override
    public void onEntryChanged(WidgetModel.WidgetModelEntry entry, LuaTable offset)
    {
        // Setting the flag before the base class handles the change makes the next adapter refresh
        // rebuild pages instead of reusing cached ones.
        dataChanged = true;
        super.onEntryChanged(entry, offset);
    }

    @Override
    public void clearCache()
    {
        if (adapter2 != null)
        {
            adapter2.recycleViews();
        }
    }

    @Override
    public void cleanup()
    {
        // The base cleanup runs first, then the adapter reference is dropped and the indicator
        // dots are reset before the view reference is released.
        super.cleanup();
        adapter2 = null;

        if (pagerView != null)
        {
            pagerView.resetDots();
            pagerView = null;
        }
    }

    public void handleItemsAdded(Vector<PageItem> items)
    {
    }

    public void handleItemsRemoved(Vector<PageItem> items)
    {
    }

    @Override
    public void clearAll(boolean updateModel)
    {
        // Dots are reset only when the view exists; otherwise only the base class clears entries.
        if (viewState == VIEW_BUILT)
        {
            pagerView.resetDots();
        }

        super.clearAll(updateModel);
    }

    public int processArgs(Object[] args)
    {
        return 0;
    }

    public LuaTable getHeaderTable()
    {
        return null;
    }

    public LuaTable getFooterTable()
    {
        return null;
    }

    public void onArgsChanged(Object[] args)
    {
    }

    @Override
    public void setProperty(Object propKey, Object propVal)
    {
        // Keys are compared by identity with the key constants. Before the view is built nothing
        // is applied, and this early return also skips super.setProperty.
        if (viewState == VIEW_NOT_BUILT)
        {
            return;
        }
        else if (propKey == OTHER_KEY_1 || propKey == OTHER_KEY_2 || propKey == OTHER_KEY_3 || propKey == OTHER_KEY_4)
        {
            // Any of these four keys purges cached page views so pages built after the change do
            // not reuse old ones.
            if (adapter2 != null)
            {
                adapter2.recycleViews();
            }
        }
        else if (propKey == SCROLLING_KEY && propVal != LuaNil.nil)
        {
            pagerView.setScrollingEnabled((Boolean) propVal);
        }
        else if (propKey == SELECTION_TEXT_KEY)
        {
            // A nil value clears the text by passing null.
            pagerView.setSelectionText(propVal != LuaNil.nil ? (String) propVal : null);
        }
        else if (propKey == TOOLTIP_KEY)
        {
            pagerView.setTooltip(propVal != LuaNil.nil ? (String) propVal : null);
        }
        else if (propKey == DATA_KEY)
        {
            // Non-nil data installs a fresh listener; nil clears both the data and the listener so
            // no index callback is posted.
            if (propVal != LuaNil.nil)
            {
                selectedData = propVal;
                pagerView.setOnIndexChangedListener(new SelectionNotifier());
            }
            else
            {
                selectedData = null;
                pagerView.setOnIndexChangedListener(null);
            }
        }
        else if (propKey == OTHER_KEY_5 || propKey == OTHER_KEY_6 || propKey == OTHER_KEY_7 || propKey == OTHER_KEY_8)
        {
            // In selection modes 1 and 2 the pages are forced to rebuild; in other modes the
            // adapter is only notified.
            if (selectionMode == 2 || selectionMode == 1)
            {
                dataChanged = true;
            }

            refreshRows();
        }
        else if (propKey == ITEMS_KEY && propVal != null && propVal != LuaNil.nil && propVal instanceof LuaTable)
        {
            scrollToPosition((LuaTable) propVal);
        }

        // Every property that reaches this point, whether handled above or not, is also forwarded
        // to the base class.
        super.setProperty(propKey, propVal);
    }

    @Override
    public Object getTable(Object propName)
    {
        Object retVal = null;
        // Interning lets the identity comparison below match the key constant when the caller
        // passes an equal but distinct string; a non-String name fails the cast.
        propName = ((String) propName).intern();

        if (propName == PAGE_INFO_KEY)
        {
            // buildPageTable returns null while the view is not built, which falls through to the
            // base lookup.
            retVal = buildPageTable();
        }

        if (retVal == null || retVal == LuaNil.nil)
        {
            retVal = super.getTable(propName);
        }

        return retVal;
    }

    public void onScrollStateChanged(int scrollState)
    {
    }

    public void onPageSelected(int position)
    {
    }

    @Override
    public int getCurrentPosition()
    {
        // -1 signals that no page index exists because the pager view is not built.
        if (viewState == VIEW_BUILT)
        {
            return pagerView.getCurrentDot();
        }
        else
        {
            return -1;
        }
    }

    @Override
    public void setCurrentPosition(int position)
    {
        if (viewState == VIEW_NOT_BUILT)
        {
            return;
        }

        pagerView.setCurrentPage(position);
    }

    public void appendItems(LuaTable append, Object data)
    {
        appendItemsFrom(append);
    }

    public void insertItems(LuaTable insert, int pageNumber, int rowNumber, Object data)
    {
        insertRange(insert, pageNumber, rowNumber, true);
    }

    public void setItemAt(LuaTable table, int row, Object data)
    {
        insertAt(table, row, true);
    }

    /**
     * Activation clears every entry and passes true so the model is updated as well.
     */
    public void activate(Object widgetName)
    {
        clearAll(true);
    }

    public void selectRange(int startRow, int endRow, Object data)
    {
        selectRangeInternal(startRow, endRow, true);
    }

    public void selectPage(int i, Object data)
    {
        removeAt(i, true);
    }

    public void updateRange(LuaTable rangeTable, int start, int end, Object data)
    {
        applyRange(rangeTable, start, end);
    }

    public void updateItem(LuaTable table, int start, Object data)
    {
        refreshItem(table, start);
    }

    public void updateAll(LuaTable table, Object data)
    {
        refreshAll(table);
    }

    public void onConfigure(Object[] widgetProperties)
    {
    }

    public void onDispose(Object[] data)
    {
    }

    /**
     * Reports the current page as a scroll offset. x is the page index times the measured width,
     * converted from pixels to dp, y is always 0, and rowPosition is the raw page index. For page
     * 2 with a width of 540 px, x is 1080 px before conversion; page 0 or a negative index gives
     * an x of 0.
     */
    private LuaTable buildPageTable()
    {
        if (viewState == VIEW_NOT_BUILT)
        {
            return null;
        }

        LuaTable table = null;
        int i1 = 0;
        int currIdx = pagerView.getCurrentDot();

        if (currIdx > 0)
        {
            i1 = currIdx * pagerView.getMeasuredWidth();
        }

        table = new LuaTable(2, 0);
        table.setTable("x", CommonUtil.pxToDp(i1));
        table.setTable("y", CommonUtil.pxToDp(0));
        table.setTable("rowPosition", currIdx);

        return table;
    }

    /**
     * Turns an offset table into a page index: the x value is parsed as a flex value, resolved
     * against the pager's measured width and divided by that width. For a width of 400 px and an x
     * that resolves to 900 px, integer division selects page 2.
     */
    private void scrollToPosition(LuaTable table)
    {
        if (viewState == VIEW_NOT_BUILT)
        {
            return;
        }

        LuaTable offsetTable = table;
        long l1 = FlexLayout.FlexValue.parseFlexValue(offsetTable.getTable("x"));
        int i1 = pagerView.getMeasuredWidth();
        i1 = (int) FlexLayout.FlexValue.resolveFlexValue(l1, 268435456L, i1) / i1;

        // Ignore offsets that fall outside the available pages
        if (i1 < 0 || (adapter2 != null && i1 >= adapter2.getCount()))
        {
            return;
        }

        pagerView.selectPage(i1);
    }

    /**
     * Builds, caches and rebinds page views for the pager. Each page is a ContainerLayout whose
     * first child is the item view, and that child's tag is a PageTag holding the page item, its
     * two background drawables and the section, row and position of the page. Views removed while
     * the data is unchanged are cached by row key and reused by instantiateItem.
     */
    public class PageAdapter extends PagerView.PageAdapter implements View.OnClickListener
    {
        /**
         * Last container passed to instantiateItem; recycleViews walks its children, and it stays
         * null until the first page is built.
         */
        public ViewGroup container;
        /**
         * Page containers removed by destroyItem, keyed by the row's keyIndex, waiting to be
         * reused by instantiateItem or purged by recycleViews.
         */
        private HashMap destroyedViews;
        private LayoutIndexMapper positionMapper;
        public AccessibilityDelegateCompat accessibilityDelegate;

        /**
         * Reads the page's section, row and position from its tag, toggles that row's selection
         * and, in selection modes 1 and 2, swaps the page images. selectedIndex then becomes this
         * position in every mode, an accessibility event of type 1 (TYPE_VIEW_CLICKED) is sent,
         * and the selection is reported through notifyPageSelected.
         */
        public void onClick(View view)
        {
            int section;
            int row;
            int position;
            boolean selected;
            // The tag is the PageTag set in instantiateItem, whose first, second and third fields
            // hold section, row and adapter position.
            IntTriple pageTag = (IntTriple) view.getTag();

            section = pageTag.first;
            row = pageTag.second;
            position = pageTag.third;
            // toggleRow returns the row's new state, which picks the image URL below.
            selected = toggleRow(section, row);

            if (selectionMode == 1 || selectionMode == 2)
            {
                SectionAdapter.Row pageInfo;

                // In mode 1, the image of the previously selected page is reset to the selectedImageUrl
                // image before the new page is updated. A negative selectedIndex means there is
                // nothing to reset.
                if (selectionMode == 1)
                {
                    int oldSelected = selectedIndex;

                    if (oldSelected >= 0)
                    {
                        // The previous page's image view is read from its row entry's drawable
                        // state, not from the pager's child views.
                        pageInfo = getRow(oldSelected);
                        ImageView imageView = (ImageView) ((ItemEntry) pageInfo.entry).drawableState.view;

                        if (imageView instanceof ImageCell)
                        {
                            ((ImageCell) imageView).setImageUrl(selectedImageUrl);
                        }
                        else if (imageView instanceof ImageCell)
                        {
                            ((ImageCell) imageView).setImageUrl(selectedImageUrl);
                        }
                    }
                }

                pageInfo = getRow(position);
                ImageView imageView = (ImageView) ((ItemEntry) pageInfo.entry).drawableState.view;
                String url = selectedImageUrl;

                // A page that toggled to selected shows normalImageUrl, and one that toggled off shows
                // selectedImageUrl, consistent with instantiateItem.
                if (selected)
                {
                    url = normalImageUrl;
                }

                if (imageView instanceof ImageCell)
                {
                    ((ImageCell) imageView).setImageUrl(url);
                }
                else if (imageView instanceof ImageCell)
                {
                    ((ImageCell) imageView).setImageUrl(url);
                }
            }

            selectedIndex = position;
            view.sendAccessibilityEvent(1);
            notifyPageSelected(view, section, row, selected);
        }

        /**
         * Used by the accessibility delegate to report a page's checked state from the row
         * selection recorded for its section and row.
         */
        private boolean isTagSelected(View viewTag)
        {
            PageTag pageTag = (PageTag) viewTag.getTag();

            return isRowSelected(pageTag.first, pageTag.second);
        }

        /**
         * pagerView must be non-null when this runs; reloadRows is the only place here that
         * constructs this adapter.
         */
        public PageAdapter()
        {
            // The base adapter is an inner class of the pager view
            PagerWidget.this.pagerView.super();
            destroyedViews = new HashMap();
            positionMapper = PagerWidget.this.indexer;

            // The delegate is installed only on pages in selection modes 1 and 2; it reports each
            // page as a checkable item named after PagerView, checked when its row is selected.
            accessibilityDelegate = new AccessibilityDelegateCompat()
            {
                @Override
                public void onInitializeAccessibilityEvent(View view, AccessibilityEvent event)
                {
                    super.onInitializeAccessibilityEvent(view, event);
                    event.setClassName(PagerView.class.getName());
                    event.setPackageName(KonyMain.getActivityContext().getPackageName());
                    event.setChecked(isTagSelected(view));
                }

                @Override
                public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info)
                {
                    super.onInitializeAccessibilityNodeInfo(view, info);
                    info.setClassName(PagerView.class.getName());
                    info.setCheckable(true);
                    info.setChecked(isTagSelected(view));
                }
            };
        }

        public int getCount()
        {
            int count = 0;

            // With no rows, the count is 0. With section headers, the header rows are not pages.
            if (rows != null)
            {
                if (indexed)
                {
                    // For example, 10 rows in 2 sections yields 8 pages.
                    count = rows.size() - sections.size();
                }
                else
                {
                    count = rows.size();
                }
            }

            return count;
        }

        /**
         * Purges both the cached views and the pages currently in the container. Each page item is
         * cleaned up, items that had a widget clone made are gathered, and all of those are
         * released together in one call before the cache is emptied. Pages in the container stay
         * attached; only their items are cleaned.
         */
        public void recycleViews()
        {
            // Purge cached views
            Object currKey;
            ArrayList<PageItem> clonedJSObjsList = null;

            Iterator iterator = destroyedViews.keySet().iterator();
            ViewGroup currPageContainer;

            while (iterator.hasNext())
            {
                currKey = iterator.next();
                currPageContainer = (ViewGroup) destroyedViews.get(currKey);

                // Each cached container holds the item view as its first child, and that child's
                // tag carries the page item.
                PageTag pageTag = (PageTag) currPageContainer.getChildAt(0).getTag();
                PageItem pageItem = pageTag.pageItem;
                pageItem.cleanup();

                // Mark original JS obj for release 
                if (pageItem.isJsObjectCloneCreated())
                {
                    if (clonedJSObjsList == null)
                    {
                        clonedJSObjsList = new ArrayList<PageItem>();
                    }

                    clonedJSObjsList.add(pageItem);
                }
            }

            // Cleanup pages
            if (container != null)
            {
                for (int index = 0, viewCount = container.getChildCount(); index < viewCount; index++)
                {
                    currPageContainer = (ViewGroup) container.getChildAt(index);
                    // Unlike the cached pages, a container child without a tag is skipped here.
                    PageTag currPageTagObj = (PageTag) currPageContainer.getChildAt(0).getTag();

                    if (currPageTagObj != null)
                    {
                        PageItem pageItem = currPageTagObj.pageItem;
                        pageItem.cleanup();

                        // Mark original widget JS obj for release
                        if (pageItem.isJsObjectCloneCreated())
                        {
                            if (clonedJSObjsList == null)
                            {
                                clonedJSObjsList = new ArrayList<PageItem>();
                            }

                            clonedJSObjsList.add(pageItem);
                        }
                    }
                }
            }

            if (clonedJSObjsList != null)
            {
                CommonUtil.releaseWidgets(PagerWidget.this, (ArrayList) clonedJSObjsList);
            }

            // The cache is emptied only after every cached item has been cleaned, so
            // instantiateItem builds fresh pages afterwards.
            destroyedViews.clear();
        }

        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        /**
         * Returns the page container for a position, reusing a cached one for the same row key or
         * building a new one. It then rebinds the row data, stores section, row and position in
         * the tag, and applies background, clickable, selection and image state. The returned
         * container is the object that isViewFromObject compares by identity.
         */
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Remembered so recycleViews can reach the pages currently shown.
            this.container = container;

            SectionAdapter.Row pageInfo = getRow(position);
            ItemEntry pageModel = (ItemEntry) pageInfo.entry;
            Hashtable modelMap = pageModel.tableMeta.map;
            ViewDrawableState pageStyle = pageModel.drawableState;
            // Removing the entry from the cache means a cached container is handed out at most
            // once.
            ContainerLayout pageContainer = (ContainerLayout) destroyedViews.remove(Integer.valueOf(pageInfo.keyIndex));

            StateListDrawable selectedDrawable = null;
            StateListDrawable normalDrawable = null;

            View view = null;
            PageTag pageTag;

            if (pageContainer == null)
            {
                // A controller-backed item without user data gets this widget as its user data
                // before its page is created.
                if (pageModel.item != null && pageModel.item.getTable("_konyControllerName") != LuaNil.nil && pageModel.item.getUserData() == null)
                {
                    pageModel.item.setUserData(PagerWidget.this);
                }

                // The item's gesture target becomes the page item; ItemLayout items are cloned
                // when needed, and recycleViews later releases items that have such clones.
                PageItem pageItem = (PageItem) pageModel.item.findGestureTarget(PagerWidget.this);

                if (pageItem instanceof ItemLayout)
                {
                    CommonUtil.cloneWidgetIfNeeded(pageItem, PagerWidget.this);
                }

                pageItem.setTable(LuaWidget.KEY_ACCESSIBILITY, pageModel.tableData);
                bindWidgetData(pageItem, modelMap, pageModel.item);

                view = pageItem.getWidget();
                view.setOnClickListener(this);

                if (selectionMode == 1 || selectionMode == 2)
                {
                    ViewCompat.setAccessibilityDelegate(view, accessibilityDelegate);
                }

                // Each item view is wrapped in its own scroll container with pager layout params,
                // and that container, not the item view, is what the pager adds and removes.
                pageContainer = new ContainerLayout(KonyMain.getActContext());
                pageContainer.setScrollContainer(true);
                pageContainer.setScrollDirection(ScrollDirection.PAGE);
                pageContainer.setLayoutParams(new ViewPager.LayoutParams());
                pageContainer.addView(view);
                container.addView(pageContainer);

                pageTag = new PageTag();
                pageTag.pageItem = pageItem;
                view.setTag(pageTag);

                CellStyle normalStyle;
                CellStyle selectedStyle;
                CellStyle pressedStyle;
                CellStyle disabledStyle;
                Drawable enabledNormal;
                Drawable enabledSelected;
                Drawable disabledDraw;
                Drawable pressedDraw;

                if (pageStyle != null && pageStyle.config != null)
                {
                    normalStyle = pageStyle.config;
                }
                else
                {
                    normalStyle = pagerView.getFocusedImage();
                }

                selectedStyle = pagerView.getSelectedImage();
                disabledStyle = pagerView.getDisabledImage();
                pressedStyle = pagerView.getBackgroundImage();
                enabledNormal = normalStyle != null ? normalStyle.createBackgroundDrawable() : null;
                enabledSelected = selectedStyle != null ? selectedStyle.createBackgroundDrawable() : null;
                disabledDraw = disabledStyle != null ? disabledStyle.createBackgroundDrawable() : null;
                pressedDraw = pressedStyle != null ? pressedStyle.createBackgroundDrawable() : null;

                // StateListDrawable matches states in the order they are added, so focused wins
                // over selected and pressed, and enabled is the fallback. Selected and pressed
                // fall back to the disabled drawable when there is no pressed drawable. The normal
                // variant is built when any of its three drawables exists.
                if (enabledNormal != null || disabledDraw != null || pressedDraw != null)
                {
                    StateListDrawable stateDrawable = new StateListDrawable();
                    stateDrawable.addState(PagerView.FOCUSED_STATE_SET, disabledDraw);
                    stateDrawable.addState(PagerView.SELECTED_STATE_SET, pressedDraw != null ? pressedDraw : disabledDraw);
                    stateDrawable.addState(PagerView.PRESSED_STATE_SET, pressedDraw != null ? pressedDraw : disabledDraw);
                    stateDrawable.addState(PagerView.ENABLED_STATE_SET, enabledNormal);
                    normalDrawable = stateDrawable;
                    pageTag.normalDrawable = stateDrawable;
                }

                // The selected variant is built only when a selected image is configured; it
                // differs from the normal one only in its enabled state.
                if (enabledSelected != null)
                {
                    StateListDrawable stateDrawable = new StateListDrawable();
                    stateDrawable.addState(PagerView.FOCUSED_STATE_SET, disabledDraw);
                    stateDrawable.addState(PagerView.SELECTED_STATE_SET, pressedDraw != null ? pressedDraw : disabledDraw);
                    stateDrawable.addState(PagerView.PRESSED_STATE_SET, pressedDraw != null ? pressedDraw : disabledDraw);
                    stateDrawable.addState(PagerView.ENABLED_STATE_SET, enabledSelected);
                    selectedDrawable = stateDrawable;
                    pageTag.selectedDrawable = stateDrawable;
                }
            }
            else
            {
                // A reused container is scrolled back to the top-left and rebound with the current
                // row data; its drawables come from the tag, where they were stored when the page
                // was first built.
                pageContainer.scrollTo(0, 0);
                pageTag = (PageTag) pageContainer.getChildAt(0).getTag();
                PageItem pageItem = pageTag.pageItem;
                pageItem.setTable(LuaWidget.KEY_ACCESSIBILITY, pageModel.tableData);
                bindWidgetData(pageItem, modelMap, pageModel.item);
                container.addView(pageContainer);
                view = pageContainer.getChildAt(0);
                normalDrawable = pageTag.normalDrawable;
                selectedDrawable = pageTag.selectedDrawable;
            }

            // The tag is refreshed on both paths, since a cached container may be placed at a new
            // position.
            pageTag.first = pageInfo.sectionIndex;
            pageTag.second = pageInfo.index;
            pageTag.third = position;

            // Odd positions use the selected variant when one exists, giving alternating
            // backgrounds: position 3 gets it, position 4 gets the normal one.
            if (selectedDrawable != null && position % 2 != 0)
            {
                view.setBackgroundDrawable(selectedDrawable);
            }
            else
            {
                view.setBackgroundDrawable(normalDrawable);
            }

            // A page is clickable unless its drawable state sets visible to false; without a
            // drawable state it stays clickable.
            view.setClickable(pageStyle != null ? pageStyle.visible : true);

            // Only the page at selectedIndex is restored as selected when it is bound. Every
            // other page is explicitly unselected, so a reused view does not keep a stale state.
            if (selectable && selectedIndex == position)
            {
                view.setSelected(true);
                selectView(view);
            }
            else
            {
                view.setSelected(false);
            }

            if (selectionMode == 1 || selectionMode == 2)
            {
                // Without a drawable state or an image view, the state is built from the table
                // metadata and stored on the entry; otherwise the pending image replaces the
                // stored view. Either way pendingImage is consumed here.
                if (pageStyle == null || pageStyle.view == null)
                {
                    pageStyle = getDrawableState(pageModel.tableMeta);
                    pageModel.drawableState = pageStyle;
                }
                else
                {
                    pageStyle.view = pendingImage;
                }

                pendingImage = null;
                ImageView imageView = (ImageView) pageStyle.view;

                if (imageView != null)
                {
                    String url = selectedImageUrl;

                    // For selected pages the normalImageUrl image is shown, and for unselected pages
                    // the selectedImageUrl image, matching onClick.
                    if (pageInfo.selected)
                    {
                        url = normalImageUrl;
                    }

                    if (imageView instanceof ImageCell)
                    {
                        ((ImageCell) imageView).setImageUrl(url);
                    }
                    else if (imageView instanceof ImageCell)
                    {
                        ((ImageCell) imageView).setImageUrl(url);
                    }
                }
            }

            // Flex layout pages measure from their content but are capped at the container's
            // measured height.
            if (view instanceof FlexLayout)
            {
                ((FlexLayout) view).setMeasureFromContent(true);
                ((FlexLayout) view).setMaxHeight(container.getMeasuredHeight());
            }

            return pageContainer;
        }

        /**
         * While data is unchanged, a removed page is cached under its row key for reuse; after a
         * data change it is only removed, so instantiateItem builds it again from the new rows.
         */
        public void destroyItem(ViewGroup container, int position, Object view)
        {
            if (!dataChanged)
            {
                SectionAdapter.Row pageInfo = getRow(position);

                if (pageInfo != null)
                {
                    destroyedViews.put(pageInfo.keyIndex, view);
                }
            }

            // Removal happens in both cases; a cached container is added back by instantiateItem.
            container.removeView((View) view);
        }

        /**
         * While data is changing every page reports -2; otherwise a page reports the position
         * stored in its tag by instantiateItem.
         */
        public int getItemPosition(Object object)
        {
            if (dataChanged)
            {
                return -2;
            }

            PageTag pageTag = (PageTag) ((ViewGroup) object).getChildAt(0).getTag();

            return pageTag.third;
        }

        /**
         * Clearing the flag ends a rebuild cycle, so pages removed after this update are cached
         * again.
         */
        public void finishUpdate(ViewGroup container)
        {
            dataChanged = false;
        }

        /**
         * Holds per-page state on the item view: the inherited first, second and third fields are
         * section, row and adapter position, and the two drawables are kept so a reused page gets
         * the same backgrounds without rebuilding them.
         */
        public class PageTag extends IntTriple
        {
            public StateListDrawable selectedDrawable;
            public StateListDrawable normalDrawable;
            public PageItem pageItem;
        }

    }

    /**
     * Posts the selected section, row and state to the UI handler when the pager's index changes;
     * it is installed only while callback data is set.
     */
    public class SelectionNotifier implements CoverFlowCallbacks.OnIndexChangedListener
    {
        /**
         * Buffer of two ints passed to the mapper on each index change.
         */
        public int[] lookup;
        private LayoutIndexMapper positionMapper;

        public void onIndexChanged(int adapterPosition)
        {
            if (selectedData != LuaNil.nil)
            {
                int sectionIdx, rowIdx;
                // The mapper turns the flat adapter position into a section index at [0] and a row
                // index at [1].
                int[] arrayOfInt = positionMapper.getItemBounds(adapterPosition, lookup);
                sectionIdx = arrayOfInt[0];
                rowIdx = arrayOfInt[1];

                // The section and row from the mapper index into the sections' row entries.
                ItemEntry pageModel = (ItemEntry) sections.get(sectionIdx).items.get(rowIdx);
                boolean pageSelected = pageModel.row.selected;

                // Message code 1 carries the callback data as its object and the details in the
                // bundle.
                Message message = Message.obtain();
                message.what = 1;
                message.obj = selectedData;

                Bundle messageData = new Bundle(4);
                messageData.putSerializable("key0", PagerWidget.this);
                // Section and row are converted with adjustIndexForBase using base 1 and sent as
                // cached Double values rather than as the ints used for lookup above.
                messageData.putSerializable("key1", CommonUtil.getCachedDouble(CommonUtil.adjustIndexForBase(sectionIdx, 1)));
                messageData.putSerializable("key2", CommonUtil.getCachedDouble(CommonUtil.adjustIndexForBase(rowIdx, 1)));
                messageData.putSerializable("key3", pageSelected);
                message.setData(messageData);
                KonyMain.getActContext();
                // The message goes through the UI handler, so the callback runs later rather than
                // inside this call.
                KonyMain.getUiHandler().sendMessage(message);
            }
        }

        public SelectionNotifier()
        {
            super();

            // Each listener gets its own buffer, and its mapper is the widget's indexer.
            lookup = new int[2];
            positionMapper = PagerWidget.this.indexer;
        }

    }
}
