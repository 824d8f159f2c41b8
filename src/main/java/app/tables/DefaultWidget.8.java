package app.tables;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

public class DefaultWidget extends LuaWidget implements WidgetBridge2, DrawableStates.SegmentListener {

    public static String dataKey3;
    public static String headerTextKey;
    public static String footerTextKey;
    public static String labelKey;
    private SegmentAdapter adapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private DividerItemDecoration scrollHelper = null;
    private DrawableStates recyclerView;
    private SectionModel state;
    private boolean fromBottom = false;
    private Vector<CellItem> headerItems;
    private Vector<CellItem> footerItems;
    private String itemKey;
    private Object defaultText = null;
    private Object defaultHint = null;
    private LinkedHashSet<String> bindKeys = new LinkedHashSet<>();
    private Vector<SegmentSection> sections = new Vector<>(1);
    private PageItem dataController = null;
    private PageItem currentModel = null;
    private LuaTable dataTable;
    private Map<LuaWidget.LuaWidget$jbjbjj, HashSet<String>> dependencies = null;
    public DrawableStates.SegmentEventListener viewSource;
    public SensorCallback2 callbacks;

    public void loadProperties(LuaTable props) {
        if (props != null && props.hashSize() > 0) {
            this.itemKey = (String) props.getTable(labelKey);

            Object v;
            // A nil entry leaves the previous default in place rather than clearing it.
            if ((v = props.getTable(headerTextKey)) != LuaNil.nil)
                this.defaultText = (String) v;

            if ((v = props.getTable(footerTextKey)) != LuaNil.nil)
                this.defaultHint = (String) v;
        }
        // These three keys are cleared from the widget's own table on every call, even when props
        // is null or empty, so they never stay set as ordinary properties.
        super.setTable(labelKey, null);
        super.setTable(headerTextKey, null);
        super.setTable(footerTextKey, null);
    }

    public void setSelectedIndex2(int selectedIndex) {
        // Setting the current index again does nothing. applyRowState runs before position
        // changes, so it acts on the row that was selected until now.
        if (state.position != selectedIndex) {
            applyRowState(1);
            state.position = selectedIndex;
        }
    }

    private void initRecyclerView() {
            // The adapter is attached before the layout manager. A null item animator turns off
            // row change animations.
            adapter = new SegmentAdapter(state, this);
        KonyMain context = KonyMain.getActContext();
            this.recyclerView.setAdapter(adapter);
            scrollHelper = new DividerItemDecoration(context, 1);
            this.recyclerView.addItemDecoration(scrollHelper);
            layoutManager = new LinearLayoutManager(context);
            layoutManager.setAutoMeasureEnabled(false);
            this.recyclerView.setLayoutManager(layoutManager);
            this.recyclerView.setItemAnimator(null);
    }

    /**
     * bindKeys is a LinkedHashSet, so ids from currentModel come first and an id seen twice is
     * stored once.
     */
    private void collectSections() {
        if (currentModel != null)
            attachTemplate(currentModel);

        if (dataController != null)
            attachTemplate(dataController);
    }

    // Collects the ids of the container and all its nested child widgets.
    private void attachTemplate(PageItem container) {
        if (container == null) return;
        ArrayList childList = container.children;
        int size = container.children.size();
        for (int i = 0; i < size; i++) {
            LuaWidget child = (LuaWidget) childList.get(i);
            if (child instanceof PageItem) {
                attachTemplate((PageItem) child);
            }
            child.bЬЬ042CЬЬ042C042C042C();
            bindKeys.add(child.getTable(b04180418И0418И04180418).toString());
        }
        bindKeys.add(container.getTable(b04180418И0418И04180418).toString());
    }

    /**
     * With no dependency map this does nothing. With no keys yet, it collects them and recurses
     * once, but only if the collection found some, so it cannot loop forever.
     */
    private void applyTemplateData(PageItem container, Hashtable rowData) {

        if (dependencies == null)
            return;
        Hashtable _map = dataTable.map;
        if (!bindKeys.isEmpty()) {
            for (String key : bindKeys) {
                Object value = container.getTable(key);
                // Keys with no widget in this container are skipped.
                if (value == null || value == LuaNil.nil) continue;
                Object sectionModel = _map.get(key);
                LuaWidget.LuaWidget$jbjbjj propTag = ((LuaWidget) value).b042CЬ042C042CЬ042CЬ042C();

                Object row = null;

                if (sectionModel != null) {
                    row = rowData.get(sectionModel);
                }

                // A table row records each of its keys. Any other value records a default key,
                // plus a second one for widgets other than BOX, FLEX and LINE.
                if (row instanceof LuaTable) {
                    Hashtable hashtable = ((LuaTable) row).map;
                    Enumeration keys = hashtable.keys();
                    while (keys.hasMoreElements()) {
                        String nextElement = ((String) keys.nextElement()).intern();
                        addPropertyTarget(propTag, nextElement);
                    }
                } else {
                    addPropertyTarget(propTag, b0418041804180418И04180418);
                    if (propTag != LuaWidget.LuaWidget$jbjbjj.BOX && propTag != LuaWidget.LuaWidget$jbjbjj.FLEX && propTag != LuaWidget.LuaWidget$jbjbjj.LINE) {
                        addPropertyTarget(propTag, ((LuaWidget) value).bееее043504350435е());
                    }

                }
            }
        } else {
            collectSections();
            if (!bindKeys.isEmpty()) {
                applyTemplateData(container, rowData);
            }
        }
    }

    private void addPropertyTarget(LuaWidget.LuaWidget$jbjbjj dataKey, String nextElement) {
        if (dependencies == null) return;
        // The set is created on first use and then stored back, so the first key for a tag also
        // creates its entry.
        HashSet<String> propertyKeys = dependencies.get(dataKey);
        if (propertyKeys == null) {
            propertyKeys = new HashSet<>();
        }

        if (nextElement.equals(b0418041804180418И04180418)) nextElement = bИ041804180418И04180418;

        propertyKeys.add(nextElement);
        dependencies.put(dataKey, propertyKeys);

    }

    /**
     * Skips empty tables starting at index. It returns true at the first table with list entries,
     * and false at the first with only map entries or past the end. For [{}, {}, {list:[x]}] it
     * returns true, and for [{}, {k=v}] it returns false. index must be in range.
     */
    private boolean hasItemsFrom(Vector containers, int index) {
        LuaTable table = (LuaTable) containers.elementAt(index);
        if (table.list.size() > 0) {
            return true;
        } else if (table.map.size() > 0) {
            return false;
        } else {
            index++;
            // index has already been advanced, so the post-increment passes that value and each
            // table is checked once.
            return index < containers.size() && hasItemsFrom(containers, index++);
        }
    }

    public void applyScrollState() {
        if (this.callbacks != null && this.callbacks.isActive()) {
            this.prependItem();
        }

        if (this.callbacks != null && this.callbacks.isBusy()) {
            this.appendItem();
        }

        // Header items are added above before their count is used as the section base.
        if (this.fromBottom && this.headerItems != null && this.headerItems.size() > 0) {
            this.recyclerView.setSectionBase(this.headerItems.size());
        }

        int sectionCount = sections != null ? sections.size() : 0;
        Object value;
        // With no sections, setSegmentData builds them from the stored data. Otherwise the adapter
        // is refreshed and the list scrolls to the selected row.
        if (sectionCount == 0 && (value = super.getTable(dataKey3)) != LuaNil.nil) {
            this.setSegmentData((LuaTable) value, null);
        } else {
            this.refreshAdapter();


            if (this.state.selectedSection != -1 && this.state.selectedSection != -1) {
                int position = this.state.getFlatPosition(this.state.selectedSection, this.state.selectedRow);
                // -1 means the section and row map to no flat position.
                if (position != -1 && this.layoutManager != null) {
                    ((LinearLayoutManager) this.layoutManager).scrollToPositionWithOffset(position, scrollHelper.getDividerSize());
                }
            }
        }

        // The view source and scroll listener are attached again only for a flattened list that
        // starts from the bottom.
        if (this.state.flattened && this.fromBottom) {
            notifyDataChanged();
        }

    }

    /**
     * Clearing viewSource makes the next attachViewSource build a new provider.
     */
    private void resetAdapter() {
            this.recyclerView.detachScrollListener();
            this.recyclerView.setSectionProvider(null);
            this.viewSource = null;
    }

    private void notifyDataChanged() {

        this.attachViewSource();
        this.recyclerView.attachScrollListener();
    }

    // Flags every cell widget nested inside the given container.
    private void markInnerWidgets(LuaWidget widget) {
        if (widget instanceof PageItem) {
            ArrayList children = ((PageItem) widget).children;
            int count = children.size();

            for (int i = 0; i < count; ++i) {
                LuaWidget child = (LuaWidget) children.get(i);
                if (child instanceof CellWidget) {
                    child.setTable(CellWidget.selectedKey, true);
                }

                if (child instanceof PageItem) {
                    this.markInnerWidgets(child);
                }
            }
        }

    }

    private void attachViewSource() {
        // One provider is built and reused until resetAdapter clears it.
        if (this.viewSource == null) {
            class SegmentViewProvider implements DrawableStates.SegmentEventListener {

                @Override
                public View getView(int index) {
                    View cellView = null;
                    // An index outside 0 to rowCount-1 yields null. An unchecked item also yields
                    // null.
                    if (index >= 0 && index <= state.getRowCount() - 1) {
                        int section = state.getSectionForRow(index);
                        // The item list starts with the header items, so the section is shifted by
                        // their count. With 2 headers, section 3 reads item 5.
                        CellItem cellItem = state.getItemAt(headerItems != null ? (section + headerItems.size()) : section);
                        if (cellItem.checked) {
                            if (cellItem.style == null) {
                                cellView = DefaultWidget.this.createSegmentView(cellItem);
                            } else {

                                PageItem template = (PageItem) cellItem.style.bе0435е04350435еее(DefaultWidget.this);
                                template.setTable(LuaWidget.bЯЯ042FЯЯЯЯ, cellItem.props);

                                DefaultWidget.refreshWidget(DefaultWidget.this, template);
                                DefaultWidget.this.bindRowWidgets(null, ((LuaTable) cellItem.data).map, template);
                                cellView = template.getWidget();


                                // With section headers off, each row takes the list's measured
                                // height.
                                if (cellView instanceof FlexLayout) {
                                    ((FlexLayout) cellView).setFixedHeightEnabled(true);
                                    if (!state.sectionsHeaderEnabled) {
                                        ((FlexLayout) cellView).setFixedHeight(recyclerView.getMeasuredHeight());
                                    }
                                }


                                // Background order is the row skin, then the header template
                                // drawable, then a fixed gradient. A template drawable that is not
                                // a RoundedDrawable sets no background.
                                CellStyle skin = DefaultWidget.this.getDefaultTemplateSkin((LuaTable) cellItem.data);

                                if (skin == null) {
                                    if (state.headerTemplate != null) {
                                        Drawable bgDrawableSolvavo = state.headerTemplate.createDrawable(true);
                                        cellView.setBackgroundDrawable(bgDrawableSolvavo instanceof SkinDrawable ? (SkinDrawable) bgDrawableSolvavo : null);
                                    } else {
                                        // Fallback gradient background when no skin is configured
                                        cellView.setBackgroundDrawable(new SkinDrawable(180, new int[]{-16776961, -1}, new float[]{0.0F, 1.0F}));
                                    }
                                } else {
                                    cellView.setBackgroundDrawable(skin.createPrimaryDrawable());
                                }
                            }
                        }
                        if (cellView != null) {
                            // The tag uses the same header offset as the lookup. Index 0 with 2
                            // headers is tagged 2.
                            cellView.setTag(new Integer(headerItems != null ? index + headerItems.size() : index));
                        }
                        return cellView;
                    }
                    return cellView;
                }

                @Override
                public int getSectionIndex(int index) {
                    return state.getSectionForRow(index);
                }
            }
            this.viewSource = new SegmentViewProvider();
        }
        this.recyclerView.setSectionProvider(this.viewSource);
    }


    /**
     * Each call inserts one more item at the front, so the newest header comes first. With no
     * state, the list is kept only here.
     */
    private void prependItem() {

            View headerView = this.recyclerView.getHeaderView();
            if (headerView != null) {
                CellItem item = new CellItem();
                int viewType = getSectionKeyIndex(headerView, item);
                item.visible = true;
                item.data = null;
                item.viewType = viewType;
                if (this.headerItems == null) {
                    this.headerItems = new Vector<>();
                }

                this.headerItems.add(0, item);
                if (this.state != null) {
                    this.state.setHeaderItems(this.headerItems);
                }

                this.recyclerView.updateHeaderHeight();
            }


    }

    /**
     * Each call appends one more item, so footers keep the order they were added in.
     */
    private void appendItem() {

            View footerView = this.recyclerView.getFooterView();
            if (footerView != null) {
                CellItem item = new CellItem();
                int viewType = getSectionKeyIndex(footerView, item);
                item.selected = true;
                item.data = null;
                item.viewType = viewType;
                if (this.footerItems == null) {
                    this.footerItems = new Vector<>();
                }

                this.footerItems.add(this.footerItems.size(), item);
                if (this.state != null) {
                    this.state.setFooterItems(this.footerItems);
                }

                this.recyclerView.updateFooterHeight();
            }


    }

    /**
     * Only heights are refreshed here; no header or footer items are added.
     */
    private void updateEdgeItems() {
        if (this.callbacks != null && this.callbacks.isActive()) {
            this.recyclerView.updateHeaderHeight();
        }

        if (this.callbacks != null && this.callbacks.isBusy()) {
            this.recyclerView.updateFooterHeight();
        }

    }


}
