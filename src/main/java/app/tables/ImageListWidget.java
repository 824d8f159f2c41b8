/*
 * Turns the "data" list into images shown in either a grid or a list view, and keeps the view's
 * selection and the "selectedIndex" property in step. buildView reads the stored properties once
 * and builds either the grid or the list; a single build sets only one of those two fields. It
 * then loads the data and applies any stored selection. Later property changes go through setTable
 * to showProperty, which acts only while a view exists. Clicks flow the other way, from the view
 * through onPropertySet into the table and on to onSelection. cleanup drops the view so that the
 * next build starts afresh.
 */
package app.tables;

import android.content.Context;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The image gallery and the horizontal image strip (the library's ImageGallery and HImageStrip):
 * the images that the property "data" lists (names or URLs, as the image widget's "src"), in the
 * view that "viewType" chooses. A strip's view is CellFactory's cell of that type (a scrolling
 * row by default); a gallery's is a grid (ImageGallery), or for CellFactory.TYPE_SIMPLE a slot
 * view (SlotView) and for TYPE_MODERN a cover flow (SimpleGalleryView). "skin" and "focusSkin"
 * are the items' backgrounds, plain and selected. A click on an item sets "selectedIndex" and runs
 * the Function of "onSelection" with the widget and that index, through the UI handler; setting
 * "selectedIndex" selects the item.
 */
public class ImageListWidget extends LuaWidget implements PropertyCallback {

	public static final String KEY_DATA = "data";
	public static final String KEY_VIEW_TYPE = "viewType";
	public static final String KEY_ON_SELECTION = "onSelection";

	/** True for the gallery, false for the strip. */
	private final boolean gallery;
	/** The gallery's grid, when the view is one. */
	private transient ImageGallery grid;
	/** The strip's or gallery's list view, when the view is one. */
	private transient ListControl list;

	/** A gallery or strip of the constructor's one table. */
	public ImageListWidget(LuaTable main, boolean gallery) {
		super(main, null);
		this.gallery = gallery;
	}

	/** A gallery or strip of the constructor's main, layout and platform tables. */
	public ImageListWidget(LuaTable main, LuaTable layoutTable, LuaTable platform, boolean gallery) {
		super(main, layoutTable, platform);
		this.gallery = gallery;
	}

	@Override
	protected View buildView(Context context) {
		// intOf reads unset or non-numeric values as 0, so a missing viewType still chooses a
		// view.
		int viewType = intOf(super.getTable(KEY_VIEW_TYPE));
		String loading = ImageWidget.textOf(super.getTable(ImageWidget.KEY_LOADING_IMAGE));
		String failed = ImageWidget.textOf(super.getTable(ImageWidget.KEY_FAILED_IMAGE));
		int scaleMode = intOf(super.getTable(ImageWidget.KEY_SCALE_MODE));
		CellStyle skin = ThemeManager.resolveStyle(super.getTable(KEY_SKIN));
		CellStyle focusSkin = ThemeManager.resolveStyle(super.getTable(KEY_FOCUS_SKIN));
		// A gallery uses the grid unless viewType names the simple or the modern type; a strip
		// never uses the grid, whatever its viewType.
		if (gallery && viewType != CellFactory.TYPE_SIMPLE && viewType != CellFactory.TYPE_MODERN) {
			grid = new ImageGallery(context);
			grid.setDescription(loading);
			grid.setTitle(failed);
			grid.setGravityMode(scaleMode);
			grid.setUnselectedSource(skin);
			grid.setSelectedSource(focusSkin);
			grid.setScrollListener(this);
			grid.setItemClickListener(clickListener);
			grid.ensureLayout();
			widgetView = grid;
		} else {
			if (!gallery) {
				list = CellFactory.createCell(context, viewType);
			} else if (viewType == CellFactory.TYPE_SIMPLE) {
				list = new SlotView(context);
			} else {
				list = new SimpleGalleryView(context);
			}
			list.setSubtitle(loading);
			list.setTitle3(failed);
			list.setElevation(scaleMode);
			list.setAdapter2(skin);
			list.addAdapter(focusSkin);
			list.setDecoration(this);
			list.setOnItemClickListener2(clickListener);
			list.clear();
			widgetView = list.getContentView();
		}
		// The data goes in with refresh false, since a new view holds no items to clear.
		setData(super.getTable(KEY_DATA), false);
		// The stored selection is applied after the data, so its index refers to items already
		// loaded; nil leaves the view's own default selection.
		Object selected = super.getTable(EventType.SELECTED_INDEX);
		if (selected != LuaNil.nil) {
			select(selected);
		}
		return widgetView;
	}

	/** A click on an item: its index becomes "selectedIndex" and onSelection runs. */
	private final transient View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only one of grid and list is set by a build, so the click reads the position from
			// whichever view was built.
			int index = grid != null ? grid.selectedPosition : list.getSelectedIndex();
			// onPropertySet converts the view's index to the app's count before storing it. It
			// stores through super.setTable, so the change does not come back through showProperty
			// as a new selection.
			onPropertySet(EventType.SELECTED_INDEX, Double.valueOf(index));
			// The index is read back after it is stored, so onSelection gets the same converted
			// value the script sees in selectedIndex.
			postEvent(getTable(KEY_ON_SELECTION), getTable(EventType.SELECTED_INDEX));
		}
	};

	/** The view's report: the selected index, counted as the app counts, kept as the property. */
	@Override
	public void onPropertySet(String key, Object val) {
		// Only Double values under selectedIndex are converted, with MODE_INCREMENT; other keys
		// and types are stored as given.
		if (EventType.SELECTED_INDEX.equals(key) && val instanceof Double) {
			val = Double.valueOf(CommonUtil.adjustIndexForBase(((Double) val).intValue(), CommonUtil.MODE_INCREMENT));
		}
		super.setTable(key, val);
	}

	/** Shows the images that the table lists, in place of those shown (refresh: the view had some). */
	private void setData(Object data, boolean refresh) {
		// With refresh, the grid's items are cleared or the list's show is called before the new
		// items go in; on the first load neither happens.
		if (grid != null && refresh) {
			grid.clearItems();
		} else if (list != null && refresh) {
			list.show();
		}
		// A data value that is not a table, nil included, adds no items.
		if (data instanceof LuaTable) {
			for (Object item : ((LuaTable) data).list) {
				// Each entry becomes its text through ImageWidget.textOf, so an unset entry gives
				// a null source.
				String src = ImageWidget.textOf(item);
				if (grid != null) {
					grid.addItem(src);
				} else {
					list.setLabels(src, null);
				}
			}
		}
		// The view is told of the change once, after all items are added.
		if (grid != null) {
			grid.notifyDataChanged();
		} else {
			list.refresh();
		}
	}

	/** Selects the item of the index given as the app counts. */
	private void select(Object value) {
		// Values that do not coerce to a number are ignored, and the current selection stays.
		Object number = CommonUtil.coerceValue(value, CommonUtil.TYPE_NUMBER);
		if (!(number instanceof Double)) {
			return;
		}
		// MODE_DECREMENT is the counterpart of the MODE_INCREMENT in onPropertySet: it turns the
		// script's index back into the view's position.
		int index = CommonUtil.adjustIndexForBase(((Double) number).intValue(), CommonUtil.MODE_DECREMENT);
		if (grid != null) {
			grid.selectItem(index);
		} else {
			list.selectItem(index);
		}
	}

	private static int intOf(Object value) {
		Object number = CommonUtil.coerceValue(value, CommonUtil.TYPE_NUMBER);
		return number instanceof Double ? ((Double) number).intValue() : 0;
	}

	/** The value stored; a built gallery or strip shows changed data or selection. */
	@Override
	public void setTable(Object key, Object value) {
		setTableAndShow(key, value);
	}

	@Override
	public void showProperty(Object key, Object value) {
		// Before buildView, or after cleanup, there is no view. The value stays stored, and
		// buildView picks it up when it reads the table.
		if ((grid == null && list == null) || !(key instanceof String)) {
			return;
		}
		// Interning lets == match the key against the constant strings.
		String name = ((String) key).intern();
		if (name == KEY_DATA) {
			setData(value, true);
		} else if (name == EventType.SELECTED_INDEX) {
			select(value);
		} else {
			// Other keys, skin and focusSkin included, go to LuaWidget's handling.
			super.showProperty(key, value);
		}
	}

	@Override
	public String getType() {
		return gallery ? "ImageGallery" : "HImageStrip";
	}

	@Override
	public void cleanup() {
		if (grid != null) {
			grid.clearItems();
		} else if (list != null) {
			list.hide();
		}
		grid = null;
		list = null;
		// Marking the view unbuilt after both references are dropped lets the next build make the
		// views again.
		viewState = VIEW_NOT_BUILT;
		super.cleanup();
	}
}
