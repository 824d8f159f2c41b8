/*
 * Holds a segment's data as sections of row entries and turns the script's data operations into
 * calls on abstract hooks that a subclass implements for its own view. loadDefaults reads the
 * properties into fields: the data map, the templates, and the selection mode and images.
 * createWidget finishes a view the subclass attached and loads the rows through onDataChanged, and
 * bindWidgetData binds each row to its template's widgets. The stored selection, focus and
 * highlight are kept as section and row indices, so removals shift or drop them through removeAt,
 * onRowDeleted and clearStoredSelection. Each operation runs its hook first and then the onTable
 * notifications.
 */
package app.tables;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * The base of the segment widgets (also called SegmentBase): SectionAdapter and NonAdapterSegment
 * extend it, and the segments that WidgetFactory2 makes sit under it. A box that holds a segment
 * takes its touch interception from it (ManagedEntry: hasInterceptor() and not
 * isNotInterceptor()), and a segment that a box joins registers the box's children by id.
 * <p>
 * The base keeps the segment's sections (WidgetModelSection, each with its row entries,
 * WidgetModelEntry), reads the segment's properties, binds a row's data to the widgets of its
 * template through the widget data map, and runs the script's data operations (set, add, insert,
 * replace and remove rows or sections) through the hooks that a subclass implements for its own
 * rows and view (insertSections, appendEntries, insertItem, removeItem, removeRange,
 * onEntryChanged) and the notifications that follow them (onTableChanged and the onTable*
 * family). The subclass builds its view in createWidget and hands it over with attachView.
 */
public abstract class WidgetModel extends LuaWidget {

	/*
	 * Property keys. The ones that the segment's script properties are known by are spelled out
	 * (they switch to camelCase below, as DefaultWidget's do); every other key holds its own field
	 * name, so it stays distinct but is not a name that a script uses.
	 */
	/** The segment's data: rows, or sections of a header and rows. */
	public static String sectionsKey = "data";
	/** The widget data map: the id of a template's widget to the key of its value in row data. */
	public static String dataMapKey = "widgetdatamap";
	/** The template widget of the rows that have none of their own. */
	public static String rowTemplateKey = "rowtemplate";
	/** The template widget of the section headers that have none of their own. */
	public static String sectionHeaderTemplateKey = "sectionheadertemplate";
	/** The selection behaviour: 0 none, 1 a single row, 2 any number of rows. */
	public static String selectionBehaviorKey = "selectionbehavior";
	/** The selection images (selectedStateImage, unselectedStateImage, imageIdentifier). */
	public static String selectionBehaviorConfigKey = "selectionbehaviorconfig";
	/**
	 * These three keys are read inside the selectionBehaviorConfigKey table, not on the segment
	 * itself.
	 */
	public static String selectedStateImageKey = "selectedstateimage";
	public static String unselectedStateImageKey = "unselectedstateimage";
	public static String imageIdentifierKey = "imageidentifier";
	/** Keeps the row clicked last highlighted. */
	public static String retainSelectionKey = "retainselection";
	/** The segment fills its parent (a screen-level widget). */
	public static String screenLevelWidgetKey = "screenlevelwidget";
	/** A row's own template widget, in the row's data. */
	public static String templateKey = "template";
	/** The segment's context menu (a list of menu items), which each row also takes. */
	public static String SEGMENT_CONTEXT_KEY = "contextmenu";
	public static String SEGMENT_TITLE_KEY = "SEGMENT_TITLE_KEY";
	/** A row's meta information (skin, clickable), in the row's data. */
	public static String metaInfoKey = "metainfo";
	/**
	 * The camelCase spelling, which getDrawableState reads only when metaInfoKey is absent from a
	 * row.
	 */
	public static String metaInfoKey2 = "metaInfo";

	/** A pager's page indicator dots: shown when true. */
	public static String SCROLLING_KEY = "needpageindicator";
	/** The image of the current page's dot. */
	public static String SELECTION_TEXT_KEY = "pageondotimage";
	/** The image of the other pages' dots. */
	public static String TOOLTIP_KEY = "pageoffdotimage";
	/** The function called when the pager settles on a page. */
	public static String DATA_KEY = "onswipe";
	/** The content offset to scroll to (a table with x). */
	public static String ITEMS_KEY = "contentOffset";
	/** The measured content offset (read only). */
	public static String PAGE_INFO_KEY = "contentOffsetMeasured";
	public static String OTHER_KEY_1 = "OTHER_KEY_1";
	public static String OTHER_KEY_2 = "OTHER_KEY_2";
	public static String OTHER_KEY_3 = "OTHER_KEY_3";
	public static String OTHER_KEY_4 = "OTHER_KEY_4";
	public static String OTHER_KEY_5 = "OTHER_KEY_5";
	public static String OTHER_KEY_6 = "OTHER_KEY_6";
	public static String OTHER_KEY_7 = "OTHER_KEY_7";
	public static String OTHER_KEY_8 = "OTHER_KEY_8";

	public static String dataKey = "dataKey";
	public static String itemsKey = "itemsKey";
	public static String headersKey = "headersKey";
	public static String rowsKey = "rowsKey";
	public static String selectionKey = "selectionKey";
	public static String positionKey = "positionKey";
	public static String rowPositionKey = "rowPositionKey";
	public static String sectionPositionKey = "sectionPositionKey";
	public static String rowsCountKey = "rowsCountKey";
	public static String headerKey = "headerKey";
	public static String invalidateKeyA = "invalidateKeyA";
	public static String invalidateKeyB = "invalidateKeyB";
	public static String invalidateKeyC = "invalidateKeyC";
	public static String heightKey = "heightKey";

	// Property names switch to their camelCase form when the runtime asks for it.
	static {
		// Runs once, when the class loads, so the switch depends on isCamelCaseKeys at that
		// moment; sectionsKey, templateKey and metaInfoKey keep their lower-case form either way.
		if (KonyMain.isCamelCaseKeys()) {
			dataMapKey = "widgetDataMap";
			rowTemplateKey = "rowTemplate";
			sectionHeaderTemplateKey = "sectionHeaderTemplate";
			selectionBehaviorKey = "selectionBehavior";
			selectionBehaviorConfigKey = "selectionBehaviorConfig";
			selectedStateImageKey = "selectedStateImage";
			unselectedStateImageKey = "unselectedStateImage";
			imageIdentifierKey = "imageIdentifier";
			retainSelectionKey = "retainSelection";
			screenLevelWidgetKey = "screenLevelWidget";
			SEGMENT_CONTEXT_KEY = "contextMenu";
			SCROLLING_KEY = "needPageIndicator";
			SELECTION_TEXT_KEY = "pageOnDotImage";
			TOOLTIP_KEY = "pageOffDotImage";
			DATA_KEY = "onSwipe";
		}
	}

	/** Set while the segment takes the touches that move over it. */
	protected boolean interceptor;

	/** Set while the segment leaves the moves over it to its parents. */
	protected boolean notInterceptor;

	/** The sections, each with its row entries. A list without sections has one, headerless. */
	public Vector<WidgetModelSection> sections;
	/** The widget data map (dataMapKey), null until it is set. */
	public LuaTable dataSource;
	/** True when the data came as sections with header rows (decided from its first element). */
	public boolean indexed;
	/** The selection behaviour: 0 none, 1 single, 2 multiple. */
	public int selectionMode;
	/**
	 * The stored selection, by section index: in mode 1 the row index (one key only), in mode 2
	 * an ArrayList of row indices. Null when nothing is stored.
	 */
	public HashMap selectionMap;
	/** The focused row (the row whose widget took a click last), -1 for none. */
	public int focusSection = -1;
	/**
	 * Always changed together with focusSection; -1 in both means no focus.
	 */
	public int focusRow = -1;
	/** The highlighted row kept for single selection, -1 for none. */
	public int highlightSection = -1;
	/**
	 * Changed together with highlightSection; removeAt and clearStoredSelection reset both to -1
	 * at once.
	 */
	public int highlightRow = -1;
	/** Keeps the row clicked last highlighted (retainSelectionKey). */
	public boolean highlightEnabled;
	/** The shared templates: rows and section headers that have no template of their own. */
	public PageItem placeholder;
	/**
	 * Kept apart from sharedItem, so clearAll never releases the shared templates.
	 */
	public PageItem headerPlaceholder;
	/** The templates that rows brought of their own, kept until their rows go. */
	public ArrayList<PageItem> sharedItem;
	/** A cache of row items for the selection modes (nothing fills it yet); dropped on cleanup. */
	public Object itemCache;
	/** The image of an unselected and of a selected row in the selection modes. */
	public String normalImageUrl;
	public String selectedImageUrl;
	/** The id of the selection image widget in a row template. */
	public String imageIdentifier;
	/** The selection image view of the row bound last, for its drawable state to take. */
	public View pendingImage;
	/** True when the segment fills its parent (screenLevelWidgetKey) rather than wrapping a row. */
	public boolean pagerMode;

	/** The view that the subclass built and attached. */
	private ViewContract segmentView;
	/** The source of row tables given to the widgets of bound rows. */
	private ItemTableSource binder;

	/** An empty segment (ViewTypeTwoWidget's constructors belong to the segment family). */
	public WidgetModel() {
		super();
		// A capacity of 1 fits the single headerless section of a list without sections.
		sections = new Vector<WidgetModelSection>(1);
	}

	public WidgetModel(LuaTable table, long handle) {
		super(table, WidgetDefaults.getDefaultStyle());
		sections = new Vector<WidgetModelSection>(1);
	}

	public WidgetModel(LuaTable main, LuaTable layout, LuaTable platform, long handle) {
		// The map's initial capacity is the sum of the three tables' sizes, for example 5 + 2 + 1
		// gives 8; only main's entries are copied into the map, while the layout and platform
		// tables are kept by reference and passed to copyCommonEntries.
		super(0, (main != null ? main.map.size() : 0) + (layout != null ? layout.map.size() : 0)
				+ (platform != null ? platform.map.size() : 0), 1.0f, true);
		mainProperties = main;
		layoutProperties = layout;
		platformProperties = platform;
		if (main != null) {
			map.putAll(main.map);
		}
		copyCommonEntries(main, layout, platform);
		sections = new Vector<WidgetModelSection>(1);
	}

	/** The segment's view, built on first use by the subclass's createWidget. */
	@Override
	public View getWidget() {
		// createWidget runs on first use or after cleanup has reset the state; later calls reuse
		// the built view.
		if (viewState == VIEW_NOT_BUILT) {
			createWidget();
		}
		if (segmentView == null) {
			// A subclass that attached no view gets null here.
			return null;
		}
		// refresh runs on every call, not only after a build.
		segmentView.refresh();
		return segmentView.getParentView();
	}

	@Override
	public String getType() {
		return "SegmentUI";
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public Hashtable getProperties() {
		Hashtable<String, String> properties = new Hashtable<String, String>();
		// Maps each key to the name of the script type it expects.
		properties.put(sectionsKey, "table");
		properties.put(dataMapKey, "table");
		properties.put(selectionBehaviorKey, "number");
		properties.put(KEY_SKIN, "table");
		return properties;
	}

	/**
	 * Finishes the view that the subclass built and attached (the subclass calls this last): the
	 * widget is built, the view takes the widget's visibility and skin, and the rows are loaded
	 * into it.
	 */
	public void createWidget() {
		// The state is marked built first, so a getWidget call made while the rows load does not
		// start a second build.
		viewState = VIEW_BUILT;
		if (segmentView != null) {
			// Needs attachView to have run; without a view, only the state changes and the rows
			// still load.
			widgetView = segmentView.getParentView();
			Object visible = super.getTable(KEY_IS_VISIBLE);
			// Visibility changes only when the property is a Boolean, and the skin only when it is
			// present.
			if (visible instanceof Boolean) {
				segmentView.setVisible((Boolean) visible);
			}
			Object skin = super.getTable(KEY_SKIN);
			if (skin != LuaNil.nil) {
				segmentView.setStyle(ThemeManager.resolveStyle(skin));
			}
		}
		// The rows load before onViewBuilt, so code run when the view is built sees them.
		onDataChanged();
		onViewBuilt();
	}

	/** Takes the view that the subclass built as the segment's view. */
	public void attachView(ViewContract view) {
		segmentView = view;
	}

	/** True when the segment takes the touches that move over it. */
	public boolean hasInterceptor() {
		return interceptor;
	}

	/** True when the segment leaves the moves over it to its parents. */
	public boolean isNotInterceptor() {
		return notInterceptor;
	}

	/**
	 * Reads the segment's properties: the widget data map, the shared templates, the selection
	 * behaviour and its images, and the highlight and fill flags.
	 */
	public void loadDefaults() {
		// A property of the wrong type falls back to null, 0 or false; for example, a selection
		// behaviour of 2.0 gives mode 2 and "2" gives 0.
		Object value = super.getTable(dataMapKey);
		dataSource = value instanceof LuaTable ? (LuaTable) value : null;
		placeholder = templateOf(super.getTable(rowTemplateKey));
		headerPlaceholder = templateOf(super.getTable(sectionHeaderTemplateKey));
		value = super.getTable(selectionBehaviorKey);
		selectionMode = value instanceof Double ? ((Double) value).intValue() : 0;
		value = super.getTable(selectionBehaviorConfigKey);
		// The images and the identifier change only when a config table is given; otherwise the
		// earlier values stay.
		if (value instanceof LuaTable) {
			LuaTable config = (LuaTable) value;
			normalImageUrl = stringOf(config.getTable(unselectedStateImageKey));
			selectedImageUrl = stringOf(config.getTable(selectedStateImageKey));
			imageIdentifier = stringOf(config.getTable(imageIdentifierKey));
		}
		value = super.getTable(retainSelectionKey);
		highlightEnabled = value instanceof Boolean && (Boolean) value;
		value = super.getTable(screenLevelWidgetKey);
		pagerMode = value instanceof Boolean && (Boolean) value;
	}

	private static String stringOf(Object value) {
		return value instanceof String ? (String) value : null;
	}

	/** A template widget from a property value: a widget, or the name of a template to load. */
	private static PageItem templateOf(Object value) {
		if (value instanceof String) {
			// A string names a template that MvcBridge loads; whatever it returns is used only
			// when it is a PageItem.
			value = MvcBridge.initSubViewController(value);
		}
		return value instanceof PageItem ? (PageItem) value : null;
	}

	/** Loads the rows of the segment's data (the sectionsKey table). */
	public abstract void onDataChanged();

	/**
	 * Loads the data table: sections of a header and rows when its first non-empty element is a
	 * list, otherwise rows.
	 */
	public void loadSections(LuaTable data) {
		Vector list = data.list;
		// An empty data table returns early and leaves indexed as it was.
		if (list.isEmpty()) {
			return;
		}
		// The shape is decided here from the data, and appendItemsFrom then follows it.
		indexed = hasSections(list);
		if (indexed) {
			insertSections(list, -1);
		} else {
			setEntries(list);
		}
	}

	/** True when the first element that is not empty is a section (a list), not a row (a map). */
	private static boolean hasSections(Vector list) {
		// For example, [{}, [row]] skips the empty first table and finds sections, and [{title =
		// ...}] is rows; a non-table element or only empty tables count as rows.
		for (int i = 0, n = list.size(); i < n; i++) {
			Object element = list.get(i);
			if (!(element instanceof LuaTable)) {
				return false;
			}
			LuaTable table = (LuaTable) element;
			// The list part is checked before the map part, so a table with both counts as a
			// section.
			if (table.list.size() > 0) {
				return true;
			}
			if (table.map.size() > 0) {
				return false;
			}
		}
		return false;
	}

	/** Replaces the rows by these row tables, in one section without a header. */
	public void setEntries(Vector entries) {
		// The stored selection is kept; only the rows and their templates go.
		clearAll(false);
		appendEntries(entries);
	}

	/** Adds these row tables at the end of the last section. */
	public abstract void appendEntries(Vector entries);

	/** Inserts these section tables at index (-1 or past the end appends). */
	public abstract void insertSections(Vector sections, int index);

	/** A new, empty section of the subclass's kind. */
	public abstract WidgetModelSection newSection();

	/** The source of row tables that the widgets of bound rows report their events through. */
	public abstract ItemTableSource newBinder();

	private ItemTableSource getBinder() {
		// Made once, on first use, and kept for the segment's life; cleanup leaves it in place.
		if (binder == null) {
			binder = newBinder();
		}
		return binder;
	}

	/**
	 * The template of a row: its own (templateKey, kept in sharedItem until the row goes), or the
	 * shared row template.
	 */
	public PageItem newItem(Hashtable data) {
		// Each call with a row's own template adds it to sharedItem, so the list holds one
		// reference per row that brought one, duplicates included.
		PageItem own = templateOf(data.get(templateKey));
		if (own == null) {
			return placeholder;
		}
		if (sharedItem == null) {
			sharedItem = new ArrayList<PageItem>();
		}
		sharedItem.add(own);
		return own;
	}

	/** The template of a section header: its own (templateKey) or the shared header template. */
	public PageItem newHeaderItem(Hashtable data) {
		// Header templates go into the same list and are cleared with it in clearAll.
		PageItem own = templateOf(data.get(templateKey));
		if (own == null) {
			return headerPlaceholder;
		}
		if (sharedItem == null) {
			sharedItem = new ArrayList<PageItem>();
		}
		sharedItem.add(own);
		return own;
	}

	/**
	 * The accessibility table of a row: the row's own, else its template's; null without a
	 * template.
	 */
	public LuaTable getItemInfo(Hashtable data, PageItem item) {
		if (item == null) {
			return null;
		}
		// The row's own table wins, but a null template gives null even when the row has a table
		// of its own.
		Object info = data.get(KEY_ACCESSIBILITY);
		if (info instanceof LuaTable) {
			return (LuaTable) info;
		}
		info = item.getTable(KEY_ACCESSIBILITY);
		return info instanceof LuaTable ? (LuaTable) info : null;
	}

	/**
	 * The drawable state of a row from its meta information: its own skin (config), whether it
	 * is clickable (visible, true unless the meta information says otherwise), and the selection
	 * image of the row bound last (pendingImage).
	 */
	public ViewDrawableState getDrawableState(LuaTable data) {
		ViewDrawableState state = new ViewDrawableState();
		// A row is clickable unless its meta information says otherwise.
		state.visible = true;
		// pendingImage comes from the last bindWidgetData call, so this must follow the bind of
		// the same row.
		state.view = pendingImage;
		if (data == null) {
			return state;
		}
		Object metaInfo = data.getTable(metaInfoKey);
		// metaInfoKey is tried first, and metaInfoKey2 only when metaInfoKey is absent.
		if (metaInfo == LuaNil.nil) {
			metaInfo = data.getTable(metaInfoKey2);
		}
		if (metaInfo instanceof LuaTable) {
			LuaTable meta = (LuaTable) metaInfo;
			Object skin = meta.getTable(KEY_SKIN);
			if (skin != LuaNil.nil) {
				state.config = ThemeManager.resolveStyle(skin);
			}
			Object clickable = meta.getTable("clickable");
			if (clickable instanceof Boolean) {
				state.visible = (Boolean) clickable;
			} else if (clickable instanceof String) {
				// A string counts only when it is "true", in any case, so "yes" makes the row not
				// clickable; any type other than Boolean or String leaves it clickable.
				state.visible = ((String) clickable).equalsIgnoreCase("true");
			}
		}
		return state;
	}

	/**
	 * Binds a row's data to a widget built from its template: the widget and each widget that the
	 * data map names get the segment's source of row tables, and each of those takes its value
	 * from the row's data (a table of properties, or the widget's data value). The selection
	 * image widget (imageIdentifier) is kept in pendingImage.
	 */
	public void bindWidgetData(PageItem widget, Hashtable data, PageItem template) {
		ItemTableSource source = getBinder();
		// The row widget is bound even when there is no data map.
		widget.bindToRow(source, widget);
		// Reset on each bind, so a row without an image widget leaves null here rather than the
		// previous row's view.
		pendingImage = null;
		if (dataSource == null) {
			return;
		}
		// Each entry maps a child widget's id, the key, to the key of its value in the row data;
		// an id that is not a widget of this row is skipped.
		Iterator ids = dataSource.map.entrySet().iterator();
		while (ids.hasNext()) {
			Map.Entry pair = (Map.Entry) ids.next();
			Object child = widget.getTable(pair.getKey());
			if (!(child instanceof LuaWidget)) {
				continue;
			}
			LuaWidget childWidget = (LuaWidget) child;
			childWidget.bindToRow(source, widget);
			Object value = data.get(pair.getValue());
			// A missing or nil value leaves the child as the template had it.
			if (value != null && value != LuaNil.nil) {
				// A plain table sets each of its properties on the child, so {text = "A", skin =
				// "s"} sets text and skin; a widget or any other value becomes the child's data
				// value under getDataKey.
				if (value instanceof LuaTable && !(value instanceof LuaWidget)) {
					Iterator properties = ((LuaTable) value).map.entrySet().iterator();
					while (properties.hasNext()) {
						Map.Entry property = (Map.Entry) properties.next();
						childWidget.setTable(property.getKey(), property.getValue());
					}
				} else {
					childWidget.setTable(childWidget.getDataKey(), value);
				}
			}
			// Matched against the widget id, not against the data key.
			if (imageIdentifier != null && imageIdentifier.equals(pair.getKey())) {
				pendingImage = childWidget.getWidget();
			}
		}
	}

	/** Inserts a row table at index of the section's entries (the subclass keeps its rows). */
	public abstract void insertItem(LuaTable entry, Vector<WidgetModelEntry> items, int index, int sectionIndex);

	/** Removes the entry at index of the section's entries. */
	public abstract void removeItem(Vector<WidgetModelEntry> items, int index, int sectionIndex);

	/** Removes the entries from..to (inclusive) of a section; returns the number removed. */
	public abstract int removeRange(Vector<WidgetModelEntry> items, int from, int to, int maxSize);

	/** Runs after a row's data was replaced (record is its new data). */
	public abstract void onEntryChanged(WidgetModelEntry entry, LuaTable record);

	/**
	 * Inserts the section tables of the table (its list) at index; with clearData the stored
	 * selection no longer matches the sections and is dropped.
	 */
	public void insertAt(LuaTable section, int index, boolean clearData) {
		// The sections go in through the subclass's insertSections before the selection is
		// dropped.
		insertSections(section.list, index);
		if (clearData) {
			clearStoredSelection();
		}
	}

	/**
	 * Runs before the subclass removes the section at index: the stored selection, focus and
	 * highlight move to the following sections' new indices, and with clearSelection the removed
	 * section's selection is dropped.
	 */
	public void removeAt(int index, boolean clearSelection) {
		// The map is rebuilt only with clearSelection: with section 1 removed, {0: 3, 2: [1, 4]}
		// becomes {0: 3, 1: [1, 4]}, and an entry at the removed index is dropped. Without
		// clearSelection, the map keeps its old keys.
		if (selectionMap != null && clearSelection) {
			HashMap shifted = new HashMap();
			Iterator keys = selectionMap.keySet().iterator();
			while (keys.hasNext()) {
				Integer section = (Integer) keys.next();
				if (section < index) {
					shifted.put(section, selectionMap.get(section));
				} else if (section > index) {
					shifted.put(section - 1, selectionMap.get(section));
				}
			}
			selectionMap = shifted;
		}
		// Focus and highlight shift in every case: on the removed section they are cleared, and
		// after it they move down by one.
		if (focusSection == index) {
			focusSection = -1;
			focusRow = -1;
		} else if (focusSection > index) {
			focusSection--;
		}
		if (highlightSection == index) {
			highlightSection = -1;
			highlightRow = -1;
		} else if (highlightSection > index) {
			highlightSection--;
		}
	}

	/** Runs for each row that a range removal deletes: the row leaves the stored selection. */
	public void onRowDeleted(int section, int row) {
		if (selectionMap == null) {
			return;
		}
		// Removes the row from either shape; the ArrayList removal passes an Integer, so it
		// removes that value, not the element at that position. Rows after it keep their stored
		// indices.
		Object selected = selectionMap.get(section);
		if (selected instanceof Integer) {
			// In mode 1, the section's entry goes only when it names this row.
			if ((Integer) selected == row) {
				selectionMap.remove(section);
			}
		} else if (selected instanceof ArrayList) {
			((ArrayList) selected).remove(Integer.valueOf(row));
		}
	}

	/**
	 * Removes every section and row and releases their templates (the shared ones stay); with
	 * clearSelection the stored selection goes too.
	 */
	public void clearAll(boolean clearSelection) {
		// Created only when some template must go, so a segment that uses only shared templates
		// allocates nothing.
		ArrayList<LuaWidget> released = null;
		for (int i = 0, n = sections.size(); i < n; i++) {
			WidgetModelSection section = sections.get(i);
			// Templates that are the shared placeholders stay alive and every other template is
			// collected; for example, three rows of which two brought their own give two to
			// release.
			if (section.headerItem != null && section.headerItem != headerPlaceholder) {
				if (released == null) {
					released = new ArrayList<LuaWidget>();
				}
				released.add(section.headerItem);
			}
			if (section.items == null) {
				continue;
			}
			for (int j = 0, m = section.items.size(); j < m; j++) {
				PageItem item = ((WidgetModelEntry) section.items.get(j)).item;
				if (item != null && item != placeholder) {
					if (released == null) {
						released = new ArrayList<LuaWidget>();
					}
					released.add(item);
				}
			}
		}
		// The sections and sharedItem are cleared before the release call.
		sections.clear();
		if (sharedItem != null) {
			sharedItem.clear();
		}
		if (released != null) {
			CommonUtil.releaseWidgets(this, released);
		}
		if (clearSelection) {
			clearStoredSelection();
		}
	}

	/**
	 * Drops the whole map and resets focus and highlight together, so no old indices remain.
	 */
	private void clearStoredSelection() {
		selectionMap = null;
		focusSection = -1;
		focusRow = -1;
		highlightSection = -1;
		highlightRow = -1;
	}

	public void setSelectionMode(int mode) {
		selectionMode = mode;
	}

	/** Drops the views that the segment keeps for reuse; the base keeps none. */
	public void clearCache() {
	}

	/** The view goes with the widget's view; the state is back to not built. */
	@Override
	public void cleanup() {
		// The subclass's cache goes first, then the view is reset and dropped.
		clearCache();
		if (segmentView != null) {
			segmentView.reset();
			segmentView = null;
		}
		super.cleanup();
		// Set after super.cleanup, so the state is not built whatever the superclass leaves, and
		// the next getWidget builds again.
		viewState = VIEW_NOT_BUILT;
	}

	/** Runs when the built segment is hidden: its view is told so. */
	public void onHidden() {
		if (segmentView != null) {
			segmentView.hide();
		}
	}

	/* Notifications that follow the data operations; the base keeps nothing for them. */

	/** The rows were replaced or grown from the table. */
	public void onTableChanged(LuaTable table) {
	}

	/** Rows or sections of the table were inserted. */
	public void onTableInserted(LuaTable table) {
	}

	/** A row's or a section's data was replaced by the table. */
	public void onTableUpdated(LuaTable table) {
	}

	/** Rows moved. */
	public void onTableMoved(LuaTable table) {
	}

	/** A row or a section (whose data the table was) was removed. */
	public void onTableRemoved(LuaTable table) {
	}

	/** All the rows were replaced by the table's. */
	public void onTableReset(LuaTable table) {
	}

	/* The script's data operations; indices are 0-based. */

	/** Replaces all the rows and sections by the table's (setData). */
	public void refreshAll(LuaTable data) {
		// The stored selection is kept; a null table just empties the segment.
		clearAll(false);
		if (data != null) {
			loadSections(data);
		}
		// onTableReset runs before onTableChanged, and both get the table even when it is null.
		onTableReset(data);
		onTableChanged(data);
	}

	/** Adds the table's rows, or sections, after the last ones (addAll). */
	public void appendItemsFrom(LuaTable data) {
		// With nothing to add, no notification runs either.
		if (data == null || data.list.isEmpty()) {
			return;
		}
		// With no sections yet, the data's own shape decides indexed; after that, new data follows
		// the existing shape.
		if (sections.isEmpty()) {
			loadSections(data);
		} else if (indexed) {
			insertSections(data.list, -1);
		} else {
			appendEntries(data.list);
		}
		onTableInserted(data);
		onTableChanged(data);
	}

	/** The entries of the section at index, null when there is no such section. */
	private Vector<WidgetModelEntry> itemsOf(int sectionIndex) {
		// Creates the entry vector of an existing section on first use, so the hooks always get a
		// list.
		if (sectionIndex < 0 || sectionIndex >= sections.size()) {
			return null;
		}
		WidgetModelSection section = sections.get(sectionIndex);
		if (section.items == null) {
			section.items = new Vector(1);
		}
		return section.items;
	}

	/** Inserts a row at rowIndex of the section (addDataAt); notify runs onTableInserted. */
	public void insertRange(LuaTable row, int rowIndex, int sectionIndex, boolean notify) {
		Vector<WidgetModelEntry> items = itemsOf(sectionIndex);
		// Here the row index is only checked for being negative; the upper bound is left to
		// insertItem.
		if (items == null || row == null || rowIndex < 0) {
			return;
		}
		insertItem(row, items, rowIndex, sectionIndex);
		if (notify) {
			onTableInserted(row);
		}
	}

	/** Removes the row at rowIndex of the section (removeAt); notify runs onTableRemoved. */
	public void selectRangeInternal(int rowIndex, int sectionIndex, boolean notify) {
		Vector<WidgetModelEntry> items = itemsOf(sectionIndex);
		if (items == null || rowIndex < 0 || rowIndex >= items.size()) {
			return;
		}
		// The row's data is taken before removal, so onTableRemoved receives it.
		LuaTable data = items.get(rowIndex).tableMeta;
		removeItem(items, rowIndex, sectionIndex);
		if (notify) {
			onTableRemoved(data);
		}
	}

	/** Replaces the data of the row at rowIndex of the section (setDataAt). */
	public void applyRange(LuaTable row, int rowIndex, int sectionIndex) {
		Vector<WidgetModelEntry> items = itemsOf(sectionIndex);
		if (items == null || row == null || rowIndex < 0 || rowIndex >= items.size()) {
			return;
		}
		// The entry keeps its template; only its data, and the accessibility table computed
		// against that template, change.
		WidgetModelEntry entry = items.get(rowIndex);
		entry.tableMeta = row;
		entry.tableData = getItemInfo(row.map, entry.item);
		onEntryChanged(entry, row);
		onTableUpdated(row);
	}

	/** Replaces the section at sectionIndex by the section table (setSectionAt). */
	public void refreshItem(LuaTable section, int sectionIndex) {
		if (section == null || sectionIndex < 0 || sectionIndex >= sections.size()) {
			return;
		}
		// removeAt with false moves focus and highlight off the section and leaves the stored
		// selection untouched.
		removeAt(sectionIndex, false);
		// Wrapped in a one-element table because insertAt takes a table whose list holds sections.
		LuaTable inserted = new LuaTable(1, 0);
		inserted.list.add(section);
		insertAt(inserted, sectionIndex, false);
		onTableUpdated(section);
	}

	/**
	 * A section: its header (a title, or a template widget with its data) and its row entries.
	 */
	public static class WidgetModelSection {
		/** The row entries (WidgetModelEntry). */
		public Vector items;
		/** The header's title, for a title header. */
		public String title;
		/** The header's template widget, for a template header. */
		public PageItem headerItem;
		/** The header's data. */
		public LuaTable tableMeta;
		/** The header's accessibility table. */
		public LuaTable tableData;

		public WidgetModelSection() {
		}

		/**
		 * A title header, with no template widget.
		 */
		public WidgetModelSection(String title, LuaTable info) {
			this.title = title;
			this.tableData = info;
		}

		/**
		 * A template header, with the header's data and its accessibility table.
		 */
		public WidgetModelSection(PageItem header, LuaTable data, LuaTable info) {
			this.headerItem = header;
			this.tableMeta = data;
			this.tableData = info;
		}
	}

	/** A row: its template widget, its data and its accessibility table. */
	public static class WidgetModelEntry {
		public PageItem item;
		/**
		 * tableMeta is the row's data and tableData its accessibility table, as applyRange sets
		 * them.
		 */
		public LuaTable tableMeta;
		public LuaTable tableData;

		public WidgetModelEntry(PageItem item, LuaTable data, LuaTable info) {
			this.item = item;
			this.tableMeta = data;
			this.tableData = info;
		}
	}

	/**
	 * The segment's source of row tables: for the row widget that an event came from, the table
	 * that bindRow builds from the row view's tag (an IntTriple: section, row).
	 */
	public abstract class WidgetModelBinder implements ItemTableSource {

		/** The row table of the row view v, whose row widget is rw. */
		public abstract LuaTable bindRow(View v, PageItem rw);

		@Override
		public LuaTable getItemTable(View requester, PageItem rowWidget, boolean handlerActive) {
			if (rowWidget == null) {
				return null;
			}
			View row = rowWidget.getWidget();
			if (row == null || !(row.getTag() instanceof IntTriple)) {
				return null;
			}
			return bindRow(row, rowWidget);
		}
	}
}
