package app.tables;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Segment that renders its rows through a SegUITableView and turns the "data" property into
 * context menu items.
 */
public class SegmentTableView extends NonAdapterSegment {

	public static final String CLASS_NAME = "LuaSegUITableView";
	private SegUITableView widget;
	private ActionSender listener;

	private class ActionSender implements ContextMenuView.ContextMenuListener {

		@Override
		public void sendMenuItem(MenuItem2 item) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = (Function) item.onClick;
			Bundle data = new Bundle(1);
			// The table itself rides in the message so the handler can tell which widget raised
			// the menu action.
			data.putSerializable("key0", SegmentTableView.this);
			msg.setData(data);
			KonyMain.getActContext();
			// The getActContext call's result is discarded; only the send on the returned handler
			// has an effect here.
			KonyMain.b042F042F042FЯ042FЯЯЯ().sendMessage(msg);
		}
	}

	public SegmentTableView(LuaTable mainSchema, long wModelID) {
		super(mainSchema, wModelID);
	}

	public SegmentTableView(LuaTable mainSchema, LuaTable data,
			LuaTable rowSchema, long wModelID) {
		super(mainSchema, data, rowSchema, wModelID);
	}

	@Override
	public void prepareRenderer() {
		// The widget must exist before setSegmentData and super.prepareRenderer run, since both
		// reach it through this field.
		widget = new SegUITableView(KonyMain.getActContext());
		setWidgetRef(widget);

		Object bool = super.getTable(KEY_HIGHLIGHT);
		if (bool != LuaNil.nil) {
			widget.setHighlightSelection((Boolean) bool);
		}

		Object data = super.getTable(KEY_DATA);
		if (data != LuaNil.nil) {
			setSegmentData((LuaTable) data);
		}

		// Highlight and menu data are applied before the base renderer runs, so they are already
		// set when rows are bound.
		super.prepareRenderer();

		Object objZoomFlag = super.getTable("autogrowMode");

		if (objZoomFlag != LuaNil.nil) {
			// A missing or non-numeric value falls back to 1; only an integer part of exactly 1
			// turns on the visible flag.
			Double zoomFlag = (Double) CommonUtil.coerceValue(objZoomFlag, 1);
			if (zoomFlag != null && 1 == zoomFlag.intValue()) {
				widget.setVisibleFlag(true);
			}
		}
	}

	@Override
	public void setWidgetProperty(Object propName, Object propValue) {

		if (state == STATE_DESTROYED) {
			return;
		}

		// Identity comparison: this branch is taken only when the same key constant is passed, not
		// an equal string.
		if (propName == KEY_DATA) {
			LuaTable dataTable = (propValue != LuaNil.nil) ? (LuaTable) propValue
					: null;
			setSegmentData(dataTable);
		} else {
			super.setWidgetProperty(propName, propValue);
		}
	}

	/**
	 * Rebuilds the menu from scratch; a null table clears every item and drops the listener.
	 */
	private void setSegmentData(LuaTable dataTable) {
		widget.clearMenuItems();
		if (dataTable == null) {
			listener = null;
		} else {
			// One listener is reused for all later data updates, so repeated calls do not create
			// new senders.
			if (listener == null) {
				listener = new ActionSender();
			}
			widget.setContextMenuListener(listener);

			Vector<LuaTable> list = dataTable.list;
			for (LuaTable data : list) {
				// Any failure building one item aborts the whole update with error 605; items
				// added before it stay on the widget.
				try {

					widget.addMenuItem(new MenuItem2(data, 0));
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
		widget.applySectionTemplate(scope, row, section);
	}

	@Override
	public void setRowData(PageItem pi, int rowId, CellStyle style) {
		widget.setRowData(pi.getWidget(), rowId, style);
	}

	@Override
	public void setItems(LuaTable items) {
		super.setItems(items);
		// Before the widget is ready the model alone is updated; prepareRenderer builds the view
		// from it later.
		if (state == STATE_READY) {
			widget.reloadData();
		}
	}

	public void onLegacyCall(Object[] args) {

	}

	public void onRowsRemoved(Vector<PageItem> removed) {

	}

	@Override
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
	public void setRows(LuaTable rows) {
		super.setRows(rows);
		if (state == STATE_READY) {
			widget.reloadData();
		}
	}

	@Override
	public void insertRow(LuaTable row,
			Vector<WidgetModel.WidgetModelEntry> affectedRows, int widgetRow, int section) {
		super.insertRow(row, affectedRows, widgetRow, section);
		if (state == STATE_READY)
			widget.updateRows(section);
	}

	@Override
	public void removeRow(Vector<WidgetModel.WidgetModelEntry> affectedRows,
			int widgetRow, int section) {
		super.removeRow(affectedRows, widgetRow, section);
		if (state == STATE_READY)
			widget.updateRows(section);
	}

	@Override
	public void insertSection(LuaTable section, int widgetSection,
			boolean autoReloadData) {
		super.insertSection(section, widgetSection, autoReloadData);
		if (state == STATE_READY) {
			int numRows = section.list.size();
			widget.notifySectionInserted(widgetSection, numRows);
		}
	}

	@Override
	public void removeSectionAt(int section, boolean autoReloadData) {
		super.removeSectionAt(section, autoReloadData);
		if (state == STATE_READY)
			widget.removeSection(section);
	}

	@Override
	public int removeRows(Vector<WidgetModel.WidgetModelEntry> affectedRows,
			int rowsDeleted, int widgetRow, int section) {
		int ret = super.removeRows(affectedRows, rowsDeleted, widgetRow,
				section);
		if (state == STATE_READY) {
			widget.removeRows(section, rowsDeleted, widgetRow);
		}
		return ret;
	}

	@Override
	public void cleanup() {
		// The field is cleared before the base cleanup, so nothing reached from super.cleanup may
		// use the widget.
		this.widget = null;
		super.cleanup();
	}

	@Override
	public void onSelect(int index) {

	}

	@Override
	public void selectRow(int widgetRow) {
		// Blocked interaction ignores the request entirely, even once the table is ready.
		if (isInteractionBlocked()) {
			return;
		}

		if (state == STATE_READY) {
			widget.setWeight(widgetRow);
			widget.refreshBackgrounds();
		}
	}

	public void onSetData(LuaTable rowData, Object extras) {
		setRows(rowData);
	}

	public void onInsertRows(LuaTable rowData, int insertAt, int secId,
			Object extras) {
		insertRows(rowData, insertAt, secId, true);
	}

	public void onInsertSection(LuaTable sc, int position, Object extras) {
		insertSection(sc, position, true);
	}

	public void onSetSections(Object extras) {
		setEnabledState(true);
	}

	public void onRemoveRows(int index, int secId, Object extras) {
		removeRowsAt(index, secId, true);
	}

	public void onRemoveSection(int index, Object extras) {
		removeSectionAt(index, true);
	}

	public void onMoveRows(LuaTable rowData, int secId, int widgetRow,
			Object extras) {
		moveRows(rowData, secId, widgetRow);
	}

	public void onReplaceRows(LuaTable rowData, int widgetRow, Object extras) {
		replaceRows(rowData, widgetRow);
	}

	public void onReplaceAll(LuaTable rowData, Object extras) {
		setItems(rowData);
	}

	public void onLegacyUpdate(Object[] params) {
	}

	public void onLegacyRefresh(Object[] params) {
	}
}
