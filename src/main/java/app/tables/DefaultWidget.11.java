package app.tables;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * Rows are kept in sections. state.flattened is true while the data has sections and false for a
 * plain row list. Mixing the two formats is rejected once data exists.
 */
public class DefaultWidget extends LuaWidget implements WidgetBridge2, SegmentCallbacks.SegmentListener {
    public static String dataKey3;
    public static String cellTableKey;
    public static String dataName;
    private static String rowIndexKey;
    private static String rowKey;
    private SegmentAdapter adapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private ScrollHelper scrollHelper = null;
    private DataModel state;
    private Vector<DataRow> headerItems;
    private Vector<DataRow> footerItems;
    private int addMode;
    private LinkedHashSet<String> bindKeys = new LinkedHashSet<>();
    private Vector<SegmentSection> sections = new Vector<>(1);
    private PageItem dataController = null;
    private LuaTable dataTable;
    private ArrayList<LuaWidget> attachedWidgets;

    public void getLuaItem(LuaTable rowData, int index) {
        if (rowData.list.size() > 0) {
            // A non-empty array part counts as section information, which this call rejects.
            throw new LuaError("While calling addDataAt() on segmentedUI2 having id '" + super.getTable(b04180418И0418И04180418) + "', the data parameter should contain only rows & no section information", 9999);
        }
        if (this.dataTable != null && this.dataTable.map.size() != 0) {
            // An index that is negative after base adjustment is ignored without error.
            index = CommonUtil.adjustIndexForBase(index, 0);
            if (index < 0) {
                return;
            }
            this.collectSections();
            // With no data yet, an unsectioned empty section is created so the row has a place to
            // go.
            if (this.sections.size() == 0) {
                SegmentSection emptySection = new SegmentSection();
                emptySection.rows = new Vector<>();
                this.sections.add(emptySection);
                this.state.flattened = false;
            }
            // A null location means the index is past the last row.
            int[] location = this.state.locateRow(index);
            int section = -1;
            int row = -1;
            if (location != null) {
                section = location[0];
                row = location[1];
            } else {
                // Past the end: append after the last row of the last section
                section = this.sections.size() - 1;
                row = this.sections.get(section).rows.size();
            }

            this.setLuaRange(rowData, row, section, null);
        } else {
            throw new LuaError(dataName + " is not set for the Segment widget " + this.toString(), 9999);
        }
    }

    public void removeLuaIndex(LuaTable rowData, int index) {
        if (this.sections != null && this.sections.size() != 0) {
            index = CommonUtil.adjustIndexForBase(index, 0);
            if (index < 0) {
                return;
            }
            this.collectSections();
            int[] location = this.state.locateRow(index);
            if (location != null) {
                int section = location[0];
                this.replaceLuaRange(rowData, location[1], section, null);
            }
        }
    }

    public void removeAt(int index) {
        if (this.sections == null) {
            return;
        }
        index = CommonUtil.adjustIndexForBase(index, 0);
        if (index < 0) {
            return;
        }
        int[] location = this.state.locateRow(index);
        if (location != null) {
            int section = location[0];
            this.insertAt(location[1], section, null);
        }
    }


    private void updateRow(DataRow row, LuaTable handlers) {
        this.applyRowState(row, handlers, -1, -1);
    }

    private void applyRowState(DataRow row, LuaTable handlers, int section, int position) {
        // Rows whose view is not an ItemLayout, and null handler tables, are ignored.
        if (!(row.view instanceof ItemLayout) || handlers == null) {
            return;
        }
        RowHolderHost.RowHolder holder = null;
        if (row.itemView != null) {
            holder = (RowHolderHost.RowHolder) row.itemView.getTag();
        }

        // addMode selects which handler table of the row is being set
        if (addMode == 0) {
            row.index = 0;
            row.actions = handlers;
            if (holder != null) {
                holder.actions = row.actions;
            }
        } else if (addMode == 1) {
            row.index = 1;
            row.events = handlers;
            if (holder != null) {
                holder.events = row.events;
                // The location table is built once per holder. It is stored only when the adapter
                // position maps to a section and a row.
                if (holder.locationTable == null) {
                    LuaTable location = new LuaTable();
                    int adapterPosition = holder.getAdapterPosition();
                    int[] indices = this.state.locateRowInSections(adapterPosition);
                    if (indices != null && indices.length > 0) {
                        // Indices are stored as Double so they are read as Lua numbers.
                        location.setTable(rowIndexKey, new Double(indices[0]));
                        location.setTable(rowKey, new Double(indices[1]));
                        holder.locationTable = location;
                    }
                }
            }
        } else if (addMode == 2) {
            row.index = 2;
            row.bindings = handlers;
            if (holder != null) {
                holder.bindings = row.bindings;
            }
        }

        if (handlers != null && row != null) {
            if (holder == null) {
                // Without a bound holder, pending state is refreshed with nulls.
                this.refreshPendingState(null, null);
            } else {
                this.refreshPendingState(holder, row);
            }
        }

    }


    private void addAll2(LuaTable data, Object options) {
        if (this.dataTable != null && this.dataTable.map.size() != 0) {
            Vector items = data.list;
            int count = items.size();
            if (count <= 0) {
                return;
            }
            this.collectSections();
            // The sectioned flag is compared with state.flattened below to decide whether the
            // formats agree.
            boolean sectioned = this.hasItemsFrom(items, 0);
            LuaTable optionsTable = null;
            if (options != null) {
                if (!(options instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }

                optionsTable = (LuaTable) options;
            }

            // Data whose format matches the existing data is loaded as is. A mismatch is allowed
            // only while there are no sections, and the new data then sets the format.
            if (this.state.flattened && sectioned) {
                this.loadSections(items, optionsTable);
            } else if (!this.state.flattened && !sectioned) {
                this.loadSections(items, optionsTable);
            } else {
                if (this.sections.size() != 0) {
                    throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(b04180418И0418И04180418) + "' through addAll() is not in sync with the format of existing data", 9999);
                }

                this.state.flattened = sectioned;
                this.loadSections(items, optionsTable);
            }

        } else {
            throw new LuaError(dataName + " is not set for the Segment widget " + this.toString(), 9999);
        }
    }

    private void setAll(Object options) {
        LuaTable optionsTable = null;
        if (options != null) {
            if (!(options instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }

            optionsTable = (LuaTable) options;
        }

        // Bind keys and listeners are reset whether or not any data existed.
        this.bindKeys.clear();
        this.initListeners();
        int itemCount = 0;
        if (this.sections != null && !this.sections.isEmpty()) {
            // The count is read before the sections are cleared, since afterwards it would be
            // zero.
            itemCount = this.state.getItemCount();
            this.addAllSections(optionsTable);
            this.sections.clear();
            this.state.selectedItem = null;
            this.state.selectedSection = -1;
            this.state.selectedRow = -1;
            // Which key is cleared depends on whether there were sections to drop.
            super.setTable(cellTableKey, LuaNil.nil);
        } else {
            super.setTable(dataKey3, LuaNil.nil);
        }

        this.state.flattened = false;
        int headerCount = 0;
        if (this.headerItems != null) {
            headerCount = this.headerItems.size();
        }

        // Header and footer items are subtracted so only data rows are counted. For example, 12
        // items with 1 header and 1 footer leave 10 rows, starting at position 1.
        int withoutHeaders = itemCount - headerCount;
        int footerCount = 0;
        if (this.footerItems != null) {
            footerCount = this.footerItems.size();
        }

        itemCount = withoutHeaders - footerCount;
        if (b042F042FЯ042FЯ042F042F == bЯ042FЯ042FЯ042F042F && itemCount > 0) {
            this.adapter.bА0410А04100410АА0410(headerCount, itemCount);
        }

    }

    private void replaceDataAt(int row, int section, Object options, boolean refresh) {
        if (this.sections == null) {
            return;
        }
        row = CommonUtil.adjustIndexForBase(row, 0);
        if (row < 0) {
            return;
        }
        section = CommonUtil.adjustIndexForBase(section, 0);
        if (section < 0) {
            return;
        }

        LuaTable optionsTable = null;
        if (options != null) {
            if (!(options instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
            optionsTable = (LuaTable) options;
        }

        if (section < this.sections.size()) {
            // setRowAt returns -1 when no row exists at that index, which suppresses the adapter
            // notification.
            int position = this.setRowAt(row, section, optionsTable, refresh);
            if (b042F042FЯ042FЯ042F042F == bЯ042FЯ042FЯ042F042F && position >= 0) {
                this.adapter.bА0410А04100410АА0410(position, 1);
            }
        }
    }

    private int setRowAt(int row, int section, LuaTable cellData, boolean refresh) {
        int position = -1;
        Vector rows = this.sections.get(section).rows;
        if (row < rows.size()) {
            position = this.removeRow(rows, row, section, cellData);
        }
        // Keep the selection pointing at the same row
        if (refresh && position != -1 && this.state.selectedSection == section) {
            if (this.state.selectedRow == row) {
                this.state.selectedRow = -1;
                this.state.selectedSection = -1;
            } else if (this.state.selectedRow > row) {
                --this.state.selectedRow;
            }
        }
        return position;
    }

    private void setDataAt(LuaTable rowData, int row, int section, Object options) {
        if (this.sections == null || this.sections.size() == 0) {
            return;
        }
        row = CommonUtil.adjustIndexForBase(row, 0);
        if (row < 0) {
            return;
        }
        this.collectSections();

        section = CommonUtil.adjustIndexForBase(section, 0);
        if (section < 0) {
            return;
        }

        if (this.dataTable != null && this.dataTable.map.size() != 0) {
            LuaTable optionsTable = null;
            if (options != null) {
                if (!(options instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }

                optionsTable = (LuaTable) options;
            }

            if (section < this.sections.size()) {
                this.replaceRow(rowData, row, section, optionsTable);
            }
        } else {
            throw new LuaError(dataName + " is not set for the Segment widget " + this.toString(), 9999);
        }
    }

    private void insertDataAt(LuaTable rowData, int row, int section, Object options) {
        row = CommonUtil.adjustIndexForBase(row, 0);
        if (row < 0) {
            return;
        }
        section = CommonUtil.adjustIndexForBase(section, 0);
        if (section < 0) {
            return;
        }
        LuaTable optionsTable = null;
        if (options != null) {
            if (!(options instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
            optionsTable = (LuaTable) options;
        }
        this.collectSections();
        if (this.sections.size() == 0) {
            SegmentSection emptySection = new SegmentSection();
            emptySection.rows = new Vector<>();
            this.sections.add(emptySection);
            this.state.flattened = false;
        }
        if (section < this.sections.size()) {
            int rowCount = this.sections.get(section).rows.size();
            // An index past the end is clamped, so the row is appended.
            if (row >= rowCount) {
                row = rowCount;
            }
            this.insertRow(rowData, row, section, optionsTable, true);
            if (b042F042FЯ042FЯ042F042F == bЯ042FЯ042FЯ042F042F) {
                // An unsectioned list resting exactly at the top is re-pinned to position 0,
                // offset by the divider size, before the row is inserted.
                if (!this.state.flattened && ((LinearLayoutManager) this.layoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                    ((LinearLayoutManager) this.layoutManager).scrollToPositionWithOffset(0, this.scrollHelper.getDividerSize());
                }

                this.adapter.insertItems(section, row, 1);
            }
        }
    }

    private void addSectionAt2(LuaTable sectionData, int index, Object options, boolean adjustSelection) {
        if (index < 0) {
            return;
        }
        if (this.dataTable != null && this.dataTable.map.size() != 0) {
            // Sections can only be added to empty or already sectioned data. Adding one marks the
            // data as sectioned.
            if (!this.state.flattened && this.sections.size() > 0) {
                throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(b04180418И0418И04180418) + "' is invalid if it is already set with data having no sections", 9999);
            } else {
                LuaTable optionsTable = null;
                if (options != null) {
                    if (!(options instanceof LuaTable)) {
                        throw new LuaError("Invalid type of arguments to Segment addSectionAt() method", 11001);
                    }
                    optionsTable = (LuaTable) options;
                }
                this.collectSections();
                this.state.flattened = true;
                // Counting attached widgets before and after the insert lets only the newly added
                // ones be notified, starting at the old count.
                int widgetCount = 0;
                if (this.attachedWidgets != null) {
                    widgetCount = this.attachedWidgets.size();
                }
                this.insertSections(sectionData.list, index, optionsTable);
                int newWidgetCount = 0;
                if (this.attachedWidgets != null) {
                    newWidgetCount = this.attachedWidgets.size();
                }
                if (widgetCount != newWidgetCount) {
                    this.notifyAttachedWidgetsFrom(widgetCount);
                }
                // Sections at or after the insert point shift down by the number inserted.
                // Selected section 3 with 2 sections added at index 1 becomes 5.
                if (adjustSelection && this.state.selectedSection >= index) {
                    this.state.selectedSection += sectionData.list.size();
                }
            }
        } else {
            throw new LuaError(dataName + " is not set for the Segment widget " + this.toString(), 9999);
        }
    }

    private void setSectionAt2(LuaTable sectionData, int index, Object options) {
        // Out-of-range indexes return quietly before the format check runs.
        if (index < 0 || index >= this.sections.size()) {
            return;
        }
        if (!this.state.flattened && this.sections.size() > 0) {
            throw new LuaError("calling setSectionAt() on SegmentedUI2 having id '" + super.getTable(b04180418И0418И04180418) + "' is invalid if it is already set with data having no sections", 9999);
        } else {
            LuaTable optionsTable = null;
            if (options != null) {
                if (!(options instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
                }
                optionsTable = (LuaTable) options;
            }
            this.collectSections();
            // A section is a pair of header data and a non-empty row list
            if (sectionData.size() == 2) {
                Object rows = sectionData.list.get(1);
                if (rows instanceof LuaTable && ((LuaTable) rows).list.size() > 0) {
                    LuaTable wrapper = new LuaTable(1, 0);
                    wrapper.list.add(sectionData);
                    // The replacement is a remove followed by an add at the same index. Selection
                    // is not shifted, because the section count ends where it started.
                    this.removeSectionAt(index, null, false);
                    // addMode 2 makes the re-added section's handlers be stored as bindings.
                    this.addMode = 2;
                    this.addSectionAt2(wrapper, index, optionsTable, false);
                    return;
                }
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }
            throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
        }
    }

    private void removeSectionAt(int index, Object options, boolean adjustFocus) {
        // Focus is adjusted before the bounds check, so this runs even for an out-of-range index.
        if (adjustFocus) {
            this.adjustFocusIndex(index);
        }
        if (index < 0 || index >= this.sections.size()) {
            return;
        }
        LuaTable optionsTable = null;
        if (options != null) {
            if (!(options instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }
            optionsTable = (LuaTable) options;
        }
        Object released = null;
        // The flat position must be read before the section is removed, because afterwards this
        // index refers to the next section.
        int position = this.state.getFlatPosition(index, -1);
        SegmentSection section = this.sections.get(index);
        this.bindRowsOf(section, optionsTable);
        PageItem headerItem = section.header.item;
        // The header widget is released unless it is the dataController.
        if (headerItem != null && headerItem != this.dataController) {
            ArrayList<PageItem> headerWidgets = new ArrayList<PageItem>();
            headerWidgets.add(headerItem);
            released = headerWidgets;
            if (attachedWidgets != null) {
                this.attachedWidgets.remove(headerItem);
            }
        }

        if (released != null) {
            CommonUtil.releaseWidgets(this, (ArrayList) released);
        }
        // In selection mode 1, a selected item inside the removed section is dropped.
        if (this.state.selectionMode == 1 && this.state.indexOfRow(section.rows, this.state.selectedItem) != -1) {
            this.state.selectedItem = null;
        }
        this.sections.remove(index);
        if (b042F042FЯ042FЯ042F042F == bЯ042FЯ042FЯ042F042F) {
            // The removed range is the header plus its rows; a section with 4 rows removes 5 items
            // starting at the header's position.
            this.adapter.bА0410А04100410АА0410(position, 1 + section.rows.size());
        }
    }
}
