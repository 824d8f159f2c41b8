/*
 * Keeps a flat list of Row objects, one per section header and one per item, in step with a
 * sectioned model built from Lua tables, so that an Android BaseAdapter can show it as a single
 * list. Each Row records its section's start position, its section index, its index within the
 * section and an index into keyList, and Section and ItemEntry objects point back to their rows.
 * The indexer translates section and item pairs into flat positions. Each structural change edits
 * rows and sections together and then renumbers them; when the view is built, the current position
 * is shifted according to action and passed to restorePosition, which runs the subclass's
 * reloadRows before setCurrentPosition. Selection is held in Row.selected and highlightedRow, and
 * table events rebuild it from the base class's selection map or highlight indices.
 */
package app.tables;

import android.view.View;
import android.widget.BaseAdapter;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class SectionAdapter extends WidgetModel
{
    /**
     * Receives notifyDataSetChanged from refreshRows; cleanup sets it back to null, and
     * refreshRows does nothing while it is null.
     */
    public BaseAdapter adapter = null;
    public boolean dirty = false;
    /**
     * Distinct row keys, either the string "title" or a header or item PageItem; a Row's keyIndex
     * is a position in this list, and clearAll empties it.
     */
    public ArrayList<Object> keyList = new ArrayList<Object>();
    /**
     * Flat display order: each header row is followed by its section's item rows.
     */
    public Vector<Row> rows = new Vector<Row>();
    /**
     * Built over the same rows and sections objects, so it sees every later edit to them;
     * getNextPosition turns a section index and item index into a flat position.
     */
    public LayoutIndexMapper indexer;
    /**
     * Stored in Section.type: TYPE_NONE for a title header, TYPE_HEADER for a header built from a
     * table.
     */
    public static int TYPE_NONE = 0;
    public static int TYPE_HEADER = 1;
    public static int ACTION_INSERT = 1000;
    public static int ACTION_CHANGE = 1001;
    public static int ACTION_REMOVE = 1002;
    /* Decides how the current position is adjusted after the data changes. */
    public int action = ACTION_REMOVE;
    /* Operation codes passed to applyAction: sectionBase inserts a row, rowBase removes one. */
    private int sectionBase = 0;
    private int rowBase = 1;
    /**
     * The one selected row in selection mode 1, so toggleRow can deselect it when another row is
     * chosen.
     */
    private Row highlightedRow;

    /**
     * Called by restorePosition and onDataChanged so the subclass can rebuild its view from rows.
     */
    public abstract void reloadRows();

    public abstract int getCurrentPosition();

    public abstract void setCurrentPosition(int position);
    
    public SectionAdapter(LuaTable table, long l)
    {
        super(table, l);
        initSections();
    }
    
    public SectionAdapter(LuaTable datasource, LuaTable details, LuaTable eventHandlers, long l)
    {
        super(datasource, details, eventHandlers, l);
        initSections();
    }
    
    /**
     * The indexer is created before any data is loaded, and loadDefaults runs before onDataChanged
     * so the first load sees the defaults.
     */
    private void initSections()
    {
        sections = new Vector<WidgetModelSection>(1);
        indexer = new LayoutIndexMapper(rows, sections, this);
        loadDefaults();
        if (dataSource != null)
            onDataChanged();
    }
    
    public void setAdapter(BaseAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onDataChanged()
    {
        // No sections yet means a first load from the data source; otherwise the existing sections
        // are only reloaded.
        int sectionCount = sections != null ? sections.size() : 0;
        if (sectionCount == 0)
        {
            // Both LuaNil.nil and null mean the data source has no sections entry.
            Object section = super.getTable(sectionsKey);
            if (section != LuaNil.nil && section != null)
                loadSections((LuaTable) section);
        }
        else
            reloadRows();
        // Modes 1 and 2 keep selection on rows, so the flags are rebuilt from the selection map
        // after new data arrives.
        if (selectionMode == 1 || selectionMode == 2)
            clearSelection();
    }
    
    @Override
    public void setEntries(Vector entries)
    {
        super.setEntries(entries);
        // Replacing all entries resets the view to position 0.
        if (viewState == VIEW_BUILT)
            restorePosition(0);
    }
    
    @Override
    public void appendEntries(Vector entries)
    {
        // Appends to the last section, creating a first section when there are none; pos -1 makes
        // addItems add the new rows at the end of rows.
        Section secNode;
        int index = sections.size();
        if (index == 0)
        {
            index = 0;
            secNode = new Section();
            sections.add(secNode);
        }
        else
        {
            index--;
            secNode = (Section)sections.elementAt(index);
        }
        addItems(entries, index, -1, secNode);
    }
    
    @Override
    public void insertSections(Vector sections, int index)
    {
        // The parameter `sections` holds the incoming Lua tables and hides the field, which is
        // reached as this.sections.
        int count = sections.size();
        this.sections.ensureCapacity(count);
        // An index of -1 or one past the end appends after the existing sections.
        index = index == -1 || index >= this.sections.size() ? this.sections.size() : index;
        // pos is the flat position where the first new section begins, and it moves forward past
        // each section that is added.
        int pos = sectionPosition(index);
        for (int k = 0; k < count; k++, index++)
        {
            LuaTable section = (LuaTable) sections.elementAt(k);
            PageItem header = null;
            Section secEntry;
            Row header_row;
            // An empty section table is skipped. The index is stepped back, so the following
            // section takes the skipped slot's place.
            if (section.list.size() == 0)
            {
                index--;
                continue;
            }
            Object secObj = section.list.get(0);
            // Element 0 selects the header: nil gives no header row, a String gives a title header
            // with an optional info table at element 2, a table gives a header item built from its
            // map, and any other value gives a blank title.
            if (secObj == LuaNil.nil)
            {
                secEntry = new Section();
            }
            else
            {
                header_row = new Row();
                Object headerKey;
                if (secObj instanceof String)
                {
                    headerKey = "title";
                    LuaTable info = section.list.size() > 2 ? (section.list.get(2) instanceof LuaTable ? (LuaTable)section.list.get(2) : null) : null;
                    secEntry = new Section((String)secObj, header_row, TYPE_NONE, info);
                }
                else if (secObj instanceof LuaTable)
                {
                    LuaTable item = (LuaTable)secObj;
                    Hashtable props = item.map;
                    header = newHeaderItem(props);
                    headerKey = header;
                    LuaTable info = getItemInfo(props, header);
                    secEntry = new Section(header, item, header_row, TYPE_HEADER, info);
                }
                else
                {
                    headerKey = "title";
                    secEntry = new Section(" ", header_row, TYPE_NONE, null);
                }
                header_row.position = pos;
                header_row.sectionIndex = index;
                header_row.entry = secEntry;
                // Every titled header shares the key "title", so they share one keyIndex.
                header_row.keyIndex = indexOfKey(headerKey);
                rows.add(pos, header_row);
            }
            // The second list element holds the section's items. They are placed right after the
            // header, at `pos` + 1, or at `pos` when the section has no header row.
            secObj = section.list.size() > 1 ? section.list.get(1) : null;
            int headerRows = secEntry.headerRow != null ? 1 : 0;
            if (secObj instanceof LuaTable)
            {
                LuaTable items = (LuaTable)secObj;
                // The items' rows are inserted from `pos` + 1 when there is a header, or from
                // `pos` otherwise. For example, a header at 5 with 3 items puts the items at 6 to
                // 8, and pos moves on to 9.
                addItems(items.list, index, pos - 1 + headerRows, secEntry);
                pos += secEntry.items.size();
            }
            else
                secEntry.items = new Vector();
            pos += headerRows;
            this.sections.add(index, secEntry);
        }
    }

    /**
     * Gives the flat start position for a section index: the header position of that section or,
     * past the end, the last section's header position plus its item count plus one. A last header
     * at 10 with 4 items gives 15. Sections without a header row give 0.
     */
    private int sectionPosition(int index)
    {
        Section secNode;
        if (sections == null || sections.isEmpty())
            return 0;
        int count = sections.size();
        if (index >= count)
        {
            secNode = (Section)sections.get(count-1);
            return secNode.headerRow != null ? secNode.headerRow.position + secNode.items.size() + 1 : 0;
        }
        else
        {
            secNode = (Section)sections.get(index);
            return secNode.headerRow != null ? secNode.headerRow.position : 0;
        }
    }

    /**
     * Looks up the key with equals and appends it when it is new, so every distinct key gets one
     * stable index.
     */
    private int indexOfKey(Object item)
    {
        int i = keyList.indexOf(item);
        if (i == -1)
        {
            keyList.add(item);
            i = keyList.size() - 1;
        }
        return i;
    }

    /* Inserts or removes one flat row and shifts the indices of the rows after it. */
    public void applyAction(Row rw, int sindex, int index, int _action)
    {
        Section sec;
        int t1, t2;
        // On insertion, an indexed list gives the row its section's header position, and the row
        // goes at the flat position the indexer reports. Scanning starts just after the new row so
        // that the row itself is not shifted.
        if (_action == sectionBase)
        {
            if (indexed)
            {
                sec = (Section)sections.get(sindex);
                rw.position = sec.headerRow.position;
            }
            t1 = indexer.getNextPosition(sindex, index);
            // An out-of-range flat position leaves rows and the indices unchanged.
            if (t1 < 0 || t1 > rows.size())
                return;
            rows.add(t1, rw);
            t1++;
        }
        else if (_action == rowBase)
        {
            t1 = indexer.getNextPosition(sindex, index);
            if (t1 < 0 || t1 >= rows.size() || rows.remove(t1) == null)
                return;
        }
        else
            return;
        t2 = rows.size();
        // Only rows after the change are touched. Rows of the same section at or past `index`
        // change their index by one, and rows of later sections change their position by one. For
        // example, inserting at index 2 of section 1 raises index 2 to 3 in that section and moves
        // every section 2 row down one position.
        for (int i = t1; i < t2; i++)
        {
            rw = rows.get(i);
            if (rw.sectionIndex == sindex && rw.index >= index)
            {
                if (_action == sectionBase)
                    rw.index++;
                else if (_action == rowBase)
                    rw.index--;
            }
            else if (rw.sectionIndex > sindex)
            {
                if (_action == sectionBase)
                    rw.position++;
                else if (_action == rowBase)
                    rw.position--;
            }
        }
    }

    /**
     * Wraps each Lua entry in a Row and an ItemEntry and adds them to rows and to the section's
     * items. Row indices start after the items already in the section, and every row gets `pos` as
     * its position.
     */
    public void addItems(Vector entries, int sectionIndex, int pos, WidgetModelSection secEntry)
    {
        int size = entries.size();
        
        Vector items = secEntry.items;
        if (items == null)
        {
            items = new Vector(size);
            secEntry.items = items;
        }
        int index = items.size();
        int insertPos = pos + 1;
        for (int j = 0; j < size; j++)
        {
            LuaTable e = (LuaTable) entries.elementAt(j);
            // Entries with an empty map produce no row.
            if (e.map.size() == 0)
                continue;
            Hashtable hash = e.map;
            PageItem item = newItem(hash);
            LuaTable info = null;
            if (item != null)
                info = getItemInfo(hash, item);
            Row row = new Row();
            row.position = pos;
            row.sectionIndex = sectionIndex;
            row.index = index + j;
            row.keyIndex = indexOfKey(item);
            ItemEntry en = new ItemEntry(item, e, row, getDrawableState(e), info);
            row.entry = en;
            /* A position of -1 appends the rows at the end. */
            if (pos == -1)
            {
                rows.add(row);
            }
            else
            {
                rows.add(insertPos, row);
                insertPos++;
            }
            items.add(en);
        }
    }

    public void refreshRows()
    {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void restorePosition(int l)
    {
        // Rows are reloaded first so that the position is applied to the rebuilt view.
        reloadRows();
        int i = l;
        setCurrentPosition(i);
    }

    @Override
    public void onTableChanged(LuaTable table)
    {
        super.onTableChanged(table);

        if (viewState == VIEW_BUILT)
        {
            // INSERT jumps to the top, CHANGE advances one position and REMOVE keeps the current
            // position.
            int i = getCurrentPosition();
            if (action == ACTION_INSERT)
                i = 0;
            else if (action == ACTION_CHANGE)
                i = i + 1;

            restorePosition(i);
        }
    }

    /*
     * Row and section info is stored in the entry for easy reference.
     */
    @Override
    public void insertItem(LuaTable entry, Vector<WidgetModelEntry> items, int index, int sectionIndex)
    {
        Row row = new Row(sectionIndex, index);
        Hashtable hash = entry.map;
        PageItem item = newItem(hash);
        // The placeholder item is not retained, and removeItem likewise skips it when releasing.
        if (item != placeholder)
            CommonUtil.retainWidget(this, item);
        LuaTable info = getItemInfo(hash, item);
        ItemEntry en = new ItemEntry(item, entry, row, getDrawableState(entry), info);
        row.entry = en;
        row.keyIndex = indexOfKey(item);
        // An index past the end appends the entry.
        if (index < items.size())
            items.add(index, en);
        else
            items.add(en);
        // Adds the row to rows and shifts the indices and positions that follow it.
        applyAction(row, sectionIndex, index, sectionBase);
        if (viewState == VIEW_BUILT)
        {
            int i = getCurrentPosition();
            if (action == ACTION_INSERT)
                i = 0;
            else
            {
                // A current position at or after the new row's flat position moves down by one, so
                // the same row stays current. Current 7 with a new row at 5 becomes 8.
                int n = indexer.getNextPosition(sectionIndex, index);
                if (i >= n)
                    i++;
            }
            
            restorePosition(i);
        }
    }

    @Override
    public void removeItem(Vector<WidgetModelEntry> items, int index, int sectionIndex)
    {
        ItemEntry en = (ItemEntry)items.elementAt(index);        
        
        PageItem item = en.item;
        if (item != null && item != placeholder)
        {
            CommonUtil.releaseWidget(this, item);
            if (sharedItem != null)
                sharedItem.remove(en.item);
        }
        // The flat position is read before applyAction changes rows, because the later comparison
        // needs the removed row's old position.
        int i = indexer.getNextPosition(sectionIndex, index);
        applyAction(null, sectionIndex, index, rowBase);
        items.removeElementAt(index);
        if (viewState == VIEW_BUILT)
        {
            int j = getCurrentPosition();
            if (action == ACTION_INSERT)
                j = 0;
            else if (action == ACTION_REMOVE || action == ACTION_CHANGE)
            {
                // A current position at or after the removed row moves back by one: 7 with a row
                // removed at 5 becomes 6.
                if (j >= i)
                    j--;
            }
            
            restorePosition(j);
        }
    }

    @Override
    public void insertAt(LuaTable section, int index, boolean clearData)
    {
        // A negative index is ignored, and a larger one is clamped to the section count for the
        // comparisons below.
        if (index < 0)
            return;

        int count = sections.size();
        int secIndex = index < count ? index : count;
        int length = rows.size();
        super.insertAt(section, index, clearData);
        // The number of flat rows the base insertAt added.
        length = Math.abs(length - rows.size());
        // nsIndex is the section index just after the inserted ones; the section before it is the
        // last inserted section.
        int nsIndex = index + section.list.size();
        Section nsec = null;
        if (nsIndex < sections.size())
        {
            nsec = (Section)sections.get(nsIndex - 1);
            int len = nsec.items.size();
            // Sections that follow the inserted ones start right after the last inserted section's
            // header and items.
            renumberFrom(nsIndex, nsec.headerRow.position + len + 1);
        }
        if (viewState == VIEW_BUILT)
        {
            int currentPosition = getCurrentPosition();
            // The current row's section decides whether it lies after the inserted block and must
            // move by the number of added rows.
            int rIndex = rows.get(currentPosition).sectionIndex;
            if (nsec != null)
            {
                if (action == ACTION_INSERT)
                {
                    if (rIndex >= secIndex)
                        currentPosition += length - 1;
                }
                else if (action == ACTION_CHANGE)
                {
                    if (rIndex >= secIndex)
                        currentPosition += length;
                    else
                        currentPosition++;
                }
                else if (rIndex >= secIndex)
                    currentPosition += length;
            }
            else if (action == ACTION_CHANGE)
            {
                if (rIndex > secIndex)
                    currentPosition += length;
                else if (rIndex < secIndex)
                    currentPosition++;
            }
            
            restorePosition(currentPosition);
        }
    }

    /*
     * Removes the section with its rows, releases its widgets and renumbers the following sections.
     */
    @Override
    public void removeAt(int index, boolean clearSelection)
    {
        if (sections == null || index < 0 || index >= sections.size())
            return;

        // The flat position of the section's last item is taken before any removal. A section
        // without items falls back to its header position.
        int pos = -1;
        int count = sections.get(index).items.size();
        if (count > 0)
        {
            ItemEntry e = (ItemEntry)sections.get(index).items.get(count-1);
            pos = indexer.getNextPosition(e.row.sectionIndex, e.row.index);
        }
        super.removeAt(index, clearSelection);
        Section section;
        boolean removed = false;
        ArrayList<PageItem> items = null;
        // The Section object stays available after this removal, so its header row and items can
        // still be removed from rows below.
        section = (Section)sections.remove(index);

        PageItem item = section.headerItem;
        if (item != null && item != headerPlaceholder)
        {
            items = new ArrayList<PageItem>();
            items.add(item);
            if (sharedItem != null)
                sharedItem.remove(item);
        }
        int headerPos = section.headerRow.position;
        if (pos == -1)
            pos = headerPos;
        removed = rows.remove(section.headerRow);
        count = section.items.size();
        Vector reuseableItems = section.items;
        for (int i = 0; i < count; i++)
        {
            ItemEntry en = (ItemEntry)reuseableItems.get(i);
            rows.remove(en.row);
            item = en.item;
            if (item != null && item != placeholder)
            {
                if (items == null)
                    items = new ArrayList<PageItem>();
                items.add(item);
                if (sharedItem != null)
                    sharedItem.remove(en.item);
            }
        }
        
        // All released widgets of the section go to a single releaseWidgets call.
        if (items != null)
            CommonUtil.releaseWidgets(this, (ArrayList) items);

        // The section now at `index` starts where the removed header was.
        renumberFrom(index, headerPos);
        if (viewState == VIEW_BUILT)
        {
            // The shift is the number of removed rows: the items, plus the header if it was found
            // in rows. For example, a header with 3 items whose last item was at 12 moves current
            // 15 back to 11.
            int shift = count;
            if (removed)
                shift++;
            int current = getCurrentPosition();
            if (action == ACTION_INSERT)
                current = 0;
            else if (action == ACTION_REMOVE || action == ACTION_CHANGE)
            {
                if (current >= pos)
                    current -= shift;
            }
            restorePosition(current);
        }
    }

    /*
     * Removes a range of rows, updates focus and highlight and recalculates the indices.
     */
    @Override
    public int removeRange(Vector<WidgetModelEntry> items, int from, int to, int maxSize)
    {
        // from and to are inclusive item indices in `items`; _from and _to are the matching bounds
        // in rows, which differ from the item indices when the list is indexed.
        int _from = from;
        int _to = to;
        int actualSize = items.size();
        
        if (indexed)
        {
            // A `to` equal to the item count is treated as the last item.
            int s = actualSize == to ? to - 1 : to;
            ItemEntry el = (ItemEntry)items.get(_from);
            ItemEntry les = (ItemEntry)items.get(s);
            _from = indexer.getNextPosition(el.row.sectionIndex, el.row.index);
            _to = indexer.getNextPosition(les.row.sectionIndex, les.row.index);
        }
        // The bounds become exclusive ends; the item end is clamped to the item count, and the row
        // end is clamped only when the list is not indexed.
        to += 1;
        _to += 1;
        to = to > actualSize ? actualSize : to;
        _to = !indexed && _to > actualSize ? actualSize : _to;
        // subList is a view, so clearing it below removes those rows from rows itself.
        List<Row> deletedRows = this.rows.subList(_from, _to);
        int deleteCount = deletedRows.size();
        
        if (deleteCount > 0)
        {
            Row firstR = (Row)deletedRows.get(0);
            Row lastR = (Row)deletedRows.get(deleteCount - 1);

            /* Adjust focus and highlight for the removed rows. */
            if (highlightSection >= firstR.sectionIndex)
            {
                // A focus or highlight inside the removed range is cleared to -1, and one after it
                // moves back by the number removed. Deleting rows 2 to 4 moves focus row 6 to 3.
                if (focusRow >= firstR.index && focusRow <= lastR.index)
                {
                    focusSection = -1;
                    focusRow = -1;
                }                
                else if (focusRow > lastR.index)
                    focusRow -= deleteCount;
                
                if (highlightRow >= firstR.index && highlightRow <= lastR.index)
                {
                    highlightSection = -1;
                    highlightRow = -1;
                }
                else if (highlightRow > lastR.index)
                    highlightRow -= deleteCount;
            }

            // onRowDeleted is reported for each row while the rows still exist.
            for (int i = 0; i < deleteCount; i++)
            {
                Row row = (Row)deletedRows.get(i);
                onRowDeleted(row.sectionIndex, row.index);
            }
        }
        deletedRows.clear();
        List<WidgetModelEntry> itemEntries = items.subList(from, to);
        itemEntries.clear();

        // Indexed lists rebuild positions by section; otherwise each row's index is set to its
        // flat position.
        if (indexed)
            updateSectionIndices();
        else
            updateRowIndices(0);
        if (viewState == VIEW_BUILT)
            restorePosition(getCurrentPosition());
        // Returns the number of flat rows removed, not the number of item entries.
        return deleteCount;
    }

    /**
     * Used when rows are not grouped by section, so a row's index equals its flat position.
     */
    private void updateRowIndices(int index)
    {
        int size = rows.size();
        for (int i = index; i < size; i++)
        {
            Row r = rows.get(i);
            r.index = i;
        }
    }

    /* refreshes section indices by rebuilding the index */
    private void updateSectionIndices()
    {
        // Every section has a header slot here. Items take their header's position and their order
        // within the section, so sections with 2 and 3 items get headers at 0 and 3, and a third
        // header would go at 7.
        int sectionPos = 0;
        int size = sections.size();
        for (int i = 0; i < size; i++)
        {
            Section sec = (Section)sections.elementAt(i);
            sec.headerRow.position = sectionPos;
            sec.headerRow.sectionIndex = i;
            int secLen = sec.items.size();
            for (int j = 0; j < secLen; j++)
            {
                Row row = ((ItemEntry)sec.items.get(j)).row;
                row.position = sectionPos;
                row.sectionIndex = i;
                row.index = j;
            }
            sectionPos += sec.items.size() + 1;
        }
    }

    /**
     * Gives each section from `index` on a header at `position`, then advances by item count, plus
     * one for a header row.
     * For example, starting at 4, a section with 2 items puts the next header at 7.
     */
    private void renumberFrom(int index, int position)
    {
        // Unlike updateSectionIndices, this leaves each row's index as it is and gives no slot to
        // sections without a header row.
        int count = sections.size();
        for (int i = index; i < count; i++)
        {
            Section sec = (Section)sections.get(i);
            if (sec.headerRow != null)
            {
                sec.headerRow.position = position;
                sec.headerRow.sectionIndex = i;
            }
            Vector items = sec.items;
            int itemCount = items.size();
            for (int j = 0; j < itemCount; j++)
            {
                ItemEntry en = (ItemEntry)items.get(j);
                en.row.position = position;
                en.row.sectionIndex = i;
            }
            position += itemCount + (sec.headerRow != null ? 1 : 0);
        }
    }
    
    @Override
    public void onEntryChanged(WidgetModelEntry entry, LuaTable record)
    {
        // A change to one entry leaves the row structure as it is, so only the adapter is
        // notified.
        if (viewState == VIEW_BUILT)
            refreshRows();
    }

    @Override
    public void clearAll(boolean flag)
    {
        // rows and keyList are emptied before the base clears its data, so no keyIndex outlives
        // its key.
        if (rows != null)
            rows.clear();
        if (keyList != null)
            keyList.clear();
        super.clearAll(flag);
        if (viewState == VIEW_BUILT)
            refreshRows();
    }

    @Override
    public void cleanup()
    {
        super.cleanup();

        // Highlights exist only in selection modes 1 and 2.
        if (selectionMode == 1 || selectionMode == 2)
        {
            clearHighlights();
            itemCache = null;
        }
        adapter = null;
    }

    @Override
    public void handleOrientationChange(int j)
    {
        super.handleOrientationChange(j);
        // Rebuilds the view and keeps the current position after the base handles the orientation
        // change.
        restorePosition(getCurrentPosition());
    }
    
    @Override
    public ItemTableSource newBinder()
    {
        // Supplies this class's binder and section types, so the base class builds Section
        // objects, which the casts in this class rely on.
        return new SectionBinder();
    }

    @Override
    public WidgetModelSection newSection()
    {
        return new Section();
    }

    public class SectionBinder extends WidgetModelBinder
    {
        public SectionBinder()
        {
            super();
        }

        @Override
        public LuaTable bindRow(View v, PageItem rw)
        {
            // The view's tag holds the section in `first` and the row in `second`; a row of -1
            // marks a header, so rowIndex is left out.
            IntTriple rowpath = (IntTriple)v.getTag();
            if (rw.isExclusive())
            {
                // An exclusive item makes its row the focused one.
                focusRow = rowpath.second;
                focusSection = rowpath.first;
            }
            LuaTable rowId = new LuaTable();
            if (rowpath.second != -1)
                rowId.setTable("rowIndex", new Double(CommonUtil.adjustIndexForBase(rowpath.second, 1)));
            rowId.setTable("sectionIndex", new Double(CommonUtil.adjustIndexForBase(rowpath.first, 1)));
            // The returned table also carries this adapter as widgetInfo.
            rowId.setTable("widgetInfo", SectionAdapter.this);
            return rowId;
        }
    }
    
    public class Section extends WidgetModelSection
    {
        /**
         * Null when the section has no header row, as for a nil header element or a section made
         * by the no-argument constructor, where type stays -1.
         */
        public Row headerRow;
        public int type = -1;
        
        public Section()
        {
            super();
        }
        
        public Section(String title, Row row, int type, LuaTable info)
        {
            super(title, info);
            this.headerRow = row;
            this.type = type;
        }
        
        public Section(PageItem em, LuaTable entry, Row row, int type, LuaTable info)
        {
            super(em, entry, info);
            headerRow = row;
            this.type = type;
        }
    }
    
    public class ItemEntry extends WidgetModelEntry
    {
        public Row row;
        /**
         * clearHighlights clears this state's view reference.
         */
        public ViewDrawableState drawableState;

        public ItemEntry(PageItem em, LuaTable entry, Row _row, ViewDrawableState state, LuaTable info)
        {
            super(em, entry, info);
            row = _row;
            drawableState = state;
        }
    }

    public class Row
    {
        /**
         * Holds a Section for a header row or an ItemEntry for an item row.
         */
        public Object entry;
        /**
         * For item rows this is the start position of their section, not their own flat position.
         */
        public int position = -1;
        public int sectionIndex = -1;
        public int index = -1;
        public int keyIndex;
        public boolean selected;
        public boolean locked = false;

        public Row()
        {
        }

        public Row(int sIndex, int _index)
        {
            sectionIndex = sIndex;
            index = _index;
        }
    }

    /**
     * Mode 1 selects the given row and deselects the previous one; choosing a row that is already
     * selected leaves it selected. Mode 2 flips the row and returns its new state. Other modes
     * change nothing and return true. Indices are relative to the section.
     */
    public boolean toggleRow(int section, int row)
    {
        boolean result = true;
        if (selectionMode == 1)
        {
            Section s = (Section)sections.get(section);
            Row r = ((ItemEntry)s.items.get(row)).row;
            if (!r.selected)
            {
                if (highlightedRow != null)
                    highlightedRow.selected = false;
                r.selected = true;
            }
            
            highlightedRow = r;
        }
        else if (selectionMode == 2)
        {
            Section s = (Section)sections.get(section);
            Row r = ((ItemEntry)s.items.get(row)).row;
            result = !r.selected;
            r.selected = result;
        }
        return result;
    }

    public boolean isRowSelected(int section, int row)
    {
        // Expects valid indices, since Vector.get throws for out-of-range ones.
        Section s = (Section)sections.get(section);
        Row r = ((ItemEntry)s.items.get(row)).row;
        return r.selected;
    }
    
    @Override
    public void onTableInserted(LuaTable table)
    {
        // New or moved tables clear highlights and reapply the stored selection.
        super.onTableInserted(table);
        clearHighlights();
        clearSelection();
    }
    
    @Override
    public void onTableUpdated(LuaTable table)
    {
        super.onTableUpdated(table);
        clearHighlights();
        // In mode 1 the highlight indices are reapplied; otherwise the selection map is.
        if (selectionMode == 1)
            applySelection();
        else
            clearSelection();
    }
    
    @Override
    public void onTableMoved(LuaTable table)
    {
        super.onTableMoved(table);
        clearHighlights();
        clearSelection();
    }
    
    @Override
    public void onTableRemoved(LuaTable table)
    {
        super.onTableRemoved(table);
        clearHighlights();
        if (selectionMode == 1)
            applySelection();
        else
            clearSelection();
    }
    
    @Override
    public void onTableReset(LuaTable table)
    {
        // A reset clears highlights only.
        super.onTableReset(table);
        clearHighlights();        
    }
    
    @Override
    public void setSelectionMode(int mode)
    {
        // Highlights are cleared only when the mode actually changes, before the base stores the
        // new mode.
        if (selectionMode != mode)
            clearHighlights();        
        super.setSelectionMode(mode);
    }
    
    @Override
    public void setProperty(Object key, Object value)
    {
        // Keys are compared by identity. Data keys refresh before the base applies the value;
        // position keys reload and keep the position after it; the invalidate keys refresh after
        // it.
        if (key == dataKey || key == itemsKey || key == headersKey || key == rowsKey)        
            refreshRows();        
        super.setProperty(key, value);
        if (key == selectionKey || key == positionKey || key == rowPositionKey || key == sectionPositionKey || key == rowsCountKey || key == headerKey)
            restorePosition(getCurrentPosition());
        else if (key == invalidateKeyA || key == invalidateKeyB || key == invalidateKeyC)
            refreshRows();
    }
    
    public Row getRow(int index)
    {
        // Indexed lists first map the index through findNextIndex; an index out of range returns
        // null.
        if (indexed)
            index = indexer.findNextIndex(index);
        return rows != null ? (index >= 0 && index < rows.size() ? rows.get(index) : null) : null;
    }
    
    /**
     * Returns null, without throwing, for an empty section list, an out-of-range section, a
     * negative row, missing items or a row past the end.
     */
    public Row getRowInSection(int section, int row)
    {
        Row r = null;
        Section sec = null;

        if (sections.isEmpty())
        {
        }
        else if (sections.size() > 0 && section >= 0 && section < sections.size())
        {
            sec = (Section)sections.get(section);
            if (row >= 0)
            {
                if (sec.items != null && row < sec.items.size())
                    r = ((ItemEntry)sec.items.get(row)).row;
            }
        }
        return r;
    }
    
    private void clearHighlights()
    {       
        if (rows == null)
            return;
        // Deselects every row and drops the view reference of each item's drawable state.
        highlightedRow = null;
        Vector<Row> rList = rows;
        int size = rList.size();
        
        for (int i = 0; i < size; i++)
        {
            Row r = rList.get(i);
            r.selected = false;
            Object obj = r.entry;
            if (obj instanceof ItemEntry)
            {
                ViewDrawableState st = ((ItemEntry)obj).drawableState;
                if (st != null)
                    st.view = null;
            }
        }
    }
    
    @Override
    public void setVisibility(boolean flag)
    {
        super.setVisibility(flag);
        // onHidden runs only when a built view is being hidden.
        if (viewState == VIEW_BUILT && !flag)
            onHidden();
    }
    
    /* Marks the rows stored in the selection map as selected. */
    private void clearSelection()
    {
        if (selectionMap == null || selectionMap.isEmpty() || sections == null || sections.isEmpty())
            return;

        Iterator<?> iter;
        HashMap selList;
        int sCount;
        
        selList = selectionMap;
        iter = selList.keySet().iterator();
        
        // In mode 1 the map values are Integer row indices and only the first key the iterator
        // yields is used; in mode 2 they are lists of row indices. Out-of-range sections and rows
        // are skipped, and rows already selected are not cleared here.
        if (selectionMode == 1)
        {
            if (iter.hasNext())
            {
                Integer _sec = (Integer)iter.next();
                if (_sec < sections.size())
                {
                    Integer _rw = (Integer)selList.get(_sec);
                    if (_rw != null)
                    {
                        Section sec = (Section)sections.get(_sec);
                        if (_rw < sec.items.size())
                        {
                            Row rw = ((ItemEntry)sec.items.get(_rw)).row;
                            rw.selected = true;
                            highlightedRow = rw;
                        }
                    }
                }
            }
        }
        else if (selectionMode == 2)
        {
            Vector secL = sections;
            while (iter.hasNext())
            {
                Integer _sec = (Integer)iter.next();
                if (_sec < secL.size())
                {
                    ArrayList<Integer> selArray = (ArrayList<Integer>)selList.get(_sec);
                    if (selArray != null)
                    {
                        Section sec = (Section)secL.get(_sec);
                        sCount = selArray.size();
                        
                        for (int i = 0; i < sCount; i++)
                        {
                            Integer _rw = (Integer)selArray.get(i);
                            if (_rw < sec.items.size())
                                ((ItemEntry)sec.items.get(_rw)).row.selected = true;
                        }
                    }
                }
            }
        }
    }

    private void applySelection()
    {
        // A highlight index of -1 means that nothing is highlighted.
        if (highlightSection == -1 || highlightRow == -1 || sections == null 
                || highlightSection >= sections.size())
            return;
        
        Section sec = (Section)sections.get(highlightSection);
        if (highlightRow < sec.items.size())
        {
            Row rw = ((ItemEntry)sec.items.get(highlightRow)).row;
            rw.selected = true;
            highlightedRow = rw;
        }
    }

    public void applyTemplateHeight(PageItem v)
    {
        // The configured value is resolved through FlexValue and written to heightKey with a "px"
        // suffix.
        long segUITemplateHeightStr = ConfigReader.getLong("SegUITemplateHeight");
        long lSegUITemplateHeight = FlexLayout.FlexValue.resolveFlexValue(segUITemplateHeightStr, 805306368L, 0);
        v.setTable(heightKey, lSegUITemplateHeight + "px");
    }
}
