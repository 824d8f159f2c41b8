package app.tables;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import java.util.Vector;
import segmentlisteners.segmentlisteners;

/**
 * Lua-facing list widget whose selection is read and written through interned property keys. Mode
 * 2 is multi-select, mode 1 is single-select tracked through selectedItem and the rows' expanded
 * flag, and mode 0 keeps only the selected section and row.
 */
public class DefaultWidget extends LuaWidget implements WidgetBridge2, segmentlisteners.SegmentListener {
    /**
     * getTable compares these keys with ==, so every value assigned here must be an interned
     * string or it will never match.
     */
    public static String eventSetAnimation;
    public static String eventRefreshLayout;
    public static String dataKey3;
    public static String eventSetScrollTo;
    public static String eventSetDragMode;
    public static String labelKey;
    public static String footerTextKey;
    public static String headerTextKey;
    public static String dataKey2;
    public static String dataName;
    public static String rowData;
    public static String labelKey2;
    public static String cellTableKey;
    public static String eventSetPageSize;
    public static String animateKey;
    public static String label;
    public static String eventSetFocusMode;
    private SegmentAdapter adapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private DividerItemDecoration scrollHelper = null;
    private SectionModel state;
    private String defaultText;
    private Object rowKey = null;

    private Object itemKey = null;

    private Vector<SegmentSection> sections = new Vector<>(1);
    private PageItem dataController = null;
    private PageItem currentModel = null;
    private LuaTable dataTable;

    // Property keys are interned, so they are compared by reference; unset values fall back to the base widget.
    @Override
    public Object getTable(Object key) {
        String keyName = ((String) key).intern();
        Object ret = null;
        if (keyName == label) {
            ret = buildSelectedCell();
        } else if (keyName == eventSetFocusMode) {
            ret = getSelectableCells();
        } else if (keyName == cellTableKey) {
            ret = buildSelectedCell();
        } else if (keyName == labelKey2) {
            ret = getSelectedPath();
        } else if (keyName == animateKey) {
            ret = getSelectableCells();
        } else if (keyName == dataName) {
            // Unlike the other keys, this returns directly, so a null result is not replaced by
            // the base widget's value.
            return getSelectedRowData();
        } else if (keyName == eventSetScrollTo) {
            ret = getSectionsData();
        } else if (keyName == rowData) {
            ret = getSelectedRowData();
        } else if (keyName == eventSetPageSize) {
            ret = dataTable;
        } else if (keyName == eventSetAnimation) {
            // A model carrying a non-nil "_konyControllerName" entry is exposed by its ID rather
            // than as the object itself.
            if (this.currentModel == null || this.currentModel.getTable("_konyControllerName") == LuaNil.nil) {
                ret = this.currentModel;
            } else {
                ret = this.currentModel.getID();
            }
        } else if (keyName == eventRefreshLayout) {
            if (this.dataController == null || this.dataController.getTable("_konyControllerName") == LuaNil.nil) {
                ret = this.dataController;
            } else {
                ret = this.dataController.getID();
            }
        } else if (keyName == eventSetDragMode) {
            // Lua numbers are doubles, so the int mode is boxed as a Double.
            ret = new Double(this.state.position);
        } else if (keyName == dataKey3) {
            ret = this.state.dirty;
        } else if (keyName == headerTextKey) {
            ret = this.defaultText;
        } else if (keyName == labelKey) {
            ret = this.rowKey;
        } else if (keyName == footerTextKey) {
            ret = this.itemKey;
        } else if (keyName == dataKey2) {
            ret = getSelectedRowData2();
        }

        return ret == null || ret == LuaNil.nil ? super.getTable(keyName) : ret;
    }

    /**
     * Mode 0 reports the stored section and row unchanged. Modes 1 and 2 report only the first
     * expanded row in section order, with both indices passed through adjustIndexForBase with base
     * 1.
     */
    private LuaTable getSelectedPath() {
        LuaTable out = null;
        if (this.state.position == 0) {
            out = buildSelectedCell();
        } else if (this.state.position == 2 || this.state.position == 1) {
            int size = this.sections.size();
            if (this.sections == null || size <= 0) {
                return null;
            }

            int ik = -1;
            int jk = -1;
            for (int i = 0; i < size; i++) {
                Vector items = this.sections.get(i).items;
                int itSize = items.size();
                for (int j = 0; j < itSize; j++) {
                    ItemRef ref = (ItemRef) items.get(j);
                    if (ref.item.expanded) {
                        ik = i;
                        jk = j;
                        break;
                    }
                }
                // Leaves the outer loop as soon as the inner loop has found an expanded row.
                if (jk != -1) {
                    break;
                }

            }
            if (ik != -1 && jk != -1) {
                out = new LuaTable(2, 0);
                int _s = CommonUtil.adjustIndexForBase(ik, 1);
                int _i = CommonUtil.adjustIndexForBase(jk, 1);
                out.add(CommonUtil.getCachedDouble(_s));
                out.add(CommonUtil.getCachedDouble(_i));
            }
        }
        return out;
    }

    /**
     * Refreshes the row that held the previous selection. An IllegalStateException from the
     * refresh is ignored, and that row is then not refreshed.
     */
    private void clearHighlight() {
        try {
            int itPosition = this.state.indexOfItem(this.state.selectedItem);
            int[] path = this.state.locateRowInSections(itPosition);
            if (path != null) {
                this.adapter.changeItems(path[0], path[1], 1);
            }
        } catch (IllegalStateException illegalStateException) {
        }
    }

    /**
     * Modes 0 and 1 only; any other mode just signals a row change. The stored section and row
     * must already be set, because the argument is only checked against them and never applied.
     */
    public void setSelectedCell(Object _selection) {
        try {
            if (this.state.position == 0 || this.state.position == 1) {
                int index = this.state.getFlatPosition(this.state.selectedSection, this.state.selectedRow);
                // There is no valid stored selection. In mode 1 the stale selectedItem is
                // un-highlighted and dropped.
                if (index == -1) {
                    if (this.state.position == 1) {
                        if (this.state.selectedItem != null) {
                            this.clearHighlight();
                            this.state.selectedItem = null;
                        }
                    }
                    return;
                }
                // A given selection only applies when it matches the current section and row.
                if (_selection != LuaNil.nil) {
                    Vector list = ((LuaTable) _selection).list;
                    if (((LuaTable) _selection).list.size() == 0) {
                        return;
                    }
                    if (!list.isEmpty()) {
                        int userSection = -1;
                        int userRow = -1;
                        // Two accepted shapes: a nested form {{section, {row}}} or a flat form
                        // {section, row}. Both are converted with adjustIndexForBase base 0 before
                        // being compared.
                        Object firstObj = list.get(0);
                        if (firstObj instanceof LuaTable) {
                            LuaTable p = (LuaTable) firstObj;
                            Vector<Double> temp2 = p.list;
                            userSection = CommonUtil.adjustIndexForBase(temp2.get(0).intValue(), 0);
                            Object secondObj = temp2.get(1);
                            if (secondObj instanceof LuaTable) {
                                Vector<Double> temp3 = ((LuaTable) secondObj).list;
                                userRow = CommonUtil.adjustIndexForBase(temp3.get(0).intValue(), 0);
                            } else {
                                return;
                            }
                        } else {
                            userSection = CommonUtil.adjustIndexForBase(((Double) list.get(0)).intValue(), 0);
                            userRow = CommonUtil.adjustIndexForBase(((Double) list.get(1)).intValue(), 0);
                        }
                        if (userSection != this.state.selectedSection || userRow != this.state.selectedRow) {
                            return;
                        }
                    }
                }
                if (this.state.position == 1) {
                    int itPosition = this.state.indexOfItem(this.state.selectedItem);
                    if (itPosition != index) {
                        this.clearHighlight();
                        this.state.selectedItem = this.state.getItemAt(this.state.getFlatPosition(this.state.selectedSection, this.state.selectedRow));
                    }
                }
                if (index != -1) {
                    this.adapter.changeItems(this.state.selectedSection, this.state.selectedRow, 1);
                }
                // Scrolling happens only when a selection argument was given, and it is offset by
                // the divider size.
                if (_selection != LuaNil.nil) {
                    ((LinearLayoutManager) this.layoutManager).scrollToPositionWithOffset(index, this.scrollHelper.getDividerSize());
                }
            } else {
                this.notifyRowChanged();
            }
        } catch (IllegalStateException e) {
        }

    }

    private LuaTable buildSelectedCell() {
        LuaTable ret = null;
        if (this.state.selectedSection != -1 && this.state.selectedRow != -1) {
            ret = new LuaTable(2, 0);
            ret.add(CommonUtil.getCachedDouble(this.state.selectedSection));
            ret.add(CommonUtil.getCachedDouble(this.state.selectedRow));
        }

        return ret;
    }

    /**
     * Builds {{section, {row, ...}}, ...} from raw 0-based loop indices, with no base adjustment.
     * Sections without expanded rows are left out, so expanded rows 1 and 3 in section 0 alone
     * give {{0, {1, 3}}}. It returns null when nothing qualifies.
     */
    private LuaTable getSelectableCells() {
        LuaTable out = null;
        Vector items;
        if (this.state.position == 2) {
            // Multi-Select
            int size = this.sections.size();
            if (this.sections == null || size <= 0) {
                return null;
            }

            for (int i = 0; i < size; i++) {
                LuaTable allRows = null;
                LuaTable innerTable = null;
                items = this.sections.get(i).items;
                int itSize = items.size();

                for (int j = 0; j < itSize; j++) {
                    ItemRef ref = (ItemRef) items.get(j);
                    if (ref.item.expanded) {
                        if (allRows == null) {
                            allRows = new LuaTable(1, 0);
                        }

                        allRows.add(CommonUtil.getCachedDouble(j));
                    }
                }

                if (allRows != null) {
                    if (out == null) {
                        out = new LuaTable(1, 0);
                    }

                    if (innerTable == null) {
                        innerTable = new LuaTable(2, 0);
                    }

                    innerTable.add(CommonUtil.getCachedDouble(i));
                    innerTable.add(allRows);
                    out.add(innerTable);
                }
            }
        } else if ((this.state.position == 1 || this.state.position == 0) && this.state.selectedSection != -1 && this.state.selectedRow != -1) {
            out = new LuaTable(1, 0);
            LuaTable mainTable = new LuaTable(2, 0);
            mainTable.add(CommonUtil.getCachedDouble(this.state.selectedSection));
            LuaTable selectableTable = new LuaTable(1, 0);
            selectableTable.add(CommonUtil.getCachedDouble(this.state.selectedRow));
            mainTable.add(selectableTable);
            out.add(mainTable);
        }

        return out;
    }

    /**
     * Modes other than 0 and 1 collect every expanded row. Otherwise the result is a one-element
     * table holding the selected row's data.
     */
    private LuaTable getSelectedRowData() {
        LuaTable out = null;
        if (this.state.position != 0 && this.state.position != 1) {
            out = this.getSelectedRowsData2();
        } else if (this.state.selectedSection != -1 && this.state.selectedRow != -1) {
            DataRow itemData = ((ItemRef) this.sections.get(this.state.selectedSection).items.get(this.state.selectedRow)).item;
            out = new LuaTable(1, 0);
            out.add((LuaTable) itemData.data);
        }

        return out;
    }

    /**
     * Depends on the exact shape produced by getSelectableCells; its indices go straight into
     * getFlatPosition.
     */
    private LuaTable getSelectedRowsData2() {
        LuaTable out = null;
        LuaTable selectedPaths = this.getSelectableCells();
        if (selectedPaths == null) {
            return out;
        }
        Vector initRows = selectedPaths.list;
        int size = initRows.size();
        if (size > 0) {
            out = new LuaTable(1, 0);
            for (int p = 0; p < size; ++p) {
                // Element 0 is the section index and element 1 is the table of row indices within
                // it.
                int indx = ((Double) ((LuaTable) initRows.get(p)).list.get(0)).intValue();
                LuaTable table = (LuaTable) ((LuaTable) initRows.get(p)).list.get(1);
                Vector rows = table.list;
                int rowSize = table.size();

                for (int j = 0; j < rowSize; ++j) {
                    int inRow = ((Double) rows.get(j)).intValue();
                    int flatPosition = this.state.getFlatPosition(indx, inRow);
                    DataRow flatData = this.state.getItemAt(flatPosition);
                    out.add(flatData.data);
                }
            }
        }

        return out;
    }

    /**
     * When flattened, each section becomes {header data, {row data, ...}}, with " " standing in
     * for a missing header. Otherwise only the first section's rows are returned.
     */
    private LuaTable getSectionsData() {
        if (this.sections != null && this.sections.size() != 0) {
            LuaTable out = null;
            int i;
            SegmentSection sec;
            Vector rows;
            if (this.state.flattened) {
                i = this.sections.size();
                out = new LuaTable(i, 0);

                for (int i1 = 0; i1 < i; ++i1) {
                    sec = this.sections.get(i1);
                    DataRow headerData = sec.headerRow;
                    LuaTable secData = new LuaTable(2, 0);
                    if (headerData != null) {
                        secData.add(headerData.data);
                    } else {
                        secData.add(" ");
                    }

                    rows = sec.items;
                    int rowSize = rows.size();
                    LuaTable items = new LuaTable(rowSize, 0);

                    for (int j = 0; j < rowSize; ++j) {
                        ItemRef ref = (ItemRef) rows.get(j);
                        items.add(ref.item.data);
                    }

                    secData.add(items);
                    out.add(secData);
                }
            } else {
                i = 0;
                rows = null;
                if (this.sections.size() > 0) {
                    rows = this.sections.get(0).items;
                    i = rows.size();
                }

                out = new LuaTable(i, 0);
                if (rows != null) {
                    for (int rowIndex = 0; rowIndex < i; ++rowIndex) {
                        ItemRef ref = (ItemRef) rows.get(rowIndex);
                        out.add(ref.item.data);
                    }
                }
            }

            return out;
        } else {
            return null;
        }
    }

    /**
     * Input is {section, row}, converted with adjustIndexForBase base 0. An out-of-range pair
     * returns early, leaving both the selection and the base property untouched.
     */
    private void applySelection(LuaTable out, Object vt) {
        if (this.sections != null && this.sections.size() > 0) {
            if (out != null) {
                Vector items = out.list;
                if (!items.isEmpty()) {
                    int s = ((Double) items.get(0)).intValue();
                    int i = ((Double) items.get(1)).intValue();
                    s = CommonUtil.adjustIndexForBase(s, 0);
                    i = CommonUtil.adjustIndexForBase(i, 0);
                    if (s >= this.sections.size() || i >= this.sections.get(s).items.size()) {
                        return;
                    }

                    this.state.selectedSection = s;
                    this.state.selectedRow = i;
                }
            } else {
                if (this.state.position == 2) {
                    this.applyRowState(1);
                }

                this.state.selectedSection = -1;
                this.state.selectedRow = -1;
            }

            this.updateSelection();
            // After a selection is applied or cleared, the base entry is set to nil, so reads come
            // from the selection state through getTable.
            super.setTable(vt, LuaNil.nil);
        } else {
            // Without sections nothing can be validated, so the value is stored as-is on the base
            // widget.
            super.setTable(vt, out);
        }

    }

    /**
     * A null argument clears the selection; in mode 2 it first calls applyRowState(1). Unlike the
     * other branches, this one does not touch the base property. Mode 0 delegates to
     * applySelection.
     */
    public void setSelectedRows(LuaTable out, Object vt) {
        if (this.sections != null && this.sections.size() > 0) {
            if (out == null) {
                if (this.state.position == 2) {
                    this.applyRowState(1);
                }

                this.state.selectedSection = -1;
                this.state.selectedRow = -1;
            } else if (this.state.position == 0) {
                this.applySelection(out, vt);
            } else {
                int _s = -1;
                int _i = -1;
                Vector items = out.list;
                if (!items.isEmpty()) {
                    int s1 = ((Double) items.get(0)).intValue();
                    int i1 = ((Double) items.get(1)).intValue();
                    s1 = CommonUtil.adjustIndexForBase(s1, 0);
                    i1 = CommonUtil.adjustIndexForBase(i1, 0);
                    if (s1 >= this.sections.size() || i1 >= this.sections.get(s1).items.size()) {
                        return;
                    }

                    _s = s1;
                    _i = i1;
                }

                // In single-select mode the previously selected item is deselected first.
                if (this.state.position == 1 && this.adapter != null && this.state.selectedItem != null) {
                    this.state.selectedItem.expanded = false;
                    this.notifySelectionChanged();
                }

                // A row is marked expanded only when getFlatPosition yields a position other than
                // -1. In mode 2 earlier rows are never deselected here, so repeated calls add to
                // the selection.
                int relPosition = this.state.getFlatPosition(_s, _i);
                if (relPosition != -1) {
                    DataRow headerRelPosition = this.state.getItemAt(relPosition);
                    headerRelPosition.expanded = true;
                    this.state.selectedItem = headerRelPosition;
                    this.notifySelectionChanged();
                }

                super.setTable(vt, LuaNil.nil);
            }
        } else {
            super.setTable(vt, out);
        }

    }
}
