/*
 * Turns the widget's stored "columns" and "data" tables into a DataGrid. buildView makes one
 * header column per column table, then loadRows fills one row per data table by looking up each
 * column's key in it. Setting "data" later goes through setTableAndShow to showProperty, which
 * reloads the rows once the grid exists. Reading "selectedIndex" asks the live grid. A cell click
 * posts the row's index to the script callback, and cleanup releases the grid so the unbuilt paths
 * apply again.
 */
package app.tables;

import android.content.Context;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Locale;

/**
 * The data grid widget (the library's DataGrid): its view is a DataGrid. Its header has one column
 * for each table of "columns" (the column's "key" in the rows, its header "label", its "width" in
 * percent and its "type", "text" or "image"); its rows are the tables of "data" (a column's key to
 * the cell's text or image). Clicking a row runs "onRowClick" with the grid and the row's index;
 * "selectedIndex" is the row clicked last (-1 for none).
 */
public class DataGridWidget extends LuaWidget {

	public static final String KEY_COLUMNS = "columns";
	public static final String KEY_DATA = "data";
	public static final String KEY_SELECTED_INDEX = "selectedIndex";
	public static final String KEY_COLUMN_KEY = "key";
	public static final String KEY_COLUMN_LABEL = "label";
	public static final String KEY_COLUMN_WIDTH = "width";
	public static final String KEY_COLUMN_TYPE = "type";

	/**
	 * Both are created in buildView; loadRows reads the column keys from header.
	 */
	private transient DataGrid grid;
	private transient DataGrid.Header2 header;

	public DataGridWidget(LuaTable main) {
		super(main, null);
	}

	public DataGridWidget(LuaTable main, LuaTable layoutTable, LuaTable platform) {
		super(main, layoutTable, platform);
	}

	@Override
	protected View buildView(Context context) {
		grid = new DataGrid(context);
		grid.initLayout();
		header = grid.new Header2();
		Object columns = super.getTable(KEY_COLUMNS);
		// A missing or non-table columns gives a header with no columns; each entry of the list
		// must be a table, as the cast fails otherwise.
		if (columns instanceof LuaTable) {
			for (Object item : ((LuaTable) columns).list) {
				LuaTable config = (LuaTable) item;
				Object type = config.getTable(KEY_COLUMN_TYPE);
				// A type that is not a string falls back to TEXT; a string is upper-cased with the
				// root locale first, so "image" is passed as "IMAGE" whatever the device language.
				DataGrid.Column column = grid.new Column(DataGrid.ColumnType.fromName(
						type instanceof String ? ((String) type).toUpperCase(Locale.ROOT) : "TEXT"));
				column.setKey(LabelWidget.textOf(config.getTable(KEY_COLUMN_KEY)));
				column.setLabel(LabelWidget.textOf(config.getTable(KEY_COLUMN_LABEL)));
				Object width = config.getTable(KEY_COLUMN_WIDTH);
				// A width that is not a number becomes 1; a number is truncated, so 33.9 gives 33.
				column.setWidth(width instanceof Double ? ((Double) width).intValue() : 1);
				header.addColumn(column);
			}
		}
		grid.setHeader(header);
		loadRows(super.getTable(KEY_DATA));
		grid.setOnCellClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The clicked view's tag must be its Row; its index is posted as it is, without
				// conversion, to the handler stored under DefaultWidget.callbackKey.
				postEvent(getTable(DefaultWidget.callbackKey), CommonUtil.getCachedDouble(((DataGrid.Row) v.getTag()).index));
			}
		});
		return grid;
	}

	/** Replaces the grid's rows by the tables of data. */
	private void loadRows(Object data) {
		// Rows are cleared first, so a non-table data leaves the grid empty rather than keeping
		// the old rows.
		grid.clearRows();
		if (!(data instanceof LuaTable)) {
			return;
		}
		for (Object item : ((LuaTable) data).list) {
			DataGrid.Row row = grid.new Row(header);
			for (DataGrid.Column column : header.columns) {
				Object value = ((LuaTable) item).getTable(column.getKey());
				// Cells whose value is nil are left unset.
				if (value != LuaNil.nil) {
					row.setCellValue(column.getKey(), LabelWidget.textOf(value));
				}
			}
			grid.addRow(row);
		}
	}

	@Override
	public Object getTable(Object key) {
		// Before the grid is built, or after cleanup, the stored value is returned instead of the
		// live selection.
		if (KEY_SELECTED_INDEX.equals(key) && grid != null) {
			return CommonUtil.getCachedDouble(grid.getSelectedIndex());
		}
		return super.getTable(key);
	}

	/** The value stored; a built grid shows changed rows. */
	@Override
	public void setTable(Object key, Object value) {
		setTableAndShow(key, value);
	}

	@Override
	public void showProperty(Object key, Object value) {
		// Before the grid exists, data is only stored, and buildView reads it then.
		if (grid != null && KEY_DATA.equals(key)) {
			loadRows(value);
		} else {
			super.showProperty(key, value);
		}
	}

	@Override
	public String getType() {
		return "DataGrid";
	}

	@Override
	public void cleanup() {
		if (grid != null) {
			grid.release();
		}
		// grid is cleared and the view state reset before the superclass cleanup, so showProperty
		// and getTable go back to their unbuilt paths.
		grid = null;
		viewState = VIEW_NOT_BUILT;
		super.cleanup();
	}
}
