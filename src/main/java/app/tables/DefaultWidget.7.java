package app.tables;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

/**
 * Widget holding sections of rows, the selection state, and two template widgets: currentModel
 * (mode 101), which rows use as their style, and dataController (mode 100), which section headers
 * use.
 */
public class DefaultWidget extends LuaWidget implements WidgetBridge2, DrawableStates.SegUIStatusListener {

    private SegmentAdapter adapter = null;
    private DrawableStates recyclerView;
    private SectionModel state;
    private Object defaultText = null;
    private Object defaultHint = null;

    private LinkedHashSet<String> bindKeys = new LinkedHashSet<>();
    private Vector<ChartModel> sections = new Vector<>(1);
    private PageItem dataController = null;
    private PageItem currentModel = null;
    private ArrayList<LuaWidget> attachedWidgets;
    /**
     * Stays null until assigned elsewhere; while null, resolved templates are returned without
     * applyTemplateData.
     */
    private Map<LuaWidget.jbjbjj, HashSet<String>> dependencies = null;
    public static String EMPTY_TEMPLATE_KEY, LOADING_TEMPLATE_KEY, ROW_TEMPLATE_KEY, FOOTER_TEMPLATE_KEY, HEADER_TEMPLATE_KEY;


    public void updateSelection() {
        if(adapter != null && state.selectedItem != null) {
            state.selectedItem.expanded = false;
            notifyRowChanged();
        }
        // getFlatPosition returns -1 when there is no such row; then nothing is expanded, and
        // selectedItem still points at the row collapsed above.
        int id = state.getFlatPosition(state.selectedSection, state.selectedRow);
        if(id != -1) {
            CellItem nextModel = state.getItemAt(id);
            nextModel.expanded = true;
            state.selectedItem = nextModel;
            notifyRowChanged();
        }
    }

    private void clearSelection() {
        // Mode 2 expands rows one by one, so clearing collapses them all; the selected indices are
        // left as they are.
        if(state.position == 2) {
            // collapse every row
            applyRowState(1);
        } else if(state.selectedSection != -1 && state.selectedRow != -1) {
            // Only mode 1 sets the expanded flag on the selected row; mode 0 records just the
            // indices.
            if(state.position == 1) {
                int activeIndex = state.getFlatPosition(state.selectedSection, state.selectedRow);
                CellItem activeModel = state.getItemAt(activeIndex);
                activeModel.expanded = false;
            }
            // This must run before selectedItem is nulled, because notifyRowChanged looks up the
            // index of selectedItem.
            notifyRowChanged();
            state.selectedItem = null;
            state.selectedSection = -1;
            state.selectedRow = -1;
        }
    }

    private void notifyRowChanged() {
        if(b042F042FЯ042FЯ042F042F == bЯ042FЯ042FЯ042F042F) {
            // The index is taken now, so the posted task still targets this row after the
            // selection is cleared.
            final int itemIndex = state.indexOfItem(state.selectedItem);
            class ItemNotifier implements Runnable {
                public void run() {
                    try {
                        // The check is repeated when the task runs, since state can change between
                        // posting and running.
                        if(getSelectedIndex(DefaultWidget.this) == LuaWidget.bЯ042FЯ042FЯ042F042F) {
                            SegmentAdapter adapterInstance = getSegmentAdapter(DefaultWidget.this);
                            adapterInstance.notifyItemChanged(itemIndex);
                        }
                    } catch(IllegalStateException ignored) {}
                }
            }
            // The change is posted rather than sent at once; an IllegalStateException from the
            // adapter is ignored.
            recyclerView.post(new ItemNotifier());
        }
    }

    /**
     * Each entry of targetTable is {sectionIndex, {rowIndex, ...}} with Lua numbers (Double). A
     * null table only clears the selection.
     */
    private void applySections(LuaTable targetTable, Object value) {
        if(targetTable == null) {
            clearSelection();
        } else {
            Vector<Object> rows = targetTable.list;
            int sectionCount;
            if(!rows.isEmpty() && this.sections != null && this.sections.size() > 0) {
                this.clearSelection();
                sectionCount = rows.size();
                int chartLimit = this.sections.size();

                for(int row = 0; row < sectionCount; ++row) {
                    LuaTable chartData = (LuaTable)rows.get(row);
                    Vector<Object> rowValues = chartData.list;
                    // An entry needs both a section index and a row list.
                    if(!rowValues.isEmpty() && rowValues.size() >= 2) {
                        int sectionIndex = CommonUtil.adjustIndexForBase(((Double)rowValues.get(0)).intValue(), 0);
                        Object itemTable = rowValues.get(1);
                        LuaTable positionData = (LuaTable)itemTable;
                        Vector<Object> positionList = positionData.list;
                        // Row indices are used as given; only the section index goes through
                        // adjustIndexForBase.
                        if(!positionList.isEmpty() && sectionIndex < chartLimit) {
                            int count = positionList.size();
                            ChartModel chartModel = this.sections.get(sectionIndex);
                            Vector<ItemRef> refs = chartModel.series;
                            // In mode 2 every listed row of every entry is expanded. With rows {0,
                            // 2} and a section of 3 rows, rows 0 and 2 expand; with 2 rows, only
                            // row 0.
                            if(this.state.position != 0 && this.state.position != 1) {
                                for(int position = 0; position < count; ++position) {
                                    int index = ((Double)positionList.get(position)).intValue();
                                    if(index < refs.size()) {
                                        int targetIndex = this.state.getFlatPosition(sectionIndex, index);
                                        if(targetIndex != -1) {
                                            CellItem item = this.state.getItemAt(targetIndex);
                                            item.expanded = true;
                                        }
                                    }
                                }
                            } else {
                                // Modes 0 and 1 keep one selection: only the first row of the
                                // first usable entry counts, and the method returns without
                                // calling setTable.
                                int index = ((Double)positionList.get(0)).intValue();
                                if(index < refs.size()) {
                                    this.state.selectedSection = sectionIndex;
                                    this.state.selectedRow = index;
                                    if(this.state.position == 1) {
                                        int targetIndex = this.state.getFlatPosition(this.state.selectedSection, this.state.selectedRow);
                                        CellItem targetItem = this.state.getItemAt(targetIndex);
                                        targetItem.expanded = true;
                                        this.state.selectedItem = targetItem;
                                    }
                                }
                                return;
                            }
                        }
                    } else if(this.state.position != 2) {
                        // A short entry ends modes 0 and 1 here; mode 2 skips it.
                        return;
                    }
                }
                // The rows are already applied, so nil is stored in place of the table.
                super.setTable(value, LuaNil.nil);
            } else {
                // With no rows or no sections the table is stored unchanged.
                super.setTable(value, targetTable);
            }
        }
    }

    private void refreshAdapter() {
        try {
            if(adapter != null) {
                // Items are refreshed first so the notify reports the new data.
                adapter.refreshItems();
                adapter.notifyDataSetChanged();
            }
        } catch(IllegalStateException ignored) {}
    }

    // viewMode 0 applies the default text, 1 collapses the row
    private void applyRowState(int viewMode) {
        if(sections != null && sections.size() > 0) {
            int segmentCount = sections.size();
            for(int iii = 0; iii < segmentCount; iii++) {
                ChartModel sectionModel = sections.get(iii);
                Vector<ItemRef> rowRefs = sectionModel.series;
                int rowCount = rowRefs.size();
                for(int jjjjj = 0; jjjjj < rowCount; jjjjj++) {
                    CellItem row = (rowRefs.get(jjjjj)).item;
                    if(viewMode == 0) {
                        applyDefaultText(row);
                    } else if(viewMode == 1) {
                        row.expanded = false;
                    }
                }
            }
        }
    }

    private void applyDefaultText(CellItem row) {
        // Write defaultText and defaultHint into the row state
        RowState view = row.rowState;
        if(view != null) {
            // defaultText and defaultHint must be String or null for these casts. Rows without a
            // rowState are skipped.
            view.label = (String)defaultText;
            view.tag = (String)defaultHint;
        }
    }

    private void applyProperty(String key) {
        Object tableData = super.getTable(key);
        CellStyle styleModel = null;
        // A nil property leaves styleModel null, which clears that template.
        if(tableData != LuaNil.nil) {
            styleModel = ThemeManager.resolveStyle(tableData);
            if(styleModel == null) {
                styleModel = null;
            }
        }
        String uu = key;
        // Keys match case-insensitively; if a key constant is null, nothing matches.
        boolean oo = uu.equalsIgnoreCase(FOOTER_TEMPLATE_KEY);
        if (oo) {
            this.state.footerTemplate = styleModel;
            if (this.adapter != null) {
                this.adapter.buildRowBackground();
            }
        } else if (uu.equalsIgnoreCase(EMPTY_TEMPLATE_KEY)) {
            this.state.emptyTemplate = styleModel;
            if (this.adapter != null) {
                this.adapter.buildRowBackground();
                // The cell background is rebuilt only when a row template exists.
                if (this.state.rowTemplate != null) {
                    this.adapter.buildCellBackground();
                }
            }
        } else if (uu.equalsIgnoreCase(LOADING_TEMPLATE_KEY)) {
            this.state.loadingTemplate = styleModel;
            if (this.adapter != null) {
                this.adapter.buildRowBackground();
                if (this.state.rowTemplate != null) {
                    this.adapter.buildCellBackground();
                }
            }
        } else if (uu.equalsIgnoreCase(ROW_TEMPLATE_KEY)) {
            this.state.rowTemplate = styleModel;
            if (this.adapter != null) {
                this.adapter.buildRowBackground();
                this.adapter.buildCellBackground();
            }
        } else if (uu.equalsIgnoreCase(HEADER_TEMPLATE_KEY)) {
            // The header template is stored without rebuilding anything.
            this.state.headerTemplate = styleModel;
        }
    }

    private int hashKey(String key) {
        int hashCode = -1618442104;
        // A null key gives a fixed value; other keys are trimmed, so surrounding spaces give the
        // same hash.
        if(key != null) {
            hashCode = ColorParser.parseColor(key.trim());
        }
        return hashCode;
    }


    private void initFooterTemplate(PageItem model, PageItem old) {
        currentModel = model;
        currentModel.setMode(101);
        if (old != null) {
            KonyMain.b042F042F042F042F042FЯЯЯ().b04170417З04170417З04170417(this, old);
        }
        KonyMain.b042F042F042F042F042FЯЯЯ().bЗЗЗЗ0417З04170417(this, model);
    }

    private PageItem resolveFooterTemplate(Hashtable t) {
        Object obj = t.get("template");
        PageItem model = null;
        if (obj instanceof String) {
            obj = MvcBridge.initSubViewController(obj);
            // The resolved widget is written back, so later lookups reuse it instead of
            // initializing it again.
            t.put("template", obj);
        }
        // Only a widget other than the current one is recorded and attached; the list is not
        // deduplicated. Otherwise the current template, possibly null, is returned.
        if (obj != LuaNil.nil && obj != null && obj instanceof PageItem && obj != this.currentModel) {
            if (this.attachedWidgets == null) {
                this.attachedWidgets = new ArrayList<LuaWidget>();
            }
            model = (PageItem) obj;
            this.attachedWidgets.add(model);
            model.setMode(101);
            this.attachTemplate(model);
        } else {
            model = this.currentModel;
        }
        if (this.dependencies != null && model != null) {
            this.applyTemplateData(model, t);
        }
        return model;
    }

    private void rebuildFooterSections(PageItem value) {
        bindKeys.clear();
        // Rows styled with the old template move to the new one; other row styles and headers are
        // attached again. dataController is attached after the loop.
        int sectionCount = (sections != null) ? sections.size() : 0;
        for (int sectionVii = 0; sectionVii < sectionCount; sectionVii += 1) {
            ChartModel sectionModel = sections.get(sectionVii);
            CellItem header = sectionModel.engine;
            if (header != null && header.style != null && header.style != dataController) {
                attachTemplate(header.style);
            }
            Vector<ItemRef> rowRefs = sectionModel.series;
            int rowCount = rowRefs.size();
            for (int rowJjj = 0; rowJjj < rowCount; rowJjj += 1) {
                CellItem rowModel = (rowRefs.get(rowJjj)).item;
                PageItem gestureModel = rowModel.style;
                if (gestureModel == currentModel) {
                    rowModel.style = value;
                } else if (gestureModel != null) {
                    attachTemplate(gestureModel);
                }
                // The view type follows the style, so it is recomputed after a possible swap.
                rowModel.viewType = getSectionKeyIndex(rowModel.style, rowModel);

            }
            for (int rowJjj = 0; rowJjj < rowCount; rowJjj += 1) {
                CellItem i = (rowRefs.get(rowJjj)).item;
            }
        }
        // currentModel still holds the old template here and is passed as the one to replace.
        initFooterTemplate(value, currentModel);
        attachTemplate(currentModel);
        if (dataController != null) {
            attachTemplate(dataController);
        }
        // Every row is collapsed after the template changes.
        applyRowState(1);
    }

    private void initHeaderTemplate(PageItem widget, PageItem old) {
        dataController = widget;
        dataController.setMode(100);
        if (old != null) {
            KonyMain.b042F042F042F042F042FЯЯЯ().b04170417З04170417З04170417(this, old);
        }
        KonyMain.b042F042F042F042F042FЯЯЯ().bЗЗЗЗ0417З04170417(this, widget);
    }

    public PageItem resolveHeaderTemplate(Hashtable t) {
        Object obj = t.get("template");
        PageItem widget = null;
        if (obj instanceof String) {
            obj = MvcBridge.initSubViewController(obj);
            t.put("template", obj);
        }

        if (obj != LuaNil.nil && obj != null && obj instanceof PageItem && obj != this.dataController) {
            if (this.attachedWidgets == null) {
                this.attachedWidgets = new ArrayList<LuaWidget>();
            }
            widget = (PageItem) obj;
            this.attachedWidgets.add(widget);
            widget.setMode(100);
            this.attachTemplate(widget);
        } else {
            widget = this.dataController;
        }
        if (this.dependencies != null && widget != null) {
            this.applyTemplateData(widget, t);
        }

        return widget;
    }

    private void rebuildHeaderSections(PageItem widget) {
        bindKeys.clear();
        int sectionCount = (this.sections != null) ? this.sections.size() : 0;

        for (int sectionVii = 0; sectionVii < sectionCount; sectionVii += 1) {
            ChartModel sectionModel = this.sections.get(sectionVii);
            CellItem headerModel = sectionModel.engine;
            if (headerModel != null && headerModel.style != null) {
                // Only headers using the old header template switch; the row template is attached
                // once after the loop.
                if (headerModel.style == this.dataController) {
                    headerModel.style = widget;
                } else if (headerModel.style != null) {
                    this.attachTemplate(headerModel.style);
                }
            }

            Vector<ItemRef> rowRefs = sectionModel.series;
            int rowCount = rowRefs.size();
            for (int rowJjj = 0; rowJjj < rowCount; rowJjj += 1) {
                CellItem rowModel = (rowRefs.get(rowJjj)).item;
                if (rowModel.style != null && rowModel.style != this.currentModel) {
                    this.attachTemplate(rowModel.style);
                }
            }
        }
        // dataController is still the old template here; the two attach calls then use the new
        // one.
        this.initHeaderTemplate(widget, dataController);
        this.attachTemplate(dataController);
        this.attachTemplate(currentModel);
    }
}
