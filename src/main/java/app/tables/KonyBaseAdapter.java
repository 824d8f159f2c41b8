/*
 * Supplies rows for an Android list built from a sectioned model. getView turns each indexed
 * position into one of two kinds of view: a section header, built as text or as a widget, or an
 * item row whose widget is bound from its entry data and given a state-list background made from
 * style sources that a subclass provides. A ViewHolder is stored as each view's tag and carries
 * the section index, row index, row position and cached drawables, so recycled views can reuse
 * their backgrounds. The click listener and the accessibility delegate read that tag to find the
 * row. A click runs applyCheckState first, then onRowAction, then the highlight swap through
 * pressedView; widgets created for rows are tracked until releaseWidgets cleans them up.
 */
package app.tables;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;

import java.util.ArrayList;

import app.tables.SectionAdapter.Row;
import app.tables.SectionAdapter.ItemEntry;
import app.tables.SectionAdapter.Section;

public abstract class KonyBaseAdapter extends BaseAdapter {
    public static final String ADAPTOR_CLASS_NAME = "KonyBaseAdaptor";
    /**
     * Compared with Section.type: a header whose type equals VIEW_TYPE_TEXT is built as a text
     * row, and any other value builds a widget row.
     */
    public static int VIEW_TYPE_TEXT = 0;
    public static int VIEW_TYPE_ROW = 1;

    /**
     * Only its size is read here, by getViewTypeCount; a null or empty list still counts as one
     * view type.
     */
    public ArrayList<Object> viewTypes;

    /**
     * The data source's indexer; its items list maps each adapter position to a Row, and
     * getNextPosition maps a section and row back to a position.
     */
    public LayoutIndexMapper model;

    public SectionAdapter dataSource;

    /**
     * Each widget created for a fresh view in getView is added here and stays until releaseWidgets
     * empties the list.
     */
    private ArrayList<PageItem> activeWidgets = new ArrayList<PageItem>();
    /**
     * In check mode 1 this holds the Row whose icon last got the selected image, so the next click
     * can reset it; applyCheckState sets it on every click in modes 1 and 2.
     */
    public Row selectedRow = null;

    /**
     * The view currently drawn with the highlight background; the next click restores its
     * stateDrawable before moving the highlight.
     */
    private View pressedView = null;

    /**
     * The indexer is taken from the same section model, so positions in model always match rows in
     * dataSource.
     */
    public KonyBaseAdapter(SectionAdapter sectionModel, ArrayList<Object> viewTypes) {
        dataSource = sectionModel;
        this.model = sectionModel.indexer;
        this.viewTypes = viewTypes;
    }

    /**
     * first, second and third hold the section index, row index and row position; header rows set
     * only first and second. The three cached state lists match the three background branches in
     * getView, so a recycled view reuses one as long as the branch's inputs are unchanged.
     */
    public class ViewHolder extends IntTriple {
        private PageItem widget;
        /**
         * Set from CommonUtil.isCloneRequired for ItemLayout widgets; when it is true and the view
         * is a FlexLayout, getView posts a requestLayout.
         */
        private boolean layoutPending = false;

        public StateListDrawable stateDrawable;
        public Drawable defaultDrawable;
        public Drawable selectedDrawable;
        public Drawable focusedDrawable;
        public Drawable disabledDrawable;
        /**
         * The style the normal drawable was built from; getView compares it by identity on rebind
         * to decide whether to rebuild.
         */
        public CellStyle drawableSource;

        public StateListDrawable cachedStateDrawable;
        public StateListDrawable cachedPressedDrawable;
        public StateListDrawable cachedDefaultDrawable;
    }

    /**
     * A nil or false flag marks the view important for accessibility on API 16 and up, and changes
     * nothing below that level. A true flag hides the view and its descendants on API 16 and up,
     * or blanks the content description below it. Any value that is neither nil nor a Boolean
     * fails the cast.
     */
    private void setAccessibilityImportance(View view, Object hidden) {
        if (hidden == LuaNil.nil || !((Boolean) hidden)) {
            if (KonyMain.sdkVersion >= 16) {
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        } else {
            int sdkVersion = KonyMain.sdkVersion;
            if (sdkVersion >= 16) {
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            } else {
                view.setContentDescription("");
            }
        }
    }

    /**
     * Forgets the selected Row and the highlighted view only; it changes no background and no
     * Row.selected flag.
     */
    public void clearPressedState() {
        selectedRow = null;
        pressedView = null;
    }

    /**
     * Any of these style sources may return null; getView then leaves the matching drawable null,
     * and a missing disabled source falls back to the pressed source.
     */
    public abstract CellStyle getSelectedStateSource();

    public abstract CellStyle getPressedStateSource();

    public abstract CellStyle getFocusedStateSource();

    public abstract CellStyle getDisabledStateSource();

    public abstract Drawable getDefaultBackground();


    /**
     * The tag must be a ViewHolder, so this listener only works on views that went through
     * getView.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder metaData = (ViewHolder) v.getTag();
            int segIndex = metaData.first;
            int rowIndex = metaData.second;
            int index = metaData.third;
            // The check state is updated before onRowAction, so the subclass receives the new
            // selection.
            boolean isSelected = applyCheckState(v);

            //Sends an event to Accessibility service
            v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);

            onRowAction(segIndex, rowIndex, index, isSelected);

            if (null != dataSource && dataSource.highlightEnabled) {
                // On the first click pressedView is null, so the restore below is applied to the
                // clicked view itself.
                if (null == pressedView) {
                    pressedView = v;
                }
                // Restores the previous highlighted row's state background, then moves the
                // highlight. Example: tap row A, then row B; A gets back its stateDrawable and B
                // gets its disabledDrawable, which is the pressed style when no disabled source
                // exists.
                pressedView.setBackgroundDrawable(((ViewHolder) pressedView.getTag()).stateDrawable);
                pressedView = v;
                if (null != metaData.disabledDrawable) {
                    pressedView.setBackgroundDrawable(metaData.disabledDrawable);
                }
            }
        }
    };

    /**
     * Calls cleanup on every tracked widget and gathers those with a JS object clone into one
     * list. That list goes to CommonUtil.releaseWidgets in a single call, and the tracking list is
     * then cleared.
     */
    public void releaseWidgets() {
        ArrayList<PageItem> clones = null;
        for (PageItem widget : activeWidgets) {
            widget.cleanup();
            if (widget.isJsObjectCloneCreated()) {
                if (clones == null) {
                    clones = new ArrayList<PageItem>();
                }
                clones.add(widget);
            }
        }
        if (clones != null) {
            CommonUtil.releaseWidgets(dataSource, (ArrayList) clones);
        }
        activeWidgets.clear();
    }

    /**
     * A null items list counts as zero rows.
     */
    public int getCount() {
        if (null != model.items) {
            return model.items.size();
        }
        return 0;
    }

    /**
     * No item objects are exposed; the id of a row is its position.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (null != model.items) {
            // The Row's keyIndex serves as the view type, so BaseAdapter needs it to lie between 0
            // and getViewTypeCount() - 1 for recycling to pair views correctly.
            return model.items.get(position).keyIndex;
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        if (viewTypes != null) {
            int size = viewTypes.size();
            // BaseAdapter needs at least one view type, so an empty list still yields 1.
            return size > 0 ? size : 1;
        }

        return 1;
    }

    /**
     * Builds or rebinds a row. Section content (a header) is a text or widget row. Any other content is
     * treated as an ItemEntry row with state backgrounds, check icons and highlight. The
     * ViewHolder is always stored back as the view's tag at the end.
     */
    public View getView(int position, View row, ViewGroup parent) {
        // items must be non-null here and position within its range.
        Row pageInfo = model.items.get(position);

        ViewHolder metaData = null;
        View view = null;
        CellStyle drawableSource = null;
        CellStyle oldSkin = null;

        //drawables to be created for this row
        Drawable noDrawable = null;
        // For fresh views these are built below; for recycled views they are copied from the
        // holder; in both cases they are written back to the holder at the end.
        Drawable disabledDrawable = null;
        Drawable selectedDrawable = null;
        Drawable focusedDrawable = null;
        Drawable normalDrawable = null;

        if (pageInfo.entry instanceof Section) {
            Section model = (Section) pageInfo.entry;
            // For widget headers, createWidgetRowView must leave the PageItem as the view's tag;
            // it is read here, and the tag is later replaced by the holder.
            if (null == row) {
                metaData = new ViewHolder();
                if (model.type == VIEW_TYPE_TEXT) {
                    view = createTextRowView(model);
                } else {
                    view = createWidgetRowView(model);
                    PageItem widget = (PageItem) view.getTag();
                    activeWidgets.add(widget);
                    metaData.widget = widget;
                }
            } else {
                // Relies on the recycled view being built for the same header type, which the
                // view-type mapping must ensure; text headers keep no widget in their holder.
                metaData = (ViewHolder) row.getTag();
                view = row;
                if (model.type == VIEW_TYPE_TEXT) {
                    ((TextView) view).setText(model.title);
                } else {
                    metaData.widget.setTable(LuaWidget.KEY_ACCESSIBILITY, model.tableData);
                    dataSource.bindWidgetData(metaData.widget, model.tableMeta.map, model.headerItem);
                }
            }

            // Headers without table data keep their existing accessibility setting.
            if(null != model.tableData) {
                setAccessibilityImportance(view, model.tableData.getTable(LuaWidget.KEY_A11Y_HIDDEN));
            }

            metaData.first = model.headerRow.sectionIndex;
            metaData.second = model.headerRow.index;
        } else {
            ItemEntry model = (ItemEntry) pageInfo.entry;
            ViewDrawableState drawableState = model.drawableState;
            // config is the row's own normal style; when it is null, the row takes the shared
            // selected or focused backgrounds below.
            if (null != drawableState) {
                drawableSource = drawableState.config;
            }
            if (null == row) {
                metaData = new ViewHolder();
                //drawable sources
                CellStyle selectedSource = getSelectedStateSource();
                CellStyle focusedSource = getFocusedStateSource();
                CellStyle pressedSource = getPressedStateSource();
                CellStyle disabledSource = getDisabledStateSource();

                //create diff drawables based on the above sources
                normalDrawable = null != drawableSource ? drawableSource.createBackgroundDrawable() : null;
                selectedDrawable = null != selectedSource ? selectedSource.createBackgroundDrawable() : null;
                focusedDrawable = null != focusedSource ? focusedSource.createBackgroundDrawable() : null;

                // if no disabled state set pressed state
                if (disabledSource != null) {
                    disabledDrawable = disabledSource.createBackgroundDrawable();
                } else if (pressedSource != null) {
                    disabledDrawable = pressedSource.createBackgroundDrawable();
                }

                // The selected state maps to this transparent drawable, so selected rows show no
                // fill of their own.
                noDrawable = new ColorDrawable(Color.TRANSPARENT);

                PageItem template = model.item;
                // A row without a template of its own takes the shared row template, kept on the
                // entry for later binds.
                if (null == template) {
                    template = dataSource.placeholder;
                    model.item = template;

                }
                // The widget from findGestureTarget is filled with accessibility data and bound to
                // the entry's data before its Android view is taken as the row view.
                PageItem widget = (PageItem) template.findGestureTarget(dataSource);

                widget.setTable(LuaWidget.KEY_ACCESSIBILITY, model.tableData);
                dataSource.bindWidgetData(widget, model.tableMeta.map, model.item);
                view = widget.getWidget();

                activeWidgets.add(widget);
                metaData.widget = widget;

                if (widget instanceof ItemLayout) {
                    CommonUtil.cloneWidgetIfNeeded(widget, dataSource);
                    metaData.layoutPending = CommonUtil.isCloneRequired(metaData.widget);
                }
            } else {
                // A recycled view keeps its selected, focused, disabled and transparent drawables
                // from first creation. Only the normal drawable is rebuilt, and only when the
                // row's style object differs from the one stored in the holder.
                metaData = (ViewHolder) row.getTag();
                view = row;

                PageItem gestureWidget = metaData.widget;

                gestureWidget.setTable(LuaWidget.KEY_ACCESSIBILITY, model.tableData);
                dataSource.bindWidgetData(gestureWidget, model.tableMeta.map, model.item);

                if (null != drawableSource) {
                    // oldSkin stays null when the row has no style of its own, so the cache check
                    // below only applies to styled rows.
                    oldSkin = metaData.drawableSource;
                    if (oldSkin != drawableSource) {
                        normalDrawable = drawableSource.createBackgroundDrawable();
                    }
                }

                selectedDrawable = metaData.selectedDrawable;
                focusedDrawable = metaData.focusedDrawable;
                disabledDrawable = metaData.disabledDrawable;
                noDrawable = metaData.defaultDrawable;
            }

            // Leave out the section headers that come before this row
            int rowPosition = position;
            // Example: a row in section 2 at adapter position 10 gets rowPosition 10 - 3 = 7,
            // dropping the header positions of sections 0 to 2. A row position of -1 keeps the
            // adapter position unchanged.
            if (model.row.position != -1) {
                rowPosition = position - (model.row.sectionIndex + 1);
            }

            /*-- create the sate drawable if needed and set the row background --*/
            StateListDrawable rowDrawable = null;
            // The cached list is reused only while the style object is the same one; a new style
            // forces a new StateListDrawable with the rebuilt normal drawable.
            if (null != drawableSource) {
                if (null != metaData.cachedStateDrawable && oldSkin == drawableSource) {
                    rowDrawable = metaData.cachedStateDrawable;
                } else {
                    rowDrawable = new StateListDrawable();

                    // A StateListDrawable picks the first matching state set, so selected is
                    // tested before pressed and pressed before enabled.
                    rowDrawable.addState(PullRefreshListView.STATE_SELECTED_SET, noDrawable);
                    rowDrawable.addState(PullRefreshListView.STATE_PRESSED_SET, disabledDrawable);
                    rowDrawable.addState(PullRefreshListView.STATE_ENABLED_SET, normalDrawable);

                    metaData.cachedStateDrawable = rowDrawable;
                }
            } else if (null != focusedDrawable && model.row.index % 2 != 0) {
                if (null != metaData.cachedPressedDrawable) {
                    rowDrawable = metaData.cachedPressedDrawable;
                } else {
                    rowDrawable = new StateListDrawable();

                    rowDrawable.addState(PullRefreshListView.STATE_SELECTED_SET, noDrawable);
                    rowDrawable.addState(PullRefreshListView.STATE_PRESSED_SET, disabledDrawable);
                    rowDrawable.addState(PullRefreshListView.STATE_ENABLED_SET, focusedDrawable);

                    metaData.cachedPressedDrawable = rowDrawable;
                }
            } else {
                if (null != metaData.cachedDefaultDrawable) {
                    rowDrawable = metaData.cachedDefaultDrawable;
                } else {
                    rowDrawable = new StateListDrawable();

                    rowDrawable.addState(PullRefreshListView.STATE_SELECTED_SET, noDrawable);
                    rowDrawable.addState(PullRefreshListView.STATE_PRESSED_SET, disabledDrawable);
                    rowDrawable.addState(PullRefreshListView.STATE_ENABLED_SET, selectedDrawable);

                    metaData.cachedDefaultDrawable = rowDrawable;
                }
            }
            // The background is set on every bind, whether a cached list was used or not.
            view.setBackgroundDrawable(rowDrawable);
            /*- created the state drawable if needed and set the row background- ends --*/

            if (null != model.drawableState && !model.drawableState.visible) {
                // A row whose state is marked not visible is shown disabled and gets neither the
                // click listener nor the delegate here.
                view.setEnabled(false);
            } else {
                view.setEnabled(true);
                view.setOnClickListener(clickListener);
                // set the accessibility delegate when a check mode is active
                int checkMode = dataSource.selectionMode;
                // Only check modes 1 and 2 report rows to accessibility as checkable.
                if (checkMode == 2 || checkMode == 1) {
                    ViewCompat.setAccessibilityDelegate(view, accessibilityDelegate);
                }
            }

            //Sets the flag to control if the widgets inside Seg can be highlighted and given focus
            if(null!=model.tableData) {
                setAccessibilityImportance(view, model.tableData.getTable(LuaWidget.KEY_A11Y_HIDDEN));
            }

            // set pressed view for highlight
            if (dataSource.highlightEnabled) {
                // A focus position takes priority over a highlight position. When either one maps
                // to this position, the row gets the disabled drawable and becomes pressedView, so
                // the next click restores it.
                int selectedRowIndex = -1;
                if (dataSource.focusRow != -1 && dataSource.focusSection != -1) {
                    selectedRowIndex = this.model.getNextPosition(dataSource.focusSection,dataSource.focusRow);
                } else if (dataSource.highlightRow != -1 && dataSource.highlightSection != -1) {
                    selectedRowIndex = this.model.getNextPosition(dataSource.highlightSection, dataSource.highlightRow);
                }
                if (selectedRowIndex == position) {
                    if (null != disabledDrawable) {
                        view.setBackgroundDrawable(disabledDrawable);
                    }
                    pressedView = view;
                }
            }

            //Set checkmode, image will change if checkmode is 1 or 2
            if (dataSource.selectionMode == 1 || dataSource.selectionMode == 2) {
                // An entry that already has an icon view gets dataSource.pendingImage instead.
                // Otherwise the state is fetched from the data source for this row's metadata and
                // stored on the entry.
                if (drawableState != null && drawableState.view != null) {
                    drawableState.view = dataSource.pendingImage;
                } else {
                    drawableState = dataSource.getDrawableState(model.tableMeta);
                    model.drawableState = drawableState;
                }
                ImageView leftIcon = (ImageView) drawableState.view;

                if (null != leftIcon) {
                    String imageToSet = (String) dataSource.normalImageUrl;
                    // The icon shows the selected image for a selected row. In mode 1 that row
                    // also becomes selectedRow, so the next click can clear it.
                    if (pageInfo.selected) {
                        imageToSet = (String) dataSource.selectedImageUrl;
                        if (dataSource.selectionMode == 1) {
                            selectedRow = model.row;
                        }
                    }
                        if (leftIcon instanceof ImageCell) {
                            ((ImageCell) leftIcon).setImageUrl(imageToSet);
                        } else if (leftIcon instanceof ImageCell) {
                            ((ImageCell) leftIcon).setImageUrl(imageToSet);
                        }
                }
            }

            //store the cache data inside tags
            metaData.stateDrawable = rowDrawable;
            // third, the row position, is what the click listener later passes to onRowAction as
            // index.
            metaData.first = model.row.sectionIndex;
            metaData.second = model.row.index;
            metaData.third = rowPosition;
            // The layout request is posted, so it runs after the current getView call has
            // returned.
            if (view instanceof FlexLayout && metaData.layoutPending) {
                final View layoutView = view;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        ((FlexLayout) layoutView).requestLayout();
                    }
                });
            }
        }

        // This block is shared by both branches; for headers every value here is null, which
        // clears any drawables a recycled holder still held.
        metaData.focusedDrawable = focusedDrawable;
        metaData.selectedDrawable = selectedDrawable;
        metaData.defaultDrawable = noDrawable;
        metaData.disabledDrawable = disabledDrawable;
        metaData.drawableSource = drawableSource;
        // For widget headers this replaces the PageItem tag; the widget stays reachable through
        // the holder.
        view.setTag(metaData);

        return view;
    }

    public abstract View createTextRowView(SectionAdapter.Section model);

    /**
     * The returned view must carry its PageItem as its tag.
     */
    public abstract View createWidgetRowView(SectionAdapter.Section model);

    /**
     * Receives the section index, row index and row position from the holder, along with the
     * selection returned by applyCheckState.
     */
    public abstract void onRowAction(int segIndex, int rowIndex, int index, boolean isSelected);

    /**
     * Outside modes 1 and 2 it returns isRowSelected unchanged. In those modes, mode 1 first
     * resets the previous selectedRow to the normal image and clears its flag. The clicked Row
     * then gets the selected or normal image and flag, and becomes selectedRow. Example: in mode
     * 1, row A is checked and B is tapped; A turns normal, and B turns selected if isRowSelected
     * reports it.
     */
    private boolean applyCheckState(View v) {
        ViewHolder metaData = (ViewHolder) v.getTag();
        boolean isSelected = dataSource.isRowSelected(metaData.first, metaData.second);
        if (dataSource.selectionMode == 1 || dataSource.selectionMode == 2) {
            ImageView leftIcon = null;
            String toSet = (String) dataSource.normalImageUrl;
            if (dataSource.selectionMode == 1) {
                if (selectedRow != null) {
                    // The previous row's entry must be an ItemEntry with a drawable state, or this
                    // dereference fails.
                    leftIcon = (ImageView) ((ItemEntry) selectedRow.entry).drawableState.view;
                    if (leftIcon instanceof ImageCell) {
                        ((ImageCell) leftIcon).setImageUrl(toSet);
                    } else if (leftIcon instanceof ImageCell) {
                        ((ImageCell) leftIcon).setImageUrl(toSet);
                    }
                    selectedRow.selected = false;
                }
            }
            Row rowInfo = dataSource.getRowInSection(metaData.first, metaData.second);
            // With no Row for the row, the selection from isRowSelected is returned and the
            // icon is left unchanged.
            if (null == rowInfo) {
                return isSelected;
            }
            // As above, the clicked row's entry needs a drawable state here.
            leftIcon = (ImageView) ((ItemEntry) rowInfo.entry).drawableState.view;
            rowInfo.selected = false;
            if (isSelected) {
                toSet = (String) dataSource.selectedImageUrl;
                rowInfo.selected = true;
            }
            if (leftIcon instanceof ImageCell) {
                ((ImageCell) leftIcon).setImageUrl(toSet);
            } else if (leftIcon instanceof ImageCell) {
                ((ImageCell) leftIcon).setImageUrl(toSet);
            }
            isSelected = rowInfo.selected;
            selectedRow = rowInfo;
        }

        return isSelected;
    }

    /**
     * Returns the stored selected flag of the Row for the host row's section and row indices.
     */
    private boolean isItemSelected(View v) {
        boolean isSelected = false;
        ViewHolder metaData = (ViewHolder) v.getTag();
        // A missing Row reads as not selected.
        Row rowInfo = dataSource.getRowInSection(metaData.first, metaData.second);
        isSelected = null != rowInfo && rowInfo.selected;
        return isSelected;
    }

    /**
     * Reports rows as checkable items of PullRefreshListView. The checked flag comes from
     * isItemSelected.
     */
    public AccessibilityDelegateCompat accessibilityDelegate = new AccessibilityDelegateCompat() {

        // The checked flag is read from the Row each time an event is built, so it follows clicks
        // without rebinding the view.
        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(host, event);
            // Sets the class and package name for the event
            event.setClassName(PullRefreshListView.class.getName());
            // The package name comes from the current activity context.
            event.setPackageName(KonyMain.getActivityContext().getPackageName());
            event.setChecked(isItemSelected(host));
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            // Sets the class name (for reference by AccessibilityService)
            info.setClassName(PullRefreshListView.class.getName());
            // Every view with this delegate is reported as checkable; getView attaches it only in
            // check modes 1 and 2.
            info.setCheckable(true);
            info.setChecked(isItemSelected(host));
        }
    };


}
