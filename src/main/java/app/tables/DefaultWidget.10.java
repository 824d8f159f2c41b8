package app.tables;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

// Segment widget whose rows are shown through a RecyclerView adapter.
public class DefaultWidget extends com.solvavo.api.ui.LuaWidget implements WidgetBridge2,
        SegmentCallbacks.SegmentListener {
    public static String dataKey3;
    public static String dataName;
    private static String rowsKey;
    private static String headerKey;
    private static String sectionKey;
    private static String rowIdKey;
    private static String rowIndexKey;
    private static String rowKey;
    // Adapter that shows the rows
    private SegmentAdapter adapter = null;

    // Flattened rows and their selection state
    private SectionModel state;

    // Static header and footer items
    private Vector<CellItem> headerItems;
    private Vector<CellItem> footerItems;
    // Kind of the data change in progress, set by the Segment APIs before they change the data
    private int addMode;
    // The sections with their rows
    private Vector<ChartModel> sections = new Vector<ChartModel>(1);

    /**
     * insertRow skips retainWidget for rows whose template is this model.
     */
    private PageItem currentModel = null;

    // Must be set before addAll can load any data
    private LuaTable dataTable;

    // Animates the rows
    private RowAnimator itemAnimator = null;

    // Helper to remove the rows startIndex..endIndex of a section; returns the number of rows removed
    private int removeRange(Vector<ItemRef> vx, int startIndex, int endIndex, int sectionIndex,
                            LuaTable dataCarrier) {
        int oldCount = vx.size();
        int flatPosition;
        // endIndex arrives inclusive and becomes exclusive here, clamped to the row count.
        // Example: with 4 rows, startIndex 2 and endIndex 5, it becomes 6, is clamped to 4, and
        // rows 2 and 3 are removed.
        if (++endIndex > oldCount) {
            // for boundconditions
            endIndex = oldCount;
        }

        List<?> sublist = vx.subList(startIndex, endIndex);
        int itemCount = sublist.size();
        ItemRef ref;
        // Cleanup rows in the section items
        for (int i = 0; i < itemCount; i++) {
            ref = (ItemRef) sublist.get(i);
            collectRowsOfItem(ref.item, dataCarrier);
        }
        if (state.selectedSection == sectionIndex) {
            if ((state.selectedRow >= startIndex) && (state.selectedRow < endIndex)) {
                // removing the selected row
                state.selectedSection = -1;
                state.selectedRow = -1;
            }
            else if (state.selectedRow >= endIndex) {
                // A selected row after the removed range moves up by the number of rows removed.
                // Example: selected row 7 with rows 2..4 removed becomes row 4.
                state.selectedRow = state.selectedRow - itemCount;
            }
            if ((state.position == 1) && (state.indexOfRow(vx,
                    state.selectedItem) != -1)) {
                state.selectedItem = null;
            }
        }
        // The flat position must be taken before the clear, while the rows still exist in the
        // section.
        flatPosition = state.getFlatPosition(sectionIndex, startIndex);
        // Clearing the sublist view removes the rows from vx itself.
        sublist.clear();
        // The adapter is told about the change only when notifyFlag equals notifyValue. Otherwise
        // the rows change without any adapter notification.
        if (notifyFlag == notifyValue) {
            // An IllegalStateException from the adapter is ignored. The rows are already gone from
            // vx, so the count is still returned.
            try {
                if (flatPosition >= 0) {
                    adapter.removeItems(flatPosition, itemCount);
                }
                else {
                    adapter.notifyDataSetChanged();
                }
            }
            catch (IllegalStateException ex) {
            }
        }
        return itemCount;
    }

    // Helper to add the row data for a section.
    private void addSectionRows(ChartModel section, LuaTable datacarier) {
        // Process the header
        CellItem header = section.header;
        if (header != null) {
            collectRowsOfItem(header, datacarier);
        }
        // Process the rows belonging to this section
        Vector rows = section.rows;
        ItemRef ref;
        int rowsCount = rows.size();
        for (int i = 0; i < rowsCount; i++) {
            ref = (ItemRef) rows.get(i);
            collectRowsOfItem(ref.item, datacarier);
        }
    }

    // Helper to add the rows of all sections.
    private void addAllSections(LuaTable datacarier) {
        int sectionsCount = sections.size();
        for (int i = 0; i < sectionsCount; i++) {
            addSectionRows(sections.get(i), datacarier);
        }
    }

    // Helper function to add a row having 'rowData' at position 'rowIndex' in given section 'sectionIndex'
    private void insertRow(LuaTable rowData, int rowIndex, int sectionIndex, LuaTable dataCarrier,
                           boolean updateSelectedRow) {

        Vector rows = sections.get(sectionIndex).rows;

        Hashtable rowInfo = rowData.map;
        PageItem model = resolveFooterTemplate(rowInfo);
        // retainWidget runs only for a template other than currentModel.
        if (model != this.currentModel) {
            CommonUtil.retainWidget(this, model);
        }
        LuaTable rowParams = getRowTable(rowInfo, model);

        CellItem newItem = new CellItem();
        newItem.viewType = getSectionKeyIndex(model, newItem);
        newItem.style = model;
        newItem.data = rowData;
        newItem.props = rowParams;
        newItem.behavior = parseMetaInfoTable(rowData);
        collectRowsOfItem(newItem, dataCarrier);
        ItemRef ref = new ItemRef(newItem);

        // A rowIndex at or past the end appends the row, so an out-of-range index does not throw
        // here.
        if (rowIndex < rows.size()) {
            rows.add(rowIndex, ref);
        }
        else {
            rows.add(ref);
        }

        // When updateSelectedRow is true, a selection at or after the insert point shifts down by
        // one so it stays on the same row.
        if ((updateSelectedRow) && (state.selectedSection == sectionIndex)) {
            if (state.selectedRow >= rowIndex) {
                state.selectedRow++;
            }
        }

        if (notifyFlag == notifyValue) {
        }
    }

    public void appendItems(Vector<PageItem> models) {
        if (models == null) {
            return;
        }
        int cnt = models.size();
        // A null or empty list returns without touching the items or the adapter.
        if (cnt <= 0) {
            return;
        }
        // headerItems is created once and then appended to. Each call adds headers after the
        // existing ones instead of replacing them.
        if (headerItems == null) {
            headerItems = new Vector<>(cnt);
        }
        PageItem model;
        CellItem item;
        Object temp = null;
        for (int i = 0; i < cnt; i++) {
            item = new CellItem();
            item.visible = true;
            model = models.get(i);
            item.viewType = getSectionKeyIndex(model, item);
            item.style = model;
            headerItems.add(item);
        }
        // Without a state the items are only stored in headerItems. The adapter refresh still
        // runs.
        if (state != null) {
            state.setHeaderItems(headerItems);
        }
        if (notifyFlag == notifyValue) {
            refreshAdapter();
        }
    }

    public void setItems(Vector<PageItem> models) {
        if (models == null) {
            return;
        }
        int cnt = models.size();
        if (cnt <= 0) {
            return;
        }
        // footerItems is created once and then appended to, so repeated calls accumulate footers.
        if (footerItems == null) {
            footerItems = new Vector<>(cnt);
        }
        PageItem model;
        CellItem item;
        for (int i = 0; i < cnt; i++) {
            item = new CellItem();
            item.selected = true;
            model = models.get(i);
            item.viewType = getSectionKeyIndex(model, item);
            item.style = model;
            footerItems.add(item);
        }
        if (state != null) {
            state.setFooterItems(footerItems);
        }
        if (notifyFlag == notifyValue) {
            refreshAdapter();
        }
    }

    // Replaces all the sections and rows of the Segment with the given data.
    public void addAll3(LuaTable sectionParams, Object rowParams) {
        addMode = 2;
        // An unset or empty dataTable throws error 9999 before any data is cleared.
        if ((dataTable == null) || (dataTable.map.size() == 0)) {
            // dataName is not set.
            throw new LuaError(dataName + " is not set for the Segment widget " + this.toString(),
                    9999);
        }
        else {
            // All the sections and rows are removed first
            setAll(null);
            if (sectionParams != null) {
                Vector args = sectionParams.list;
                // setAll has already cleared the data, so an empty section list returns with the
                // Segment emptied and dataKey3 left unchanged.
                if (args.size() <= 0) {
                    return;
                }
                // Whether the data has sections is decided from its first element only.
                state.hasSections = hasItemsFrom(args, 0);
                collectSections();
                LuaTable rowTable = null;
                if (rowParams != null) {
                    if (rowParams instanceof LuaTable) {
                        rowTable = (LuaTable) rowParams;
                    }
                    else {
                        // This throws after the old data has been cleared, so a bad row argument
                        // leaves the Segment empty.
                        throw new LuaError(
                                "Invalid type of arguments to Segment addAll() method", 11001);
                    }
                }
                loadSections(args, rowTable);
            }
            super.setTable(dataKey3, com.solvavo.vm.LuaNil.nil);
        }
    }

    /**
     * Each of these Segment APIs sets addMode before it delegates, so the helpers can read the
     * kind of change. addAll3 also sets the value 2 itself.
     */
    public void setLuaValue(LuaTable data, Object selectionData) {
        addMode = 0;
        addAll2(data, selectionData);
    }

    public void setLuaRange(LuaTable data, int startRow, int sectionIndex, Object selectionData) {
        addMode = 0;
        insertDataAt(data, startRow, sectionIndex, selectionData);
    }

    public void setLuaIndex(LuaTable data, int sectionIndex, Object selectionData) {
        addMode = 0;
        addSectionAt2(data, sectionIndex, selectionData, true);
    }

    public void setSelectedValue(Object selectionData) {
        addMode = 1;
        setAll(selectionData);
        if (notifyFlag == notifyValue) {
            refreshAdapter();
        }
    }

    public void insertAt(int rowIndex, int sectionIndex, Object selectionData) {
        addMode = 1;
        replaceDataAt(rowIndex, sectionIndex, selectionData, true);
    }

    public void setTableValue(LuaTable data, Object selectionData) {
        addMode = 2;
        addAll3(data, selectionData);
    }

    public void setAt(int sectionIndex, Object selectionData) {
        addMode = 1;
        removeSectionAt(sectionIndex, selectionData, true);
    }

    public void replaceLuaRange(LuaTable data, int rowIndex, int sectionIndex, Object selectionData) {
        addMode = 2;
        setDataAt(data, rowIndex, sectionIndex, selectionData);
    }

    public void setLuaAt(LuaTable data, int sectionIndex, Object selectionData) {
        addMode = 2;
        insertLuaAt(data, sectionIndex, selectionData);
    }

    // Removes a range of rows from a section (removeRowsInRange).
    // params: [1] = startRow, [2] = endRow, [3] = sectionIndex, [4] = data carrier table.
    // Returns the number of rows removed.
    public int indexOfValues(Object[] params) {
        int startRow = 0;
        int numrows = 0;
        int sectionIndex = 0;
        int removed = 0;
        LuaTable dataCarrier = null;
        int paramsLength = params.length;

        if ((params[1] != null) && (params[1] != com.solvavo.vm.LuaNil.nil)) {
            Object num = CommonUtil.coerceValue(params[1], 1);
            // A startRow that is not a number removes nothing and returns 0. params[0] is never
            // read.
            if (num == null) {
                return removed;
            }
            // Numbers arrive as Double and are truncated toward zero, so 2.9 becomes row 2.
            startRow = ((Double) num).intValue();
        }
        if (paramsLength >= 3) {
            if ((params[2] != null) && (params[2] != com.solvavo.vm.LuaNil.nil)) {
                Object num = CommonUtil.coerceValue(params[2], 1);
                if (num != null) {
                    numrows = ((Double) num).intValue();
                }
                else {
                    numrows = -1;
                }
            }
            else {
                numrows = -1;
            }

            if (paramsLength >= 4) {
                if ((params[3] != null) && (params[3] != com.solvavo.vm.LuaNil.nil)) {
                    Object num = CommonUtil.coerceValue(params[3], 1);
                    if (num != null) {
                        sectionIndex = ((Double) num).intValue();
                    }
                }
                // When there are five arguments, the fifth must be a table. nil or any other type
                // throws error 11001.
                if (paramsLength == 5) {
                    if ((params[4] != null) && (params[4] instanceof LuaTable)) {
                        dataCarrier = (LuaTable) params[4];
                    }
                    else {
                        throw new LuaError(
                                "Invalid type of arguments to Segment removeRowsInRange() method",
                                11001);
                    }
                }
            }
        }

        if (sections == null) {
            return removed; // data is not loaded yet.
        }
        // An out-of-range section index falls back to section 0 instead of failing.
        if ((sectionIndex > (sections.size() - 1)) || (sectionIndex < 0)) {
            sectionIndex = 0;
        }
        ChartModel chartModel = sections.elementAt(sectionIndex);
        Vector<ItemRef> vx = chartModel.rows;
        int oldCount = vx.size();

        // When endRow is left out, or is nil or not a number, the range runs to the end of the
        // section.
        if ((paramsLength < 3) || (numrows < 0)) {
            numrows = oldCount;
        }
        // endRow is an inclusive index, and startRow must not be greater than it. Example: with 5
        // rows, startRow 1 and endRow 3 remove rows 1, 2 and 3, so 3 is returned.
        if ((startRow >= 0) && (startRow < oldCount) && (startRow <= numrows)) {
            // An endRow equal to the last index or beyond it is widened to the row count.
            // removeRange then clamps its exclusive end to that same count, so on 5 rows an endRow
            // of 4 or of 9 both remove through the last row.
            if ((numrows > oldCount) || (numrows == oldCount - 1)) {
                numrows = oldCount;
            }
            addMode = 1;
            removed = removeRange(vx, startRow, numrows, sectionIndex, dataCarrier);
        }
        return removed;
    }

    public void removeValues(Object[] indices) {
    }


    // Returns the holder of the given row, or null when no holder is bound at its position
    private BaseSegmentAdapter.RowHolder findRow(int sectionIndex, int index) {
        int pos = state.getFlatPosition(sectionIndex, index);
        // A negative flat position means the row has no place in the flattened list, so there is
        // no holder.
        if (pos < 0) {
            return null;
        }
        CellItem item = state.getItemAt(pos);
        BaseSegmentAdapter.RowHolder holder = null;
        if ((item != null) && (item.view != null)) {
            holder = (BaseSegmentAdapter.RowHolder) item.view.getTag();
            // A bound view whose holder now reports a different adapter position is not returned,
            // so callers never get a view that shows another row.
            if (holder.getAdapterPosition() != pos) {
                // The position of the item has been changed
                holder = null;
            }
        }
        return holder;
    }

    // Helper function to collect the holders of the rows listed in 'model'
    private void collectRowWidgets(LuaTable model, Vector<Object> outputWidgets) {
        Object obj;
        int cnt = model.list.size();
        BaseSegmentAdapter.RowHolder holder;
        LuaTable rowInfo;
        for (int itr = 0; itr < cnt; itr++) {
            obj = model.list.get(itr);
            if (obj instanceof LuaTable) {
                rowInfo = (LuaTable) obj;
                int section = -1;
                int index = -1;
                Object temp;

                temp = CommonUtil.coerceValue(rowInfo.getTable(rowIndexKey), 1);
                if (temp != null) {
                    section = ((Double) temp).intValue();
                }
                temp = CommonUtil.coerceValue(rowInfo.getTable(rowKey), 1);
                if (temp != null) {
                    index = ((Double) temp).intValue();
                }
                if (section != -1) {
                    holder = findRow(section, index);
                    // Each holder is added only once, even when several entries name the same row.
                    // Only holders with an ItemLayout and a view are kept.
                    if ((holder != null) && (!outputWidgets.contains(holder))) {
                        if ((holder.itemLayout instanceof ItemLayout) && (holder.itemView != null)) {
                            outputWidgets.add(holder);
                        }
                    }
                }
            }
        }
    }

    // Helper function to collect the named child widgets of the rows listed in 'model'
    private void collectChildWidgets(LuaTable model, LuaTable derivedWidgets, Vector<Object> outputWidgets) {
        Object obj;
        int cnt = model.list.size();
        BaseSegmentAdapter.RowHolder holder;
        LuaTable rowInfo;
        LuaWidget widget;
        int rcnt;
        for (int itr = 0; itr < cnt; itr++) {
            obj = model.list.get(itr);
            if (obj instanceof LuaTable) {
                rowInfo = (LuaTable) obj;
                int section = -1;
                int index = -1;
                Object temp;
                temp = CommonUtil.coerceValue(rowInfo.getTable(rowIndexKey), 1);
                if (temp != null) {
                    section = ((Double) temp).intValue();
                }
                temp = CommonUtil.coerceValue(rowInfo.getTable(rowKey), 1);
                if (temp != null) {
                    index = ((Double) temp).intValue();
                }
                // Unlike collectRowWidgets, both the section and the row index are required here,
                // and the same widget can be added more than once.
                if ((section != -1) && (index != -1)) {
                    holder = findRow(section, index);
                    if (holder != null) {
                        rcnt = derivedWidgets.list.size();
                        for (int j = 0; j < rcnt; j++) {
                            // Entries that checkNumberArg rejects are skipped. The rest are used
                            // as child widget names.
                            temp = CommonUtil.coerceValue(derivedWidgets.list.get(j), 2);
                            if (temp != null) {
                                widget = holder.itemLayout.getChildWidget((String) temp);
                                if ((widget != null) && (holder.itemView != null)) {
                                    if (widget.b042CЬ042C042C042C042CЬ042C() || widget instanceof ItemLayout) {
                                        outputWidgets.add(widget);
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    public void animateRows(Object[] data) {
        if ((data[1] == null) || !(data[1] instanceof LuaTable)) {
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        }
        LuaTable config = (LuaTable) data[1];

        Object model;
        Object derivedWidget;
        Object tempWidget;
        LuaTable rowInfos = null;

        // The rows come from headerKey, or from rowsKey when headerKey is nil. Either one must be
        // a table.
        model = config.getTable(headerKey);
        if (model == LuaNil.nil) {
            model = config.getTable(rowsKey);
            if (model == LuaNil.nil) {
                throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
            }
        }
        if (!(model instanceof LuaTable)) {
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        }
        rowInfos = (LuaTable) model;

        // An empty row list returns without refreshing or animating.
        if (rowInfos.list.size() <= 0) {
            // No row found, so return
            return;
        }
        Vector<Object> targetViews = new Vector<Object>();
        // Collect either the given child widgets of the rows or the rows themselves to animate
        derivedWidget = config.getTable(sectionKey);
        if (derivedWidget != LuaNil.nil) {
            if (derivedWidget instanceof LuaTable) {
                LuaTable derived = (LuaTable) derivedWidget;
                // An empty widget list under sectionKey animates the whole rows instead.
                if (derived.list.size() > 0) {
                    // Animate for derived widgets
                    collectChildWidgets(rowInfos, derived, targetViews);
                }
                else {
                    // Animate the rows
                    collectRowWidgets(rowInfos, targetViews);
                }
            }
            else {
                throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
            }
        }
        else {
            // Without sectionKey, a single widget name under rowIdKey is wrapped in a one-entry
            // table so the same collector can be used.
            derivedWidget = config.getTable(rowIdKey);
            if (derivedWidget != LuaNil.nil) {
                LuaTable tempTable = null;
                tempWidget = CommonUtil.coerceValue(derivedWidget, 2);
                if (tempWidget == null) {
                    throw new LuaError("Invalid type of arguments to Segment animateRows() API",
                            11001);
                }
                tempTable = new LuaTable();
                tempTable.add((String) tempWidget);
                // Animate for derived widgets
                collectChildWidgets(rowInfos, tempTable, targetViews);
            }
            else {
                // Animate the rows
                collectRowWidgets(rowInfos, targetViews);
            }
        }
        // refreshPendingState runs only when some view was found, and it runs even when no
        // animator is set.
        if (targetViews.size() > 0) { // Pre Setup for animation
            refreshPendingState(null, null);
            // Animate the rows
            if (this.itemAnimator != null) {
                itemAnimator.animateRows2(targetViews, config);
            }
        }
    }
}
