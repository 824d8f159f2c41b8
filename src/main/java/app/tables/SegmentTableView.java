/*
 * Binds a segment's row model, kept by the NonAdapterSegment base, to a SegmentView built by
 * WidgetFactory3, and passes each model change on to that view. createWidget sets up the view, its
 * row-click listener and context menu, then lets the base bind the rows. Each mutating override
 * runs the base step and then, only while viewState is VIEW_BUILT, tells the view its items
 * changed; section inserts and clearAll touch the view first. A row click is turned from a flat
 * view position into a section and row, stored as the focus and posted as the segment's callback,
 * and getTable reads that focus back for the selection keys.
 */
package app.tables;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class SegmentTableView extends NonAdapterSegment {

	public static final String CLASS_NAME = "LuaSegUITableView";
	private SegmentView widget;
	private ActionSender listener;

	/**
	 * Turns a chosen context-menu item into a UI-handler message: what is 1, obj is the item's
	 * onClick function, and this segment goes in the bundle under "key0".
	 */
	private class ActionSender implements ValueCallback2 {

		@Override
		public void onResult(MenuItem2 item) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = (Function) item.onClick;
			Bundle data = new Bundle(1);
			data.putSerializable("key0", SegmentTableView.this);
			msg.setData(data);
			KonyMain.getActContext();
			KonyMain.getUiHandler().sendMessage(msg);
		}
	}

	public SegmentTableView(LuaTable mainSchema, long wModelID) {
		super(mainSchema, wModelID);
	}

	public SegmentTableView(LuaTable mainSchema, LuaTable data,
			LuaTable rowSchema, long wModelID) {
		super(mainSchema, data, rowSchema, wModelID);
	}

	/**
	 * The order matters: selection mode, retained selection and the context menu go onto the view
	 * before super.createWidget() binds the rows into it.
	 */
	@Override
	public void createWidget() {
		widget = (SegmentView) WidgetFactory3.createWidget(KonyMain.getActContext(), WidgetFactory3.TYPE_FIRST);
		setRenderer(widget);
		widget.setSelectionListener(new RowClickNotifier());
		widget.setSelectionMode(selectionMode);

		// Retained selection is applied only when the key is set; the value is cast straight to
		// Boolean.
		Object bool = super.getTable(retainSelectionKey);
		if (bool != LuaNil.nil) {
			widget.setActive((Boolean) bool);
		}

		Object data = super.getTable(SEGMENT_CONTEXT_KEY);
		if (data != LuaNil.nil) {
			setSegmentData((LuaTable) data);
		}

		super.createWidget();

		Object objZoomFlag = super.getTable("autogrowMode");

		if (objZoomFlag != LuaNil.nil) {
			// Only an autogrowMode that coerces to a number with intValue 1 (for example 1.0)
			// makes the view visible; other values, or a null coercion, leave visibility alone.
			Double zoomFlag = (Double) CommonUtil.coerceValue(objZoomFlag, 1);
			if (zoomFlag != null && 1 == zoomFlag.intValue()) {
				widget.setVisible(true);
			}
		}
	}

	@Override
	public void setProperty(Object propName, Object propValue) {

		// Nothing is applied before the view exists; createWidget reads the context menu and
		// retained selection from the table when it builds.
		if (viewState == VIEW_NOT_BUILT) {
			return;
		}

		if (propName == SEGMENT_CONTEXT_KEY) {
			LuaTable dataTable = (propValue != LuaNil.nil) ? (LuaTable) propValue
					: null;
			setSegmentData(dataTable);
		} else {
			super.setProperty(propName, propValue);
		}
	}

	/**
	 * Each call replaces the whole menu: old items are cleared first, and a null table also drops
	 * the listener. One ActionSender is kept and reused across calls.
	 */
	private void setSegmentData(LuaTable dataTable) {
		widget.clearContextMenuItems();
		if (dataTable == null) {
			listener = null;
		} else {
			if (listener == null) {
				listener = new ActionSender();
			}
			widget.setContextMenuListener(listener);

			Vector<LuaTable> list = dataTable.list;
			// Each entry in the table's list part becomes a MenuItem2; the first entry that throws
			// stops the loop with LuaError 605, and the entries before it stay added.
			for (LuaTable data : list) {
				try {

					widget.addContextMenuItem(new MenuItem2(data, 0));
				} catch (Exception e) {
					LuaError error = new LuaError(
							"Invalid menu item arguments for Segment widget", 605);
					throw error;
					
				}
			}
		}
	}

	@Override
	public void applySectionTemplate(String scope, int row, String section) {
		widget.setTitle(scope, row);
	}

	@Override
	public void applyRowStyle(PageItem pi, int rowId, CellStyle style) {
		widget.setRowData(pi.getWidget(), rowId, style);
	}

	@Override
	public void appendItemsFrom(LuaTable items) {
		super.appendItemsFrom(items);
		if (viewState == VIEW_BUILT) {
			widget.onItemsChanged();
		}
	}

	public void onLegacyCall(Object[] args) {

	}

	public void onRowsRemoved(Vector<PageItem> removed) {

	}

	public int getRowCount(Object section[]) {
		return 0;
	}

	public LuaTable getHeaderData() {
		return null;
	}

	public LuaTable getFooterData() {
		return null;
	}

	public void onRowsChanged(Vector<PageItem> affectedRows) {

	}

	@Override
	public void refreshAll(LuaTable rows) {
		super.refreshAll(rows);
		if (viewState == VIEW_BUILT) {
			widget.onItemsChanged();
		}
	}

	@Override
	public void insertItem(LuaTable row,
			Vector<WidgetModel.WidgetModelEntry> affectedRows, int widgetRow, int section) {
		super.insertItem(row, affectedRows, widgetRow, section);
		if (viewState == VIEW_BUILT)
			widget.onItemsChanged();
	}

	@Override
	public void removeItem(Vector<WidgetModel.WidgetModelEntry> affectedRows,
			int widgetRow, int section) {
		super.removeItem(affectedRows, widgetRow, section);
		if (viewState == VIEW_BUILT)
			widget.onItemsChanged();
	}

	@Override
	public void insertAt(LuaTable section, int widgetSection,
			boolean autoReloadData) {
		// The view opens the new sections first, so that their headers and rows go into them as
		// the base binds them, not into the sections that stand at that index now.
		if (viewState == VIEW_BUILT) {
			// The new section opens in the view with as many rows as the section table's list part
			// holds.
			int numRows = section.list.size();
			widget.notifySectionInserted(widgetSection, numRows);
		}
		super.insertAt(section, widgetSection, autoReloadData);
		if (viewState == VIEW_BUILT) {
			widget.onItemsChanged();
		}
	}

	@Override
	public void removeAt(int section, boolean autoReloadData) {
		super.removeAt(section, autoReloadData);
		if (viewState == VIEW_BUILT)
			widget.removeSection(section);
	}

	@Override
	public int removeRange(Vector<WidgetModel.WidgetModelEntry> affectedRows,
			int rowsDeleted, int widgetRow, int section) {
		int ret = super.removeRange(affectedRows, rowsDeleted, widgetRow,
				section);
		if (viewState == VIEW_BUILT) {
			// The view is notified once for each unit of the count the base returns, each time
			// with the same rowsDeleted and section; that count is returned as is.
			for (int i = 0; i < ret; i++) {
				widget.onItemRangeChanged(rowsDeleted, section);
			}
		}
		return ret;
	}

	/** The rows go from the view too, when it is built (their widgets go in the base). */
	@Override
	public void clearAll(boolean clearSelection) {
		if (viewState == VIEW_BUILT) {
			widget.reset();
		}
		super.clearAll(clearSelection);
	}

	/**
	 * Runs the segment's onRowClick with the section and row of the row clicked (its flat position
	 * in the view), and whether it is selected; the row becomes the focused one.
	 */
	private class RowClickNotifier implements SelectionListener {
		/**
		 * Walks the sections, taking away each one's item count until the position falls inside
		 * one. Example: sizes 3 and 2, position 4 gives 4 - 3 = 1, so section 1, row 1. A section
		 * with null items stops the walk and takes the position.
		 */
		public void onSelectionChanged(int position, boolean isSelected) {
			int section = 0;
			while (position >= 0 && section < sections.size() && sections.get(section).items != null
					&& position >= sections.get(section).items.size()) {
				position -= sections.get(section).items.size();
				section++;
			}
			// A position past the last section, or a negative one, posts nothing and leaves the
			// focus as it was.
			if (position < 0 || section >= sections.size()) {
				return;
			}
			focusSection = section;
			focusRow = position;
			postEvent(SegmentTableView.this.getTable(DefaultWidget.callbackKey), CommonUtil.getCachedDouble(section),
					CommonUtil.getCachedDouble(position), isSelected);
		}
	}

	/**
	 * The selection under the recycler segment's names: selectedRowIndex is the row clicked last
	 * ([section, row]); selectedRowIndices ([[section, [row…]]…]) and selectedRowItems (the rows'
	 * data) hold the rows that the view keeps selected in mode 2, else the row clicked last.
	 */
	@Override
	public Object getTable(Object key) {
		// indices is true for the eventSetFocusMode key. Any other key, a view that doesn't exist
		// yet, or no click so far (focusRow -1) goes to the base table.
		boolean indices = DefaultWidget.eventSetFocusMode.equals(key);
		if (widget == null || focusRow == -1 || !indices && !DefaultWidget.selectedRowItemsKey.equals(key)
				&& !DefaultWidget.selectedRowIndexKey.equals(key)) {
			return super.getTable(key);
		}
		if (DefaultWidget.selectedRowIndexKey.equals(key)) {
			LuaTable index = new LuaTable(2, 0);
			index.add(CommonUtil.getCachedDouble(focusSection));
			index.add(CommonUtil.getCachedDouble(focusRow));
			return index;
		}
		// In selection mode 2 a row counts as selected when its widget is one of the view's child
		// views; in any other mode only the focused row counts.
		List<View> selected = selectionMode == 2 ? Arrays.asList(widget.getChildViews()) : null;
		LuaTable out = new LuaTable(1, 0);
		for (int i = 0; i < sections.size(); i++) {
			Vector<WidgetModel.WidgetModelEntry> items = sections.get(i).items;
			LuaTable rows = new LuaTable(1, 0);
			for (int j = 0; items != null && j < items.size(); j++) {
				if (selected == null ? i == focusSection && j == focusRow : selected.contains(((Row) items.get(j)).widget.getWidget())) {
					(indices ? rows : out).add(indices ? CommonUtil.getCachedDouble(j) : items.get(j).tableMeta);
				}
			}
			// Only sections with at least one selected row are listed. Example: rows 0 and 2 of
			// section 1 selected gives [[1, [0, 2]]].
			if (indices && rows.list.size() > 0) {
				LuaTable section = new LuaTable(2, 0);
				section.add(CommonUtil.getCachedDouble(i));
				section.add(rows);
				out.add(section);
			}
		}
		// When nothing matched, the base table's value for the key is returned instead of an empty
		// table.
		return out.list.isEmpty() ? super.getTable(key) : out;
	}

	@Override
	public void cleanup() {
		// With widget null, getTable goes back to the base table for every key.
		this.widget = null;
		super.cleanup();
	}

	public void onSelect(int index) {

	}

	/**
	 * Does nothing while the segment is disabled or before the view is built.
	 */
	public void selectRow(int widgetRow) {
		if (!enabledState) {
			return;
		}

		if (viewState == VIEW_BUILT) {
			widget.setSelection2(widgetRow);
			widget.onItemsChanged();
		}
	}

	/**
	 * These callbacks pass work to the model operations; onSetData, onInsertSection,
	 * onRemoveSection and onReplaceAll reach the overrides above, which also update the built
	 * view.
	 */
	public void onSetData(LuaTable rowData, Object extras) {
		refreshAll(rowData);
	}

	public void onInsertRows(LuaTable rowData, int insertAt, int secId,
			Object extras) {
		insertRange(rowData, insertAt, secId, true);
	}

	public void onInsertSection(LuaTable sc, int position, Object extras) {
		insertAt(sc, position, true);
	}

	public void onSetSections(Object extras) {
		setEnabled(true);
	}

	public void onRemoveRows(int index, int secId, Object extras) {
		selectRangeInternal(index, secId, true);
	}

	public void onRemoveSection(int index, Object extras) {
		removeAt(index, true);
	}

	public void onMoveRows(LuaTable rowData, int secId, int widgetRow,
			Object extras) {
		applyRange(rowData, widgetRow, secId);
	}

	public void onReplaceRows(LuaTable rowData, int widgetRow, Object extras) {
		refreshItem(rowData, widgetRow);
	}

	public void onReplaceAll(LuaTable rowData, Object extras) {
		appendItemsFrom(rowData);
	}

	public void onLegacyUpdate(Object[] params) {
	}

	public void onLegacyRefresh(Object[] params) {
	}
}
