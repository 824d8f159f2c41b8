/*
 * Maps one flat list of positions onto header items, then the rows of a vector of ChartModel
 * sections, then footer items. Each section contributes its series rows and, when its engine item
 * is non-null, that item as a leading row. Whether engine items take positions during counting and
 * lookup depends on flattened, though getSectionOffset, getSectionForRow and indexOfFlatRow count
 * them regardless. Lookups walk the sections on every call rather than keeping an index, so
 * changes made through moveRow or to the shared vectors show up at once. moveRow swaps rows within
 * a section, or moves a row to the start of another section or the end of the previous one.
 */
package app.tables;

import com.solvavo.vm.LuaTable;

import java.util.LinkedHashMap;
import java.util.Vector;

public class SectionModel {

    /**
     * Templates for each kind of item; only loadingTemplate is read here, by hasLoadingTemplate.
     */
    public CellStyle headerTemplate;
    public CellStyle footerTemplate;
    public CellStyle loadingTemplate;
    public CellStyle emptyTemplate;
    public CellStyle rowTemplate;

    // Cached items, keyed by position
    public LinkedHashMap<Integer, Object> viewCache;

    /**
     * Last total computed by getItemCount, with headers and footers included; nothing here reads
     * it back.
     */
    public int cachedRowCount =0;

    /**
     * Each ChartModel supplies its series rows and, when non-null, an engine item that acts as the
     * section's leading row.
     */
    private Vector<ChartModel> sections;

    private Vector<CellItem> headerItems; // Items that belong to the header section
    private Vector<CellItem> footerItems; // Items that belong to the footer section

    // When true, each section's header item is counted as a row
    // in the flat position list.
    public boolean flattened = false;

    public boolean dirty = false;
    public boolean locked = false;

    public int selectedSection = -1;
    public int selectedRow = -1;
    public CellItem selectedItem = null;
    public LuaTable selectedData = null;

    public LuaTable pendingData = null;


    /**
     * Keeps the caller's vector itself, so rows moved here and changes made by the caller are seen
     * by both.
     */
    public SectionModel(Vector<ChartModel> __sections) {
        sections = __sections;
        viewCache = new LinkedHashMap<Integer, Object>();
    }

    /**
     * Passing null is allowed; every count and lookup here treats a null list as empty.
     */
    public void setHeaderItems(Vector<CellItem> __headerItems) {
        headerItems = __headerItems;
    }

    public void setFooterItems(Vector<CellItem> __footerItems) {
        footerItems = __footerItems;
    }

    /**
     * getItemType also returns 0, the value of TYPE_HEADER, for positions that match no item.
     */
    public final static int TYPE_HEADER = 0;
    public final static int TYPE_ROW = 1;
    public final static int TYPE_FOOTER = 2;

    public final static Boolean BOOL_TRUE = true;
    public final static Boolean BOOL_FALSE = false;

    public boolean hasLoadingTemplate() {
        return loadingTemplate != null;
    }


    private final int POSITION_START = 0;
    private final int POSITION_END = 1;
    public int position = POSITION_START;
    /**
     * Field initializers run in order, so this starts equal to position, which is POSITION_START.
     */
    public int initialPosition = position;

    /** Counts the sections that have a header item. */
    private int countFooterSections() {
        int n = 0;
        for (int si = 0, sl = sections.size(); si < sl; si++) {
            if (sections.get(si).engine != null) {
                n++;
            }
        }
        return n;
    }

    /**
     * Sums header items, every section's series rows and footer items; with flattened set it adds
     * one for each section whose engine is non-null. Example: two headers, a section of 3 rows
     * with an engine, one of 2 rows without, and one footer give 8, or 9 when flattened.
     */
    public int getItemCount() {
        int count = 0;

        if (headerItems != null) count += headerItems.size();

        for (int i = 0, sectionsLength = sections.size(); i < sectionsLength; i++) {
            ChartModel section = sections.get(i);

            count += section.series.size();
        }

        if (footerItems != null) count += footerItems.size();
        cachedRowCount = flattened ? count + countFooterSections() : count;
        return cachedRowCount;
    }

    /**
     * Adds the header count to the section offset so the result indexes the full list; a -1 from
     * getSectionOffset passes through unchanged.
     */
    public int getFlatPosition(int section, int row) {
        int position = getSectionOffset(section, row);
        return position != -1 ? position + (headerItems != null ? headerItems.size() : 0) : position;
    }

    /**
     * Returns the flat position, counted over all sections, of the row with
     * the given index in the section with the given index.
     *
     * @return int The position of the row or the group item if the value of
     *             row is -1.
     */
    private int getSectionOffset(int section, int row) {
        // Engine items are counted here whether or not flattened is set. Example: section A has 3
        // rows and an engine, then B has 2 rows and none. Section 1, row 1 gives 3 + 1 + 1 = 5.
        // Section 0, row -1 gives 0, the position of A's engine. Section 1, row -1 gives -1
        // because B has no engine.
        int count = sections.size();
        if (count <= 0 || (section < 0 || section >= sections.size())) {
            return -1;
        }
        ChartModel obj;
        int position = 0;
        for (int i = 0; i < count; i++) {
            obj = sections.get(i);
            int rows = obj.series.size();
            if (i == section) {
                if (row == -1 || row >= rows) {
                    if (row != -1) break;
                    row = obj.engine != null ? 0 : -1;
                    if (row != -1) break;
                    position = -1;
                    break;
                }
                position += row + (obj.engine != null ? 1 : 0);
                break;
            }
            position += rows + (obj.engine != null ? 1 : 0);
        }
        return position < 0 ? -1 : position;
    }

    /**
     * Counts only section rows, plus engine items when flattened, so header and footer items are
     * excluded.
     */
    public int getRowCount() {
        int count = 0;

        for (int i = 0, sectionsLength = sections.size(); i < sectionsLength; i++) {
            ChartModel model = sections.get(i);
            count += model.series.size();
        }
        return flattened ? count + countFooterSections() : count;
    }

    /**
     * Picks the walk that matches how getRowCount counted engine items, which keeps the two in
     * step.
     */
    private CellItem rowForIndex(int flatPosition) {
        return flattened ? findRowGrouped(flatPosition) : findRowFlat(flatPosition);
    }

    /**
     * Checks the header, section and footer ranges in that order; a negative position yields null.
     */
    public CellItem getRowAt(int position) {
        if (position < 0) return null;
        int headersLength = headerItems != null ? headerItems.size() : 0;
        int rowsCount = getRowCount();

        if (position < headersLength) {
            return headerItems.get(position);
        } else if (position < rowsCount + headersLength) {
            return rowForIndex(position - headersLength);
        } else if (footerItems != null && footerItems.size() > 0 && position >= rowsCount + headersLength) {
            return footerItems.get(position - (rowsCount + headersLength));
        }

        return null;
    }

    /**
     * Reads the cache by boxed position and casts the entry, so anything stored there for this
     * method must be a CellItem.
     */
    public CellItem getCachedView(int position) {
        return (CellItem) viewCache.get(Integer.valueOf(position));
    }

    /**
     * Uses the same range split as getRowAt but returns the item's viewType. A section slot with
     * no item, or a position past the rows when there are no footers, gives 0.
     */
    public int getItemType(int position) {
        int headersLength = headerItems != null ? headerItems.size() : 0;
        int rowsCount = getRowCount();
        if (position < headersLength) return this.headerItems.get(position).viewType;
        if (position < rowsCount + headersLength) {
            CellItem row = rowForIndex(position - headersLength);
            return row != null ? row.viewType : 0;
        }
        else if (footerItems != null && footerItems.size() > 0 && position >= rowsCount + headersLength) {
            return this.footerItems.get(position - (rowsCount + headersLength)).viewType;
        }
        return 0;
    }

    /**
     * Ignores engine items and subtracts each section's size until the position fits. Example:
     * with sizes 3 and 2, position 4 leaves 4 - 3 = 1, so the result is section 1's row 1.
     */
    private CellItem findRowFlat(int flatPosition) {
        int remaining = flatPosition;
        for (int si = 0, sl = sections.size(); si < sl; si++) {
            Vector<ItemRef> series = sections.get(si).series;
            if (remaining < series.size()) {
                return series.get(remaining).item;
            }
            remaining -= series.size();
        }
        return null;
    }

    /**
     * Each section spans its rows plus one slot for a non-null engine, and the engine takes the
     * first slot. Example: A with 3 rows and an engine spans 4, then B has 2 rows and none.
     * Position 4 leaves 0 in B, which has no engine, so the result is B's row 0.
     */
    private CellItem findRowGrouped(int flatPosition) {
        int remaining = flatPosition;
        for (int si = 0, sl = sections.size(); si < sl; si++) {
            ChartModel chart = sections.get(si);
            Vector<ItemRef> series = chart.series;
            int total = series.size() + (chart.engine != null ? 1 : 0);
            if (remaining < total) {
                if (remaining == 0 && chart.engine != null) {
                    return chart.engine;
                }
                int off = chart.engine != null ? 1 : 0;
                return series.get(remaining - off).item;
            }
            remaining -= total;
        }
        return null;
    }

    /**
     * Maps a row-only position, with no header items or engine slots, to {section, row}, or to
     * null when it lies past the last row. Example: with sizes 3 and 2, position 4 gives {1, 1}
     * and position 5 gives null.
     */
    public int[] locateRow(int flatPosition) {
        if (flatPosition < 0) return null;
        boolean found = false;
        // The index counts rows only; section header items take no index.
        int index = flatPosition, section = 0;

        for (int i = 0; i < sections.size(); i++) {
            ChartModel chart = sections.get(i);
            section = i;

            // Check the rows of the section
            int sectionRows = chart.series.size();
            if (index < sectionRows) {
                found = true;
                break;
            } else {
                // If not found in this section, subtract
                index -= sectionRows;
                if (index == 0 && section == sections.size() - 1) {
                    break;
                }
            }
        }

        return found ? (new int[]{
                section, index
        }) : null;


    }

    /**
     * Removes the header items from the position first. Without flattened, only section 0 is
     * searched. With it, each section spans its rows plus an engine slot, and the engine slot maps
     * to row -1. Example, flattened with no headers: A has 3 rows and an engine, then comes B.
     * Position 0 gives {0, -1}, 2 gives {0, 1} and 4 gives {1, 0}.
     */
    public int[] locateRowInSections(int flatPosition) {
        if (sections == null || sections.isEmpty()) {
            return null;
        }
        int headersCount = 0;
        if (headerItems != null) {
            headersCount = headerItems.size();
        }

        int index = flatPosition - headersCount;
        if (index < 0) return null;

        if (!flattened) {
            if (index < sections.get(0).series.size()) {
                return new int[]{0, index};
            }
            return null; // out of bounds for single‑section tables
        }

        // grouped data: walk sections until index falls inside one
        for (int s = 0, sc = sections.size(); s < sc; s++) {
            ChartModel chart = sections.get(s);
            int total = chart.series.size() + (chart.engine != null ? 1 : 0);
            if (index < total) {
                if (chart.engine == null) {
                    return new int[]{s, index};
                }
                if (index == 0) {
                    return new int[]{s, -1}; // header row
                }
                return new int[]{s, index - 1};
            }
            index -= total;
        }
        return null;
    }

    /**
     * Returns the offset where the containing section starts, counting engine slots whatever
     * flattened is. Past the last section it returns the total of all sections, and it returns -1
     * only when there are none. Example: A spans 4 with its engine and B has 2 rows; position 5
     * gives 4.
     */
    public int getSectionForRow(int position) {
        int index = position;
        int totalProcessedRows = 0;

        int length = sections.size();
        if (length <= 0) return -1;
        for (int section = 0; section < length; section++) {
            ChartModel sectionZeroModel = sections.get(section);

            // If the row is in this section, return the position where the section starts
            int sectionRows = sectionZeroModel.series.size();
            if (sectionZeroModel.engine != null) sectionRows += 1;

            if (index < sectionRows)
                return totalProcessedRows;

                // Subtract the rows of the section from the requested
                // index and check the next section
            else {
                index -= sectionRows;
                totalProcessedRows += sectionRows;
            }
        }
        return totalProcessedRows;
    }

    /**
     * Searches headers, then sections, then footers. The number returned is the index inside
     * whichever of those holds the item, not shifted by the lists before it, and -1 if none does.
     */
    public int indexOfItem(CellItem container) {
        if (container == null) {
            return -1;
        }
        int index = -1;
        if ((headerItems != null && headerItems.size() > 0) && (index = headerItems.indexOf(container)) != -1) {
            return index;
        }
        if ((index = indexOfItemInSections(container)) != -1) {
            return index;
        }
        if (footerItems != null && footerItems.size() > 0) {
            return footerItems.indexOf(container);
        }
        return index;
    }

    private int indexOfItemInSections(CellItem src) {
        int index = -1;
        if (this.flattened) {
            index = indexOfFlatRow(src);
        } else {
            index = indexOfInFirstSection(src);
        }
        return index;
    }

    /**
     * Compares by reference, not equals, and returns the first match; a null item gives -1 without
     * scanning.
     */
    public int indexOfRow(Vector<ItemRef> series, CellItem item) {
        if (item == null) {
            return -1;
        }
        int index = -1;
        int count = series.size();
        for (int i = 0; i < count; i++) {
            if (series.get(i).item == item) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Searches only the first section, matching the single-section layout used when flattened is
     * off.
     */
    private int indexOfInFirstSection(CellItem listItem) {
        if (sections != null) {
            return indexOfRow(sections.get(0).series, listItem);
        }
        return -1;
    }

    /**
     * Adds up each earlier section's rows plus its engine slot, so a match returns its position
     * across sections; an engine item returns the position where its section starts. No match
     * returns -1.
     */
    private int indexOfFlatRow(CellItem listItem) {
        int index = 0;
        if (sections != null) {
            for (int k = 0, length = sections.size(); k < length; k++) {
                ChartModel section = sections.get(k);

                if (section.engine == listItem) {
                    return k == 0 ? 0 : index;
                }

                Vector<ItemRef> series = section.series;

                int rowIndex = indexOfRow(series, listItem);
                if (rowIndex != -1) {
                    return rowIndex + (section.engine != null ? 1 : 0) + index;
                } else {
                    index += series.size() + (section.engine != null ? 1 : 0);
                }
            }
            return index >= getItemCount() ? -1 : -1;
        }
        return -1;
    }

    /**
     * Both arrays hold {section, row}. Within one section, two real rows swap places. Otherwise
     * the source row is removed and placed at the start of the target section. When the sections
     * match but a row is -1, the row goes to the end of the previous section instead; section 0
     * has no previous section, so nothing moves.
     */
    public void moveRow(int[] sourceIndexArray, int[] targetIndexArray) {
        ItemRef sourceRow = getRowItem(sourceIndexArray[0], sourceIndexArray[1]);
        ItemRef targetRow = getRowItem(targetIndexArray[0], targetIndexArray[1]);

        // Both rows are read before either write, so the second applyMove still inserts the
        // original source row after the first has overwritten its slot.
        if (sourceIndexArray[0] == targetIndexArray[0] && sourceIndexArray[1] > -1 && targetIndexArray[1] > -1) {
            applyMove(sections.get(sourceIndexArray[0]).series, sourceIndexArray[1], targetRow, true, -1);
            applyMove(sections.get(targetIndexArray[0]).series, targetIndexArray[1], sourceRow, true, -1);
        }
        else {
            int moveDirection = 0;
            if (sourceIndexArray[0] == targetIndexArray[0]) {
                if (targetIndexArray[0] == 0) {
                    return;
                }
                moveDirection = 0;
                // Changes the caller's array, which points at the previous section after the call.
                targetIndexArray[0] -= 1;
            }
            else {
                moveDirection = 1;
            }
            // The row leaves its old section before insertion, so it is not present twice.
            removeRow(sections.get(sourceIndexArray[0]).series, sourceIndexArray[1]);
            applyMove(sections.get(targetIndexArray[0]).series, targetIndexArray[1], sourceRow, false, moveDirection);
        }
    }

    /**
     * Returns null for a negative section or row and for an empty series, which lets a row of -1
     * stand for no row.
     */
    private ItemRef getRowItem(int sectionIndex, int rowIndex) {
        ItemRef item = null;
        if (sectionIndex < 0 || rowIndex < 0) return null;
        ChartModel section = sections.get(sectionIndex);
        if (section.series != null && section.series.size() > 0) item = section.series.get(rowIndex);
        return item;
    }

    /**
     * With insert set, the item replaces the one at row. Otherwise row is ignored: moveDir 0
     * appends, 1 prepends, and any other value adds nothing.
     */
    private void applyMove(Vector<ItemRef> series, int row, ItemRef item, boolean insert, int moveDir) {
        if (insert) {
            removeRow(series, row);
            insertRow(series, row, item);
        }

        // Move to before/after section
        else {
            if (moveDir == 0) {
                series.add(series.size(), item);
            } else if (moveDir == 1) {
                series.add(0, item);
            }
        }
    }

    /**
     * Out-of-range indices are ignored, so a row of -1 removes nothing.
     */
    private void removeRow(Vector<ItemRef> view, int index) {
        if (index < 0 || index > view.size() - 1) return;
        view.remove(index);
    }

    /**
     * An index outside 0..size appends the item instead of throwing.
     */
    private void insertRow(Vector<ItemRef> view, int index, ItemRef item) {
        if (index < 0 || index > view.size())
            view.add(item);
        else view.add(index, item);

    }
}
