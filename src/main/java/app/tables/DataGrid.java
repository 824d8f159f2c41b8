/*
 * Renders a table as a TableLayout. A Header2 view sits at child 0, and each Row adds one child
 * built lazily by its buildView: a vertical LinearLayout holding a horizontal strip of cells
 * separated by border views, followed by a separator line. A row's look comes from refreshStyles,
 * which tries the row's own skin, then the odd-row skin for odd indices, then the grid-level
 * rowSkin, and lets per-cell skins override labels. RowListener turns focus into the background
 * drawable and clicks into selection through updateSelection, which works in single or multiple
 * mode; selected rows show oddBackgroundDrawable. Every border and separator is kept in
 * borderCells so that color and line style changes reach them later, and padding is kept both as
 * an unscaled base and as a percent-scaled working copy.
 */
package app.tables;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * Registers itself as the context-menu creator and menu-item click handler, so long-presses on the
 * grid show the actions in menuActions.
 */
public class DataGrid extends TableLayout implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener, Measurable2, Toggleable {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "KonyDataGrid";
	public Context context;

	/**
	 * Source of backgroundDrawable and oddBackgroundDrawable; it is also applied to focused or
	 * selected labels that have no skin of their own.
	 */
	private CellStyle backgroundSkin = null;
	/**
	 * Grid-wide fallback row skin, written by setHeaderSkin and read last in Row.refreshStyles.
	 */
	private CellStyle rowSkin = null;
	private CellStyle oddRowSkin = null;

	/**
	 * Shown behind a focused, unselected row by applyBackground; gray until setBackgroundSkin
	 * supplies a skin.
	 */
	private Drawable backgroundDrawable = null;
	/**
	 * Shown behind selected rows by applyOddBackground; it is created separately from
	 * backgroundDrawable but from the same skin.
	 */
	private Drawable oddBackgroundDrawable = null;
	/**
	 * Effective cell padding in left, top, right, bottom order. New cells read it through
	 * getCellPadding and receive copies, and setLevel overwrites it with scaled values.
	 */
	private int[] padding = { 0, 0, 0, 0 };
	/**
	 * Unscaled base padding from setCellPadding; while it is null, setLevel leaves padding
	 * untouched.
	 */
	private Rect paddingRect = null;
	/**
	 * The grid's own layout params. Setters change this object in place, initLayout installs it,
	 * and refreshLayoutParams reapplies it to request a new layout.
	 */
	private TableLayout.LayoutParams layoutParams;
	public RowListener focusClickListener;
	public OnClickListener cellClickListener;
	/**
	 * Ordered actions for the context menu; their titles also serve as lookup keys in
	 * onMenuItemClick.
	 */
	private Vector<MenuItem2> menuActions = new Vector<MenuItem2>();
	private ValueCallback2 menuActionListener = null;
	private Header2 header;
	/**
	 * Row models in display order. Each row's view is the child one position later, because the
	 * header holds child 0.
	 */
	private ArrayList<Row> rows = new ArrayList<Row>();
	private int borderColor;
	/**
	 * Every BorderCell made by createBorderView or createSeparatorView, created lazily, so that
	 * setBorderColor and setBorderStyle can restyle existing lines.
	 */
	private ArrayList<BorderCell> borderCells;
	private static final String DOTTED = "dotted";
	public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
	public static final int TOP_CENTER = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	public static final int TOP_RIGHT = Gravity.TOP | Gravity.RIGHT;
	public static final int CENTER_VERTICAL_LEFT = Gravity.CENTER_VERTICAL | Gravity.LEFT;
	public static final int CENTER = Gravity.CENTER;
	public static final int CENTER_VERTICAL_RIGHT = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
	public static final int BOTTOM_LEFT = Gravity.BOTTOM | Gravity.LEFT;
	public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	public static final int BOTTOM_RIGHT = Gravity.BOTTOM | Gravity.RIGHT;
	public static final int SELECT_SINGLE = 1;
	public static final int SELECT_MULTIPLE = 2;
	private int selectionMode = SELECT_SINGLE;
	/**
	 * Allocated only by setMultiSelect(true); clearSelection and updateSelection rely on it
	 * whenever the mode is SELECT_MULTIPLE.
	 */
	private ArrayList<LinearLayout> selectedRows;
	/**
	 * In single mode this is the selected row's view; in multiple mode it is the last row view
	 * clicked.
	 */
	private LinearLayout selectedRow;
	public boolean initialized = false;
	// border pattern: 0 by default, 1 for dotted
	private int borderStyle = 0;
	/**
	 * Receives each touch event before normal dispatch, but only while the grid is enabled.
	 */
	public TouchListener touchListener;
	private boolean scrollable = false;
	/**
	 * Last value passed to setLevel, which reset reapplies.
	 */
	private int paddingPercent;

	/**
	 * -2 is WRAP_CONTENT for both dimensions. The gray drawables stand in until setBackgroundSkin
	 * is called.
	 */
	public DataGrid(Context context) {
		super(context);
		this.context = context;
		focusClickListener = new RowListener();
		setOnCreateContextMenuListener(this);
		layoutParams = new TableLayout.LayoutParams(-2, -2);

		this.backgroundDrawable = new SkinDrawable(Color.GRAY);

		this.oddBackgroundDrawable = new SkinDrawable(Color.GRAY);
	}

	/**
	 * The identity check makes repeated calls with the same skin free. Passing null restores the
	 * gray drawables.
	 */
	public void setBackgroundSkin(CellStyle skin) {
		if (backgroundSkin != skin) {
			backgroundSkin = skin;

			if (skin != null) {
				backgroundDrawable = backgroundSkin.createBackgroundDrawable();
				oddBackgroundDrawable = backgroundSkin.createBackgroundDrawable();
			} else {
				backgroundDrawable = new SkinDrawable(Color.GRAY);
				oddBackgroundDrawable = new SkinDrawable(Color.GRAY);
			}

			// Selected rows already show the old odd drawable, so they are repainted here to pick
			// up the new one.
			if (selectionMode == SELECT_MULTIPLE) {
				final ArrayList<LinearLayout> _selectedRows = selectedRows;
				if (_selectedRows != null) {
					// selectedRows is null unless multiple selection was enabled, or after
					// release.
					for (LinearLayout v : _selectedRows) {
						Row row = (Row) v.getTag();
						if (row.isSelected()) {
							row.applyOddBackground();
						}
					}
				}
			} else {
				if (selectedRow != null) {
					((Row) selectedRow.getTag()).applyOddBackground();
				}
			}
		}
	}

	/**
	 * Changes the grid-wide fallback skin used for rows that have neither their own skin nor an
	 * odd-row skin. Clearing each cached drawable forces the next refreshStyles to build one from
	 * the new skin. Rows with their own skin, or that are selected, keep their current look for
	 * now.
	 */
	public void setHeaderSkin(CellStyle value) {
		if (rowSkin != value) {
			rowSkin = value;

			for (Row row : rows) {
				row.setRowDrawable(null);
				if (row.getRowSkin() == null && !row.isSelected()) {
					row.refreshStyles();
				}
			}
		}
	}

	/**
	 * Only odd positions use this skin, so the loop steps over indices 1, 3, 5 and so on; with 5
	 * rows it visits indices 1 and 3.
	 */
	public void setOddRowSkin(CellStyle skin) {
		if (oddRowSkin != skin) {
			oddRowSkin = skin;
			for (int i = 1, s = rows.size(); i < s; i = i + 2) {
				Row row = rows.get(i);
				row.setRowDrawable(null);
				if (row.getRowSkin() == null && !row.isSelected()) {
					row.refreshStyles();
				}
			}
		}
	}

	/**
	 * Writes the margins of the grid's own layoutParams, not of individual cells; needs at least
	 * four entries in left, top, right, bottom order.
	 */
	public void setCellMargins(int[] margins) {
		layoutParams.leftMargin = margins[0];
		layoutParams.topMargin = margins[1];
		layoutParams.rightMargin = margins[2];
		layoutParams.bottomMargin = margins[3];
	}

	/**
	 * Stores both the working copy and the base in paddingRect for later scaling by setLevel.
	 * Existing cells keep their padding until applyPadding or setLevel runs.
	 */
	public void setCellPadding(int[] padding) {
		for (int i = 0; i < 4; i++) {
			this.padding[i] = padding[i];
		}

		paddingRect = new Rect();
		paddingRect.left = padding[0];
		paddingRect.top = padding[1];
		paddingRect.right = padding[2];
		paddingRect.bottom = padding[3];
	}

	/**
	 * Pushes the current padding into every built cell, both text labels and image cells, and then
	 * into the header labels. Rows released earlier have null cellViews and are skipped.
	 */
	public void applyPadding() {
		if (rows == null) {
			return;
		}
		HashMap cellValues;
		for (Row row : rows) {
			cellValues = row.getCellViews();
			if (cellValues == null) {
				continue;
			}
			for (View v : ((Collection<View>) cellValues.values())) {
				v.setPadding(padding[0], padding[1], padding[2], padding[3]);
			}
		}

		if (header == null) {
			return;
		}

		// These are the header's StyledLabel views, not Column objects.
		ArrayList<StyledLabel> columns = Header2.getColumns(header);
		for (StyledLabel column : columns) {
			column.setPaddings(new int[] { padding[0], padding[1], padding[2], padding[3] });
			column.refreshState();
		}
	}

	/**
	 * The header view is built once and cached, and always occupies child position 0, which
	 * insertRow depends on.
	 */
	public void setHeader(Header2 header) {
		this.header = header;
		addView(header.buildView(), 0);
	}

	/**
	 * Any selection is cleared before adding. The new index equals the old size, so with 3 rows
	 * the new row gets index 3.
	 */
	public void addRow(Row row) {
		clearSelection();
		row.index = rows.size();
		rows.add(row);
		addView(row.buildView());
	}

	/**
	 * Accepts 0 through size inclusive and silently ignores other values. The child position is
	 * index + 1 because of the header. Inserting at 1 into 3 rows shifts the old rows 1 and 2 to
	 * indices 2 and 3.
	 */
	public void insertRow(Row row, int index) {
		if (index < 0 || index > rows.size()) {
			return;
		}

		clearSelection();
		row.index = index;
		rows.add(index, row);
		reindexRows(index + 1);
		addView(row.buildView(), index + 1);
	}

	/**
	 * Rewrites row.index from the end down to startFrom. Rows are restyled only when an odd-row
	 * skin exists, because only then does a change in parity change their look; clearing the
	 * cached drawable lets refreshStyles choose again.
	 */
	public void reindexRows(int startFrom) {
		int size = rows.size();
		Row row = null;

		for (int i = size - 1; i >= startFrom; i--) {
			row = rows.get(i);
			row.index = i;
			if (oddRowSkin != null) {
				row.setRowDrawable(null);
				row.refreshStyles();
			}
		}
	}

	/**
	 * removeAllViews also removes the header, so it is put back at position 0; this requires
	 * setHeader to have been called.
	 */
	public void clearRows() {
		rows.clear();
		removeAllViews();
		selectedRow = null;

		if (selectedRows != null) {
			selectedRows.clear();
		}

		addView(header.buildView(), 0);
	}

	/**
	 * The row now at index and every later row get new indices. buildView returns the cached view,
	 * so it identifies the child to remove. An invalid index throws from ArrayList.remove.
	 */
	public void removeRow(int index) {
		clearSelection();
		Row row = rows.remove(index);
		reindexRows(index);
		removeView(row.buildView());
	}

	/**
	 * rowIndex must be a valid position in rows.
	 */
	public void setCellSkin(int rowIndex, String key, CellStyle skin) {
		rows.get(rowIndex).setCellSkin(key, skin);
	}

	public void setCellText(int rowIndex, String key, String value) {
		rows.get(rowIndex).setCellValue(key, value);
	}

	public int getRowCount() {
		return rows.size();
	}

	/**
	 * Existing border cells get the color as given, while createBorderView and createSeparatorView
	 * turn 0 into gray for lines created later.
	 */
	public void setBorderColor(int color) {
		borderColor = color;
		if (borderCells != null) {
			for (BorderCell cell : borderCells) {
				cell.setColor(color);
			}
		}
	}

	/**
	 * false maps to GONE rather than INVISIBLE, so the grid stops taking up space.
	 */
	public void setGridVisible(boolean value) {
		super.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	public void setGridVisibility(int value) {
		super.setVisibility(value);
	}

	/**
	 * Idempotent through initialized. Margins and sizes set before this call are carried in
	 * through layoutParams.
	 */
	public void initLayout() {
		if (initialized) {
			return;
		}

		setLayoutParams(layoutParams);

		if (KonyMain.apiLevel <= 4) {
			// hidden placeholder child for old platform versions
			TextView blah = new TextView(context);
			addView(blah);
			blah.setVisibility(View.GONE);
		}

		initialized = true;
	}

	/**
	 * setLayoutParams requests a new layout, so calling this after changing the params object in
	 * place makes the change show.
	 */
	public void refreshLayoutParams() {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			setLayoutParams(params);
		}
	}

	public void setOnCellClickListener(OnClickListener l) {
		cellClickListener = l;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// Menu actions functionality
	//
	// ////////////////////////////////////////////////////////////////////////////////////////////////
	public void setMenuActions(Vector<MenuItem2> menuActions) {
		// The list is copied before clearing, so passing the vector returned by getMenuActions
		// does not empty itself. null or an empty vector removes all actions.
		if (menuActions != null && menuActions.size() != 0) {
			Vector<MenuItem2> actions = new Vector<MenuItem2>(menuActions);
			this.menuActions.removeAllElements();
			this.menuActions.addAll(actions);
		} else {
			this.menuActions.removeAllElements();
		}
	}

	/**
	 * Returns the live vector, so changes made by the caller show up in the next context menu.
	 */
	public Vector<MenuItem2> getMenuActions() {
		return menuActions;
	}

	public void addMenuAction(MenuItem2 action) {
		menuActions.add(action);
	}

	public void setMenuActionListener(ValueCallback2 callback) {
		menuActionListener = callback;
	}

	/**
	 * Adds one item per action in order, with an icon if there is one, and routes every item back
	 * to onMenuItemClick.
	 */
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		if (!menuActions.isEmpty()) {
			MenuItem item;
			MenuItem2 action;
			Drawable icon;
			for (int i = 0; i < menuActions.size(); i++) {
				action = menuActions.elementAt(i);
				item = menu.add(action.getTitle());
				if ((icon = action.getIcon()) != null) {
					item.setIcon(icon);
				}
				item.setOnMenuItemClickListener(this);
			}
		}
	}

	/**
	 * Finds the action by exact title comparison. With duplicate titles the first action wins.
	 * Returning false when there is no listener or no match lets the menu handle the click
	 * normally.
	 */
	public boolean onMenuItemClick(MenuItem item) {
		if (menuActionListener != null) {
			MenuItem2 action = null;
			for (int i = 0; i < menuActions.size(); i++) {
				action = menuActions.elementAt(i);
				if (item.getTitle().toString().compareTo(action.title) == 0) {
					menuActionListener.onResult(action);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each Row.release also releases the shared header; Header2.release checks every field for
	 * null, so calls after the first do nothing.
	 */
	public void release() {
		for (Row row : rows) {
			row.release();
		}

		selectedRow = null;

		if (selectedRows != null) {
			selectedRows.clear();
			selectedRows = null;
		}

		setBackgroundDrawable(null);
		borderCells.clear();
		borderCells = null;
		touchListener = null;
	}

	/**
	 * One data row. Its values and skins are kept in tables so they can be set before or after its
	 * view exists, and cellViews maps each column key to its cell view once built.
	 */
	public class Row {
		/**
		 * A Hashtable throws NullPointerException on a null key or value, so setCellValue needs
		 * both to be non-null.
		 */
		public Hashtable<String, String> cellValues = new Hashtable<String, String>();
		public LinearLayout rowView;
		public AdaptiveLinearLayout columnLayout;
		private Header2 header;
		/**
		 * Per-cell skin overrides for text cells, keyed like cellValues.
		 */
		private Hashtable<String, CellStyle> cellSkins = new Hashtable<String, CellStyle>();
		private CellStyle rowSkin;
		private HashMap<String, View> cellViews;
		/**
		 * Cached row background. null means refreshStyles must build a new one from the chosen
		 * skin.
		 */
		private Drawable rowDrawable;
		/**
		 * Position in the grid's rows list; it decides odd-row styling and the values reported as
		 * selected indices.
		 */
		public int index;
		private boolean selected = false;

		/**
		 * Capacity equals the column count and the load factor is 1, so the map does not resize
		 * while it holds one view per column.
		 */
		public Row(Header2 header) {
			this.header = header;
			cellViews = new HashMap<String, View>(this.header.columns.size(), 1);
		}

		/**
		 * The value is always stored. A built row also updates its text label, or its image cell's
		 * URL, at once.
		 */
		public void setCellValue(String key, String value) {
			cellValues.put(key, value);
			if (rowView != null) {
				View view = cellViews.get(key);
				if (view instanceof StyledLabel) {
					((StyledLabel) view).setLabelText(value);
				}else if(view instanceof ImageCell){
					((ImageCell)view).setImageUrl(value);
				}
			}
		}

		public Object getCellValue(String key) {
			return cellValues.get(key);
		}

		/**
		 * Clearing the cached drawable makes refreshStyles build one from the new skin; rows not
		 * yet built are styled on their first build.
		 */
		public void setRowSkin(CellStyle value) {
			if (rowSkin != value) {
				rowSkin = value;
				rowDrawable = null;
				if (rowView != null) {
					refreshStyles();
				}
			}
		}

		/**
		 * Built once and cached. For 2 columns the strip holds border, cell, border, cell, border.
		 * TEXT columns become StyledLabel cells and all other types become ImageCell cells, each
		 * weighted by the column width and keyed in cellViews. The row view's tag is this Row,
		 * which is how listeners and selection code find the model from a view.
		 */
		public View buildView() {
			if (rowView != null) {
				return rowView;
			}

			rowView = new LinearLayout(context);
			rowView.setOrientation(LinearLayout.VERTICAL);
			columnLayout = new AdaptiveLinearLayout(context);
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			columnLayout.setLayoutParams(params);

			View border = getBorderView(DataGrid.this, 3);
			columnLayout.addChildView(border);

			StyledLabel label;
			ArrayList columns = header.columns;
			View view;
			Column column;
			int columnCount = header.columns.size();
			String key;
			String value;
			ImageCell imageCell;
			ColumnType columnType;
			for (int i = 0; i < columnCount; i++) {
				column = (Column) columns.get(i);

				key = column.getKey();
				value = cellValues.get(key);
				columnType = column.getType();
				if (columnType == ColumnType.TEXT) {
					label = new StyledLabel(context);
					label.setFillWidth(true);
					label.setFillHeight(true);
					label.setContainerGravity(column.getGravity());
					label.setTextGravity(column.getGravity());
					label.setPaddings(new int[] { getCellPadding(DataGrid.this)[0], getCellPadding(DataGrid.this)[1], getCellPadding(DataGrid.this)[2], getCellPadding(DataGrid.this)[3] });

					if (value != null) {
						label.setLabelText(value);
					}
					label.setWeight(column.getWidth());
					label.addToContainer();
					view = label.getContainer();
					cellViews.put(key, label);
				}else {
					imageCell = new ImageCell(context);
					imageCell.setLayoutWeight(column.getWidth());
					imageCell.setGravity(column.getGravity());
					imageCell.setPadding(getCellPadding(DataGrid.this)[0], getCellPadding(DataGrid.this)[1], getCellPadding(DataGrid.this)[2], getCellPadding(DataGrid.this)[3]);
					if(value!=null){
						imageCell.setImageUrl(value);
					}
					imageCell.attachToContainer();
					view = imageCell.getContainer();
					cellViews.put(key, imageCell);
				}
				columnLayout.addChildView(view);
				border = getBorderView(DataGrid.this, 17);
				columnLayout.addChildView(border);
			}

			columnLayout.applyLayoutOnce();
			// refreshStyles paints columnLayout, so it has to run after the strip exists.
			refreshStyles();

			rowView.addView(columnLayout, params);

			rowView.addView(getSeparatorView(DataGrid.this));

			rowView.setFocusable(true);
			rowView.setOnFocusChangeListener(focusClickListener);
			rowView.setOnClickListener(focusClickListener);
			rowView.setTag(this);

			return rowView;
		}

		/**
		 * Resets labels and releases image cells, then drops views and skins. Afterwards cellViews
		 * and rowView are null, which applyPadding and similar loops skip.
		 */
		public void release() {
			if (cellViews != null) {
				View tmp;
				for (Object entry : cellViews.values()) {
					tmp = (View) entry;
					if (tmp instanceof StyledLabel) {
						((StyledLabel) entry).resetState();
					} else if (tmp instanceof ImageCell) {
						((ImageCell) entry).release();
					}
				}
				cellViews.clear();
				cellViews = null;
			}

			if (columnLayout != null) {
				columnLayout.setBackgroundDrawable(null);
				columnLayout.releaseResources();
			}

			if (rowView != null) {
				rowView.removeAllViews();
				rowView = null;
			}

			if (header != null) {
				header.release();
			}

			if (cellSkins != null) {
				cellSkins.clear();
				cellSkins = null;
			}

			rowSkin = null;
			rowDrawable = null;
		}

		/**
		 * Focus look: the grid background drawable goes behind the row, and labels without a skin
		 * of their own take the background skin's style.
		 */
		public void applyBackground() {
			columnLayout.setBackgroundDrawable(getBackgroundDrawable(DataGrid.this));
			View view;
			StyledLabel label;
			for (Object value : cellViews.values()) {
				view = (View) value;
				if (view instanceof StyledLabel) {
					label = (StyledLabel) view;
					if (label.getSkin() == null && getBackgroundSkin(DataGrid.this) != null) {
						getBackgroundSkin(DataGrid.this).applyStyle(label);
					}
				}
			}
		}

		/**
		 * Selection look: the same as applyBackground but with the odd background drawable.
		 */
		public void applyOddBackground() {
			columnLayout.setBackgroundDrawable(getOddBackgroundDrawable(DataGrid.this));
			View view;
			StyledLabel label;
			for (Object value : cellViews.values()) {
				view = (View) value;
				if (view instanceof StyledLabel) {
					label = (StyledLabel) view;
					if (label.getSkin() == null && getBackgroundSkin(DataGrid.this) != null) {
						getBackgroundSkin(DataGrid.this).applyStyle(label);
					}
				}
			}
		}

		/**
		 * Chooses a skin by precedence: the row's own skin, then the odd-row skin when index is
		 * odd, then the grid-wide skin. For example, with only an odd-row skin set, index 3 uses
		 * it and index 2 falls through to the grid-wide skin. Each label then takes its own cell
		 * skin first, otherwise the chosen skin, otherwise the defaults. Image cells are left
		 * alone.
		 */
		public void refreshStyles() {
			CellStyle skin = null;

			if (rowSkin != null) {
				skin = rowSkin;
			} else if (getOddRowSkin(DataGrid.this) != null && index % 2 != 0) {
				skin = getOddRowSkin(DataGrid.this);
			} else {
				skin = DataGrid.getRowSkin(DataGrid.this);
			}

			// The drawable is cached, so callers that change skins clear it with
			// setRowDrawable(null) first.
			if (skin != null && rowDrawable == null) {
				rowDrawable = skin.createBackgroundDrawable();
			}

			columnLayout.setBackgroundDrawable(rowDrawable);

			View view;
			StyledLabel label;
			CellStyle cellSkin;
			Set<String> keys = cellViews.keySet();
			for (String key : keys) {
				view = cellViews.get(key);
				if (view instanceof StyledLabel) {
					label = (StyledLabel) view;
					cellSkin = cellSkins.get(key);

					if (cellSkin != null) {
						label.setSkin(cellSkin);
						label.refreshState();
					} else if (skin != null) {
						skin.applyStyle(label);
					} else {
						CellStyle.applyDefaults(label);
					}
				}
			}
		}

		/**
		 * null removes the override; a built label is then restyled by refreshStyles with
		 * row-level styling.
		 */
		public void setCellSkin(String key, CellStyle skin) {
			if (skin != null) {
				cellSkins.put(key, skin);
			} else {
				cellSkins.remove(key);
			}

			if (rowView != null) {
				View view = cellViews.get(key);
				if (view instanceof StyledLabel) {
					StyledLabel label = (StyledLabel) view;
					label.setSkin(skin);
					label.refreshState();
					if (skin == null) {
						refreshStyles();
					}
				}
			}
		}

		public boolean isSelected() {
			return selected;
		}

		public Drawable setRowDrawable(Drawable value) {
			rowDrawable = value;
			return value;
		}

		public CellStyle getRowSkin() {
			return rowSkin;
		}

		public HashMap getCellViews() {
			return cellViews;
		}

		/**
		 * Unlike setRowSkin, this neither clears the drawable nor repaints; setRow does both
		 * itself.
		 */
		public CellStyle setRowSkinOf(CellStyle value) {
			rowSkin = value;
			return value;
		}

		public Hashtable getCellSkins() {
			return cellSkins;
		}

		public boolean setSelected(boolean value) {
			return selected = value;
		}
	}

	/**
	 * Holds the column definitions and builds the header strip. Columns have to be added before
	 * buildView, since the built view is cached.
	 */
	public class Header2 {
		private boolean visible = true;
		private LinearLayout container;
		private AdaptiveLinearLayout columnLayout;
		private View topBorder;
		private View bottomBorder;
		private CellStyle skin = null;
		public ArrayList<Column> columns = new ArrayList<Column>();
		private ArrayList<StyledLabel> cellViews = new ArrayList<StyledLabel>();
		private ColumnClickListener columnClickListener = null;

		public void setSkin(CellStyle skin) {
			if (this.skin != skin) {
				this.skin = skin;
				applySkin();
			}
		}

		public CellStyle getSkin() {
			return skin;
		}

		public void setHeaderVisible(boolean value) {
			visible = value;
			if (container != null) {
				topBorder.setVisibility(visible ? View.VISIBLE : View.GONE);
				columnLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}

		public boolean isVisible() {
			return visible;
		}

		/**
		 * Column has no equals override here, so contains checks identity. Two separate Column
		 * objects with the same key are both accepted.
		 */
		public void addColumn(Column columnInfo) {
			if (columns.contains(columnInfo)) {
				throw new RuntimeException("Column already exists : " + columnInfo.getKey());
			}

			columns.add(columnInfo);
		}

		/**
		 * Compares keys without regard to case and returns -1 when none matches; every column
		 * needs a non-null key.
		 */
		public int indexOfColumn(String value) {
			int i = 0;
			for (Column column : columns) {
				if (column.getKey().equalsIgnoreCase(value)) {
					return i;
				}
				i++;
			}

			return -1;
		}

		/**
		 * Layout is a top separator, then the label strip with borders like a row's, then a bottom
		 * separator. Only columns with a callback get the shared click listener, and their Column
		 * object as the tag.
		 */
		public View buildView() {
			if (container != null) {
				return container;
			}

			container = new LinearLayout(context);
			container.setOrientation(LinearLayout.VERTICAL);
			topBorder = getSeparatorView(DataGrid.this);
			container.addView(topBorder);

			columnLayout = new AdaptiveLinearLayout(context);
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			columnLayout.setLayoutParams(params);

			View border = getBorderView(DataGrid.this, 3);
			columnLayout.addChildView(border);

			StyledLabel label;
			int columnSize = columns.size();
			for (int i = 0; i < columnSize; i++) {
				Column columnInfo = columns.get(i);
				label = new StyledLabel(context);
				label.setWeight(columnInfo.getWidth());
				label.setLabelText(columnInfo.getLabel());
				label.setContainerGravity(columnInfo.getGravity());
				label.setTextGravity(columnInfo.getGravity());
				label.setPaddings(new int[] { getCellPadding(DataGrid.this)[0], getCellPadding(DataGrid.this)[1], getCellPadding(DataGrid.this)[2], getCellPadding(DataGrid.this)[3] });
				label.addToContainer();
				cellViews.add(label);

				View view = label.getContainer();
				if (columnInfo.callback != null) {
					if(columnClickListener == null){
						columnClickListener = new ColumnClickListener();
					}
					view.setOnClickListener(columnClickListener);
					view.setTag(columnInfo);
				}

				columnLayout.addChildView(view);
				border = getBorderView(DataGrid.this, 17);
				columnLayout.addChildView(border);
			}

			
			columnLayout.applyLayoutOnce();
			applySkin();

			container.addView(columnLayout, params);
			bottomBorder = getSeparatorView(DataGrid.this);
			container.addView(bottomBorder);

			// Hiding keeps bottomBorder visible, so a line still sits above the first row.
			if (!visible) {
				topBorder.setVisibility(View.GONE);
				columnLayout.setVisibility(View.GONE);
			}

			return container;
		}

		public void release() {
			if (cellViews != null) {
				cellViews.clear();
				cellViews = null;
			}

			if (columnLayout != null) {
				columnLayout.releaseResources();
				columnLayout = null;
			}

			if (container != null) {
				container.removeAllViews();
				container = null;
			}

			if (columns != null) {
				columns.clear();
				columns = null;
			}

			topBorder = null;
			bottomBorder = null;
		}

		/**
		 * Does nothing until buildView creates columnLayout, which calls this method again. A null
		 * skin leaves no background and gives every label the default style.
		 */
		private void applySkin() {
			if (columnLayout == null) {
				return;
			}

			Drawable drawable = (skin != null) ? skin.createBackgroundDrawable() : null;
			columnLayout.setBackgroundDrawable(drawable);

			for (StyledLabel label : cellViews) {
				if (skin != null) {
					skin.applyStyle(label);
				} else {
					CellStyle.applyDefaults(label);
				}
			}
		}

		public static ArrayList getColumns(Header2 iH) {
			return iH.cellViews;
		}

		/**
		 * The tag is set only on columns whose callback was non-null in buildView, so
		 * info.callback is present here.
		 */
		public class ColumnClickListener implements View.OnClickListener {
			public void onClick(View v) {

				Column info = (Column) v.getTag();
				info.callback.onColumnClick(info.getKey());
			}
		}
	}

	/**
	 * Width defaults to 0, which becomes a layout weight of 0 for its cells; gravity defaults to
	 * 0.
	 */
	public class Column {
		private ColumnType type;
		private String key;
		private int width;
		private String label;
		public ColumnCallback callback;
		private boolean clickable = false;
		private int gravity;

		public Column(ColumnType type) {
			if (type == null) {
				throw new RuntimeException("ColumnInfo type can not be empty");
			}

			this.type = type;
		}

		public ColumnType getType() {
			return type;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		public void setWidth(int value) {
			this.width = value;
		}

		public int getWidth() {
			return width;
		}

		public void setLabel(String value) {
			this.label = value;
		}

		public String getLabel() {
			return label;
		}

		public void setCallback(ColumnCallback value) {
			this.callback = value;
		}

		public void setClickable3(boolean value) {
			this.clickable = value;
		}

		public boolean isClickable() {
			return clickable;
		}

		public void setGravity3(int value) {
			this.gravity = value;
		}

		public int getGravity() {
			return gravity;
		}

		public static String getKey(Column iC) {
			return iC.key;
		}

		public static String getLabel(Column iC) {
			return iC.label;
		}

		public static ColumnType getType(Column iC) {
			return iC.type;
		}
	}

	/**
	 * fromName goes through Enum.valueOf, which is case-sensitive and throws
	 * IllegalArgumentException for unknown names.
	 */
	public static enum ColumnType {
		TEXT, IMAGE;

		public static ColumnType fromName(String value) {
			return valueOf(ColumnType.class, value);
		}
	}

	public static interface ColumnCallback {

		void onColumnClick(String columnKey);
	}

	/**
	 * Focus shows the background drawable only on unselected rows, and losing focus restores their
	 * normal style, so selected rows keep their selection look. A click updates the selection
	 * first and then passes the row view to cellClickListener.
	 */
	private class RowListener implements OnFocusChangeListener, OnClickListener {
		private RowListener() {
		}

		public void onFocusChange(View v, boolean hasFocus) {
			Row row = (Row) v.getTag();
			if (hasFocus) {
				if (!row.isSelected()) {
					row.applyBackground();
				}
			} else {
				if (!row.isSelected()) {
					row.refreshStyles();
				}
			}
		}

		public void onClick(View v) {
			selectView(DataGrid.this, v);

			if (cellClickListener != null) {
				cellClickListener.onClick(v);
			}
		}
	}

	/**
	 * Each vertical border is added to borderCells, so later color and style changes reach it. A
	 * color of 0 falls back to gray.
	 */
	private View createBorderView(int gravity) {
		BorderCell border = new BorderCell(context);
		if (borderCells == null) {
			borderCells = new ArrayList<BorderCell>();
		}

		borderCells.add(border);
		border.setOrientation(2);
		border.setColor((borderColor == 0) ? Color.GRAY : borderColor);
		border.setThickness(1);
		border.setLineStyle(borderStyle);

		border.attachToContainer();
		return border.getContainer();
	}

	/**
	 * Same as createBorderView, but the line fills the width, which makes it a horizontal row
	 * separator.
	 */
	private View createSeparatorView() {
		BorderCell separator = new BorderCell(context);

		if (borderCells == null) {
			borderCells = new ArrayList<BorderCell>();
		}

		borderCells.add(separator);
		separator.setOrientation(1);
		separator.setColor((borderColor == 0) ? Color.GRAY : borderColor);
		separator.setThickness(1);
		separator.setLineStyle(borderStyle);
		separator.setFillWidth(true);
		separator.attachToContainer();

		return separator.getContainer();
	}

	/**
	 * These static accessors let the inner Row and Header2 classes reach the grid's private state
	 * through DataGrid.this.
	 */
	public static View getSeparatorView(DataGrid grid) {
		return grid.createSeparatorView();
	}

	public static View getBorderView(DataGrid grid, int position) {
		return grid.createBorderView(position);
	}

	public static int[] getCellPadding(DataGrid grid) {
		return grid.padding;
	}

	public static Drawable getBackgroundDrawable(DataGrid grid) {
		return grid.backgroundDrawable;
	}

	public static CellStyle getBackgroundSkin(DataGrid grid) {
		return grid.backgroundSkin;
	}

	public static Drawable getOddBackgroundDrawable(DataGrid grid) {
		return grid.oddBackgroundDrawable;
	}

	public static CellStyle getOddRowSkin(DataGrid grid) {
		return grid.oddRowSkin;
	}

	public static CellStyle getRowSkin(DataGrid _this) {
		return _this.rowSkin;
	}

	public static void selectView(DataGrid grid, View v) {
		grid.updateSelection(v);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// Multi Selection functionality
	//
	// ////////////////////////////////////////////////////////////////////////////////////////////////

	public void setColumnWeight(float value) {
		// Width 0 together with a weight lets a LinearLayout parent size the grid by weight.
		layoutParams.width = 0;
		layoutParams.weight = value;
	}

	public void setMatchWidth(boolean value) {
		// -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
		layoutParams.width = value ? -1 : -2;
	}

	public void setMatchHeight(boolean value) {
		layoutParams.height = value ? -1 : -2;
	}

	/**
	 * Copies values and cell skins from the given row into the existing row at index, which may be
	 * built. Keys missing from the source keep their old values and skins, since nothing is
	 * removed. The copied row skin takes effect through the cleared drawable and refreshStyles,
	 * unless the row is selected.
	 */
	public void setRow(int index, Row row) {
		Row myRow = rows.get(index);
		String key = null;
		Enumeration names = row.cellValues.keys();
		while (names.hasMoreElements()) {
			key = (String) names.nextElement();
			myRow.setCellValue(key, row.cellValues.get(key));
		}

		myRow.setRowSkinOf(row.getRowSkin());
		myRow.setRowDrawable(null);

		Enumeration cellStyleKeys = row.getCellSkins().keys();

		while (cellStyleKeys.hasMoreElements()) {
			key = (String) cellStyleKeys.nextElement();
			myRow.setCellSkin(key, (CellStyle) row.getCellSkins().get(key));
		}

		if (!myRow.isSelected()) {
			myRow.refreshStyles();
		}

	}

	/**
	 * Any value other than exactly "dotted" gives the plain style 0; a null value throws. The
	 * style applies to existing lines and to lines created later.
	 */
	public void setBorderStyle(String value) {
		borderStyle = 0;
		if (value.equals(DOTTED)) {
			borderStyle = 1;
		}
		if (borderCells != null) {
			for (BorderCell borderCell : borderCells) {
				borderCell.setLineStyle(borderStyle);
			}
		}
	}

	/**
	 * Clears the selection under the old mode first, because clearSelection chooses its branch by
	 * selectionMode.
	 */
	public void setMultiSelect(boolean value) {
		int mode = value ? SELECT_MULTIPLE : SELECT_SINGLE;
		if (selectionMode != mode) {
			clearSelection();
		}
		selectionMode = mode;
		if (selectionMode == SELECT_MULTIPLE) {
			selectedRows = new ArrayList<LinearLayout>();
		}
	}

	/**
	 * In multiple mode a click toggles the row. In single mode, clicking the selected row does
	 * nothing, and clicking another row deselects the previous one. The newly selected row is
	 * painted with the odd background drawable.
	 */
	private void updateSelection(View v) {
		Row row = (Row) v.getTag();
		boolean selected = row.isSelected();
		if (selected) {
			if (selectionMode == SELECT_MULTIPLE) {
				selectedRows.remove(v);
				row.refreshStyles();
				row.setSelected(false);
				selectedRow = (LinearLayout) v;
			}
		} else {
			if (selectionMode == SELECT_MULTIPLE) {
				selectedRows.add((LinearLayout) v);
			} else {
				if (selectedRow != null) {
					Row selection = (Row) ((View) selectedRow).getTag();
					selection.setSelected(false);
					selection.refreshStyles();
				}
			}

			selectedRow = (LinearLayout) v;
			row.applyOddBackground();
			row.setSelected(true);
		}
	}

	/**
	 * Returns -1 when there is none. In multiple mode it reports the last row clicked, whether
	 * that click selected or deselected it.
	 */
	public int getSelectedIndex() {
		if (selectedRow == null) {
			return -1;
		}

		Row row = (Row) selectedRow.getTag();
		return row.index;
	}

	/**
	 * Returns null rather than an empty array in single mode or when nothing is selected; indices
	 * are in click order.
	 */
	public int[] getSelectedIndices() {
		if (selectionMode == SELECT_MULTIPLE) {
			int size = selectedRows.size();
			if (size == 0) {
				return null;
			}

			int[] selection = new int[size];
			Row row = null;
			for (int i = 0; i < size; i++) {
				row = (Row) selectedRows.get(i).getTag();
				selection[i] = row.index;
			}

			return selection;
		}

		return null;
	}

	/**
	 * Only for multiple mode. The list is emptied first so repeated calls with true do not add
	 * rows twice.
	 */
	public void selectAll(boolean value) {
		if (selectionMode == SELECT_MULTIPLE) {
			selectedRows.clear();
			if (value) {
				for (Row row : rows) {
					row.applyOddBackground();
					row.setSelected(true);

					selectedRows.add(row.rowView);
				}
			} else {
				for (Row row : rows) {
					row.refreshStyles();
					row.setSelected(false);
				}
			}
		}
	}

	/**
	 * After this, no row is flagged selected and rows show their normal style; adding, inserting
	 * and removing rows all call it first.
	 */
	private void clearSelection() {
		if (selectionMode == SELECT_SINGLE) {
			if (selectedRow != null) {
				Row row = (Row) selectedRow.getTag();
				row.refreshStyles();
				row.setSelected(false);
				selectedRow = null;
			}
		} else {
			Row row;
			selectedRow = null;
			for (LinearLayout l : selectedRows) {
				row = (Row) l.getTag();
				row.refreshStyles();
				row.setSelected(false);
			}
			selectedRows.clear();
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// Layout lifecycle methods
	//
	// ////////////////////////////////////////////////////////////////////////////////////////////////

	public void onUpdate() {
	}

	public void setCellGravity(int value) {
		layoutParams.gravity = value;
	}

	/**
	 * Sets the TableLayout gravity and also pushes the value to each built text label.
	 */
	public void setGridGravity(int gravity) {
		setGravity(gravity);
		applyGravityToCells(gravity);
	}

	public void applyGravityToCells(int gravity) {
		if (rows == null) {
			return;
		}

		HashMap cellValues;
		View view;
		for (Row row : rows) {
			cellValues = row.getCellViews();
			if (cellValues == null) {
				continue;
			}
			for (Object object : cellValues.values()) {
				view = (View) object;
				if (view instanceof StyledLabel) {
					((StyledLabel) view).setGravity(gravity);
				}
			}
		}
	}

	/**
	 * A disabled grid consumes every touch so no row reacts. When enabled, touchListener sees the
	 * event before the children do.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isEnabled()) {
			if (touchListener != null) {
				touchListener.onTouch(ev);
			}
			return super.dispatchTouchEvent(ev);
		}
		return true;
	}

	/**
	 * Key events follow the same rule: a disabled grid swallows them.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (isEnabled()) {
			return super.dispatchKeyEvent(event);
		}

		return true;
	}

	/**
	 * Blocking descendant focus keeps rows from taking focus, and with it the focus highlight,
	 * while disabled.
	 */
	public void setInteractive(boolean enabled) {
		setClickable(enabled);
		setEnabled(enabled);
		setFocusable(enabled);
		if (enabled) {
			setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		} else {
			setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		}
	}

	/**
	 * getLayoutParams must already be set, for example by initLayout. Each text label gets an
	 * equal share of the height: 300 over 4 rows gives 75, with integer division dropping any
	 * remainder. With no rows the loop never runs, so there is no division by zero.
	 */
	public void setGridHeight(int height) {
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.height = height;

		View view;
		HashMap cellValues;
		for (Row row : rows) {
			cellValues = row.getCellViews();
			if (cellValues == null) {
				continue;
			}
			for (Object object : cellValues.values()) {
				view = (View) object;
				if (view instanceof StyledLabel) {
					((StyledLabel) view).setHeight(height / rows.size());
				}
			}
		}
	}

	/**
	 * The divisor counts all cells including images, but only text labels are resized; 320 over 3
	 * cells gives each label 106.
	 */
	public void setGridWidth(int width) {
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.width = width;

		View view;
		HashMap cellValues;
		for (Row row : rows) {
			cellValues = row.getCellViews();
			if (cellValues == null) {
				continue;
			}
			for (Object object : cellValues.values()) {
				view = (View) object;
				if (view instanceof StyledLabel) {
					((StyledLabel) view).setWidth(width / row.getCellViews().size());
				}
			}
		}
	}

	/**
	 * Returns the configured long stored under the DataGridWidth key, not the current width.
	 */
	public long getWidthValue() {
		return ConfigReader.getLong("DataGridWidth");
	}

	public long getHeightValue() {
		return ConfigReader.getLong("DataGridHeight");
	}
	
	public void setTouchListener(TouchListener listener){
		touchListener = listener;
	}

	/**
	 * Only stores the flag for isEnabled2; it does not change enabled state or scrolling here.
	 */
	public void setEnabled2(boolean isEnabled) {
		scrollable = isEnabled;
	}
	
	public boolean isEnabled2(){
		return scrollable;
	}

	/**
	 * Scales the base padding by level percent with integer division: a base of 20 at level 50
	 * gives 10, and 15 at level 50 gives 7. Without a prior setCellPadding the current padding is
	 * reapplied unchanged.
	 */
	public void setLevel(int level) {
		paddingPercent = level;
		if (paddingRect != null) {
			int left = paddingRect.left;
			int top = paddingRect.top;
			int right = paddingRect.right;
			int bottom = paddingRect.bottom;
			padding[0] = (left*level)/100; padding[1] = (top*level)/100; padding[2] = (right*level)/100; padding[3] = (bottom*level)/100;
		}
		applyPadding();
	}
	
	/**
	 * Recomputes padding from the base at the last level, undoing any direct changes to padding.
	 */
	public void reset(){
		setLevel(paddingPercent);
	}
}
