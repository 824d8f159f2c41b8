/*
 * Implements a list widget that keeps rows grouped in sections and shows them in a RecyclerView
 * through TableAdapter. The sections vector holds ChartModel entries, each with an optional header
 * CellItem in engine and its rows as ItemRef in series, and the SectionModel in state turns those
 * into flat adapter positions. Property writes enter through setTable, which keeps selection and
 * data keys in state or in sections and stores the rest; once getWidget has built the view through
 * applyProperties, showProperty applies each change to the list. The public data entry points set
 * addMode before adding, replacing or removing rows, and then notify the adapter by flat position.
 * dataName must hold a non-empty table before any data call, or they throw LuaError. Row clicks,
 * drags and scroll events go to Lua functions as Messages posted to the runtime's UI handler.
 */
package app.tables;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import tables.ManagedEntry;
import tables.segmentlisteners;

/**
 * Widget holding sections of rows, the selection state, and two template widgets: currentModel
 * (mode 101), which rows use as their style, and dataController (mode 100), which section headers
 * use.
 */
// Segment widget whose rows are shown through a RecyclerView adapter.
/**
 * Rows are kept in sections. state.flattened is true while the data has sections and false for a
 * plain row list. Mixing the two formats is rejected once data exists.
 */
// Segment widget ("SegmentUI2") that shows sectioned rows in a RecyclerView.
// Segmented table widget backed by a RecyclerView: scroll state saving and restoring,
// row lookup and measurement, height setup and touch listener setup.
public class DefaultWidget extends LuaWidget implements WidgetBridge2, segmentlisteners.SegUIStatusListener {
    /**
     * Type constant of this widget; getType reports "SegmentUI2", so the two strings are not the
     * same value.
     */
    public static final String LUA_WIDGET_TYPE = "LuaRecyclerSegUI";
    /**
     * The property keys are not final, so the static block can switch them to camelCase spellings.
     * A field name does not always describe its string; for example eventSetSelectedItem holds the
     * row skin key and keyGravity the screen-level-widget key. Match on the string value when
     * tracing a property.
     */
    public static String widgetSkinKey = "widgetskin";
    public static String eventSetSelectedItem = "rowskin";
    public static String rowFocusSkinKey = "rowfocusskin";
    public static String bounceKey = "alternaterowskin";
    public static String sectionHeaderSkinKey = "sectionheaderskin";
    public static String rowTemplateKey = "rowtemplate";
    public static String sectionHeaderTemplateKey = "sectionheadertemplate";
    public static String callbackKey = "onrowclick";
    public static String keyOrientation = "contextmenu";
    public static String keyGravity = "screenlevelwidget";
    public static String dockSectionHeadersKey = "docksectionheaders";
    public static String eventSetScrollOffset = "pressedskin";
    public static String retainSelectionKey = "retainselection";
    /**
     * Key of the row data. setTable hands it to setTableValue on the UI thread, and getTable
     * rebuilds it from sections through getSectionsData instead of returning a stored value.
     */
    public static String dataKey3 = "data";
    public static String separatorRequiredKey = "separatorrequired";
    public static String eventSetItemCount = "separatorcolor";
    public static String separatorThicknessKey = "separatorthickness";
    public static String keyAlpha = "groupcells";
    public static String needPageIndicatorKey = "needpageindicator";
    public static String keyPage = "pageondotimage";
    public static String keyIndex = "pageoffdotimage";
    public static String keyCount = "onswipe";
    public static String selectionBehaviorKey = "selectionbehavior";
    public static String eventSetDecoration = "selectionbehaviorconfig";
    public static String selectedStateImageKey = "selectedstateimage";
    public static String unselectedStateImageKey = "unselectedstateimage";
    public static String imageIdentifierKey = "imageidentifier";
    /**
     * Writing columnsKey scrolls the list to a content offset through restoreScrollState. Reading
     * selectionKey returns the measured offset from buildScrollState.
     */
    public static String columnsKey = "contentOffset";
    public static String selectionKey = "contentOffsetMeasured";
    public static String labelKey2 = "selecteditems";
    public static String selectedRowItemsKey = "selectedrowitems";
    public static String eventSetPageSize = "selectedindex";
    public static String cellTableKey = "focusedindex";
    /**
     * Key of the table that maps template widget ids to row-data keys. It is kept in dataTable,
     * and every data-loading path throws LuaError while that table is missing or empty.
     */
    public static String dataName = "widgetdatamap";
    public static String keyMode = "viewtype";
    public static String selectedIndicesKey = "selectedindices";
    public static String selectedRowIndexKey = "selectedrowindex";
    public static String eventSetFocusMode = "selectedrowindices";
    public static String scrollingEventsKey = "scrollingevents";
    public static String keyUrl = "onreachingbegining";
    public static String onReachingEndKey = "onreachingend";
    public static String onPullKey = "onpull";
    public static String onPushKey = "onpush";
    public static String eventSetRemoveIndex = "pulltorefreshi18nkey";
    public static String releaseToPullRefreshI18nKey = "releasetopullrefreshi18nkey";
    public static String eventSetTextColor = "pushtorefreshi18nkey";
    public static String releaseToPushRefreshI18nKey = "releasetopushrefreshi18nkey";
    public static String pullToRefreshSkinKey = "pulltorefreshskin";
    public static String pushToRefreshSkinKey = "pushtorefreshskin";
    public static String keyLabel = "autogrowMode";
    public static String dataKey = "visible";
    public static String animationsKey = "invisible";
    public static String definitionKey = "definition";
    public static String configKey = "config";
    public static String callbacksKey = "callbacks";
    /**
     * rowsKey and headerKey name the row list in an animateRows config, and widgetsKey and
     * widgetIdKey name the child widgets to animate.
     */
    private static String rowsKey = "rows";
    private static String headerKey = "context";
    private static String widgetsKey = "widgets";
    private static String widgetIdKey = "widgetID";
    private static String animationKey = "animation";
    /**
     * rowIndexKey holds "sectionIndex" and rowKey holds "rowIndex"; tables that name a row to or
     * from Lua use these two entries.
     */
    private static String rowIndexKey = "sectionIndex";
    private static String rowKey = "rowIndex";
    /**
     * Value written under this key goes into pendingPayload; any non-null payload makes
     * refreshPendingState start the row animator.
     */
    private static String keyPending = "onRowDisplay";
    /**
     * Scroll status callbacks. If any of the four is set, the widget registers itself as the
     * status listener, and onStatusChanged posts the function stored under the reported key.
     */
    public static String eventSetReverse = "onScrollStart";
    public static String eventSetSmoothScroll = "onScrolling";
    public static String eventSetRefreshing = "onScrollTouchReleased";
    public static String eventSetEnabled = "onScrollEnd";
    /**
     * enableReordering switches the drag-to-reorder helpers on or off through
     * setTouchHelperEnabled. onDragCompleted is kept in animationToken and called when a drag
     * ends.
     */
    public static String eventSetCallback = "enableReordering";
    public static String eventSetListener = "onDragCompleted";
    public static String dynamicImageLoadingKey = "dynamicImageLoading";

    // Property names switch to their camelCase form when the runtime asks for it.
    static {
        // Runs once when the class loads, so the key spelling is fixed for the whole process.
        // dataKey3, columnsKey, selectionKey, the visible/invisible keys, keyLabel and the private
        // keys keep a single spelling.
        if (KonyMain.isCamelCaseKeys()) {
            widgetSkinKey = "widgetSkin";
            eventSetSelectedItem = "rowSkin";
            rowFocusSkinKey = "rowFocusSkin";
            bounceKey = "alternateRowSkin";
            sectionHeaderSkinKey = "sectionHeaderSkin";
            rowTemplateKey = "rowTemplate";
            sectionHeaderTemplateKey = "sectionHeaderTemplate";
            callbackKey = "onRowClick";
            keyOrientation = "contextMenu";
            keyGravity = "screenLevelWidget";
            dockSectionHeadersKey = "dockSectionHeaders";
            eventSetScrollOffset = "pressedSkin";
            retainSelectionKey = "retainSelection";
            separatorRequiredKey = "separatorRequired";
            eventSetItemCount = "separatorColor";
            separatorThicknessKey = "separatorThickness";
            keyAlpha = "groupCells";
            needPageIndicatorKey = "needPageIndicator";
            keyPage = "pageOnDotImage";
            keyIndex = "pageOffDotImage";
            keyCount = "onSwipe";
            selectionBehaviorKey = "selectionBehavior";
            eventSetDecoration = "selectionBehaviorConfig";
            selectedStateImageKey = "selectedStateImage";
            unselectedStateImageKey = "unselectedStateImage";
            imageIdentifierKey = "imageIdentifier";
            labelKey2 = "selectedItems";
            eventSetPageSize = "selectedIndex";
            cellTableKey = "focusedIndex";
            dataName = "widgetDataMap";
            keyMode = "viewType";
            selectedIndicesKey = "selectedIndices";
            selectedRowIndexKey = "selectedRowIndex";
            eventSetFocusMode = "selectedRowIndices";
            selectedRowItemsKey = "selectedRowItems";
            scrollingEventsKey = "scrollingEvents";
            keyUrl = "onReachingBegining";
            onReachingEndKey = "onReachingEnd";
            onPullKey = "onPull";
            onPushKey = "onPush";
            eventSetRemoveIndex = "pullToRefreshI18NKey";
            releaseToPullRefreshI18nKey = "releaseToPullRefreshI18NKey";
            eventSetTextColor = "pushToRefreshI18NKey";
            releaseToPushRefreshI18nKey = "releaseToPushRefreshI18NKey";
            pullToRefreshSkinKey = "pullToRefreshSkin";
            pushToRefreshSkinKey = "pushToRefreshSkin";
        }
    }

    /**
     * Created in initRecyclerView while the view is built and null before that, which is why the
     * notification paths check it first.
     */
    private TableAdapter adapter = null;
    /**
     * Replaced by setLayoutEnabled and showProperty. Many paths cast it to LinearLayoutManager, so
     * whichever manager is installed is expected to be one.
     */
    private RecyclerView.LayoutManager layoutManager = null;
    /**
     * Divider decoration. Its divider size doubles as the offset in most
     * scrollToPositionWithOffset calls in this class.
     */
    private DividerItemDecoration scrollHelper = null;
    /**
     * View wrapper that hosts the list, its refresh header and footer, and the docked section
     * headers. Created in applyProperties and set to null by cleanup.
     */
    private segmentlisteners recyclerView;
    /**
     * Shared with the adapter. It holds the flat-position lookups, the selection (selectedSection,
     * selectedRow, selectedItem), the skin templates, and the selection mode in position: 2 is
     * multi-select and 1 single-select as the comments below use them, while 0 tracks only the
     * section and row.
     */
    private SectionModel state;
    /**
     * Taken from keyGravity. When set, applyContainerHeight gives the list MATCH_PARENT for a
     * negative height.
     */
    private boolean pendingRefresh;
    /**
     * Created together by setTouchHelperEnabled(true) and dropped together by
     * setTouchHelperEnabled(false).
     */
    private ItemTouchHelper itemTouchHelper = null;
    private ItemMoveListener swipeCallback;
    /**
     * Lua function called with source and target tables when a drag ends; null when none is set.
     */
    private Object animationToken = null;
    /**
     * Set from dockSectionHeadersKey. While true, the section provider and scroll listener that
     * dock section headers are attached.
     */
    private boolean fromBottom = false;
    /**
     * These four flags record which scrolling-event handlers exist, as set by
     * readHeaderFooterFlags: autoScroll for keyUrl, animationsEnabled for onReachingEndKey,
     * stickyHeaders for onPullKey and hasPendingScroll for onPushKey. stickyHeaders goes with a
     * pull-to-refresh header row and hasPendingScroll with a push-to-refresh footer row.
     */
    private boolean stickyHeaders = false;
    private boolean hasPendingScroll = false;
    private boolean autoScroll = false;
    private boolean animationsEnabled = false;
    private boolean isDirty = false;

    /**
     * Extra rows placed before and after the section rows: the refresh header and footer views,
     * and rows from appendItems and setItems. Their counts shift the flat positions of all section
     * rows.
     */
    private Vector<CellItem> headerItems;
    private Vector<CellItem> footerItems;

    public static final int TYPE_ROW = 0;
    public static final int TYPE_SECTION = 1;
    /**
     * Passed to bindToRow so row widgets can ask which section and row they belong to.
     */
    private ItemTableSource layout;
    /**
     * Receives edits made inside row widgets and writes them back into the row data.
     */
    private SeekBarListener adapterListener;
    /**
     * Id of the image widget that shows selection state. defaultText holds the selected-state
     * image and defaultHint the unselected one; loadProperties fills all three.
     */
    private String itemKey;
    private Object defaultText = null;
    private Object defaultHint = null;
    private final int MODE_NONE = 0;
    private final int MODE_SINGLE = 1;
    private final int MODE_MULTIPLE = 2;
    // Kind of the data change in progress, set by the Segment APIs before they change the data
    private int addMode;
    /**
     * Ids of the template widgets and all their descendants, in insertion order. bindRowWidgets
     * visits only these ids, so attachTemplate or collectSections must fill the set before rows
     * are bound. It is cleared whenever templates or data are replaced.
     */
    private LinkedHashSet<String> bindKeys = new LinkedHashSet<String>();
    /**
     * Each ChartModel here has an optional header CellItem in engine and its rows as ItemRef
     * entries in series.
     */
    private Vector<ChartModel> sections = new Vector<ChartModel>(1);
    /**
     * View-type registry: the index of a template (or key) in this list is the RecyclerView view
     * type of the rows that use it.
     */
    private ArrayList<Object> sectionKeys = new ArrayList<Object>();
    private PageItem dataController = null;
    private PageItem currentModel = null;

    // Must be set before addAll can load any data
    private LuaTable dataTable;

    /**
     * Per-row and per-section templates other than the two defaults. They are retained after
     * loading and released when their row or section is removed.
     */
    private ArrayList<LuaWidget> attachedWidgets;
    /**
     * Maps a widget kind to the property names that row data has set on widgets of that kind.
     * Created in initState; applyTemplateData and addPropertyTarget add names, and bindRowWidgets
     * passes them to copyTemplateValues.
     */
    private Map<LuaWidget.jbjbjj, HashSet<String>>  dependencies = null;
    // Animates the rows
    private RowAnimator itemAnimator = null;
    /**
     * From keyPending; while non-null, refreshPendingState always starts the animator.
     */
    private Object pendingPayload = null;
    /**
     * Posted by postSegmentEvent as the function to call for a row click.
     */
    public Function indexFunction = new IndexFunction();
    /**
     * Built lazily by attachViewSource and reset to null by resetAdapter.
     */
    public segmentlisteners.SegUISectionProvider viewSource;

    // Stores the clicked section and row, then forwards the click to the row-click callback.
    public class IndexFunction extends Function {
        @Override
        public Object[] execute(Object[] args) throws Exception {
            // The indices arrive as Integer, and args[3] must be a Boolean or the cast throws.
            int groupIndex = (Integer) args[1];
            int rowIndex = (Integer) args[2];
            boolean softSelect = (Boolean) args[3];

            // The selection is recorded even when no row-click callback is set.
            state.selectedSection = groupIndex;
            state.selectedRow = rowIndex;

            // superGetTable bypasses this class's getTable override, which computes values for
            // several keys instead of returning what is stored.
            Object obj = superGetTable(DefaultWidget.callbackKey);

            if (obj != LuaNil.nil) {
                // The indices are swapped for cached Doubles before the Lua callback receives
                // them.
                args[1] = CommonUtil.getCachedDouble(groupIndex);
                args[2] = CommonUtil.getCachedDouble(rowIndex);
                ((Function) obj).execute(args);
            }
            return null;
        }
    }

    /**
     * Values of pendingAction: EVENT_FIRST after a top-edge event (reaching the beginning or
     * pulling), EVENT_SECOND after a bottom-edge event (reaching the end or pushing), and
     * EVENT_THIRD when idle again, as restored by onUpdate.
     */
    public static int EVENT_FIRST = 1000;
    public static int EVENT_SECOND = 1001;
    public static int EVENT_THIRD = 1002;
    public int pendingAction = EVENT_THIRD;
    public TouchListener listener;

    // Each handler looks up its Lua function in the scrollingEventsKey table and posts it to the UI handler.
    public SensorCallback2 callbacks = new SensorCallback2() {
        // Posts only when the scrollingEventsKey entry and its keyUrl handler are both present.
        // Otherwise nothing is sent and pendingAction stays unchanged. A scrollingEventsKey value that is
        // not a LuaTable throws ClassCastException.
        public void onConnect() {
            Object d;
            Object handler;
            if ((d = DefaultWidget.this.getTable(DefaultWidget.scrollingEventsKey)) != LuaNil.nil
                    && (handler = ((LuaTable) d).getTable(DefaultWidget.keyUrl)) != LuaNil.nil) {
                // The message carries the handler as obj and this widget under key0;
                // postSegmentEvent, onStatusChanged and the drag callback build their messages the
                // same way.
                DefaultWidget.this.pendingAction = DefaultWidget.EVENT_FIRST;
                Message message = Message.obtain();
                message.what = 1;
                message.obj = handler;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", DefaultWidget.this);
                message.setData(bundle);
                KonyMain.getActContext();
                KonyMain.getUiHandler().sendMessage(message);
            }
        }

        // Same rules as onConnect, using onReachingEndKey and recording EVENT_SECOND.
        public void onDisconnect() {
            Object d;
            Object handler;
            if ((d = DefaultWidget.this.getTable(DefaultWidget.scrollingEventsKey)) != LuaNil.nil
                    && (handler = ((LuaTable) d).getTable(DefaultWidget.onReachingEndKey)) != LuaNil.nil) {
                DefaultWidget.this.pendingAction = DefaultWidget.EVENT_SECOND;
                Message message = Message.obtain();
                message.what = 1;
                message.obj = handler;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", DefaultWidget.this);
                message.setData(bundle);
                KonyMain.getActContext();
                KonyMain.getUiHandler().sendMessage(message);
            }
        }

        // Same rules as onConnect, using onPullKey.
        public void onReset() {
            Object d;
            Object handler;
            if ((d = DefaultWidget.this.getTable(DefaultWidget.scrollingEventsKey)) != LuaNil.nil
                    && (handler = ((LuaTable) d).getTable(DefaultWidget.onPullKey)) != LuaNil.nil) {
                DefaultWidget.this.pendingAction = DefaultWidget.EVENT_FIRST;
                Message message = Message.obtain();
                message.what = 1;
                message.obj = handler;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", DefaultWidget.this);
                message.setData(bundle);
                KonyMain.getActContext();
                KonyMain.getUiHandler().sendMessage(message);
            }
        }

        // Same rules as onConnect, using onPushKey and recording EVENT_SECOND.
        public void onFlush() {
            Object d;
            Object handler;
            if ((d = DefaultWidget.this.getTable(DefaultWidget.scrollingEventsKey)) != LuaNil.nil
                    && (handler = ((LuaTable) d).getTable(DefaultWidget.onPushKey)) != LuaNil.nil) {
                DefaultWidget.this.pendingAction = DefaultWidget.EVENT_SECOND;
                Message message = Message.obtain();
                message.what = 1;
                message.obj = handler;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", DefaultWidget.this);
                message.setData(bundle);
                KonyMain.getActContext();
                KonyMain.getUiHandler().sendMessage(message);
            }
        }

        // isReady, isEnabled, isActive and isBusy report the flags from readHeaderFooterFlags.
        // isActive is true when a pull handler exists and isBusy when a push handler exists; the
        // rest of the class uses those two to add or remove the refresh header and footer rows.
        public boolean isReady() {
            return DefaultWidget.this.autoScroll;
        }

        public boolean isEnabled() {
            return DefaultWidget.this.animationsEnabled;
        }

        public boolean isActive() {
            return DefaultWidget.this.stickyHeaders;
        }

        public boolean isBusy() {
            return DefaultWidget.this.hasPendingScroll;
        }

        // Returns pendingAction to EVENT_THIRD once an event has been dealt with.
        public void onUpdate() {
            DefaultWidget.this.pendingAction = DefaultWidget.EVENT_THIRD;
        }
    };

    /**
     * Builds the widget from one property table. Templates are attached first and initState runs
     * next; initState loads rows at once only if dataName was present.
     */
    public DefaultWidget(LuaTable clientData, long id) {
        super(clientData, WidgetDefaults.getDefaultStyle());
        layout = createItemListener();
        adapterListener = createAdapterListener();

        // Read before initState, because initState loads data only when dataTable is already set.
        Object d = super.getTable(dataName);
        if (d != LuaNil.nil) {
            dataTable = (LuaTable) d;
        }
        d = super.getTable(rowTemplateKey);
        if (d != LuaNil.nil) {
            if (d instanceof String) {
                // A template given as a string name is turned into a template widget before it is
                // attached.
                d = MvcBridge.initSubViewController(d);
            }
            initFooterTemplate((PageItem) d, null);
        }
        d = super.getTable(sectionHeaderTemplateKey);
        if (d != LuaNil.nil) {
            if (d instanceof String) {
                d = MvcBridge.initSubViewController(d);
            }
            initHeaderTemplate((PageItem) d, null);
        }
        initState();
        d = super.getTable(keyGravity);
        if (d != LuaNil.nil) {
            // keyGravity must hold a Boolean, or the cast throws.
            pendingRefresh = (d != LuaNil.nil) ? (Boolean) d : false;
        }
        d = super.getTable(retainSelectionKey);
        if (d != LuaNil.nil) {
            // retainSelection and selectionBehavior are read only after initState has created
            // state; earlier they would dereference a null state.
            state.dirty = (Boolean) d;
        }
        d = super.getTable(selectionBehaviorKey);
        if (d != LuaNil.nil) {
            // selectionBehavior arrives as a Lua number (Double) and its integer part becomes the
            // selection mode in state.position.
            Double value = (Double) d;
            state.position = value.intValue();
        }
        d = super.getTable(eventSetDecoration);
        if (d != LuaNil.nil) {
            loadProperties((LuaTable) d);
        }
        // Only marks that a height was given; the numeric value is read in applyProperties.
        d = super.getTable(KEY_CONTAINER_HEIGHT);
        if (d != LuaNil.nil) {
            containerHeightSet = true;
        }
    }

    /**
     * Builds the widget from three tables. rawData supplies most properties, modifierData padding,
     * margin and height, and staticData a few static keys. The super call sizes the property table
     * for the combined entry count.
     */
    public DefaultWidget(LuaTable rawData, LuaTable modifierData, LuaTable staticData, long id) {
        super(0, (rawData != null ? rawData.map.size() : 0) + (modifierData != null ? modifierData.map.size() : 0) + (staticData != null ? staticData.map.size() : 0), 1.0f, true);
        layout = createItemListener();
        adapterListener = createAdapterListener();

        Object d = null;
        // The id is copied first, then copyCommonEntries copies the entries shared by all widgets.
        super.setTable(KEY_ID, rawData.getTable(KEY_ID));
        super.copyCommonEntries(rawData, modifierData, staticData);

        d = rawData.getTable(widgetSkinKey);
        if (d != LuaNil.nil) {
            super.setTable(widgetSkinKey, d);
        }
        d = rawData.getTable(eventSetSelectedItem);
        if (d != LuaNil.nil) {
            super.setTable(eventSetSelectedItem, d);
        }
        d = rawData.getTable(rowFocusSkinKey);
        if (d != LuaNil.nil) {
            super.setTable(rowFocusSkinKey, d);
        }
        d = rawData.getTable(bounceKey);
        if (d != LuaNil.nil) {
            super.setTable(bounceKey, d);
        }
        d = rawData.getTable(sectionHeaderSkinKey);
        if (d != LuaNil.nil) {
            super.setTable(sectionHeaderSkinKey, d);
        }
        // Read before initState for the same reason as in the other constructor: initState loads
        // data only when dataTable is set.
        d = rawData.getTable(dataName);
        if (d != LuaNil.nil) {
            dataTable = (LuaTable) d;
        }
        d = rawData.getTable(rowTemplateKey);
        if (d != LuaNil.nil) {
            if (d instanceof String) {
                d = MvcBridge.initSubViewController(d);
            }
            initFooterTemplate((PageItem) d, null);
        }
        d = rawData.getTable(sectionHeaderTemplateKey);
        if (d != LuaNil.nil) {
            if (d instanceof String) {
                d = MvcBridge.initSubViewController(d);
            }
            initHeaderTemplate((PageItem) d, null);
        }
        // Stored before initState so that applyScrollState finds the data and loads it into
        // sections.
        d = rawData.getTable(dataKey3);
        if (d != LuaNil.nil) {
            super.setTable(dataKey3, d);
        }
        // initState runs after the header, footer and dataKey3 are applied, and before state.dirty
        // and state.position are set below.
        initState();
        d = rawData.getTable(separatorRequiredKey);
        if (d != LuaNil.nil) {
            super.setTable(separatorRequiredKey, d);
        }
        d = rawData.getTable(separatorThicknessKey);
        if (d != LuaNil.nil) {
            super.setTable(separatorThicknessKey, d);
        }
        d = rawData.getTable(eventSetItemCount);
        if (d != LuaNil.nil) {
            super.setTable(eventSetItemCount, d);
        }
        d = rawData.getTable(keyMode);
        if (d != LuaNil.nil) {
            super.setTable(keyMode, d);
        }
        d = rawData.getTable(callbackKey);
        if (d != LuaNil.nil) {
            super.setTable(callbackKey, d);
        }
        // Reads keyGravity from this widget's own table, not rawData. It sees only what the super
        // calls and copies above already placed there.
        d = super.getTable(keyGravity);
        if (d != LuaNil.nil) {
            pendingRefresh = (d != LuaNil.nil) ? (Boolean) d : false;
        }
        d = rawData.getTable(KEY_IS_VISIBLE);
        if (d != LuaNil.nil) {
            super.setTable(KEY_IS_VISIBLE, d);
        }
        d = rawData.getTable(keyAlpha);
        if (d != LuaNil.nil) {
            super.setTable(keyAlpha, d);
        }
        d = rawData.getTable(retainSelectionKey);
        // state exists by this point, because initState has already run.
        if (d != LuaNil.nil) {
            state.dirty = (Boolean) d;
        }
        d = rawData.getTable(needPageIndicatorKey);
        if (d != LuaNil.nil) {
            super.setTable(needPageIndicatorKey, d);
        }
        d = rawData.getTable(keyPage);
        if (d != LuaNil.nil) {
            super.setTable(keyPage, d);
        }
        d = rawData.getTable(keyIndex);
        if (d != LuaNil.nil) {
            super.setTable(keyIndex, d);
        }
        d = rawData.getTable(keyCount);
        if (d != LuaNil.nil) {
            super.setTable(keyCount, d);
        }
        d = rawData.getTable(selectionBehaviorKey);
        if (d != LuaNil.nil) {
            Double value = (Double) d;
            state.position = value.intValue();
        }
        d = rawData.getTable(eventSetDecoration);
        if (d != LuaNil.nil) {
            loadProperties((LuaTable) d);
        }
        d = rawData.getTable(eventSetPageSize);
        if (d != LuaNil.nil) {
            super.setTable(eventSetPageSize, d);
        }
        d = rawData.getTable(selectedIndicesKey);
        if (d != LuaNil.nil) {
            super.setTable(selectedIndicesKey, d);
        }
        d = rawData.getTable(keyLabel);
        if (d != LuaNil.nil) {
            super.setTable(keyLabel, d);
        }
        d = rawData.getTable(scrollingEventsKey);
        if (d != LuaNil.nil) {
            super.setTable(scrollingEventsKey, d);
        }
        d = rawData.getTable(eventSetRemoveIndex);
        if (d != LuaNil.nil) {
            super.setTable(eventSetRemoveIndex, d);
        }
        d = rawData.getTable(releaseToPullRefreshI18nKey);
        if (d != LuaNil.nil) {
            super.setTable(releaseToPullRefreshI18nKey, d);
        }
        d = rawData.getTable(eventSetTextColor);
        if (d != LuaNil.nil) {
            super.setTable(eventSetTextColor, d);
        }
        d = rawData.getTable(releaseToPushRefreshI18nKey);
        if (d != LuaNil.nil) {
            super.setTable(releaseToPushRefreshI18nKey, d);
        }
        d = rawData.getTable(pullToRefreshSkinKey);
        if (d != LuaNil.nil) {
            super.setTable(pullToRefreshSkinKey, d);
        }
        d = rawData.getTable(pushToRefreshSkinKey);
        if (d != LuaNil.nil) {
            super.setTable(pushToRefreshSkinKey, d);
        }
        d = rawData.getTable(eventSetReverse);
        if (d != LuaNil.nil) {
            super.setTable(eventSetReverse, d);
        }
        d = rawData.getTable(eventSetSmoothScroll);
        if (d != LuaNil.nil) {
            super.setTable(eventSetSmoothScroll, d);
        }
        d = rawData.getTable(eventSetRefreshing);
        if (d != LuaNil.nil) {
            super.setTable(eventSetRefreshing, d);
        }
        d = rawData.getTable(eventSetEnabled);
        if (d != LuaNil.nil) {
            super.setTable(eventSetEnabled, d);
        }
        d = rawData.getTable(eventSetCallback);
        if (d != LuaNil.nil) {
            super.setTable(eventSetCallback, d);
        }
        d = rawData.getTable(eventSetListener);
        if (d != LuaNil.nil) {
            super.setTable(eventSetListener, d);
        }
        d = rawData.getTable(dynamicImageLoadingKey);
        if (d != LuaNil.nil) {
            super.setTable(dynamicImageLoadingKey, d);
        }
        d = rawData.getTable(columnsKey);
        if (d != LuaNil.nil) {
            super.setTable(columnsKey, d);
        }
        if (modifierData != null) {
            d = modifierData.getTable(KEY_PADDING);
            if (d != LuaNil.nil) {
                super.setTable(KEY_PADDING, d);
            }
            d = modifierData.getTable(KEY_MARGIN);
            if (d != LuaNil.nil) {
                super.setTable(KEY_MARGIN, d);
            }
            d = modifierData.getTable(bИ041804180418041804180418);
            if (d != LuaNil.nil) {
                super.setTable(bИ041804180418041804180418, d);
            }
            d = modifierData.getTable(b042FЯЯЯЯЯЯ);
            if (d != LuaNil.nil) {
                super.setTable(b042FЯЯЯЯЯЯ, d);
            }
            d = modifierData.getTable(KEY_CONTAINER_HEIGHT);
            if (d != LuaNil.nil) {
                super.setTable(KEY_CONTAINER_HEIGHT, d);
                // The first list entry of the height table is the numeric height.
                // containerHeightSet is set even for an empty list, which leaves containerHeight
                // unchanged.
                d = ((LuaTable) d).list.size() > 0 ? ((LuaTable) d).list.get(0) : null;
                if (d != null) {
                    Double d2 = (Double) d;
                    containerHeight = d2.floatValue();
                }
                containerHeightSet = true;
            }
            d = modifierData.getTable(KEY_CONTAINER_HEIGHT_REFERENCE);
            if (d != LuaNil.nil) {
                super.setTable(KEY_CONTAINER_HEIGHT_REFERENCE, d);
            }
        }
        // These static keys are only stored here; applyProperties applies them when the view is
        // built.
        if (staticData != null) {
            d = staticData.getTable(keyOrientation);
            if (d != LuaNil.nil) {
                super.setTable(keyOrientation, d);
            }
            d = staticData.getTable(eventSetScrollOffset);
            if (d != LuaNil.nil) {
                super.setTable(eventSetScrollOffset, d);
            }
            d = staticData.getTable(dockSectionHeadersKey);
            if (d != LuaNil.nil) {
                super.setTable(dockSectionHeadersKey, d);
            }
        }
    }

    /**
     * Creates the selection and flat-position model around sections and a fresh dependency map.
     * Rows are loaded at once only when dataName is already known.
     */
    private void initState() {
        state = new SectionModel(sections);
        dependencies = new HashMap<LuaWidget.jbjbjj, HashSet<String>>();
        if (dataTable!=null) {
            applyScrollState();
        }
    }
    /**
     * Removes the refresh header at the front and the refresh footer at the end while their flags
     * still say they exist. Callers run it before readHeaderFooterFlags changes the flags, so the
     * flags and the item lists stay in step.
     */
    private void trimPending() {
        if (stickyHeaders && headerItems!=null && headerItems.size()>0) {
            headerItems.remove(0);
        }
        if (hasPendingScroll && footerItems!=null && footerItems.size()>0) {
            footerItems.remove(footerItems.size()-1);
        }
    }
    /**
     * Builds the view on the first getWidget call. It creates the list and its adapter, attaches
     * the default templates, and then applies each stored property. viewState becomes VIEW_BUILT
     * before the selection, scroll-offset and data steps, because scrollToOffset, notifyRowChanged
     * and restoreScrollState act only on a built view.
     */
    private void applyProperties() {
        Object argument;
        recyclerView = new segmentlisteners(KonyMain.getActContext());
        initRecyclerView();
        // Fills bindKeys from the two default templates before any row can be bound.
        collectSections();
        if ((argument = super.getTable(widgetSkinKey)) != LuaNil.nil) {
            CellStyle skin = ThemeManager.resolveStyle(argument);
            if (skin != null) {
                recyclerView.setBackgroundStyle(skin);
            }
        }
        if ((argument = super.getTable(KEY_IS_VISIBLE)) != LuaNil.nil) {
            boolean booleanValue = ((Boolean)argument).booleanValue();
            recyclerView.setVisibilityValue(toViewVisibility(booleanValue));
        }
        if ((argument = super.getTable(KEY_MARGIN)) != LuaNil.nil) {
            recyclerView.setMarginValues(getMarginPixels(argument, parentWidget));
        }
        if ((argument =super.getTable(KEY_PADDING)) != LuaNil.nil) {
            recyclerView.setPaddingValues(getPaddingPixels(argument, parentWidget));
        }
        if ((argument = super.getTable(KEY_CONTAINER_HEIGHT_REFERENCE)) != LuaNil.nil) {
            // The result is cast to Double, so a non-null result is expected to be numeric;
            // non-numeric values give null and are skipped.
            Object numberValue = CommonUtil.coerceValue(argument, 1);
            if (numberValue != null) {
                containerHeightReference = ((Double)numberValue).intValue();
            }
        }
        if ((argument = super.getTable(KEY_CONTAINER_HEIGHT)) != LuaNil.nil) {
            Object numberValue = CommonUtil.coerceValue(argument, 1);
            if (numberValue != null) {
                containerHeight = ((Double)numberValue).floatValue();
                applyContainerHeight();
            }
        }
        // The row, row-focus, alternate-row, pressed and section-header skins are resolved into
        // state's template fields, and the adapter rebuilds its cached backgrounds.
        applyProperty(eventSetSelectedItem);
        applyProperty(rowFocusSkinKey);
        applyProperty(bounceKey);
        applyProperty(eventSetScrollOffset);
        applyProperty(sectionHeaderSkinKey);

        // separatorRequiredKey must hold a Boolean and separatorThicknessKey a Double, or the casts throw. If
        // separatorThicknessKey is missing or negative, the divider keeps its current settings.
        if ((argument = super.getTable(separatorRequiredKey)) != LuaNil.nil && ((Boolean)argument).booleanValue()) {
            if ((argument = super.getTable(separatorThicknessKey)) != LuaNil.nil) {
                int intValue = ((Double)argument).intValue();
                if (intValue >= 0) {
                    int hashValue;
                    if ((argument = super.getTable(eventSetItemCount)) != LuaNil.nil) {
                        // hashKey parses the color string. A missing color uses hashKey's fixed
                        // default.
                        hashValue = hashKey((String)argument);
                    } else {
                        hashValue = hashKey(null);
                    }
                    if (scrollHelper !=null) {
                        scrollHelper.setDividerColor(hashValue);
                        scrollHelper.setDividerSize(CellStyle.dpToPx(intValue));
                    }
                }
            }
        } else if (scrollHelper!=null) {
            scrollHelper.setDividerSize(0);
        }

        if ((argument = super.getTable(dockSectionHeadersKey)) != LuaNil.nil) {
            fromBottom = ((Boolean)argument).booleanValue();
        }
        // The old refresh rows are trimmed and the flags re-read. The refresh callbacks are
        // registered only when at least one of the four handlers exists.
        if ((argument = super.getTable(scrollingEventsKey)) != LuaNil.nil) {
            trimPending();
            readHeaderFooterFlags((LuaTable)argument);
            if (autoScroll || animationsEnabled || stickyHeaders || hasPendingScroll) {
                recyclerView.setRefreshCallbacks(callbacks);
            }
        }
        if ((argument = super.getTable(eventSetRemoveIndex)) != LuaNil.nil) {
            String text = (argument instanceof  String)?((String)argument):null;
            recyclerView.setPullText(text);
        }
        if ((argument = super.getTable(releaseToPullRefreshI18nKey)) != LuaNil.nil) {
            String text = (argument instanceof  String)?((String)argument):null;
            recyclerView.setReleaseText(text);
        }
        if ((argument = super.getTable(eventSetTextColor)) != LuaNil.nil) {
            String text = (argument instanceof  String)?((String)argument):null;
            recyclerView.setPushText(text);
        }
        if ((argument = super.getTable(releaseToPushRefreshI18nKey)) != LuaNil.nil) {
            String text = (argument instanceof  String)?((String)argument):null;
            recyclerView.setFooterReleaseText(text);
        }
        if ((argument = super.getTable(pullToRefreshSkinKey)) != LuaNil.nil) {
            CellStyle skin = ThemeManager.resolveStyle(argument);
            if (skin != null) {
                recyclerView.setHeaderStyle(skin);
            }
        }
        if ((argument = super.getTable(pushToRefreshSkinKey)) != LuaNil.nil) {
            CellStyle skin = ThemeManager.resolveStyle(argument);
            if (skin != null) {
                recyclerView.setFooterStyle(skin);
            }
        }
        // One listener serves all four scroll status events; onStatusChanged looks up the function
        // stored under the key it is given.
        if ((argument = super.getTable(eventSetReverse)) != LuaNil.nil
                || (argument = super.getTable(eventSetSmoothScroll)) != LuaNil.nil
                || (argument = super.getTable(eventSetRefreshing)) != LuaNil.nil
                || (argument = super.getTable(eventSetEnabled)) != LuaNil.nil) {
            recyclerView.setStatusListener(this);
        }
        // coerceBoolean returns null for a value it cannot read as a boolean, and reordering is
        // then turned off.
        if ((argument = super.getTable(eventSetCallback)) != LuaNil.nil) {
            Object booleanValue = CommonUtil.coerceBoolean(argument);
            if (booleanValue != null) {
                setTouchHelperEnabled(((Boolean)booleanValue).booleanValue());
            } else {
                setTouchHelperEnabled(false);
            }
        }
        if ((argument = super.getTable(eventSetListener)) != LuaNil.nil) {
            // Only a Function is kept; any other value clears the drag-completed callback.
            if (argument instanceof Function) {
                animationToken = argument;
            } else {
                animationToken = null;
            }
        }
        if ((argument = super.getTable(dynamicImageLoadingKey)) != LuaNil.nil) {
            Object booleanValue = CommonUtil.coerceBoolean(argument);
            if (booleanValue != null) {
                recyclerView.setLayoutOnChange(((Boolean)booleanValue).booleanValue());
            } else {
                recyclerView.setLayoutOnChange(false);
            }
        }
        viewState = VIEW_BUILT;
        // Loads data stored under dataKey3 if no sections exist yet; otherwise refreshes the
        // adapter and scrolls to the current selection.
        applyScrollState();
        if ((argument = super.getTable(selectedRowIndexKey)) != LuaNil.nil) {
            // Selection keys are applied after the data, because they are checked against the
            // loaded sections.
            this.scrollToOffset(argument, selectedRowIndexKey);
        }
        if ((argument = super.getTable(columnsKey)) != LuaNil.nil) {
            this.restoreScrollState((LuaTable)argument);
        }
        if ((argument = super.getTable(eventSetFocusMode)) != LuaNil.nil) {
            // The null test inside the call always sees a non-nil value here, so the table is
            // passed on.
            this.applySections((argument != LuaNil.nil) ? ((LuaTable)argument) : null, (Object)eventSetFocusMode);
        }
        if ((argument = super.getTable(cellTableKey)) != LuaNil.nil) {
            this.scrollToOffset(argument, cellTableKey);
        }
        if ((argument = super.getTable(eventSetPageSize)) != LuaNil.nil) {
            this.applySelection((argument != LuaNil.nil) ? ((LuaTable)argument) : null, (Object)eventSetPageSize);
        }
        if ((argument = super.getTable(selectedIndicesKey)) != LuaNil.nil) {
            // Positions 0 and 1 route selectedIndicesKey through applySelection; every other position
            // uses applySections.
            if (state.position != 0 && state.position != 1) {
                applySections((argument != LuaNil.nil) ? ((LuaTable)argument) : null, (Object)selectedIndicesKey);
            } else {
                this.applySelection((argument != LuaNil.nil) ? ((LuaTable)argument) : null, (Object)selectedIndicesKey);
            }
        }
        // Redraws every row with the skins and selection applied above before the widget is told
        // the view is built.
        refreshAdapter();
        onViewBuilt();
        // An initial-scroll value takes precedence, and keyLabel is read only when it
        // is absent.
        if ((argument = super.getTable(b042F042F042FЯ042FЯЯ)) != LuaNil.nil) {
            applyInitialScroll(argument);
        } else {
            applyLayoutFlag();
        }
        if (KonyMain.reapplyLayoutParams) {
            applyContentDescription(recyclerView.getSelfView());
        }
    }
    private void applyInitialScroll(Object offset) {
        long typeCode = FlexLayout.FlexValue.parseFlexValue(offset);
        // 0x7FF8000000000000, the bit pattern of Double.NaN
        if (typeCode == 9221120237041090560L) {
            // Any other parsed value leaves wrap-content mode off.
            applyLayoutFlag();
        } else {
            setLayoutEnabled(false);
        }
    }
    /**
     * Turns wrap-content mode on only when keyLabel coerces to exactly 1; for example 1.0 turns it
     * on, while 0 or 2 leave the current layout unchanged.
     */
    private void applyLayoutFlag() {
        Object argument;
        if ((argument = super.getTable(keyLabel)) != LuaNil.nil) {
            Object numberValue = CommonUtil.coerceValue(argument, 1);
            if (numberValue != null && 1 ==((Double)numberValue).intValue()) {
                setLayoutEnabled(true);
            }
        }
    }
    /**
     * Turning the mode on installs a FlexLayoutManager, made sticky when a pull handler exists,
     * and lets the list wrap its content. Turning it off keeps the current manager and clears wrap
     * mode. state.locked records the mode for showProperty and for row height limits.
     */
    private  void setLayoutEnabled(boolean enabled) {
        if (enabled) {
            layoutManager = new FlexLayoutManager(recyclerView);
            if (callbacks != null && callbacks.isActive()) {
                ((FlexLayoutManager)layoutManager).setStickyEnabled(true);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
        recyclerView.setWrapContent(enabled);
        state.locked = enabled;
    }
    /**
     * Each flag is recomputed from the table, so a handler that has been removed from the table
     * clears its flag.
     */
    private void readHeaderFooterFlags(LuaTable table) {
        Object argument;
        if ((argument = table.getTable(keyUrl)) != LuaNil.nil) {
            autoScroll = true;
        } else {
            autoScroll = false;
        }
        if ((argument = table.getTable(onReachingEndKey)) != LuaNil.nil) {
            animationsEnabled = true;
        } else {
            animationsEnabled = false;
        }
        if ((argument = table.getTable(onPullKey)) != LuaNil.nil) {
            stickyHeaders = true;
        } else {
            stickyHeaders = false;
        }
        if ((argument = table.getTable(onPushKey)) != LuaNil.nil) {
            hasPendingScroll = true;
        } else {
            hasPendingScroll = false;
        }
    }
    /**
     * Updates the selection through setSelectedRows. On a built view it then posts a scroll to the
     * selected row's flat position so that it runs after layout; a selection that maps to -1 does
     * not scroll.
     */
    private void scrollToOffset(Object refreshFunction, Object offset) {
        this.setSelectedRows((refreshFunction != LuaNil.nil) ? ((LuaTable)refreshFunction) : null, offset);
        if (viewState == VIEW_BUILT) {
            final int position = state.getFlatPosition(state.selectedSection, state.selectedRow);
            if (position != -1) {
                // scroll once the list has been laid out
                class ScrollRunnable implements Runnable {
                    @Override
                    public void run() {
                        // Checked again inside the runnable, because cleanup may run between the
                        // post and its execution.
                        if (viewState == LuaWidget.VIEW_BUILT) {
                            ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(position, scrollHelper.getDividerSize());
                        }
                    }
                }
                recyclerView.post(new ScrollRunnable());
            }
        }
    }
    /**
     * Idempotent both ways: enabling keeps helpers that already exist, and disabling clears only
     * the helpers that are present.
     */
    private void setTouchHelperEnabled(boolean enabled) {
        if (!enabled) {
            if (swipeCallback != null) {
                recyclerView.setEventListener(null);
                swipeCallback = null;
            }
            if (itemTouchHelper != null) {
                itemTouchHelper.attachToRecyclerView(null);
                itemTouchHelper = null;
            }
        } else {
            if (swipeCallback == null) {
                // SelectionState takes the drag callbacks from the list; ItemMoveCallback wraps it
                // for ItemTouchHelper.
                swipeCallback = new SelectionState();
                recyclerView.setEventListener(swipeCallback);
            }
            if (itemTouchHelper == null) {
                itemTouchHelper = new ItemTouchHelper(new ItemMoveCallback(swipeCallback));
                itemTouchHelper.attachToRecyclerView(recyclerView);
            }
        }
    }

    /**
     * Keys are interned so the == comparisons below match the static key strings; a key that is
     * not a String throws ClassCastException. Selection and data keys are kept in state or in
     * sections instead of being stored. Other keys go through super.setTable, and on a built view
     * the change is then applied through showPropertyOnUiThread.
     */
    public @Override void setTable(Object key, Object value) {
        String internedKey = ((String) key).intern();
        key = internedKey;
        final Object newValue = value;
        if (key == dataKey3) {
            // Replacing the data runs setTableValue inside a UiTask that is posted to the UI and
            // then started.
            UiTask uiTask = new UiTask(new Runnable() {
                public @Override void run() {
                    setTableValue((newValue != LuaNil.nil) ? (LuaTable) newValue : null, null);
                }
            });
            KonyMain.postToUi(uiTask);
            uiTask.start();
        } else if (key == selectedRowIndexKey) {
            scrollToOffset((newValue != LuaNil.nil) ? (LuaTable) newValue : null, selectedRowIndexKey);
        } else if (key == eventSetFocusMode) {
            applySections((newValue != LuaNil.nil) ? (LuaTable) newValue : null, eventSetFocusMode);
        } else if (key == dataName) {
            // Holds the id-to-data-key table that every data-loading call requires.
            if (newValue == null || newValue == LuaNil.nil) {
                dataTable = null;
            } else {
                dataTable = (LuaTable) newValue;
            }
        } else if (key == rowTemplateKey) {
            // A null template is ignored and the current template stays in use.
            if (newValue == null || newValue == LuaNil.nil) {
                return;
            }
            Object source = newValue;
            Object item = source;
            if (source instanceof String) {
                item = MvcBridge.initSubViewController(source);
            }
            // rebuildFooterSections moves the rows that used the old default row template onto the
            // new one.
            rebuildFooterSections((PageItem) item);
        } else if (key == sectionHeaderTemplateKey) {
            if (newValue == null || newValue == LuaNil.nil) {
                return;
            }
            Object source = newValue;
            Object item = source;
            if (source instanceof String) {
                item = MvcBridge.initSubViewController(source);
            }
            rebuildHeaderSections((PageItem) item);
        } else if (key == retainSelectionKey) {
            SectionModel sectionModel = state;
            boolean dirtyValue = false;
            if (newValue == null || newValue == LuaNil.nil) {
                dirtyValue = false;
            } else {
                dirtyValue = ((Boolean) newValue).booleanValue();
            }
            // retainSelection is kept only in state.dirty and is reported back by getTable from
            // there.
            sectionModel.dirty = dirtyValue;
        } else if (key == cellTableKey) {
            scrollToOffset((newValue != LuaNil.nil) ? (LuaTable) newValue : null, cellTableKey);
        } else if (key == eventSetPageSize) {
            setSelectedRows((newValue != LuaNil.nil) ? (LuaTable) newValue : null, eventSetPageSize);
        } else if (key == selectedIndicesKey) {
            // Modes 0 and 1 take a single {section, row} pair; other modes take a list of
            // {section, {rows}} groups.
            if (state.position == 0 || state.position == 1) {
                setSelectedRows((newValue != LuaNil.nil) ? (LuaTable) newValue : null, selectedIndicesKey);
            } else {
                applySections((newValue != LuaNil.nil) ? (LuaTable) newValue : null, selectedIndicesKey);
            }
        } else if (key == keyPending) {
            // Any non-nil value is kept as the animator payload, and the animator is started at
            // once if needed.
            if (newValue == null || newValue == LuaNil.nil) {
                pendingPayload = null;
            } else {
                pendingPayload = newValue;
            }
            refreshPendingState(null, null);
        } else if (key != eventSetItemCount && key != separatorThicknessKey) {
            if (key == selectionBehaviorKey) {
                if (newValue != null && newValue != LuaNil.nil) {
                    // setSelectedIndex2 collapses all rows when the mode really changes.
                    setSelectedIndex2(((Double) newValue).intValue());
                }
            } else if (key == eventSetDecoration && !(newValue == null || newValue == LuaNil.nil)) {
                // Row expansion is cleared before the new selection-image settings are loaded.
                applyRowState(1);
                loadProperties((LuaTable) newValue);
            }
            super.setTable(internedKey, newValue);
        } else {
            // Item count and visibility are only applied while the widget is enabled.
            Object enabled = super.getTable(separatorRequiredKey);
            // The value is stored only while separators are switched on; otherwise it is dropped
            // and nothing is redrawn.
            if ((enabled != LuaNil.nil) && ((Boolean) enabled).booleanValue()) {
                super.setTable(internedKey, newValue);
            } else {
                return;
            }
        }
        // Reached only by keys that did not return early, and only a built view is updated.
        if (viewState == VIEW_BUILT) {
            showPropertyOnUiThread(internedKey, newValue);
        }
    }

    /**
     * Applies one already-stored property to the built view. Each branch returns; keys that match
     * no branch go to the base class at the end.
     */
    @Override
    public void showProperty(Object key, Object value) {
        // nothing is applied while these two inherited values match
        if (viewState == VIEW_NOT_BUILT) {
            return;
        }
        // The layout manager is rebuilt rather than reconfigured. FlexLayoutManager is used only
        // when state.locked is set, and is anchored from the bottom only while
        // callbacks exist and report active.
        if (key == dataKey3) {
            if (state.locked) {
                layoutManager = new FlexLayoutManager(recyclerView);
                if (callbacks != null && callbacks.isActive()) {
                    ((FlexLayoutManager) layoutManager).setAnchorFromBottom(true);
                }
            } else {
                layoutManager = new LinearLayoutManager(KonyMain.getActContext());
                layoutManager.setAutoMeasureEnabled(false);
            }
            recyclerView.setLayoutManager(layoutManager);
            return;
        }

        // A new template also rebuilds the layout manager, the same way new data does.
        if (key == rowTemplateKey || key == sectionHeaderTemplateKey) {
            if (state.locked) {
                layoutManager = new FlexLayoutManager(recyclerView);
                if (callbacks != null && callbacks.isActive()) {
                    ((FlexLayoutManager) layoutManager).setAnchorFromBottom(true);
                }
            } else {
                layoutManager = new LinearLayoutManager(KonyMain.getActContext());
                layoutManager.setAutoMeasureEnabled(false);
            }
            recyclerView.setLayoutManager(layoutManager);
            return;
        }


        // These keys were already applied to state by setTable.
        if (key == cellTableKey || key == selectedIndicesKey || key == eventSetPageSize) {
            // nothing to apply for these keys
            return;
        }


        if (key == selectedRowIndexKey || key == eventSetFocusMode) {
            // setSelectedCell re-highlights the selection kept in state; the value only has to
            // agree with it.
            setSelectedCell(value);
            return;
        }

        if (key == widgetSkinKey) {
            if (value != null && value != LuaNil.nil) {
                CellStyle skinStyle = ThemeManager.resolveStyle(value);
                if (skinStyle != null) {
                    recyclerView.setBackgroundStyle(skinStyle);
                } else {
                    recyclerView.setBackgroundStyle(null);
                }
            } else {
                recyclerView.setBackgroundStyle(null);
            }
            return;
        }

        // Skin keys map onto state templates as follows: row skin to footerTemplate, row focus
        // skin to emptyTemplate, alternate row skin to rowTemplate, pressed skin to
        // loadingTemplate and section header skin to headerTemplate. A value that does not resolve
        // clears the template.
        if (key == eventSetSelectedItem) {
            CellStyle skinStyle = null;
            if (value != null && value != LuaNil.nil) {
                CellStyle resolvedStyle = ThemeManager.resolveStyle(value);
                if (resolvedStyle != null) {
                    skinStyle = resolvedStyle;
                }
            }
            state.footerTemplate = skinStyle;
            if (adapter != null) {
                adapter.buildRowBackground();
            }
            refreshAdapter();
            return;
        }
        if (key == rowFocusSkinKey) {
            CellStyle skinStyle = null;
            if (value != null && value != LuaNil.nil) {
                CellStyle resolvedStyle = ThemeManager.resolveStyle(value);
                if (resolvedStyle != null) {
                    skinStyle = resolvedStyle;
                }
            }
            state.emptyTemplate = skinStyle;

            if (adapter != null) {
                adapter.buildRowBackground();
                adapter.buildCellBackground();
            }
            refreshAdapter();
            return;
        }
        if (key == bounceKey) {
            CellStyle skinStyle = null;
            if (value != null && value != LuaNil.nil) {
                CellStyle resolvedStyle = ThemeManager.resolveStyle(value);
                if (resolvedStyle != null) {
                    skinStyle = resolvedStyle;
                }
            }
            state.rowTemplate = skinStyle;
            if (adapter != null) {
                adapter.buildCellBackground();
            }
            refreshAdapter();
            return;
        }
        if (key == eventSetScrollOffset) {
            CellStyle skinStyle = null;
            if (value != null && value != LuaNil.nil) {
                CellStyle resolvedStyle = ThemeManager.resolveStyle(value);
                if (resolvedStyle != null) {
                    skinStyle = resolvedStyle;
                }
            }
            state.loadingTemplate = skinStyle;
            if (adapter != null) {
                adapter.buildRowBackground();
                adapter.buildCellBackground();
            }
            refreshAdapter();
            return;
        }
        if (key == sectionHeaderSkinKey) {
            if (value != null && value != LuaNil.nil) {
                CellStyle skinStyle = ThemeManager.resolveStyle(value);

                if (skinStyle != null) {
                    state.headerTemplate = skinStyle;
                } else {
                    state.headerTemplate = null;
                }
            } else {
                state.headerTemplate = null;
            }
            refreshAdapter();
            return;
        }
        if (key == KEY_IS_VISIBLE && value != LuaNil.nil) {
            boolean booleanValue = (Boolean) value;
            recyclerView.setVisibilityValue(toViewVisibility(booleanValue));
            return;
        }
        if (key == separatorThicknessKey) {
            if (scrollHelper != null) {
                // Removing the thickness falls back to 1 dp.
                scrollHelper.setDividerSize(value != LuaNil.nil ? CellStyle.dpToPx(((Double) value).intValue()) : CellStyle.dpToPx(1));
            }
            refreshAdapter();
            return;
        }

        if (key == eventSetItemCount) {
            String stringValue;
            if (value != LuaNil.nil) {
                stringValue = (String) value;
            } else {
                stringValue = null;
            }
            // An unset color uses hashKey's fixed default.
            int activeValue = hashKey(stringValue);
            if (scrollHelper != null) {
                scrollHelper.setDividerColor(activeValue);
            }
            refreshAdapter();
            return;
        }
        // retainSelection needs only a redraw.
        if (key == retainSelectionKey && value != LuaNil.nil) {
            refreshAdapter();
            return;
        }
        if (key == selectionBehaviorKey) {
            // Redraws only when the mode differs from state.initialPosition.
            if (value != null && value != LuaNil.nil && state.position != state.initialPosition) {
                refreshAdapter();
            }
            return;
        }

        if (key == eventSetDecoration) {
            if (value != null && value != LuaNil.nil) {
                // Writes the default selection images into every row's state before the redraw.
                applyRowState(0);
                refreshAdapter();
            }
            return;
        }


        if (key == KEY_CONTAINER_HEIGHT_REFERENCE) {
            Object coercedValue = CommonUtil.coerceValue(value, 1);
            // A value that cannot be read as a number is ignored.
            if (coercedValue == null || coercedValue == LuaNil.nil) {
                return;
            }
            containerHeightReference = ((Double) coercedValue).intValue();
            applyContainerHeight();
            return;
        }
        // A new data map or template needs only a redraw here, because setTable already did the
        // structural work.
        if (key == dataName || key == rowTemplateKey || key == sectionHeaderTemplateKey) {
            refreshAdapter();
            return;
        }
        if (key == KEY_CONTAINER_HEIGHT) {
            Object coercedValue = CommonUtil.coerceValue(value, 1);
            if (coercedValue == null || coercedValue == LuaNil.nil) {
                return;
            }
            containerHeight = ((Double) coercedValue).floatValue();
            applyContainerHeight();
            return;
        }

        if (key == scrollingEventsKey) {
            if (value == null || value == LuaNil.nil) {
                return;
            }
            // The first visible position is read before the refresh rows change, for the scroll
            // adjustment at the end.
            int decodePosition = ((LinearLayoutManager) this.layoutManager).findFirstVisibleItemPosition();
            boolean oldAnimationsEnabledValue = this.stickyHeaders;
            trimPending();
            readHeaderFooterFlags((LuaTable) value);
            if (autoScroll || animationsEnabled || stickyHeaders || hasPendingScroll) {
                recyclerView.setRefreshCallbacks(callbacks);
            }
            if (callbacks != null && callbacks.isActive()) {
                // Docked headers are re-attached when a pull header exists.
                notifyDataChanged();
            }
            // Runs after the data-changed notification, so the appended item is added to the
            // already notified data.
            if (callbacks != null && callbacks.isBusy()) {
                appendItem();
            }
            boolean newAnimationsEnabledValue = this.stickyHeaders;
            // animation toggled; compensate scroll position
            if (oldAnimationsEnabledValue && !newAnimationsEnabledValue) {
                // First visible position 10 with stickyHeaders going from true to false scrolls to 9;
                // going from false to true scrolls to 11.
                decodePosition -= 1;
            } else if (!oldAnimationsEnabledValue && newAnimationsEnabledValue) {
                decodePosition += 1;
            }
            ((LinearLayoutManager) this.layoutManager).scrollToPositionWithOffset(decodePosition, scrollHelper.getDividerSize());
            return;
        }
        if (key == eventSetRemoveIndex) {
            if (value != null && value != LuaNil.nil) {
                recyclerView.setPullText((String) value);
            } else {
                recyclerView.setPullText(null);
            }
            return;
        }
        if (key == releaseToPullRefreshI18nKey) {
            if (value != null && value != LuaNil.nil) {
                recyclerView.setReleaseText((String) value);
            } else {
                recyclerView.setReleaseText(null);
            }
            return;
        }
        if (key == eventSetTextColor) {
            if (value != null && value != LuaNil.nil) {
                recyclerView.setPushText((String) value);
            } else {
                recyclerView.setPushText(null);
            }
            return;
        }
        if (key == releaseToPushRefreshI18nKey) {
            if (value != null && value != LuaNil.nil) {
                recyclerView.setFooterReleaseText((String) value);
            } else {
                recyclerView.setFooterReleaseText(null);
            }
            return;
        }
        if (key == pullToRefreshSkinKey) {
            if (value != null && value != LuaNil.nil) {
                CellStyle skinStyle = ThemeManager.resolveStyle(value);

                recyclerView.setHeaderStyle(skinStyle != null ? skinStyle : null);
            } else {
                recyclerView.setHeaderStyle(null);
            }
            return;
        }
        if (key == pushToRefreshSkinKey) {
            if (value != null && value != LuaNil.nil) {
                CellStyle skinStyle = ThemeManager.resolveStyle(value);
                recyclerView.setFooterStyle(skinStyle != null ? skinStyle : null);
            } else {
                recyclerView.setFooterStyle(null);
            }

            return;
        }


        if (key == dockSectionHeadersKey) {
            // Turning docking off removes the section provider and scroll listener. Turning it on
            // sets the section base past the header items and attaches them again. A nil value
            // also removes docking but leaves fromBottom as it was.
            if (value != null && value != LuaNil.nil) {
                fromBottom = (Boolean) value;

                if (!fromBottom) {
                    resetAdapter();
                } else {
                    if (headerItems != null && headerItems.size() > 0) {
                        recyclerView.setSectionBase(headerItems.size());
                    }
                    notifyDataChanged();
                }
                refreshAdapter();
            } else {
                resetAdapter();
            }
            return;
        }

        // The same listener serves all four keys, so registering it again is enough.
        if (key == eventSetReverse || key == eventSetRefreshing || key == eventSetSmoothScroll || key == eventSetEnabled) {
            recyclerView.setStatusListener(this);
            return;
        }
        if (key == eventSetCallback) {
            Object coercedValue = CommonUtil.coerceBoolean(value);
            if (coercedValue != null) {
                setTouchHelperEnabled((Boolean) coercedValue);
            } else {
                setTouchHelperEnabled(false);
            }
            return;
        }

        if (key == eventSetListener) {
            if (value != null && (value instanceof Function)) {
                this.animationToken = value;
            } else {
                this.animationToken = null;
            }
            return;
        }

        if (key == dynamicImageLoadingKey) {
            Object coercedValue = CommonUtil.coerceBoolean(value);
            if (coercedValue != null) {
                recyclerView.setLayoutOnChange((Boolean) coercedValue);
            } else {
                recyclerView.setLayoutOnChange(false);
            }
            return;
        }


        // Only a table value is used; anything else is ignored.
        if (key == columnsKey) {
            if (value != null && value != LuaNil.nil) {
                if (value instanceof LuaTable) {
                    restoreScrollState((LuaTable) value);
                }
                return;
            }
            return;
        }

        super.showProperty(key, value);
    }

    // Property keys are interned, so they are compared by reference; unset values fall back to the base widget.
    @Override
    public Object getTable(Object key) {
        String keyName = ((String) key).intern();
        Object ret = null;
        // Selection keys are computed from state on every read instead of being stored.
        if (keyName == selectedRowIndexKey) {
            ret = buildSelectedCell();
        } else if (keyName == eventSetFocusMode) {
            ret = getSelectableCells();
        } else if (keyName == cellTableKey) {
            ret = buildSelectedCell();
        } else if (keyName == eventSetPageSize) {
            ret = getSelectedPath();
        } else if (keyName == selectedIndicesKey) {
            ret = getSelectableCells();
        } else if (keyName == labelKey2) {
            // Returns directly, so a null result is not replaced by the stored value as in the
            // other branches.
            return getSelectedRowData();
        } else if (keyName == dataKey3) {
            ret = getSectionsData();
        } else if (keyName == selectedRowItemsKey) {
            ret = getSelectedRowData();
        } else if (keyName == dataName) {
            ret = dataTable;
        } else if (keyName == rowTemplateKey) {
            // A template created from a controller is reported by its id, any other template by
            // the widget itself.
            if (this.currentModel == null || this.currentModel.getTable("_konyControllerName") == LuaNil.nil) {
                ret = this.currentModel;
            } else {
                ret = this.currentModel.getID();
            }
        } else if (keyName == sectionHeaderTemplateKey) {
            if (this.dataController == null || this.dataController.getTable("_konyControllerName") == LuaNil.nil) {
                ret = this.dataController;
            } else {
                ret = this.dataController.getID();
            }
        } else if (keyName == selectionBehaviorKey) {
            // The mode is returned as a Lua number.
            ret = new Double(this.state.position);
        } else if (keyName == retainSelectionKey) {
            ret = this.state.dirty;
        } else if (keyName == imageIdentifierKey) {
            ret = this.itemKey;
        } else if (keyName == selectedStateImageKey) {
            ret = this.defaultText;
        } else if (keyName == unselectedStateImageKey) {
            ret = this.defaultHint;
        } else if (keyName == selectionKey) {
            ret = buildScrollState();
        }

        // Null or nil results fall back to the value stored in the base table.
        return ret == null || ret == LuaNil.nil ? super.getTable(keyName) : ret;
    }

    /**
     * Mode 0 reports the section and row kept in state. Modes 1 and 2 report the first expanded
     * row in section order as a two-entry table, or null when no row is expanded.
     */
    private LuaTable getSelectedPath() {
        LuaTable out = null;
        if (this.state.position == 0) {
            out = buildSelectedCell();
        } else if (this.state.position == 2 || this.state.position == 1) {
            int size = this.sections.size();
            if (this.sections == null || size <= 0) {
                return null;
            }

            int ik = -1;
            int jk = -1;
            for (int i = 0; i < size; i++) {
                Vector items = this.sections.get(i).series;
                int itSize = items.size();
                for (int j = 0; j < itSize; j++) {
                    ItemRef ref = (ItemRef) items.get(j);
                    if (ref.item.expanded) {
                        ik = i;
                        jk = j;
                        break;
                    }
                }
                if (jk != -1) {
                    break;
                }

            }
            if (ik != -1 && jk != -1) {
                out = new LuaTable(2, 0);
                // Output indices are converted with base 1, the reverse of the base-0 conversion
                // that the setters apply to their input.
                int _s = CommonUtil.adjustIndexForBase(ik, 1);
                int _i = CommonUtil.adjustIndexForBase(jk, 1);
                out.add(CommonUtil.getCachedDouble(_s));
                out.add(CommonUtil.getCachedDouble(_i));
            }
        }
        return out;
    }

    /**
     * Finds the flat position of the previously selected item, maps it back to a section and row,
     * and tells the adapter that one row changed. Adapter exceptions raised during layout are
     * swallowed.
     */
    private void clearHighlight() {
        try {
            int itPosition = this.state.indexOfItem(this.state.selectedItem);
            int[] path = this.state.locateRowInSections(itPosition);
            if (path != null) {
                this.adapter.changeItems(path[0], path[1], 1);
            }
        } catch (IllegalStateException illegalStateException) {
        }
    }

    /**
     * In modes 0 and 1, re-applies the stored selection to the view; a given selection table must
     * name the same section and row, or nothing happens. Other modes only redraw the selected
     * item.
     */
    public void setSelectedCell(Object _selection) {
        try {
            if (this.state.position == 0 || this.state.position == 1) {
                int index = this.state.getFlatPosition(this.state.selectedSection, this.state.selectedRow);
                // A stored selection that maps to no row also clears the single-select highlight.
                if (index == -1) {
                    if (this.state.position == 1) {
                        if (this.state.selectedItem != null) {
                            this.clearHighlight();
                            this.state.selectedItem = null;
                        }
                    }
                    return;
                }
                // A given selection only applies when it matches the current section and row.
                if (_selection != LuaNil.nil) {
                    Vector list = ((LuaTable) _selection).list;
                    if (((LuaTable) _selection).list.size() == 0) {
                        return;
                    }
                    if (!list.isEmpty()) {
                        int userSection = -1;
                        int userRow = -1;
                        Object firstObj = list.get(0);
                        // Accepts either {section, {row}} or a flat {section, row}; a nested form
                        // without a row table is ignored.
                        if (firstObj instanceof LuaTable) {
                            LuaTable p = (LuaTable) firstObj;
                            Vector<Double> temp2 = p.list;
                            userSection = CommonUtil.adjustIndexForBase(temp2.get(0).intValue(), 0);
                            Object secondObj = temp2.get(1);
                            if (secondObj instanceof LuaTable) {
                                Vector<Double> temp3 = ((LuaTable) secondObj).list;
                                userRow = CommonUtil.adjustIndexForBase(temp3.get(0).intValue(), 0);
                            } else {
                                return;
                            }
                        } else {
                            userSection = CommonUtil.adjustIndexForBase(((Double) list.get(0)).intValue(), 0);
                            userRow = CommonUtil.adjustIndexForBase(((Double) list.get(1)).intValue(), 0);
                        }
                        if (userSection != this.state.selectedSection || userRow != this.state.selectedRow) {
                            return;
                        }
                    }
                }
                if (this.state.position == 1) {
                    int itPosition = this.state.indexOfItem(this.state.selectedItem);
                    // The highlight moves only when the selected item has changed.
                    if (itPosition != index) {
                        this.clearHighlight();
                        this.state.selectedItem = this.state.getRowAt(this.state.getFlatPosition(this.state.selectedSection, this.state.selectedRow));
                    }
                }
                if (index != -1) {
                    this.adapter.changeItems(this.state.selectedSection, this.state.selectedRow, 1);
                }
                // The list scrolls only when a selection table was given, not for a nil value.
                if (_selection != LuaNil.nil) {
                    ((LinearLayoutManager) this.layoutManager).scrollToPositionWithOffset(index, this.scrollHelper.getDividerSize());
                }
            } else {
                this.notifyRowChanged();
            }
        } catch (IllegalStateException e) {
        }

    }

    /**
     * Reports raw zero-based indices, or null when nothing is selected.
     */
    private LuaTable buildSelectedCell() {
        LuaTable ret = null;
        if (this.state.selectedSection != -1 && this.state.selectedRow != -1) {
            ret = new LuaTable(2, 0);
            ret.add(CommonUtil.getCachedDouble(this.state.selectedSection));
            ret.add(CommonUtil.getCachedDouble(this.state.selectedRow));
        }

        return ret;
    }

    /**
     * In multi-select, returns one {section, {rows...}} entry per section with expanded rows; for
     * example, expanded rows 0 and 2 in section 1 give {{1, {0, 2}}}. Modes 0 and 1 return the
     * single selection in the same shape. Returns null when nothing is selected.
     */
    private LuaTable getSelectableCells() {
        LuaTable out = null;
        Vector items;
        if (this.state.position == 2) {
            // Multi-Select
            int size = this.sections.size();
            if (this.sections == null || size <= 0) {
                return null;
            }

            for (int i = 0; i < size; i++) {
                LuaTable allRows = null;
                LuaTable innerTable = null;
                items = this.sections.get(i).series;
                int itSize = items.size();

                for (int j = 0; j < itSize; j++) {
                    ItemRef ref = (ItemRef) items.get(j);
                    if (ref.item.expanded) {
                        if (allRows == null) {
                            allRows = new LuaTable(1, 0);
                        }

                        allRows.add(CommonUtil.getCachedDouble(j));
                    }
                }

                if (allRows != null) {
                    if (out == null) {
                        out = new LuaTable(1, 0);
                    }

                    if (innerTable == null) {
                        innerTable = new LuaTable(2, 0);
                    }

                    innerTable.add(CommonUtil.getCachedDouble(i));
                    innerTable.add(allRows);
                    out.add(innerTable);
                }
            }
        } else if ((this.state.position == 1 || this.state.position == 0) && this.state.selectedSection != -1 && this.state.selectedRow != -1) {
            out = new LuaTable(1, 0);
            LuaTable mainTable = new LuaTable(2, 0);
            mainTable.add(CommonUtil.getCachedDouble(this.state.selectedSection));
            LuaTable selectableTable = new LuaTable(1, 0);
            selectableTable.add(CommonUtil.getCachedDouble(this.state.selectedRow));
            mainTable.add(selectableTable);
            out.add(mainTable);
        }

        return out;
    }

    /**
     * Modes 0 and 1 return a one-entry table with the selected row's data. Other modes collect the
     * data of every expanded row through getSelectedRowsData2.
     */
    private LuaTable getSelectedRowData() {
        LuaTable out = null;
        if (this.state.position != 0 && this.state.position != 1) {
            out = this.getSelectedRowsData2();
        } else if (this.state.selectedSection != -1 && this.state.selectedRow != -1) {
            CellItem itemData = ((ItemRef) this.sections.get(this.state.selectedSection).series.get(this.state.selectedRow)).item;
            out = new LuaTable(1, 0);
            out.add((LuaTable) itemData.data);
        }

        return out;
    }

    /**
     * Reuses the paths from getSelectableCells, maps each section and row to a flat position, and
     * reads that row's data.
     */
    private LuaTable getSelectedRowsData2() {
        LuaTable out = null;
        LuaTable selectedPaths = this.getSelectableCells();
        if (selectedPaths == null) {
            return out;
        }
        Vector initRows = selectedPaths.list;
        int size = initRows.size();
        if (size > 0) {
            out = new LuaTable(1, 0);
            for (int p = 0; p < size; ++p) {
                int indx = ((Double) ((LuaTable) initRows.get(p)).list.get(0)).intValue();
                LuaTable table = (LuaTable) ((LuaTable) initRows.get(p)).list.get(1);
                Vector rows = table.list;
                int rowSize = table.size();

                for (int j = 0; j < rowSize; ++j) {
                    int inRow = ((Double) rows.get(j)).intValue();
                    int flatPosition = this.state.getFlatPosition(indx, inRow);
                    CellItem flatData = this.state.getRowAt(flatPosition);
                    out.add(flatData.data);
                }
            }
        }

        return out;
    }

    /**
     * Rebuilds the data in the shape it was loaded in. Sectioned data gives {header, {rows}} per
     * section, with " " for a section without a header; plain data gives the first section's rows.
     * Returns null when no sections exist.
     */
    private LuaTable getSectionsData() {
        if (this.sections != null && this.sections.size() != 0) {
            LuaTable out = null;
            int i;
            ChartModel sec;
            Vector rows;
            if (this.state.flattened) {
                i = this.sections.size();
                out = new LuaTable(i, 0);

                for (int i1 = 0; i1 < i; ++i1) {
                    sec = this.sections.get(i1);
                    CellItem headerData = sec.engine;
                    LuaTable secData = new LuaTable(2, 0);
                    if (headerData != null) {
                        secData.add(headerData.data);
                    } else {
                        secData.add(" ");
                    }

                    rows = sec.series;
                    int rowSize = rows.size();
                    LuaTable items = new LuaTable(rowSize, 0);

                    for (int j = 0; j < rowSize; ++j) {
                        ItemRef ref = (ItemRef) rows.get(j);
                        items.add(ref.item.data);
                    }

                    secData.add(items);
                    out.add(secData);
                }
            } else {
                i = 0;
                rows = null;
                if (this.sections.size() > 0) {
                    rows = this.sections.get(0).series;
                    i = rows.size();
                }

                out = new LuaTable(i, 0);
                if (rows != null) {
                    for (int rowIndex = 0; rowIndex < i; ++rowIndex) {
                        ItemRef ref = (ItemRef) rows.get(rowIndex);
                        out.add(ref.item.data);
                    }
                }
            }

            return out;
        } else {
            return null;
        }
    }

    /**
     * Sets one selection from {section, row}, ignoring indices that fall outside the loaded
     * sections. A null table clears the selection and, in multi-select, collapses all rows. The
     * key is then stored as nil, since state now holds the value; with no data yet, the raw table
     * is stored so that applyProperties can apply it later.
     */
    private void applySelection(LuaTable out, Object vt) {
        if (this.sections != null && this.sections.size() > 0) {
            if (out != null) {
                Vector items = out.list;
                if (!items.isEmpty()) {
                    int s = ((Double) items.get(0)).intValue();
                    int i = ((Double) items.get(1)).intValue();
                    s = CommonUtil.adjustIndexForBase(s, 0);
                    i = CommonUtil.adjustIndexForBase(i, 0);
                    // After conversion a row index equal to the section's row count is out of
                    // range; for example row 3 in a section of 3 rows is rejected.
                    if (s >= this.sections.size() || i >= this.sections.get(s).series.size()) {
                        return;
                    }

                    this.state.selectedSection = s;
                    this.state.selectedRow = i;
                }
            } else {
                if (this.state.position == 2) {
                    this.applyRowState(1);
                }

                this.state.selectedSection = -1;
                this.state.selectedRow = -1;
            }

            this.updateSelection();
            super.setTable(vt, LuaNil.nil);
        } else {
            super.setTable(vt, out);
        }

    }

    /**
     * Null clears the selection. Mode 0 delegates to applySelection. The other modes move the
     * expanded mark to the given row and make it the selected item. Without data, the table is
     * stored for later, as in applySelection.
     */
    public void setSelectedRows(LuaTable out, Object vt) {
        if (this.sections != null && this.sections.size() > 0) {
            if (out == null) {
                if (this.state.position == 2) {
                    this.applyRowState(1);
                }

                this.state.selectedSection = -1;
                this.state.selectedRow = -1;
            } else if (this.state.position == 0) {
                this.applySelection(out, vt);
            } else {
                int _s = -1;
                int _i = -1;
                Vector items = out.list;
                if (!items.isEmpty()) {
                    int s1 = ((Double) items.get(0)).intValue();
                    int i1 = ((Double) items.get(1)).intValue();
                    s1 = CommonUtil.adjustIndexForBase(s1, 0);
                    i1 = CommonUtil.adjustIndexForBase(i1, 0);
                    if (s1 >= this.sections.size() || i1 >= this.sections.get(s1).series.size()) {
                        return;
                    }

                    _s = s1;
                    _i = i1;
                }

                // In single-select mode the previously selected item is deselected first.
                if (this.state.position == 1 && this.adapter != null && this.state.selectedItem != null) {
                    this.state.selectedItem.expanded = false;
                    this.notifyRowChanged();
                }

                // An empty table leaves both indices at -1, and the lookup then gives no row, so
                // nothing is marked.
                int relPosition = this.state.getFlatPosition(_s, _i);
                if (relPosition != -1) {
                    CellItem headerRelPosition = this.state.getRowAt(relPosition);
                    headerRelPosition.expanded = true;
                    this.state.selectedItem = headerRelPosition;
                    this.notifyRowChanged();
                }

                super.setTable(vt, LuaNil.nil);
            }
        } else {
            super.setTable(vt, out);
        }

    }

    /**
     * Clears the old highlighted item, then marks the row at the stored section and row as
     * expanded and makes it the selected item. Each change posts a row refresh.
     */
    public void updateSelection() {
        if(adapter != null && state.selectedItem != null) {
            state.selectedItem.expanded = false;
            notifyRowChanged();
        }
        int id = state.getFlatPosition(state.selectedSection, state.selectedRow);
        if(id != -1) {
            CellItem nextModel = state.getRowAt(id);
            nextModel.expanded = true;
            state.selectedItem = nextModel;
            notifyRowChanged();
        }
    }

    /**
     * Multi-select only collapses the rows and leaves the indices alone. The other modes clear the
     * item, section and row after redrawing the old row.
     */
    private void clearSelection() {
        if(state.position == 2) {
            // collapse every row
            applyRowState(1);
        } else if(state.selectedSection != -1 && state.selectedRow != -1) {
            if(state.position == 1) {
                int activeIndex = state.getFlatPosition(state.selectedSection, state.selectedRow);
                CellItem activeModel = state.getRowAt(activeIndex);
                activeModel.expanded = false;
            }
            notifyRowChanged();
            state.selectedItem = null;
            state.selectedSection = -1;
            state.selectedRow = -1;
        }
    }

    /**
     * The index is taken at call time, so the posted refresh targets the item that was selected
     * when the change was made.
     */
    private void notifyRowChanged() {
        if(viewState == VIEW_BUILT) {
            final int itemIndex = state.indexOfItem(state.selectedItem);
            class ItemNotifier implements Runnable {
                public void run() {
                    try {
                        if(viewState == LuaWidget.VIEW_BUILT) {
                            TableAdapter adapterInstance = adapter;
                            adapterInstance.notifyItemChanged(itemIndex);
                        }
                    } catch(IllegalStateException ignored) {}
                }
            }
            recyclerView.post(new ItemNotifier());
        }
    }

    /**
     * Applies a list of {section, {rows}} groups. Multi-select marks every listed row as expanded.
     * Modes 0 and 1 take the first row of the first group that has a valid section and a non-empty
     * row list, and then return. Section numbers go through adjustIndexForBase, while row numbers
     * are used as given.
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
                    if(!rowValues.isEmpty() && rowValues.size() >= 2) {
                        int sectionIndex = CommonUtil.adjustIndexForBase(((Double)rowValues.get(0)).intValue(), 0);
                        Object itemTable = rowValues.get(1);
                        LuaTable positionData = (LuaTable)itemTable;
                        Vector<Object> positionList = positionData.list;
                        if(!positionList.isEmpty() && sectionIndex < chartLimit) {
                            int count = positionList.size();
                            ChartModel chartModel = this.sections.get(sectionIndex);
                            Vector<ItemRef> refs = chartModel.series;
                            if(this.state.position != 0 && this.state.position != 1) {
                                for(int position = 0; position < count; ++position) {
                                    int index = ((Double)positionList.get(position)).intValue();
                                    if(index < refs.size()) {
                                        int targetIndex = this.state.getFlatPosition(sectionIndex, index);
                                        if(targetIndex != -1) {
                                            CellItem item = this.state.getRowAt(targetIndex);
                                            item.expanded = true;
                                        }
                                    }
                                }
                            } else {
                                int index = ((Double)positionList.get(0)).intValue();
                                if(index < refs.size()) {
                                    this.state.selectedSection = sectionIndex;
                                    this.state.selectedRow = index;
                                    if(this.state.position == 1) {
                                        int targetIndex = this.state.getFlatPosition(this.state.selectedSection, this.state.selectedRow);
                                        CellItem targetItem = this.state.getRowAt(targetIndex);
                                        targetItem.expanded = true;
                                        this.state.selectedItem = targetItem;
                                    }
                                }
                                return;
                            }
                        }
                    } else if(this.state.position != 2) {
                        return;
                    }
                }
                // The key is stored as nil once applied. Modes 0 and 1 return above before
                // reaching this line. Without data, the table is stored for later.
                super.setTable(value, LuaNil.nil);
            } else {
                super.setTable(value, targetTable);
            }
        }
    }

    /**
     * Rebuilds the adapter's item list and redraws everything. Exceptions raised while the list is
     * laying out are swallowed.
     */
    private void refreshAdapter() {
        try {
            if(adapter != null) {
                adapter.refreshItems();
                adapter.notifyDataSetChanged();
            }
        } catch(IllegalStateException ignored) {}
    }

    // viewMode 0 applies the default text, 1 collapses the row
    private void applyRowState(int viewMode) {
        // Walks every row of every section; headers are not touched.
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

    /**
     * Copies the selected and unselected image names into one row's state.
     */
    private void applyDefaultText(CellItem row) {
        // Write defaultText and defaultHint into the row state
        RowState view = row.behavior;
        if(view != null) {
            // Both values are cast to String, so non-string settings would throw here.
            view.label = (String)defaultText;
            view.tag = (String)defaultHint;
        }
    }

    /**
     * Puts one stored skin into its state template during the first build. Unlike showProperty,
     * the row-focus and pressed skins rebuild cell backgrounds only when an alternate-row skin
     * exists.
     */
    private void applyProperty(String key) {
        Object tableData = super.getTable(key);
        CellStyle styleModel = null;
        if(tableData != LuaNil.nil) {
            styleModel = ThemeManager.resolveStyle(tableData);
            if(styleModel == null) {
                styleModel = null;
            }
        }
        String uu = key;
        boolean oo = uu.equalsIgnoreCase(eventSetSelectedItem);
        if (oo) {
            this.state.footerTemplate = styleModel;
            if (this.adapter != null) {
                this.adapter.buildRowBackground();
            }
        } else if (uu.equalsIgnoreCase(rowFocusSkinKey)) {
            this.state.emptyTemplate = styleModel;
            if (this.adapter != null) {
                this.adapter.buildRowBackground();
                if (this.state.rowTemplate != null) {
                    this.adapter.buildCellBackground();
                }
            }
        } else if (uu.equalsIgnoreCase(eventSetScrollOffset)) {
            this.state.loadingTemplate = styleModel;
            if (this.adapter != null) {
                this.adapter.buildRowBackground();
                if (this.state.rowTemplate != null) {
                    this.adapter.buildCellBackground();
                }
            }
        } else if (uu.equalsIgnoreCase(bounceKey)) {
            this.state.rowTemplate = styleModel;
            if (this.adapter != null) {
                this.adapter.buildRowBackground();
                this.adapter.buildCellBackground();
            }
        } else if (uu.equalsIgnoreCase(sectionHeaderSkinKey)) {
            this.state.headerTemplate = styleModel;
        }
    }

    /**
     * Parses the trimmed color string; a null key returns a fixed default color.
     */
    private int hashKey(String key) {
        int hashCode = -1618442104;
        if(key != null) {
            hashCode = ColorParser.parseColor(key.trim());
        }
        return hashCode;
    }


    /**
     * Swaps the shared row template: the new one is set and marked, the old one is detached from
     * this widget through the widget bridge, and the new one is attached.
     */
    private void initFooterTemplate(PageItem model, PageItem old) {
        currentModel = model;
        currentModel.setMode(101);
        if (old != null) {
            KonyMain.getWidgetBridge().removeWidget(this, old);
        }
        KonyMain.getWidgetBridge().attachWidget(this, model);
    }

    /**
     * Picks the template for one row. A per-row "template" entry is resolved if it is a name, and
     * written back into the row map so the next lookup gets the widget. A template other than the
     * default is kept in attachedWidgets and its ids are added to bindKeys; otherwise the default
     * row template is used. Finally the row's bound properties are recorded.
     */
    private PageItem resolveFooterTemplate(Hashtable t) {
        Object obj = t.get("template");
        PageItem model = null;
        if (obj instanceof String) {
            obj = MvcBridge.initSubViewController(obj);
            t.put("template", obj);
        }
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

    /**
     * Rows still on the old default template switch to the new one. Custom row and header
     * templates are attached again so that bindKeys covers them, since bindKeys was just cleared.
     * Finally all rows are collapsed.
     */
    private void rebuildFooterSections(PageItem value) {
        bindKeys.clear();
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
                // The view type is recomputed for every row, because the template objects have
                // changed.
                rowModel.viewType = getSectionKeyIndex(rowModel.style, rowModel);

            }
            for (int rowJjj = 0; rowJjj < rowCount; rowJjj += 1) {
                CellItem i = (rowRefs.get(rowJjj)).item;
            }
        }
        // initFooterTemplate receives the old default so it can detach it; attachTemplate then
        // adds the new template's ids.
        initFooterTemplate(value, currentModel);
        attachTemplate(currentModel);
        if (dataController != null) {
            attachTemplate(dataController);
        }
        applyRowState(1);
    }

    /**
     * Header counterpart of initFooterTemplate for the section header template.
     */
    private void initHeaderTemplate(PageItem widget, PageItem old) {
        dataController = widget;
        dataController.setMode(100);
        if (old != null) {
            KonyMain.getWidgetBridge().removeWidget(this, old);
        }
        KonyMain.getWidgetBridge().attachWidget(this, widget);
    }

    /**
     * Header counterpart of resolveFooterTemplate: a section's own "template" entry, or the
     * default header template.
     */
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

    /**
     * Section headers on the old default header template switch to the new one. Custom header and
     * row templates are attached again so that bindKeys covers them.
     */
    private void rebuildHeaderSections(PageItem widget) {
        bindKeys.clear();
        int sectionCount = (this.sections != null) ? this.sections.size() : 0;

        for (int sectionVii = 0; sectionVii < sectionCount; sectionVii += 1) {
            ChartModel sectionModel = this.sections.get(sectionVii);
            CellItem headerModel = sectionModel.engine;
            if (headerModel != null && headerModel.style != null) {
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
        this.initHeaderTemplate(widget, dataController);
        this.attachTemplate(dataController);
        this.attachTemplate(currentModel);
    }

    /**
     * Reads the image identifier and the selected and unselected images. The identifier becomes
     * null when absent, while the images keep earlier values. The three keys are then cleared in
     * the stored table, so getTable answers them from these fields.
     */
    public void loadProperties(LuaTable props) {
        if (props != null && props.hashSize() > 0) {
            this.itemKey = (props.getTable(imageIdentifierKey) != LuaNil.nil) ? (String) props.getTable(imageIdentifierKey) : null;

            Object v;
            if ((v = props.getTable(selectedStateImageKey)) != LuaNil.nil)
                this.defaultText = (String) v;

            if ((v = props.getTable(unselectedStateImageKey)) != LuaNil.nil)
                this.defaultHint = (String) v;
        }
        super.setTable(imageIdentifierKey, null);
        super.setTable(selectedStateImageKey, null);
        super.setTable(unselectedStateImageKey, null);
    }

    /**
     * Changing the mode collapses every row first, so expansion from the old mode does not carry
     * over.
     */
    public void setSelectedIndex2(int selectedIndex) {
        if (state.position != selectedIndex) {
            applyRowState(1);
            state.position = selectedIndex;
        }
    }

    /**
     * The item animator starts switched off; initItemAnimator installs one on demand.
     */
    private void initRecyclerView() {
            adapter = new TableAdapter(state, this);
        KonyMain context = KonyMain.getActContext();
            this.recyclerView.setAdapter(adapter);
            scrollHelper = new DividerItemDecoration(context, 1);
            this.recyclerView.addItemDecoration(scrollHelper);
            layoutManager = new LinearLayoutManager(context);
            layoutManager.setAutoMeasureEnabled(false);
            this.recyclerView.setLayoutManager(layoutManager);
            this.recyclerView.setItemAnimator(null);
    }

    /**
     * Adds the ids of the default row and header templates to bindKeys.
     */
    private void collectSections() {
        if (currentModel != null)
            attachTemplate(currentModel);

        if (dataController != null)
            attachTemplate(dataController);
    }

    // Collects the ids of the container and all its nested child widgets.
    private void attachTemplate(PageItem container) {
        if (container == null) return;
        ArrayList childList = container.children;
        int size = container.children.size();
        for (int i = 0; i < size; i++) {
            LuaWidget child = (LuaWidget) childList.get(i);
            if (child instanceof PageItem) {
                attachTemplate((PageItem) child);
            }
            child.resetInstanceState();
            bindKeys.add(child.getTable(KEY_ID).toString());
        }
        // The container id is added after its children, so a template's own id follows its
        // descendants in bindKeys unless it was already present.
        bindKeys.add(container.getTable(KEY_ID).toString());
    }

    /**
     * For each bound id found in the container, looks up the row-data key through dataTable and
     * records which properties of that widget kind the row sets. A table value records all its
     * keys; a plain value records visibility, plus the widget's data key except for box, flex and
     * line kinds. With an empty bindKeys, the default templates are collected first and the method
     * retries once they yield ids.
     */
    private void applyTemplateData(PageItem container, Hashtable rowData) {

        if (dependencies == null)
            return;
        Hashtable _map = dataTable.map;
        if (!bindKeys.isEmpty()) {
            for (String key : bindKeys) {
                Object value = container.getTable(key);
                if (value == null || value == LuaNil.nil) continue;
                Object sectionModel = _map.get(key);
                LuaWidget.jbjbjj propTag = ((LuaWidget) value).getKind();

                Object row = null;

                if (sectionModel != null) {
                    row = rowData.get(sectionModel);
                }

                if (row instanceof LuaTable) {
                    Hashtable hashtable = ((LuaTable) row).map;
                    Enumeration keys = hashtable.keys();
                    while (keys.hasMoreElements()) {
                        String nextElement = ((String) keys.nextElement()).intern();
                        addPropertyTarget(propTag, nextElement);
                    }
                } else {
                    addPropertyTarget(propTag, KEY_ROW_VISIBLE);
                    if (propTag != LuaWidget.jbjbjj.BOX && propTag != LuaWidget.jbjbjj.FLEX && propTag != LuaWidget.jbjbjj.LINE) {
                        addPropertyTarget(propTag, ((LuaWidget) value).getDataKey());
                    }

                }
            }
        } else {
            collectSections();
            if (!bindKeys.isEmpty()) {
                applyTemplateData(container, rowData);
            }
        }
    }

    /**
     * Does nothing before initState has created the map.
     */
    private void addPropertyTarget(LuaWidget.jbjbjj dataKey, String nextElement) {
        if (dependencies == null) return;
        HashSet<String> propertyKeys = dependencies.get(dataKey);
        if (propertyKeys == null) {
            propertyKeys = new HashSet<>();
        }

        // The row-visibility key is stored as the widget-visibility key, so both name the same
        // property.
        if (nextElement.equals(KEY_ROW_VISIBLE)) nextElement = KEY_IS_VISIBLE;

        propertyKeys.add(nextElement);
        dependencies.put(dataKey, propertyKeys);

    }

    /**
     * Decides whether data is sectioned. The first entry with a list part means sections, and one
     * with only a map part means plain rows; empty entries are skipped. For example {{}, {"A",
     * {...}}} is sectioned, while {{name = ...}} is not.
     */
    private boolean hasItemsFrom(Vector containers, int index) {
        LuaTable table = (LuaTable) containers.elementAt(index);
        if (table.list.size() > 0) {
            return true;
        } else if (table.map.size() > 0) {
            return false;
        } else {
            index++;
            return index < containers.size() && hasItemsFrom(containers, index++);
        }
    }

    /**
     * Adds the refresh header and footer rows when their handlers exist. Then it either loads data
     * stored before the view existed or refreshes the list and scrolls to the selection, and
     * re-attaches docking for sectioned data.
     */
    public void applyScrollState() {
        if (this.callbacks != null && this.callbacks.isActive()) {
            this.prependItem();
        }

        if (this.callbacks != null && this.callbacks.isBusy()) {
            this.appendItem();
        }

        if (this.fromBottom && this.headerItems != null && this.headerItems.size() > 0) {
            this.recyclerView.setSectionBase(this.headerItems.size());
        }

        int sectionCount = sections != null ? sections.size() : 0;
        Object value;
        // Data stored under dataKey3 before any sections existed is loaded here.
        if (sectionCount == 0 && (value = super.getTable(dataKey3)) != LuaNil.nil) {
            this.setTableValue((LuaTable) value, null);
        } else {
            this.refreshAdapter();


            if (this.state.selectedSection != -1 && this.state.selectedSection != -1) {
                int position = this.state.getFlatPosition(this.state.selectedSection, this.state.selectedRow);
                if (position != -1 && this.layoutManager != null) {
                    ((LinearLayoutManager) this.layoutManager).scrollToPositionWithOffset(position, scrollHelper.getDividerSize());
                }
            }
        }

        if (this.state.flattened && this.fromBottom) {
            notifyDataChanged();
        }

    }

    /**
     * Removes header docking: the scroll listener, the section provider and the cached provider.
     */
    private void resetAdapter() {
            this.recyclerView.detachScrollListener();
            this.recyclerView.setSectionProvider(null);
            this.viewSource = null;
    }

    /**
     * Installs the section provider first, then the scroll listener that uses it.
     */
    private void notifyDataChanged() {

        this.attachViewSource();
        this.recyclerView.attachScrollListener();
    }

    /**
     * Builds the docking provider once. The provider renders the header view of the section that
     * contains a given row.
     */
    private void attachViewSource() {
        if (this.viewSource == null) {
            class SegmentViewProvider implements segmentlisteners.SegUISectionProvider {

                @Override
                public View getSectionView(int index) {
                    View cellView = null;
                    if (index >= 0 && index <= state.getRowCount() - 1) {
                        int section = state.getSectionForRow(index);
                        CellItem cellItem = state.getRowAt(headerItems != null ? (section + headerItems.size()) : section);
                        // Only header items, which have checked set, produce a view; other items
                        // give null.
                        if (cellItem.checked) {
                            if (cellItem.style == null) {
                                cellView = DefaultWidget.this.createSegmentView(cellItem);
                            } else {

                                // The header template is cloned as needed and bound to the header
                                // data in the same way as adapter rows.
                                PageItem template = (PageItem) cellItem.style.findGestureTarget(DefaultWidget.this);
                                template.setTable(LuaWidget.KEY_ACCESSIBILITY, cellItem.props);

                                CommonUtil.cloneWidgetIfNeeded(template, DefaultWidget.this);
                                DefaultWidget.this.bindRowWidgets(null, ((LuaTable) cellItem.data).map, template);
                                cellView = template.getWidget();


                                if (cellView instanceof FlexLayout) {
                                    ((FlexLayout) cellView).setMeasureFromContent(true);
                                    // Outside wrap-content mode, the header cannot grow past the
                                    // list's measured height.
                                    if (!state.locked) {
                                        ((FlexLayout) cellView).setMaxHeight(recyclerView.getMeasuredHeight());
                                    }
                                }


                                CellStyle skin = DefaultWidget.this.getDefaultTemplateSkin((LuaTable) cellItem.data);

                                // Background order: the data's template skin, then the section
                                // header skin, then a built-in gradient.
                                if (skin == null) {
                                    if (state.headerTemplate != null) {
                                        Drawable bgDrawableSolvavo = state.headerTemplate.createDrawable(true);
                                        cellView.setBackgroundDrawable(bgDrawableSolvavo instanceof SkinDrawable ? (SkinDrawable) bgDrawableSolvavo : null);
                                    } else {
                                        // Fallback gradient background when no skin is configured
                                        cellView.setBackgroundDrawable(new SkinDrawable(180, new int[]{-16776961, -1}, new float[]{0.0F, 1.0F}));
                                    }
                                } else {
                                    cellView.setBackgroundDrawable(skin.createPrimaryDrawable());
                                }
                            }
                        }
                        if (cellView != null) {
                            // The Integer tag lets ItemInfoProvider.buildItemTable map a docked
                            // header view back to its section.
                            cellView.setTag(new Integer(headerItems != null ? index + headerItems.size() : index));
                        }
                        return cellView;
                    }
                    return cellView;
                }

                @Override
                public int getSectionPosition(int index) {
                    return state.getSectionForRow(index);
                }
            }
            this.viewSource = new SegmentViewProvider();
        }
        this.recyclerView.setSectionProvider(this.viewSource);
    }


    /**
     * Puts the pull-to-refresh header view in front of any other header items and hands the list
     * to state. Nothing happens when the list has no header view.
     */
    private void prependItem() {

            View headerView = this.recyclerView.getHeaderView();
            if (headerView != null) {
                CellItem item = new CellItem();
                int viewType = getSectionKeyIndex(headerView, item);
                item.visible = true;
                item.data = null;
                item.viewType = viewType;
                if (this.headerItems == null) {
                    this.headerItems = new Vector<>();
                }

                this.headerItems.add(0, item);
                if (this.state != null) {
                    this.state.setHeaderItems(this.headerItems);
                }

                this.recyclerView.updateHeaderHeight();
            }


    }

    /**
     * Footer counterpart of prependItem: the push-to-refresh view goes after any other footer
     * items.
     */
    private void appendItem() {

            View footerView = this.recyclerView.getFooterView();
            if (footerView != null) {
                CellItem item = new CellItem();
                int viewType = getSectionKeyIndex(footerView, item);
                item.selected = true;
                item.data = null;
                item.viewType = viewType;
                if (this.footerItems == null) {
                    this.footerItems = new Vector<>();
                }

                this.footerItems.add(this.footerItems.size(), item);
                if (this.state != null) {
                    this.state.setFooterItems(this.footerItems);
                }

                this.recyclerView.updateFooterHeight();
            }


    }

    private void updateEdgeItems() {
        if (this.callbacks != null && this.callbacks.isActive()) {
            this.recyclerView.updateHeaderHeight();
        }

        if (this.callbacks != null && this.callbacks.isBusy()) {
            this.recyclerView.updateFooterHeight();
        }

    }

	/**
	 * Inserts sectioned data at addIndex, where -1 or an index past the end appends. The notified
	 * range starts one after the flat position of the last row of the section before the insertion
	 * point; for example, inserting at index 1 when section 0 ends at flat position 5 starts the
	 * range at 6. Headers and rows added are counted for the range length.
	 */
	private void insertSections(Vector sections, int addIndex, LuaTable data) {
		int numSegments = sections.size();
		this.sections.ensureCapacity(numSegments);
		int rowCount = 0;

		int headerRows = 0;
		if(headerItems != null)
			headerRows = headerItems.size();

		int previousIndex = -1;
		int sectionCount = this.sections.size();
		if(sectionCount > 0) {
			if(addIndex == -1 || addIndex >= sectionCount) {
				previousIndex = (sectionCount - 1);
				addIndex = previousIndex + 1;
			} else 
				previousIndex = (addIndex - 1);

			if(previousIndex >= 0) {
				ChartModel section = this.sections.get(previousIndex);
				// A section without rows uses row -1, which in this class addresses the section
				// header.
				int previousRowIndex = 0;
				if(section.series != null)
					previousRowIndex = section.series.size() - 1;
				else
					previousRowIndex = -1;

				headerRows = state.getFlatPosition(previousIndex, previousRowIndex);
				headerRows++;
			}
		} else {
			addIndex = sectionCount;
		}			

		if (headerRows < 0) {
			headerRows = 0;
		}

		for (int index = 0; index < numSegments; index++) {
			LuaTable tempSection = (LuaTable) sections.elementAt(index);
			// Empty section entries are skipped without using up an index.
			if (tempSection.list.size() == 0) {
				continue;
			}
			Object headerData = tempSection.list.get(0);
			ChartModel newSection = null;
			// a section header is either a title string or a non-empty template table
			if (!(headerData instanceof String)
					&& (!(headerData instanceof LuaTable) || ((LuaTable) headerData).map.size() <= 0)) {
				// No usable header: the section is created without a header item.
				newSection = new ChartModel();
			} else {
				LuaTable headerProps = null;
				CellItem headerItem = new CellItem();
				Object headerDataItem = headerData;
				int viewType = 0;
				if (headerData instanceof String) {
					// All string headers share one view type, keyed by "title". Entry 2 of the
					// section, if it is a table, supplies the header's accessibility properties.
					viewType = getSectionKeyIndex("title", headerItem);
					if (tempSection.list.size() > 2) {
						headerData = tempSection.list.get(2);
						if (headerData instanceof LuaTable)
							headerProps = (LuaTable)headerData;
					}
					// Headers count toward the notified insert range.
					rowCount++;
				} else if (headerData instanceof LuaTable && ((LuaTable) headerData).map.size() > 0) {
					LuaTable template = (LuaTable)headerData;
					Hashtable nameValMap = template.map;
					PageItem skinView = resolveHeaderTemplate(nameValMap);
					headerProps = getRowTable(nameValMap, skinView);
					viewType = getSectionKeyIndex(skinView, headerItem);
					headerItem.style = skinView;
					rowCount++;
				}
				headerItem.checked = true;
				// data keeps the original header value even though headerData was reused for entry
				// 2.
				headerItem.data = headerDataItem;
				headerItem.viewType = viewType;
				headerItem.behavior = parseMetaInfo(headerDataItem);
				headerItem.props = headerProps;
				updateRow(headerItem, data);
				newSection = new ChartModel(headerItem);
			}

			// Element 1 holds the section's rows; without it, or when it is not a table, the section
			// has only its header.
			headerData = tempSection.list.size() > 1 ? tempSection.list.get(1) : null;
			if(headerData instanceof LuaTable) {
				LuaTable list = (LuaTable) headerData;
				rowCount += addRowsFrom(list.list, addIndex, newSection, data);
			} else {
				newSection.series = new Vector();
			}
			this.sections.add(addIndex, newSection);
			addIndex++;
		}

		if(viewState == VIEW_BUILT) {
			// Docking is re-attached so that the provider sees the new sections.
			if(fromBottom) {
				resetAdapter();
				this.notifyDataChanged();
			}
			LinearLayoutManager layoutManager = (LinearLayoutManager) this.layoutManager;
			// A list that was scrolled to the very top is kept there after the insert.
			int firstVisibleItemPositon = layoutManager.findFirstCompletelyVisibleItemPosition();
			if(firstVisibleItemPositon == 0)
				layoutManager.scrollToPositionWithOffset(0, scrollHelper.getDividerSize());

			try {
				adapter.notifyItemRangeInserted(headerRows, rowCount);
			} catch(IllegalStateException object_exception) {
				// ignored while the RecyclerView cannot take updates
			}
		}
	}

	/**
	 * Appends plain rows to the last section, creating one section when none exist. The insert
	 * notification starts just after the flat position of the previous last row.
	 */
	private void appendSections(Vector sections, LuaTable data) {
		int sectionIndex = 0;
		int numSeg = this.sections.size();
		int headerRows = 0;
		if(headerItems != null)
			headerRows = headerItems.size();

		ChartModel section = null;
		if(numSeg == 0) {
			section = new ChartModel();
			this.sections.add(section);
			sectionIndex = 0;
		} else {
			sectionIndex = (numSeg - 1);
			section = this.sections.get(sectionIndex);
			int lastRow = section.series.size() - 1;

			headerRows = state.getFlatPosition(sectionIndex, lastRow);
		}

		int rowCount = 0;
		rowCount = addRowsFrom(sections, sectionIndex, section, data);

		if(viewState == VIEW_BUILT) {
			if(fromBottom) {
				resetAdapter();
			}
			LinearLayoutManager layoutManager = (LinearLayoutManager) this.layoutManager;
			int firstVisibleItemPositon = layoutManager.findFirstCompletelyVisibleItemPosition();
			if(firstVisibleItemPositon == 0)
				layoutManager.scrollToPositionWithOffset(0, scrollHelper.getDividerSize());

			try {
				adapter.notifyItemRangeInserted(++headerRows, rowCount);
			} catch(IllegalStateException object_exception) {
				// ignored while the RecyclerView cannot take updates
			}
		}
	}

	/**
	 * Builds a CellItem for each row table that has a map part: template, view type, accessibility
	 * properties, meta info and handler table. Returns how many rows were added.
	 */
	private int addRowsFrom(Vector elements, int sectionIndex, ChartModel section, LuaTable data) {
		int numRows = elements.size();
		Vector series = section.series;
		if(series == null) {
			series = new Vector(numRows);
			section.series = series;
		}

		int rowCount = 0;
		for(int index = 0; index < numRows; index++) {
			LuaTable rowInput = (LuaTable) elements.elementAt(index);
			// Rows with no map entries are skipped and not counted.
			if (rowInput.map.size() == 0) {
				continue;
			}
			CellItem uniqueRowItem = new CellItem();
			LuaTable tempRowTable = null;
			Hashtable nameValMap = rowInput.map;
			PageItem dataControllerTemp = resolveFooterTemplate(nameValMap);
			if (dataControllerTemp != null) {
				tempRowTable = getRowTable(nameValMap, dataControllerTemp);
			}
			uniqueRowItem.viewType = getSectionKeyIndex(dataControllerTemp, uniqueRowItem);
			uniqueRowItem.style = dataControllerTemp;
			uniqueRowItem.data = rowInput;
			uniqueRowItem.props = tempRowTable;
			uniqueRowItem.behavior = parseMetaInfoTable(rowInput);
			updateRow(uniqueRowItem, data);
			series.add(new ItemRef(uniqueRowItem));

			rowCount++;
		}
		return rowCount;
	}

	/**
	 * Returns the view type for a key and registers unseen keys. For example, the first template
	 * gets 0, a second distinct template 1, and the first template again 0. The first CellItem of
	 * a new type is cached in state.viewCache.
	 */
	private int getSectionKeyIndex(Object key, CellItem uniqueRowItem) {
		int viewType = sectionKeys.indexOf(key);
		if (viewType == -1) {
			sectionKeys.add(key);
			viewType = sectionKeys.size() - 1;
			if(state != null)
				state.viewCache.put(viewType, uniqueRowItem);
		}
		return viewType;
	}

	/**
	 * A row's own accessibility table takes priority over the template's.
	 */
	private LuaTable getRowTable(Hashtable nameValMap, PageItem dataController) {
		if(dataController == null)
			return null;

		Object attr = nameValMap.get(KEY_ACCESSIBILITY);
		if(attr != null && attr instanceof LuaTable)
			return (LuaTable) attr;

		attr = dataController.getTable(KEY_ACCESSIBILITY);
		if (attr != LuaNil.nil && attr instanceof LuaTable) {
			return (LuaTable)attr;
		}
		return null;
	}

	/**
	 * The data format chosen earlier in state.flattened decides between inserting sections and
	 * appending rows.
	 */
	private void loadSections(Vector sections, LuaTable segmentData) {
		if (state.flattened) {
			insertSections(sections, -1, segmentData);
		} else {
			appendSections(sections, segmentData);
		}

		notifyAttachedWidgets();
	}

	private void notifyAttachedWidgets() {
		if(attachedWidgets != null && !attachedWidgets.isEmpty()) {
			CommonUtil.retainWidgets(this, attachedWidgets);
		}
	}

	/**
	 * Retains only the widgets added from startIndex onward.
	 */
	private void notifyAttachedWidgetsFrom(int startIndex) {
		if(attachedWidgets != null && !attachedWidgets.isEmpty()) {
			CommonUtil.retainWidgets(this, new ArrayList<LuaWidget>(attachedWidgets.subList(startIndex, attachedWidgets.size())));
		}
	}

	/**
	 * A row without its own template falls back to currentModel. getDefaultTemplateSkin falls back
	 * to dataController instead.
	 */
	public CellStyle getTemplateSkin(LuaTable data) {
		Object attribute = null;
		// By this point the entry is expected to be a resolved widget, because
		// resolveFooterTemplate writes the resolved widget back into the row map.
		PageItem dataControllerTemp = (PageItem) data.map.get("template");
		if(dataControllerTemp == null)
			dataControllerTemp = currentModel;

		if(dataControllerTemp == null)
			return null;

		attribute = dataControllerTemp.getTable(KEY_SKIN);
		if (attribute != LuaNil.nil) {
			return ThemeManager.resolveStyle(attribute);
		}
		return null;
	}

	public CellStyle getDefaultTemplateSkin(LuaTable data) {
		Object attribute = null;
		PageItem dataControllerTemp = (PageItem) data.map.get("template");
		if(dataControllerTemp == null)
			dataControllerTemp = dataController;

		if(dataControllerTemp == null)
			return null;

		attribute = dataControllerTemp.getTable(KEY_SKIN);
		if (attribute != LuaNil.nil) {
			return ThemeManager.resolveStyle(attribute);
		}
		return null;
	}

	/**
	 * Meta info for section headers. Both "metainfo" and "metaInfo" are accepted, and any value
	 * that is not a table throws. Without meta info, the skin comes from the header template.
	 */
	private RowState parseMetaInfo(Object data) {
		RowState state = null;

		if (!(data instanceof LuaTable))
			return state;

		LuaTable cellModel = (LuaTable) data;
		Object metaInfo = cellModel.getTable("metainfo");
		if (metaInfo == LuaNil.nil) {
			metaInfo = cellModel.getTable("metaInfo");
		}

		if (metaInfo == LuaNil.nil || metaInfo == null) {
			CellStyle skin = getDefaultTemplateSkin(cellModel);

			state = new RowState();
			state.target = skin;

			return state;
		}
		if (!(metaInfo instanceof LuaTable)) {
			throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
		}
		LuaTable metaInfoTable = (LuaTable) metaInfo;
		state = new RowState();
		Object skin = metaInfoTable.getTable("skin");
		if (skin != LuaNil.nil) {
			state.target = ThemeManager.resolveStyle(skin);
		} else {
			state.target = getDefaultTemplateSkin(metaInfoTable);
		}
		return state;
	}

	/**
	 * Meta info for rows. Without it, the row is clickable with the template skin. clickable may
	 * be a Boolean or a string, where only "true" in any case enables the row; for example "TRUE"
	 * enables it and "no" disables it.
	 */
	private RowState parseMetaInfoTable(LuaTable cellModel) {
		Object metaInfo = cellModel.getTable("metainfo");
		if (metaInfo == LuaNil.nil) {
			metaInfo = cellModel.getTable("metaInfo");
		}

		if (metaInfo == LuaNil.nil) {
			CellStyle skin = getTemplateSkin(cellModel);

			RowState state = new RowState();
			state.enabled = true;
			state.target = skin;
			state.label = (defaultText != null) ? (String)defaultText : null;
			state.tag = (defaultHint != null) ? (String)defaultHint : null;

			return state;
		}

		if (!(metaInfo instanceof LuaTable)) {
			throw new LuaError("SegmentUI metainfo value should be a LuaTable", 9999);
		}

		LuaTable metaInfoTable = (LuaTable) metaInfo;
		// A meta info table with no named entries is read from its first list entry instead.
		if(metaInfoTable.hashSize() == 0)
			metaInfoTable = (LuaTable)metaInfoTable.getTable(1.0);

		RowState state = new RowState();
		state.enabled = true;

		Object clickable = metaInfoTable.getTable("clickable");
		if(clickable != LuaNil.nil) {
			if(clickable instanceof String)
				state.enabled = ((String)clickable).equalsIgnoreCase("true") ? true : false;
			else
				state.enabled = ((Boolean)clickable).booleanValue();
		}

		Object skin = metaInfoTable.getTable("skin");
		if (skin  != LuaNil.nil) {
			state.target = ThemeManager.resolveStyle(skin);
		} else {
			state.target = getTemplateSkin(cellModel);
		}

		// Every row starts with the default selection images.
		state.label = (defaultText != null) ? (String)defaultText : null;
		state.tag = (defaultHint != null) ? (String)defaultHint : null;

		return state;
	}

	/**
	 * Only rows currently on screen can hold focus, so others are skipped.
	 */
	private void clearRowFocus(CellItem item, int row) {
		if(viewState == VIEW_BUILT) {
			int firstVisibleItem = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
			int lastVisibleItem = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
			if(row >= firstVisibleItem && row <= lastVisibleItem) {
				View view = null;
				ViewGroup vg = null;
				if (item.view instanceof ItemSizeable) {
					vg = (ItemSizeable) item.view;
					view = vg.findFocus();
				} else if (item.view instanceof AdaptiveLinearLayout) {
					vg = (AdaptiveLinearLayout) item.view;
					view = vg.findFocus();
				}
				if(view instanceof EditText) {
					EditText v = (EditText) view;
					View.OnFocusChangeListener focusListener = v.getOnFocusChangeListener();
					// The listener is detached while focus is cleared so the row's focus-change
					// handler does not run for the removal. Descendant focus is blocked so focus
					// does not move to another child of the row, and the listener and the
					// focusability are then restored.
					int focusability = vg.getDescendantFocusability();
					vg.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
					v.setOnFocusChangeListener(null);
					v.clearFocus();
					v.setOnFocusChangeListener(focusListener);
					vg.setDescendantFocusability(focusability);
				}
			}
		}
	}

	/**
	 * Releases a row's own template, runs the removal handlers on it, clears EditText focus,
	 * removes the row, and returns its former flat position, or -1 when nothing was removed.
	 */
	public int removeRow(Vector<ItemRef> section, int row, int sectionIndex, LuaTable data) {
		ItemRef rowInfo = section.get(row);
		CellItem rowData = rowInfo.item;
		PageItem widget = rowData.style;
		// currentModel is shared by rows, so it is never released with a single row.
		if(widget != null && widget != currentModel) {
			CommonUtil.releaseWidget(this, widget);
			if(attachedWidgets != null)
				attachedWidgets.remove(widget);
		} 
		applyRowState(section.get(row).item, data, sectionIndex, row);

		// Taken before removal; afterwards the same lookup would point at the next row.
		int rowIndex = state.getFlatPosition(sectionIndex, row);

		clearRowFocus(rowData, rowIndex);
		Object removedRow = section.remove(row);
		if (removedRow != null) {
			if (state.selectedItem == removedRow) {
				state.selectedItem = null;
			}
			return rowIndex;
		}
		return -1;
	}


	/**
	 * Example: removing section 1 while section 3 is selected makes it section 2. Removing the
	 * selected section clears the selection.
	 */
	private void adjustFocusIndex(int removeIndex) {
		if (state.selectedSection == removeIndex) {
			state.selectedSection = -1;
			state.selectedRow = -1;
		} else if (state.selectedSection > removeIndex) {
			state.selectedSection--;
		}
	}

	/**
	 * Called from setDataAt with the row index as the second argument and the section index as the
	 * third; the body uses them in that order. The old row is removed and announced, then the new
	 * row is inserted with addMode 2, so its handler table becomes its bindings.
	 */
	private void replaceRow(LuaTable data, int section, int row, LuaTable cellData) {
		try {
			Vector<ItemRef> relatedRows = sections.get(row).series;
			if(section < relatedRows.size()) {
				int insertPos = setRowAt(section, row, null, false);
				if(viewState == VIEW_BUILT)
					adapter.notifyItemRangeRemoved(insertPos, 1);
				addMode = 2;
				insertRow(data, section, row, cellData, false);
				if(viewState == VIEW_BUILT) {
					// The flex manager's layout cache is refreshed before the insert is announced.
					if(state.locked && layoutManager != null)
						((FlexLayoutManager)layoutManager).refreshLayoutCache();

					insertPos = state.getFlatPosition(row, section);
					if(insertPos != -1) {
						adapter.notifyItemInserted(insertPos);
					}
				}
			}
		} catch(IllegalStateException object_exception) {
			// ignored while the RecyclerView cannot take updates
		}
	}

    // Helper to remove the rows startIndex..endIndex of a section; returns the number of rows removed
    private int removeRange(Vector<ItemRef> vx, int startIndex, int endIndex, int sectionIndex,
                            LuaTable dataCarrier) {
        int oldCount = vx.size();
        int flatPosition;
        // endIndex is inclusive on entry. For example, startIndex 1 and endIndex 3 on 10 rows
        // removes rows 1 to 3, and an end past the last row stops at the last row.
        if (++endIndex > oldCount) {
            // for boundconditions
            endIndex = oldCount;
        }

        List<?> sublist = vx.subList(startIndex, endIndex);
        int itemCount = sublist.size();
        ItemRef ref;
        // Cleanup rows in the section items
        for (int i = 0; i < itemCount; i++) {
            ref = (ItemRef) sublist.get(i);
            updateRow(ref.item, dataCarrier);
        }
        // A selection after the removed block moves up by the removed count; for example, removing
        // rows 1 to 3 with row 5 selected selects row 2.
        if (state.selectedSection == sectionIndex) {
            if ((state.selectedRow >= startIndex) && (state.selectedRow < endIndex)) {
                // removing the selected row
                state.selectedSection = -1;
                state.selectedRow = -1;
            }
            else if (state.selectedRow >= endIndex) {
                state.selectedRow = state.selectedRow - itemCount;
            }
            // In single-select, the selected item is dropped when it is still in this section's
            // row list.
            if ((state.position == 1) && (state.indexOfRow(vx,
                    state.selectedItem) != -1)) {
                state.selectedItem = null;
            }
        }
        // Taken before the rows are cleared from the list.
        flatPosition = state.getFlatPosition(sectionIndex, startIndex);
        sublist.clear();
        if (viewState == VIEW_BUILT) {
            try {
                // A negative flat position falls back to a full redraw.
                if (flatPosition >= 0) {
                    adapter.removeItems(flatPosition, itemCount);
                }
                else {
                    adapter.notifyDataSetChanged();
                }
            }
            catch (IllegalStateException ex) {
            }
        }
        return itemCount;
    }

    // Helper to add the row data for a section.
    private void addSectionRows(ChartModel section, LuaTable datacarier) {
        // Process the header
        CellItem header = section.engine;
        if (header != null) {
            updateRow(header, datacarier);
        }
        // Process the rows belonging to this section
        Vector rows = section.series;
        ItemRef ref;
        int rowsCount = rows.size();
        for (int i = 0; i < rowsCount; i++) {
            ref = (ItemRef) rows.get(i);
            updateRow(ref.item, datacarier);
        }
    }

    // Helper to add the rows of all sections.
    private void addAllSections(LuaTable datacarier) {
        int sectionsCount = sections.size();
        for (int i = 0; i < sectionsCount; i++) {
            addSectionRows(sections.get(i), datacarier);
        }
    }

    // Helper function to add a row having 'rowData' at position 'rowIndex' in given section 'sectionIndex'
    private void insertRow(LuaTable rowData, int rowIndex, int sectionIndex, LuaTable dataCarrier,
                           boolean updateSelectedRow) {

        Vector rows = sections.get(sectionIndex).series;

        Hashtable rowInfo = rowData.map;
        PageItem model = resolveFooterTemplate(rowInfo);
        // Per-row templates are retained for this widget; the shared template is not.
        if (model != this.currentModel) {
            CommonUtil.retainWidget(this, model);
        }
        LuaTable rowParams = getRowTable(rowInfo, model);

        CellItem newItem = new CellItem();
        newItem.viewType = getSectionKeyIndex(model, newItem);
        newItem.style = model;
        newItem.data = rowData;
        newItem.props = rowParams;
        newItem.behavior = parseMetaInfoTable(rowData);
        updateRow(newItem, dataCarrier);
        ItemRef ref = new ItemRef(newItem);

        if (rowIndex < rows.size()) {
            rows.add(rowIndex, ref);
        }
        else {
            rows.add(ref);
        }

        // Rows at or after the insertion point shift down by one; for example, inserting at row 2
        // with row 4 selected selects row 5.
        if ((updateSelectedRow) && (state.selectedSection == sectionIndex)) {
            if (state.selectedRow >= rowIndex) {
                state.selectedRow++;
            }
        }

        if (viewState == VIEW_BUILT) {
        }
    }

    /**
     * Adds fixed header rows before the data, each with its own view type, and redraws a built
     * view.
     */
    public void appendItems(Vector<PageItem> models) {
        if (models == null) {
            return;
        }
        int cnt = models.size();
        if (cnt <= 0) {
            return;
        }
        if (headerItems == null) {
            headerItems = new Vector<>(cnt);
        }
        PageItem model;
        CellItem item;
        Object temp = null;
        for (int i = 0; i < cnt; i++) {
            item = new CellItem();
            item.visible = true;
            model = models.get(i);
            item.viewType = getSectionKeyIndex(model, item);
            item.style = model;
            headerItems.add(item);
        }
        if (state != null) {
            state.setHeaderItems(headerItems);
        }
        if (viewState == VIEW_BUILT) {
            refreshAdapter();
        }
    }

    /**
     * Adds fixed footer rows after the data, each with its own view type, and redraws a built
     * view.
     */
    public void setItems(Vector<PageItem> models) {
        if (models == null) {
            return;
        }
        int cnt = models.size();
        if (cnt <= 0) {
            return;
        }
        if (footerItems == null) {
            footerItems = new Vector<>(cnt);
        }
        PageItem model;
        CellItem item;
        for (int i = 0; i < cnt; i++) {
            item = new CellItem();
            item.selected = true;
            model = models.get(i);
            item.viewType = getSectionKeyIndex(model, item);
            item.style = model;
            footerItems.add(item);
        }
        if (state != null) {
            state.setFooterItems(footerItems);
        }
        if (viewState == VIEW_BUILT) {
            refreshAdapter();
        }
    }

    // Replaces all the sections and rows of the Segment with the given data.
    public void addAll3(LuaTable sectionParams, Object rowParams) {
        addMode = 2;
        if ((dataTable == null) || (dataTable.map.size() == 0)) {
            // dataName is not set.
            throw new LuaError(dataName + " is not set for the Segment widget " + this.toString(),
                    9999);
        }
        else {
            // All the sections and rows are removed first
            setAll(null);
            // Without new sections, only the old data is removed.
            if (sectionParams != null) {
                Vector args = sectionParams.list;
                if (args.size() <= 0) {
                    return;
                }
                // The format of the new data decides between sections and plain rows.
                state.flattened = hasItemsFrom(args, 0);
                collectSections();
                LuaTable rowTable = null;
                if (rowParams != null) {
                    if (rowParams instanceof LuaTable) {
                        rowTable = (LuaTable) rowParams;
                    }
                    else {
                        throw new LuaError(
                                "Invalid type of arguments to Segment addAll() method", 11001);
                    }
                }
                loadSections(args, rowTable);
            }
            // Rows now live in sections, so the stored key is cleared; getTable rebuilds the value
            // on request.
            super.setTable(dataKey3, com.solvavo.vm.LuaNil.nil);
        }
    }

    /**
     * Each public entry point sets addMode first. applyRowState reads it when rows receive their
     * handler table and stores that table as actions in mode 0, events in mode 1 or bindings in
     * mode 2.
     */
    public void setLuaValue(LuaTable data, Object selectionData) {
        addMode = 0;
        addAll2(data, selectionData);
    }

    public void setLuaRange(LuaTable data, int startRow, int sectionIndex, Object selectionData) {
        addMode = 0;
        insertDataAt(data, startRow, sectionIndex, selectionData);
    }

    public void setLuaIndex(LuaTable data, int sectionIndex, Object selectionData) {
        addMode = 0;
        addSectionAt2(data, sectionIndex, selectionData, true);
    }

    /**
     * Mode 1 is used by the removal entry points (remove all, remove one row, remove a section),
     * so their handler table becomes the rows' events.
     */
    public void setSelectedValue(Object selectionData) {
        addMode = 1;
        setAll(selectionData);
        if (viewState == VIEW_BUILT) {
            refreshAdapter();
        }
    }

    public void insertAt(int rowIndex, int sectionIndex, Object selectionData) {
        addMode = 1;
        replaceDataAt(rowIndex, sectionIndex, selectionData, true);
    }

    /**
     * Mode 2 is used by replacing all data, a row or a section.
     */
    public void setTableValue(LuaTable data, Object selectionData) {
        addMode = 2;
        addAll3(data, selectionData);
    }

    public void setAt(int sectionIndex, Object selectionData) {
        addMode = 1;
        removeSectionAt(sectionIndex, selectionData, true);
    }

    public void replaceLuaRange(LuaTable data, int rowIndex, int sectionIndex, Object selectionData) {
        addMode = 2;
        setDataAt(data, rowIndex, sectionIndex, selectionData);
    }

    public void setLuaAt(LuaTable data, int sectionIndex, Object selectionData) {
        addMode = 2;
        setSectionAt2(data, sectionIndex, selectionData);
    }

    // Removes a range of rows from a section (removeRowsInRange).
    // params: [1] = startRow, [2] = endRow, [3] = sectionIndex, [4] = data carrier table.
    // Returns the number of rows removed.
    public int indexOfValues(Object[] params) {
        int startRow = 0;
        int numrows = 0;
        int sectionIndex = 0;
        int removed = 0;
        LuaTable dataCarrier = null;
        int paramsLength = params.length;

        // params[0] is not read; the indices come from entries 1 to 4.
        if ((params[1] != null) && (params[1] != com.solvavo.vm.LuaNil.nil)) {
            Object num = CommonUtil.coerceValue(params[1], 1);
            if (num == null) {
                return removed;
            }
            startRow = ((Double) num).intValue();
        }
        if (paramsLength >= 3) {
            if ((params[2] != null) && (params[2] != com.solvavo.vm.LuaNil.nil)) {
                Object num = CommonUtil.coerceValue(params[2], 1);
                if (num != null) {
                    numrows = ((Double) num).intValue();
                }
                else {
                    numrows = -1;
                }
            }
            else {
                numrows = -1;
            }

            if (paramsLength >= 4) {
                if ((params[3] != null) && (params[3] != com.solvavo.vm.LuaNil.nil)) {
                    Object num = CommonUtil.coerceValue(params[3], 1);
                    if (num != null) {
                        sectionIndex = ((Double) num).intValue();
                    }
                }
                if (paramsLength == 5) {
                    if ((params[4] != null) && (params[4] instanceof LuaTable)) {
                        dataCarrier = (LuaTable) params[4];
                    }
                    else {
                        throw new LuaError(
                                "Invalid type of arguments to Segment removeRowsInRange() method",
                                11001);
                    }
                }
            }
        }

        if (sections == null) {
            return removed; // data is not loaded yet.
        }
        // A section number out of range falls back to section 0 instead of failing.
        if ((sectionIndex > (sections.size() - 1)) || (sectionIndex < 0)) {
            sectionIndex = 0;
        }
        ChartModel chartModel = sections.elementAt(sectionIndex);
        Vector<ItemRef> vx = chartModel.series;
        int oldCount = vx.size();

        // A missing or invalid end row means the section's full row count.
        if ((paramsLength < 3) || (numrows < 0)) {
            numrows = oldCount;
        }
        // Example with 10 rows: start 2 and end 9 turns end into 10, and removeRange clamps its
        // inclusive end, so rows 2 to 9 are removed; start 2 and end 5 removes rows 2 to 5.
        if ((startRow >= 0) && (startRow < oldCount) && (startRow <= numrows)) {
            if ((numrows > oldCount) || (numrows == oldCount - 1)) {
                numrows = oldCount;
            }
            addMode = 1;
            removed = removeRange(vx, startRow, numrows, sectionIndex, dataCarrier);
        }
        return removed;
    }

    public void removeValues(Object[] indices) {
    }


    // Returns the holder of the given row, or null when no holder is bound at its position
    private RecyclerBaseAdapter.RowViewHolder findRow(int sectionIndex, int index) {
        int pos = state.getFlatPosition(sectionIndex, index);
        if (pos < 0) {
            return null;
        }
        CellItem item = state.getRowAt(pos);
        RecyclerBaseAdapter.RowViewHolder holder = null;
        if ((item != null) && (item.view != null)) {
            holder = (RecyclerBaseAdapter.RowViewHolder) item.view.getTag();
            // A recycled holder may now show another row, so its adapter position is compared with
            // the row's position.
            if (holder.getAdapterPosition() != pos) {
                // The position of the item has been changed
                holder = null;
            }
        }
        return holder;
    }

    // Helper function to collect the holders of the rows listed in 'model'
    private void collectRowWidgets(LuaTable model, Vector<Object> outputWidgets) {
        Object obj;
        int cnt = model.list.size();
        RecyclerBaseAdapter.RowViewHolder holder;
        LuaTable rowInfo;
        for (int itr = 0; itr < cnt; itr++) {
            obj = model.list.get(itr);
            if (obj instanceof LuaTable) {
                rowInfo = (LuaTable) obj;
                int section = -1;
                int index = -1;
                Object temp;

                // Rows are named by their sectionIndex and rowIndex entries; an entry without a
                // section is skipped.
                temp = CommonUtil.coerceValue(rowInfo.getTable(rowIndexKey), 1);
                if (temp != null) {
                    section = ((Double) temp).intValue();
                }
                temp = CommonUtil.coerceValue(rowInfo.getTable(rowKey), 1);
                if (temp != null) {
                    index = ((Double) temp).intValue();
                }
                if (section != -1) {
                    holder = findRow(section, index);
                    if ((holder != null) && (!outputWidgets.contains(holder))) {
                        // Only holders whose widget is an ItemLayout with a view are animated, and
                        // each holder is added only once.
                        if ((holder.item instanceof ItemLayout) && (holder.itemView != null)) {
                            outputWidgets.add(holder);
                        }
                    }
                }
            }
        }
    }

    // Helper function to collect the named child widgets of the rows listed in 'model'
    private void collectChildWidgets(LuaTable model, LuaTable derivedWidgets, Vector<Object> outputWidgets) {
        Object obj;
        int cnt = model.list.size();
        RecyclerBaseAdapter.RowViewHolder holder;
        LuaTable rowInfo;
        LuaWidget widget;
        int rcnt;
        for (int itr = 0; itr < cnt; itr++) {
            obj = model.list.get(itr);
            if (obj instanceof LuaTable) {
                rowInfo = (LuaTable) obj;
                int section = -1;
                int index = -1;
                Object temp;
                temp = CommonUtil.coerceValue(rowInfo.getTable(rowIndexKey), 1);
                if (temp != null) {
                    section = ((Double) temp).intValue();
                }
                temp = CommonUtil.coerceValue(rowInfo.getTable(rowKey), 1);
                if (temp != null) {
                    index = ((Double) temp).intValue();
                }
                if ((section != -1) && (index != -1)) {
                    holder = findRow(section, index);
                    if (holder != null) {
                        rcnt = derivedWidgets.list.size();
                        for (int j = 0; j < rcnt; j++) {
                            // Each entry is coerced to a string widget id; entries that cannot be
                            // coerced are skipped.
                            temp = CommonUtil.coerceValue(derivedWidgets.list.get(j), 2);
                            if (temp != null) {
                                widget = holder.item.getChildWidget((String) temp);
                                if ((widget != null) && (holder.itemView != null)) {
                                    // Only flex-hosted child widgets and ItemLayout children are
                                    // animated.
                                    if (widget.isInFlexContainer() || widget instanceof ItemLayout) {
                                        outputWidgets.add(widget);
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Handles animateRows. It checks the config, gathers the target views (whole rows or named
     * child widgets) and hands them to the row animator. Bad arguments throw LuaError 11001.
     */
    public void setValues(Object[] data) {
        if ((data[1] == null) || !(data[1] instanceof LuaTable)) {
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        }
        LuaTable config = (LuaTable) data[1];

        Object model;
        Object derivedWidget;
        Object tempWidget;
        LuaTable rowInfos = null;

        // The row list is looked up under headerKey first, then under rowsKey.
        model = config.getTable(headerKey);
        if (model == LuaNil.nil) {
            model = config.getTable(rowsKey);
            if (model == LuaNil.nil) {
                throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
            }
        }
        if (!(model instanceof LuaTable)) {
            throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
        }
        rowInfos = (LuaTable) model;

        if (rowInfos.list.size() <= 0) {
            // No row found, so return
            return;
        }
        Vector<Object> targetViews = new Vector<Object>();
        // Collect either the given child widgets of the rows or the rows themselves to animate
        derivedWidget = config.getTable(widgetsKey);
        if (derivedWidget != LuaNil.nil) {
            if (derivedWidget instanceof LuaTable) {
                LuaTable derived = (LuaTable) derivedWidget;
                // An empty widget list under widgetsKey animates the whole rows instead.
                if (derived.list.size() > 0) {
                    // Animate for derived widgets
                    collectChildWidgets(rowInfos, derived, targetViews);
                }
                else {
                    // Animate the rows
                    collectRowWidgets(rowInfos, targetViews);
                }
            }
            else {
                throw new LuaError("Invalid type of arguments to Segment animateRows() API", 11001);
            }
        }
        else {
            // Without widgetsKey, a single widget name under widgetIdKey is wrapped in a one-entry
            // table so the same collector can be used.
            derivedWidget = config.getTable(widgetIdKey);
            if (derivedWidget != LuaNil.nil) {
                LuaTable tempTable = null;
                tempWidget = CommonUtil.coerceValue(derivedWidget, 2);
                if (tempWidget == null) {
                    throw new LuaError("Invalid type of arguments to Segment animateRows() API",
                            11001);
                }
                tempTable = new LuaTable();
                tempTable.add((String) tempWidget);
                // Animate for derived widgets
                collectChildWidgets(rowInfos, tempTable, targetViews);
            }
            else {
                // Animate the rows
                collectRowWidgets(rowInfos, targetViews);
            }
        }
        if (targetViews.size() > 0) { // Pre Setup for animation
            // Starts the animator if needed before the animation is requested.
            refreshPendingState(null, null);
            // Animate the rows
            if (this.itemAnimator != null) {
                itemAnimator.animateRows2(targetViews, config);
            }
        }
    }

    /**
     * Adds a row at a global row index. The index is mapped to a section and row, and an index
     * past the end appends to the last section. Data with a list part is rejected because it would
     * carry section information.
     */
    public void removeLuaItem(LuaTable rowData, int index) {
        if (rowData.list.size() > 0) {
            throw new LuaError("While calling addDataAt() on segmentedUI2 having id '" + super.getTable(KEY_ID) + "', the data parameter should contain only rows & no section information", 9999);
        }
        if (this.dataTable != null && this.dataTable.map.size() != 0) {
            index = CommonUtil.adjustIndexForBase(index, 0);
            if (index < 0) {
                return;
            }
            this.collectSections();
            // With no data yet, a plain section is created so the row has somewhere to go.
            if (this.sections.size() == 0) {
                ChartModel emptySection = new ChartModel();
                emptySection.series = new Vector<>();
                this.sections.add(emptySection);
                this.state.flattened = false;
            }
            int[] location = this.state.locateRow(index);
            int section = -1;
            int row = -1;
            if (location != null) {
                section = location[0];
                row = location[1];
            } else {
                // Past the end: append after the last row of the last section
                section = this.sections.size() - 1;
                row = this.sections.get(section).series.size();
            }

            this.setLuaRange(rowData, row, section, null);
        } else {
            throw new LuaError(dataName + " is not set for the Segment widget " + this.toString(), 9999);
        }
    }

    /**
     * Replaces the row at a global row index; an index that maps to no row is ignored.
     */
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

    /**
     * Removes the row at a global row index; an index that maps to no row is ignored.
     */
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


    /**
     * Section and row -1 mean the row is not yet placed.
     */
    private void updateRow(CellItem row, LuaTable handlers) {
        this.applyRowState(row, handlers, -1, -1);
    }

    private void applyRowState(CellItem row, LuaTable handlers, int section, int position) {
        // Rows whose widget is not an ItemLayout, and null handler tables, are ignored.
        if (!(row.style instanceof ItemLayout) || handlers == null) {
            return;
        }
        // holder is the bound view holder when the row is on screen; it receives the same table as
        // the row.
        RecyclerBaseAdapter.RowViewHolder holder = null;
        if (row.view != null) {
            holder = (RecyclerBaseAdapter.RowViewHolder) row.view.getTag();
        }

        // addMode selects which handler table of the row is being set
        if (addMode == 0) {
            row.index = 0;
            row.actions = handlers;
            if (holder != null) {
                holder.dataTable = row.actions;
            }
        } else if (addMode == 1) {
            row.index = 1;
            row.events = handlers;
            if (holder != null) {
                holder.itemTable = row.events;
                if (holder.styleTable == null) {
                    // In mode 1, the holder also gets a location table with its section and row,
                    // built only once.
                    LuaTable location = new LuaTable();
                    int adapterPosition = holder.getAdapterPosition();
                    int[] indices = this.state.locateRowInSections(adapterPosition);
                    if (indices != null && indices.length > 0) {
                        location.setTable(rowIndexKey, new Double(indices[0]));
                        location.setTable(rowKey, new Double(indices[1]));
                        holder.styleTable = location;
                    }
                }
            }
        } else if (addMode == 2) {
            row.index = 2;
            row.bindings = handlers;
            if (holder != null) {
                holder.eventTable = row.bindings;
            }
        }

        // With no holder, the animator check still runs with empty arguments, which
        // refreshPendingState always accepts.
        if (handlers != null && row != null) {
            if (holder == null) {
                this.refreshPendingState(null, null);
            } else {
                this.refreshPendingState(holder, row);
            }
        }

    }


    /**
     * Appends data. Its format, sectioned or plain, must match the existing data; when no sections
     * exist yet, the new format is adopted instead.
     */
    private void addAll2(LuaTable data, Object options) {
        if (this.dataTable != null && this.dataTable.map.size() != 0) {
            Vector items = data.list;
            int count = items.size();
            if (count <= 0) {
                return;
            }
            this.collectSections();
            boolean sectioned = this.hasItemsFrom(items, 0);
            LuaTable optionsTable = null;
            if (options != null) {
                if (!(options instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
                }

                optionsTable = (LuaTable) options;
            }

            // Matching formats go straight to loadSections.
            if (this.state.flattened && sectioned) {
                this.loadSections(items, optionsTable);
            } else if (!this.state.flattened && !sectioned) {
                this.loadSections(items, optionsTable);
            } else {
                if (this.sections.size() != 0) {
                    throw new LuaError("The format of data set for SegmentedUI2 having id '" + super.getTable(KEY_ID) + "' through addAll() is not in sync with the format of existing data", 9999);
                }

                this.state.flattened = sectioned;
                this.loadSections(items, optionsTable);
            }

        } else {
            throw new LuaError(dataName + " is not set for the Segment widget " + this.toString(), 9999);
        }
    }

    /**
     * Removes all rows. Each row's handler table is run through addAllSections, then sections and
     * the selection are emptied, and on a built view the data rows are removed while header and
     * footer items stay. For example, 12 items with 1 header and 1 footer remove 10 items starting
     * at position 1.
     */
    private void setAll(Object options) {
        LuaTable optionsTable = null;
        if (options != null) {
            if (!(options instanceof LuaTable)) {
                throw new LuaError("Invalid type of arguments to Segment addAll() method", 11001);
            }

            optionsTable = (LuaTable) options;
        }

        this.bindKeys.clear();
        this.initListeners();
        int itemCount = 0;
        if (this.sections != null && !this.sections.isEmpty()) {
            itemCount = this.state.getItemCount();
            this.addAllSections(optionsTable);
            this.sections.clear();
            this.state.selectedItem = null;
            this.state.selectedSection = -1;
            this.state.selectedRow = -1;
            super.setTable(cellTableKey, LuaNil.nil);
        } else {
            super.setTable(dataKey3, LuaNil.nil);
        }

        this.state.flattened = false;
        int headerCount = 0;
        if (this.headerItems != null) {
            headerCount = this.headerItems.size();
        }

        int withoutHeaders = itemCount - headerCount;
        int footerCount = 0;
        if (this.footerItems != null) {
            footerCount = this.footerItems.size();
        }

        itemCount = withoutHeaders - footerCount;
        if (viewState == VIEW_BUILT && itemCount > 0) {
            this.adapter.removeItems(headerCount, itemCount);
        }

    }

    /**
     * Removes one row and announces it; used by insertAt and removeAt. Negative indices after base
     * conversion are ignored.
     */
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
            int position = this.setRowAt(row, section, optionsTable, refresh);
            if (viewState == VIEW_BUILT && position >= 0) {
                this.adapter.removeItems(position, 1);
            }
        }
    }

    /**
     * Removes the row if it exists and keeps the selection on the same row. For example, removing
     * row 2 with row 4 selected selects row 3, and removing the selected row clears the selection.
     */
    private int setRowAt(int row, int section, LuaTable cellData, boolean refresh) {
        int position = -1;
        Vector rows = this.sections.get(section).series;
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

    /**
     * Replaces one row. Both indices are converted from the Lua base, and an out-of-range section
     * is ignored.
     */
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

    /**
     * Inserts one row. A row index past the end is clamped so the row is appended, and a plain
     * section is created when none exist.
     */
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
            ChartModel emptySection = new ChartModel();
            emptySection.series = new Vector<>();
            this.sections.add(emptySection);
            this.state.flattened = false;
        }
        if (section < this.sections.size()) {
            int rowCount = this.sections.get(section).series.size();
            if (row >= rowCount) {
                row = rowCount;
            }
            this.insertRow(rowData, row, section, optionsTable, true);
            if (viewState == VIEW_BUILT) {
                // Plain data that was scrolled to the top is kept at the top.
                if (!this.state.flattened && ((LinearLayoutManager) this.layoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                    ((LinearLayoutManager) this.layoutManager).scrollToPositionWithOffset(0, this.scrollHelper.getDividerSize());
                }

                this.adapter.insertItems(section, row, 1);
            }
        }
    }

    /**
     * Sections can be added only to sectioned data or to an empty widget. The attachedWidgets
     * count is compared around the insert, so only newly added templates are retained.
     */
    private void addSectionAt2(LuaTable sectionData, int index, Object options, boolean adjustSelection) {
        if (index < 0) {
            return;
        }
        if (this.dataTable != null && this.dataTable.map.size() != 0) {
            if (!this.state.flattened && this.sections.size() > 0) {
                throw new LuaError("calling addSectionAt() on SegmentedUI2 having id '" + super.getTable(KEY_ID) + "' is invalid if it is already set with data having no sections", 9999);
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
                // Example: with section 2 selected, inserting one section at index 1 selects
                // section 3.
                if (adjustSelection && this.state.selectedSection >= index) {
                    this.state.selectedSection += sectionData.list.size();
                }
            }
        } else {
            throw new LuaError(dataName + " is not set for the Segment widget " + this.toString(), 9999);
        }
    }

    /**
     * Replaces a section by removing it and inserting the new one at the same index; neither step
     * adjusts the selection.
     */
    private void setSectionAt2(LuaTable sectionData, int index, Object options) {
        if (index < 0 || index >= this.sections.size()) {
            return;
        }
        if (!this.state.flattened && this.sections.size() > 0) {
            throw new LuaError("calling setSectionAt() on SegmentedUI2 having id '" + super.getTable(KEY_ID) + "' is invalid if it is already set with data having no sections", 9999);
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
                    this.removeSectionAt(index, null, false);
                    this.addMode = 2;
                    this.addSectionAt2(wrapper, index, optionsTable, false);
                    return;
                }
                throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
            }
            throw new LuaError("Invalid type of arguments to Segment setSectionAtAPI() method", 11001);
        }
    }

    /**
     * The selection is adjusted before the range check. The header and all rows are removed from a
     * built view as one range.
     */
    private void removeSectionAt(int index, Object options, boolean adjustFocus) {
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
        // Row -1 gives the header's flat position, where the removed range starts.
        int position = this.state.getFlatPosition(index, -1);
        ChartModel section = this.sections.get(index);
        this.addSectionRows(section, optionsTable);
        PageItem headerItem = section.engine != null ? section.engine.style : null;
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
        if (this.state.position == 1 && this.state.indexOfRow(section.series, this.state.selectedItem) != -1) {
            this.state.selectedItem = null;
        }
        this.sections.remove(index);
        if (viewState == VIEW_BUILT) {
            this.adapter.removeItems(position, 1 + section.series.size());
        }
    }

	// Returns the first child between the two indices that is at least partly inside the padded area.
	private View findChildViewInRange(final int num, final int b) {
		OrientationHelper orientationHelper;
		if (layoutManager.canScrollVertically()) {
			orientationHelper = OrientationHelper.createVerticalHelper(layoutManager);
		} else {
			orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);
		}
		final int start = orientationHelper.getStartAfterPadding();
		final int end = orientationHelper.getEndAfterPadding();
		final int n = (b > num) ? 1 : -1;
		View childAt = null;
		for (int i = num; i != b; i += n) {
			final View child = layoutManager.getChildAt(i);
			final int decoratedStart = orientationHelper.getDecoratedStart(child);
			final int decoratedEnd = orientationHelper.getDecoratedEnd(child);
			final int dividerSize = this.scrollHelper.getDividerSize();
			if (decoratedStart < end && decoratedEnd - dividerSize > start) {
				childAt = child;
				break;
			}
		}
		return childAt;
	}

	// Section and row index of the first visible row.
	public LuaTable toLuaTable() {
		if (viewState == VIEW_NOT_BUILT) {
			return null;
		}
		LuaTable theSegmentTable = null;
		if (this.layoutManager != null) {
			int position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
			// While stickyHeaders is set, a first visible position of 0 is reported as position 1.
			if (stickyHeaders && position == 0) {
				position = position + 1;
			}
			int[] locateRowInSections = position != -1 ? state.locateRowInSections(position) : null;
			if (locateRowInSections != null) {
				theSegmentTable = new LuaTable(2, 0);
				theSegmentTable.setTable(rowIndexKey, CommonUtil.getCachedDouble(locateRowInSections[0]));
				if (locateRowInSections[1] != -1) {
					theSegmentTable.setTable(rowKey, CommonUtil.getCachedDouble(locateRowInSections[1]));
				}
			}
		}
		return theSegmentTable;
	}

	// Section and row index of the last visible row.
	public LuaTable getLuaTable() {
		if (viewState == VIEW_NOT_BUILT) {
			return null;
		}
		LuaTable theSegmentTable = null;
		if (this.layoutManager != null) {
			int n = ((LinearLayoutManager) this.layoutManager).findLastVisibleItemPosition();
			// When a push footer is the last visible item, the row before it is reported.
			if (this.hasPendingScroll && n == ((LinearLayoutManager) this.layoutManager).getItemCount() - 1) {
				--n;
			}
			int[] locateRowInSections = null;
			if (n != -1) {
				locateRowInSections = this.state.locateRowInSections(n);
			}
			if (locateRowInSections != null) {
				theSegmentTable = new LuaTable(2, 0);
				theSegmentTable.setTable(rowIndexKey, CommonUtil.getCachedDouble(locateRowInSections[0]));
				if (locateRowInSections[1] != -1) {
					theSegmentTable.setTable(rowKey, CommonUtil.getCachedDouble(locateRowInSections[1]));
				}
			}
		}
		return theSegmentTable;
	}

	/**
	 * Handles setAnimations. It expects exactly the widget plus one non-empty table; the visible
	 * and invisible entries become the animations run as rows appear while scrolling. Bad calls
	 * throw LuaError 101, 100 or 102.
	 */
	public void addValues(final Object[] array) {
		if (array.length != 2) {
			throw new LuaError("Invalid number of arguments to Segment setAnimations method", 101);
		}
		if (!(array[1] instanceof LuaTable)) {
			throw new LuaError("Invalid type of argument to Segment setAnimations method", 100);
		}
		final LuaTable luaTable = (LuaTable) array[1];
		if (luaTable.hashSize() <= 0) {
			throw new LuaError("Invalid input of argument to Segment setAnimations method", 102);
		}
		final Object table = luaTable.getTable(dataKey);
		if (table != LuaNil.nil) {
			this.state.selectedData = (LuaTable) table;
		}
		final Object table2 = luaTable.getTable(animationsKey);
		if (table2 != LuaNil.nil) {
			this.state.pendingData = (LuaTable) table2;
		}
	}

	private void releaseResources() {
	}

	private void initListeners() {
	}

	/**
	 * Clears the adapter's items on a built view.
	 */
	public void refreshSegments() {
		if (this.viewState == VIEW_BUILT && this.adapter != null) {
			this.adapter.clearItems();
		}
	}

	/**
	 * Hiding a built list also clears the adapter's items. The value is stored even before the
	 * view exists, so applyProperties applies it later.
	 */
	@Override
	public void setVisibility(final boolean b) {
		if (this.viewState == VIEW_BUILT) {
			this.recyclerView.setVisibilityValue(toViewVisibility(b));
			if (!b) {
				this.refreshSegments();
			}
		}
		super.setTable(KEY_IS_VISIBLE, new Boolean(b));
	}

	@Override
	public void setEnabled(final boolean b) {
	}

	@Override
	public void setFontColor(final Object[] array) {
	}

	@Override
	public void setFocus() {
	}

	/**
	 * The first call builds the view through applyProperties; later calls return the cached view.
	 */
	@Override
	public View getWidget() {
		if (this.widgetView != null) {
			return this.widgetView;
		}
		if (this.viewState == VIEW_NOT_BUILT) {
			this.applyProperties();
		}
		this.recyclerView.applyLayoutParams();
		this.widgetView = this.recyclerView.getSelfView();
		return this.widgetView;
	}

	@Override
	public void setWeight() {
	}

	@Override
	public LuaWidget getParent() {
		return this.parentWidget;
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public Object getProperty(final String s) {
		return super.getTable(s);
	}

	/**
	 * Property names and their Lua types as reported by this widget.
	 */
	@Override
	public Hashtable getProperties() {
		final Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put(labelKey2, "table");
		hashtable.put(eventSetPageSize, "number");
		hashtable.put(dataKey3, "table");
		hashtable.put(KEY_SKIN, "table");
		hashtable.put(bounceKey, "table");
		hashtable.put(rowFocusSkinKey, "table");
		hashtable.put(eventSetScrollOffset, "table");
		hashtable.put(keyOrientation, "table");
		return hashtable;
	}

	@Override
	public LuaWidget getChildWidget(final String s) {
		return null;
	}

	@Override
	public ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}

	@Override
	public String getType() {
		return "SegmentUI2";
	}

	@Override
	public String getID() {
		return super.getTable(KEY_ID).toString();
	}

	@Override
	public void setViewWidth(final int n) {
	}

	@Override
	public void setViewHeight(final int n) {
	}

	/**
	 * Resolves padding, margin and height again for the new orientation, then redraws after layout
	 * through invalidateView.
	 */
	@Override
	public void handleOrientationChange(final int n) {
		if (viewState == VIEW_NOT_BUILT) {
			return;
		}
		Object table = super.getTable(KEY_PADDING);
		if (table != null && table != LuaNil.nil) {
			recyclerView.setPaddingValues(getPaddingPixels(table, this.parentWidget));
		}
		table = super.getTable(KEY_MARGIN);
		if (table != null && table != LuaNil.nil) {
			recyclerView.setMarginValues(getMarginPixels(table, this.parentWidget));
		}
		this.applyContainerHeight();
		this.requestViewLayout();
		class PostLayoutTask implements Runnable {
			public void run() {
				if (viewState == LuaWidget.VIEW_BUILT) {
					invalidateView();
				}
			}
		}
		recyclerView.post(new PostLayoutTask());
	}

	public ItemTableSource createItemListener() {
		return new ItemInfoProvider();
	}

	private SeekBarListener createAdapterListener() {
		return new RowWidgetEventHandler();
	}

	// Copies the entries of the second table into the widget table, mapping the special keys.
	private void copyProperties(final LuaTable luaTable, final LuaTable luaTable2) {
		final Enumeration keys = luaTable2.map.keys();
		Object o = null;
		while (keys.hasMoreElements()) {
			final String intern = ((String) keys.nextElement()).intern();
			// Both of these keys end up under KEY_IS_VISIBLE.
			if (intern != KEY_ROW_VISIBLE && intern != KEY_IS_VISIBLE) {
				if (intern == KEY_ROW_ENABLED) {
					luaTable.setTable(KEY_ENABLED, luaTable2.getTable(intern));
				}
				else if (intern == KEY_I18N_TEXT) {
					// The i18n key is translated through LocaleStore and stored as the widget
					// text.
					luaTable.setTable(KEY_WIDGET_TEXT, LocaleStore.getInstance(KonyMain.getActContext()).getString(new Object[]{luaTable2.getTable(intern)}));
				}
				else {
					o = luaTable2.getTable(intern);
					// JSNull becomes null so the property is cleared.
					if (o == JSNull.jsNull) {
						luaTable.setTable(intern, null);
					}
					else {
						luaTable.setTable(intern, o);
					}
				}
			}
			else {
				luaTable.setTable(KEY_IS_VISIBLE, luaTable2.getTable(intern));
			}
		}
	}

	/**
	 * Plain text header for a string section title. data is cast to String, so a non-null item
	 * must carry a string.
	 */
	public View createSegmentView(final CellItem obj) {
		final TextView textView = new TextView(this.recyclerView.getContext());
		textView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
		textView.setText(" ");
		this.applyTextStyle(textView);
		if (obj != null) {
			final String text = (String) obj.data;
			textView.setText((CharSequence) text);
			textView.setContentDescription(accessibilityText(obj.props, text));
		}
		textView.setBackgroundDrawable(this.createBackground());
		return textView;
	}

	/**
	 * Uses the section header skin when set; otherwise a fixed default size, bold sans-serif
	 * typeface and color.
	 */
	private void applyTextStyle(final TextView textView) {
		if (this.state.headerTemplate != null) {
			this.state.headerTemplate.applyStyle(textView);
		}
		else {
			textView.setTextSize(10);
			textView.setTypeface(Typeface.SANS_SERIF, 1);
			textView.setTextColor(-1);
		}
	}

	/**
	 * A header skin whose drawable is not a SkinDrawable gives no background.
	 */
	private Drawable createBackground() {
		SkinDrawable roundedDrawable;
		if (this.state.headerTemplate != null) {
			final Drawable backgroundDrawable = this.state.headerTemplate.createDrawable(true);
			if (backgroundDrawable instanceof SkinDrawable) {
				roundedDrawable = (SkinDrawable) backgroundDrawable;
			}
			else {
				roundedDrawable = null;
			}
		}
		else {
			roundedDrawable = new SkinDrawable(180, new int[] { -16776961, -1 }, new float[] { 0.0f, 1.0f });
		}
		return roundedDrawable;
	}

	// Binds the row data to the row container and to each of its bound child widgets.
	public void bindRowWidgets(final RecyclerBaseAdapter.RowViewHolder segmentViewHolder, final Hashtable hashtable, final PageItem gestureContainerWidget) {
		// With a holder, the holder's row widget is bound; the template passed in still supplies
		// the template values.
		final PageItem gestureContainerWidget2 = (segmentViewHolder != null) ? segmentViewHolder.item : gestureContainerWidget;
		gestureContainerWidget2.bindToRow(this.layout, gestureContainerWidget2);
		final Hashtable map = this.dataTable.map;
		for (final String s : this.bindKeys) {
			final Object table = gestureContainerWidget2.getTable(s);
			if (table != null && table != LuaNil.nil) {
				final LuaTable luaTable = (LuaTable) table;
				final LuaWidget luaWidget = (LuaWidget) luaTable;
				if (this.dependencies != null) {
					final Object templateTable = gestureContainerWidget.getTable(s);
					if (templateTable != null && templateTable != LuaNil.nil) {
						final LuaWidget.jbjbjj widgetType = luaWidget.getKind();
						// Flex parameters and the native view are created before template values
						// are copied onto the widget.
						if (luaWidget.flexParams == null) {
							luaWidget.updateFlexParams();
						}
						luaWidget.getWidget();
						luaWidget.copyTemplateValues((LuaWidget) templateTable, this.dependencies.get(widgetType));
					}
				}
				luaWidget.bindToRow(this.layout, gestureContainerWidget2);
				// The data key for this widget id; without one, the widget gets only template
				// values and the box visibility rule.
				final Object value = map.get(s);
				if (value != null) {
					// The listener is attached only once, and only when a holder exists.
					if (luaWidget.rowEvent == null && segmentViewHolder != null) {
						final WidgetEvent event = new WidgetEvent(segmentViewHolder.itemView, value);
						event.rowContainer = gestureContainerWidget2;
						luaWidget.bindRowListener(this.adapterListener, event);
					}
					// A table value sets several properties of the widget; any other value sets
					// its main data property.
					Object value2 = hashtable.get(value);
					if (value2 != null && value2 != LuaNil.nil) {
						if (value2 instanceof LuaTable) {
							copyProperties(luaTable, (LuaTable) value2);
						}
						else {
							luaTable.setTable(luaWidget.getDataKey(), value2);
						}
						// Cell defaults are applied only with a holder, for an image widget whose id
						// equals itemKey, and only when selectionBehavior is 1 or 2.
						if (segmentViewHolder != null && luaWidget.getWidget() instanceof ImageCell
								&& luaTable.getTable(KEY_ID).equals(this.itemKey)
								&& (this.state.position == 2 || this.state.position == 1)) {
							this.applyCellDefaults(segmentViewHolder, luaTable);
						}
						// Visibility is changed only when the data has not hidden the widget. An
						// empty string hides widgets that hold no user value.
						if (!Boolean.FALSE.equals(luaTable.getTable(KEY_IS_VISIBLE))) {
							if (value2.equals("") && !luaWidget.holdsUserValue()) {
								luaWidget.setVisibility(false);
							}
							else {
								luaWidget.setVisibility(true);
							}
						}
					}
					else {
						// Missing data hides plain widgets (not lines, containers or widgets that
						// hold user values) and moves on to the next id.
						value2 = new LuaTable();
						if (luaWidget.getKind() != LuaWidget.jbjbjj.LINE && !(luaTable instanceof PageItem)
								&& !Boolean.FALSE.equals(luaTable.getTable(KEY_IS_VISIBLE))
								&& !luaWidget.holdsUserValue()) {
							luaWidget.setVisibility(false);
							continue;
						}
					}
					if (value2 instanceof LuaTable) {
						this.recordRowKeys(luaWidget, (LuaTable) value2);
					}
				}
				// A box stays visible only while it and at least one of its children are visible.
				if (luaTable instanceof ManagedEntry) {
					final PageItem box = (PageItem) luaTable;
					boolean hasVisibleChild = false;
					final Iterator iterator = box.children.iterator();
					while (iterator.hasNext()) {
						final LuaWidget child = (LuaWidget) iterator.next();
						boolean childVisible = true;
						final Object childValue = CommonUtil.coerceValue(child.getTable(KEY_IS_VISIBLE), 0);
						if (childValue != null) {
							childVisible = (Boolean) childValue;
						}
						if (childVisible) {
							hasVisibleChild = true;
							break;
						}
					}
					boolean boxVisible = true;
					final Object boxValue = CommonUtil.coerceValue(box.getTable(KEY_IS_VISIBLE), 0);
					if (boxValue != null) {
						boxVisible = (Boolean) boxValue;
					}
					if (hasVisibleChild && boxVisible) {
						box.setVisibility(true);
					}
					else {
						box.setVisibility(false);
					}
				}
			}
		}
		// The row container is bound last, with the data stored under its own id.
		final String rowId = (String) gestureContainerWidget2.getTable(KEY_ID);
		if (this.dependencies != null) {
			final HashSet set = this.dependencies.get(gestureContainerWidget2.getKind());
			if (set != null) {
				gestureContainerWidget2.getWidget();
				gestureContainerWidget2.copyTemplateValues(gestureContainerWidget, set);
			}
		}
		Object value3 = hashtable.get(rowId);
		if (value3 instanceof LuaTable) {
			this.copyProperties(gestureContainerWidget2, (LuaTable) value3);
		}
		else {
			value3 = new LuaTable();
		}
		this.recordRowKeys(gestureContainerWidget2, (LuaTable) value3);
		if (gestureContainerWidget2.rowEvent == null && segmentViewHolder != null) {
			final WidgetEvent rowEvent = new WidgetEvent(segmentViewHolder.itemView, rowId);
			rowEvent.rowContainer = gestureContainerWidget2;
			gestureContainerWidget2.bindRowListener(this.adapterListener, rowEvent);
		}
	}

	/** Records the keys that the row's data set on the widget, so that the next bind resets them. */
	private void recordRowKeys(LuaWidget widget, LuaTable values) {
		Enumeration keys = values.map.keys();
		while (keys.hasMoreElements()) {
			addPropertyTarget(widget.getKind(), ((String) keys.nextElement()).intern());
		}
	}

	/**
	 * Sets the selection image widget: the unselected image always, then the selected image when
	 * the row is expanded. Defaults fill the row state only where it is empty.
	 */
	private void applyCellDefaults(final RecyclerBaseAdapter.RowViewHolder segmentViewHolder, final LuaTable table) {
		final int adapterPosition = segmentViewHolder.getAdapterPosition();
		// A holder that is not laid out has position -1 and is skipped.
		if (adapterPosition == -1) {
			return;
		}
		final CellItem cellItem = this.state.getRowAt(adapterPosition);
		final RowState rowState = cellItem.behavior;
		if (rowState == null) {
			return;
		}
		if (rowState.itemView == null) {
			rowState.itemView = ((LuaWidget) table).getWidget();
		}
		if (rowState.tag == null) {
			rowState.tag = (this.defaultHint != null) ? (String) this.defaultHint : null;
		}
		if (rowState.label == null) {
			rowState.label = (this.defaultText != null) ? (String) this.defaultText : null;
		}
		table.setTable(((LuaWidget) table).getDataKey(), rowState.tag);
		if (cellItem.expanded) {
			table.setTable(((LuaWidget) table).getDataKey(), rowState.label);
		}
	}

  /**
   * Sums the measured height plus the divider for each templated item before position. For
   * example, 48 px rows with a 2 px divider give 150 at position 3.
   */
  private int computeOffsetForPosition(int position) {
    int dy = 0;
    if(sections == null || sections.isEmpty())
      return dy;

    int itemCount = adapter.getItemCount();
    if(position < 0 && position >= itemCount) {
      return dy;
    }

    for(int i = 0; i < position; i++) {
      CellItem cell = state.getRowAt(i);
      if(cell != null && cell.style != null) {
        dy += measureItemHeight(cell) + scrollHelper.getDividerSize();
      }
    }
    return dy;
  }

  /**
   * When isHiddenWidget reports true (keyLabel coerces to 1), the row is bound to its template off
   * screen and measured. Otherwise the template's height value is parsed and resolved against the
   * list's measured height.
   */
  private int measureItemHeight(CellItem item) {
    int ret = 0;
    if(isHiddenWidget(item.style) == false) {
      // height comes from the row template's own height setting
      Object value = item.style.getTable(LuaWidget.b042F042F042FЯ042FЯЯ);
      long size = FlexLayout.FlexValue.parseFlexValue(value);
      ret = (int) FlexLayout.FlexValue.resolveFlexValue(size, 805306368L, recyclerView.getMeasuredHeight());
    } else {
      PageItem gesture = (PageItem) item.style.findGestureTarget(DefaultWidget.this);
      bindRowWidgets(null, ((LuaTable) item.data).map, gesture);
      View view = gesture.getWidget();
      if(view instanceof FlexLayout) {
        ((FlexLayout) view).setMeasureFromContent(true);
        ((FlexLayout) view).setMaxHeight(recyclerView.getMeasuredHeight());
      }
      ret = recyclerView.measureChildHeight(view);
    }
    return ret;
  }

  /**
   * True only when the widget's keyLabel value coerces to exactly 1.
   */
  private boolean isHiddenWidget(LuaWidget widget) {
    Object value = widget.getTable(keyLabel);
    if(value == LuaNil.nil)
      return false;
    Object visibility = CommonUtil.coerceValue(value, 1);
    return visibility != null && 1 == ((Double) visibility).intValue();
  }

  /**
   * Returns {position, top of that item} for the first item whose bottom reaches the offset. For
   * example, with 50 px items an offset of 120 gives {2, 100}.
   */
  private int[] findItemAtOffset(int offset) {

    if(sections == null || sections.isEmpty())
      return null;

    if(offset < 0)
      return null;

    int totalItemHeight = 0;
    int itemCount = adapter.getItemCount();
    for(int i = 0; i < itemCount; i++) {
        CellItem cell = state.getRowAt(i);
        if(cell != null && cell.style != null) {
          int height = measureItemHeight(cell) + scrollHelper.getDividerSize();
          if(offset <= totalItemHeight + height) {
            return new int[]{
                i, totalItemHeight
            };
          }
          totalItemHeight += height;
        }

    }

    return null;
  }

  /**
   * Scrolls to the item that contains the y offset. offsetInRow is the item top minus the offset,
   * a negative value that places the item partly above the top edge; for example y 120 with item 2
   * at 100 scrolls to item 2 with offset -20.
   */
  private void restoreScrollState(final LuaTable table) {
    if(viewState != VIEW_NOT_BUILT) {
      if(recyclerView != null) {
        long yValue = FlexLayout.FlexValue.parseFlexValue(table.getTable("y"));
        int scrollY = (int) FlexLayout.FlexValue.resolveFlexValue(yValue, 268435456L, recyclerView.getMeasuredHeight());
        final int[] target = findItemAtOffset(scrollY);
        if(target == null || target.length < 2)
          return;

        final int offsetInRow = target[1] - scrollY;
        Runnable scrollToRowRunnable = new Runnable() {
          @Override
          public void run() {
            if(viewState == LuaWidget.VIEW_BUILT) {
              ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(target[0], offsetInRow);
            }
          }
        };

        recyclerView.post(scrollToRowRunnable);
      }
    }
  }
  /**
   * Measured offset: the computed height of the items above the first visible one, plus how far
   * that item has scrolled past the top, converted to dp. x is always 0.
   */
  private LuaTable buildScrollState() {
    if(viewState != VIEW_NOT_BUILT) {
      if(recyclerView != null && layoutManager != null) {
        LuaTable ret = null;
        int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        if(firstVisibleItemPosition != RecyclerView.NO_POSITION) {
          View view = ((LinearLayoutManager) layoutManager).getChildAt(0);
          int dy = 0;
          if(firstVisibleItemPosition > 0) {
            dy = computeOffsetForPosition(firstVisibleItemPosition);
            dy += Math.abs(view.getTop());
          } else {
            dy = Math.abs(view.getTop());
          }

          ret = new LuaTable(2, 0);
          ret.setTable("x", CommonUtil.pxToDp(0));
          ret.setTable("y", CommonUtil.pxToDp(dy));
          ret.setTable("rowPosition", toLuaTable());
        }
        return ret;
      }
    }
    return null;
  }

  /**
   * Keeps the first visible position across the full redraw.
   */
  @Override
  public void invalidateView() {
    super.invalidateView();
    if(viewState == VIEW_BUILT) {
      if(layoutManager != null) {
        int position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        refreshAdapter();
        final int offset = scrollHelper.getDividerSize();
        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
      }
    }
  }

  /**
   * Creates the animator once, on API level 14 or later, then passes it the pending payload.
   */
  private void initItemAnimator() {
    if(viewState == VIEW_NOT_BUILT)
      return;

    if(KonyMain.sdkVersion >= 14) {
      if(itemAnimator == null) {
        itemAnimator = new RowAnimator(DefaultWidget.this, recyclerView, state);
        recyclerView.setItemAnimator(itemAnimator);
      }
    }
    itemAnimator.setCallback(pendingPayload);
  }

  /**
   * Starts the animator when a payload exists, when called with neither holder nor cell, for an
   * ItemLayout row with actions or events, or for any holder once setAnimations data is present.
   */
  private void refreshPendingState(RecyclerBaseAdapter.RowViewHolder viewholder, CellItem cell) {
    if(pendingPayload != null || ((viewholder == null && cell == null) || (cell != null && viewholder != null && viewholder.item instanceof ItemLayout && (cell.actions != null || cell.events != null)) || (viewholder != null && state.selectedData != null)))
      initItemAnimator();
  }


  /**
   * Posts a row click to the UI handler with indexFunction as the callback. key1 to key3 carry the
   * section, the row and the flag, and DropMultipleTaps is set to true in the bundle.
   */
  public void postSegmentEvent(int item, int id, boolean hasTransition) {
    Message msg = Message.obtain();

    // set the callback function
    msg.what = 1;
    msg.obj = indexFunction;

    // save the arguments
    Bundle data = new Bundle(4);
    data.putSerializable("key" + 0, DefaultWidget.this);
    data.putSerializable("key" + 1, item);
    data.putSerializable("key" + 2, id);
    data.putSerializable("key" + 3, hasTransition);

    data.putSerializable("DropMultipleTaps", true);
    msg.setData(data);

    KonyMain.getUiHandler().sendMessage(msg);
  }

  /**
   * Returns the section-index key that SelectionState uses in its drag tables.
   */
  public static String getWidgetName() {
    return rowIndexKey;
  }

  @Override
  public void attachTouchForwarder() {
    attachViewTouchListener();
    attachRecyclerTouchListener();
  }

  /**
   * Installed once. It returns false so the list still handles the touch itself.
   */
  private void attachViewTouchListener() {
    if(touchForwarder != null)
      return;

    class ViewTouchListener implements View.OnTouchListener {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // pass the touch on to the widget without consuming it
        DefaultWidget.this.runTouchCallback(event);
        return false;
      }

    }

    touchForwarder = new ViewTouchListener();

    getWidget().setOnTouchListener(touchForwarder);
  }

  /**
   * Installed once on the list wrapper, so the widget also sees touches on the rows.
   */
  private void attachRecyclerTouchListener() {
    if(listener == null) {

      class RecyclerTouchListener implements TouchListener {

        @Override
        public void onTouch(MotionEvent event) {
          // pass the list's touch on to the widget
          DefaultWidget.this.runTouchCallback(event);
        }

      }

      listener = new RecyclerTouchListener();

      recyclerView.setTouchListener(listener);
    }
  }

  /**
   * Only a built widget is cleaned up. Header and footer item templates are cleaned and their
   * lists dropped, and viewState goes back to VIEW_NOT_BUILT.
   */
  @Override
  public void cleanup() {
    if(viewState == VIEW_NOT_BUILT)
      return;

    super.cleanup();
    if(recyclerView != null) {
      recyclerView.reset();
      listener = null;
      recyclerView = null;
      itemAnimator = null;
      swipeCallback = null;
      itemTouchHelper = null;
    }

    if(headerItems != null) {
      Iterator<CellItem> iter = headerItems.iterator();
      while(iter.hasNext()) {
        CellItem item = iter.next();
        if(item.style != null) {
          item.style.cleanup();
        }
      }
      headerItems.clear();
      headerItems = null;
    }

    if(footerItems != null) {
      Iterator<CellItem> iter = footerItems.iterator();
      while(iter.hasNext()) {
        CellItem item = iter.next();
        if(item.style != null) {
          item.style.cleanup();
        }
      }
      footerItems.clear();
      footerItems = null;
    }

    refreshSegments();
    viewState = VIEW_NOT_BUILT;
  }

  @Override
  public String toString() {
    return "SegmentedUI2: " + super.getTable(KEY_ID);
  }

  /**
   * choice 0, 1 or 2 sets the holder's data, item or event table, matching the addMode values used
   * in applyRowState.
   */
  private void setItemProperty(int sectionIndex, int itemIndex, LuaTable table, int choice) {

    RecyclerBaseAdapter.RowViewHolder holder = findRow(sectionIndex, itemIndex);
    if(holder == null)
      return;

    if(choice == 0x00) {
      holder.rowIndex = 0;
      holder.dataTable = table;
    } else if(choice == 0x01) {
      holder.rowIndex = 1;
      holder.itemTable = table;
    } else if(choice == 0x02) {
      holder.rowIndex = 2;
      holder.eventTable = table;
    }
  }

  public boolean isPendingRefresh() {
    return pendingRefresh;
  }

  /**
   * -1 is the unset height.
   */
  public boolean hasCustomHeight() {
    return containerHeight != -1;
  }

  /**
   * Reference 1 is a percentage of referenceHeight, or of the display height when that is unset;
   * for example a height of 50 with referenceHeight 800 gives 400 px. Reference 2 is a percentage
   * of the display width, scaled by a ManagedEntry parent's width base. Negative heights give
   * MATCH_PARENT when pendingRefresh is set (for reference 1 only when the height is exactly -1),
   * and WRAP_CONTENT otherwise. Widgets inside flex containers skip all of this.
   */
  @Override
  public void applyContainerHeight() {
    if(isInFlexContainer()) {
      return;
    }

    switch(containerHeightReference) {
      case 0x01:
        if (containerHeight >= 0) {
          int rowHeight = 0;
          if (referenceHeight != -1)
            rowHeight = (int) (((float) referenceHeight * containerHeight) / 100);
          else
            rowHeight = (int) (((float) KonyMain.getActContext().getDisplayHeight() * containerHeight) / 100);

          recyclerView.setLayoutHeight(rowHeight);
        } else if(containerHeight < 0 && isPendingRefresh() && !hasCustomHeight()) {
          recyclerView.setLayoutHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
          recyclerView.setLayoutHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        break;
      case 0x02:
        if(containerHeight >= 0) {
          int rowHeight = 0;
          int parentWidth = KonyMain.getActContext().getDisplayWidth();
          if(parentWidget instanceof ManagedEntry)
            parentWidth = (int) (((ManagedEntry) parentWidget).getPercentWidthBase() * parentWidth);
          rowHeight = (int) (((float) parentWidth * containerHeight) / 100);
          recyclerView.setLayoutHeight(rowHeight);
        } else if(containerHeight < 0 && isPendingRefresh()) {
          recyclerView.setLayoutHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
          recyclerView.setLayoutHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        break;
    }
  }

  @Override
  public boolean canPropagateChildrenToParent() {
    return false;
  }

  /**
   * Posts the function stored under the reported key, with hideProgress set; errors while posting
   * are swallowed.
   */
  public void onStatusChanged(String key) {
    Object value = super.getTable(key);
    if(value != LuaNil.nil) {

      try {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = (Function) value;
        Bundle data = new Bundle(1);
        data.putSerializable("key" + 0, DefaultWidget.this);
        data.putSerializable("hideProgress", true);
        msg.setData(data);
        KonyMain.getUiHandler().sendMessage(msg);
      } catch(Exception e) {
      }
    }
  }

    public static String getRowKey() {
        return rowKey;
    }

    private Object superGetTable(Object key) {
        return super.getTable(key);
    }

    /**
     * Drag sequence. moveItem type 0 records the start row, type 1 moves the adapter item, and
     * type 2 ends the drag: it finds the target row, makes it the selection and posts
     * animationToken with source and target tables.
     */
    public class SelectionState implements ItemMoveListener {
        private int cellIndex = -1;
        private int sourceSection = -1;
        private int sourceIndex = -1;
        private int[] sourcePosition = null;
        private int[] targetPosition = null;

        // A row index of -1 marks a section header, which is not a movable row.
        public boolean isMovable(int position) {
            int[] location = state.locateRowInSections(position);
            return location != null && location[1] != -1;
        }

        public int getItemCount() {
            return this.cellIndex;
        }

        public void updateItemState(int cellIndex, int section, int index) {
            this.cellIndex = cellIndex;
            this.sourceSection = section;
            this.sourceIndex = index;
        }

        public void moveItem(int type, int orientation, int actionType) {
            switch (type) {
                case 0:
                    this.sourcePosition = state.locateRowInSections(orientation);
                    return;
                case 1:
                    adapter.moveItem(orientation, actionType);
                    return;
                case 2:
                    this.cellIndex = -1;
                    // The target is located from sourceIndex, which updateItemState sets during
                    // the drag.
                    this.targetPosition = state.locateRowInSections(this.sourceIndex);
                    if (this.sourcePosition == null || this.targetPosition == null) {
                        return;
                    }
                    state.selectedSection = this.targetPosition[0];
                    state.selectedRow = this.targetPosition[1];
                    if (animationToken == null) {
                        return;
                    }
                    LuaTable source = new LuaTable(2, 0);
                    source.setTable(DefaultWidget.getWidgetName(), CommonUtil.getCachedDouble(this.sourcePosition[0]));
                    if (this.sourcePosition[1] != -1) {
                        source.setTable(DefaultWidget.getRowKey(), CommonUtil.getCachedDouble(this.sourcePosition[1]));
                    }
                    LuaTable target = new LuaTable(2, 0);
                    target.setTable(DefaultWidget.getWidgetName(), CommonUtil.getCachedDouble(this.targetPosition[0]));
                    if (this.targetPosition[1] != -1) {
                        target.setTable(DefaultWidget.getRowKey(), CommonUtil.getCachedDouble(this.targetPosition[1]));
                    }
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = (Function) animationToken;
                    Bundle bundle = new Bundle(3);
                    bundle.putSerializable("key0", DefaultWidget.this);
                    bundle.putSerializable("key1", source);
                    bundle.putSerializable("key2", target);
                    msg.setData(bundle);
                    KonyMain.getActContext();
                    KonyMain.getUiHandler().sendMessage(msg);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Adapter over state. Holder tables are cleared when views detach or are recycled, and row
     * animations run only while the list is scrolling.
     */
    public class TableAdapter extends RecyclerBaseAdapter {
        public TableAdapter(SectionModel dataSource, LuaWidget widget) {
            super(dataSource, widget);
        }

        @Override
        public RecyclerBaseAdapter.RowViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            return super.onCreateViewHolder(group, viewType);
        }

        private void releaseHolder(RecyclerBaseAdapter.RowViewHolder holder) {
            // Holders marked with rowIndex 3 have their animation cancelled.
            if (holder != null && itemAnimator != null && holder.rowIndex == 3) {
                itemAnimator.cancelAnimation(holder);
            }
            holder.eventTable = null;
            holder.itemTable = null;
            holder.dataTable = null;
            holder.styleTable = null;
            holder.rowIndex = -1;
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerBaseAdapter.RowViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            releaseHolder(holder);
        }

        @Override
        public void onViewRecycled(RecyclerBaseAdapter.RowViewHolder holder) {
            super.onViewRecycled(holder);
            releaseHolder(holder);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerBaseAdapter.RowViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            refreshPendingState(holder, null);
            if (recyclerView.getScrollState() != 0
                    && itemAnimator != null && holder.rowIndex != 3) {
                itemAnimator
                        .animateChange2(state.selectedData,
                        state.pendingData, holder, null);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerBaseAdapter.RowViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            if (holder.itemView instanceof FlexLayout) {
                View itemView = holder.itemView;
                ((FlexLayout) itemView).setMeasureFromContent(true);
                if (!state.locked) {
                    ((FlexLayout) itemView)
                            .setMaxHeight(recyclerView.getMeasuredHeight());
                }
            }
            CellItem item = state.getRowAt(position);
            // A fresh holder with no old position takes the row's actions when the row's index is
            // 0, and its bindings otherwise.
            if (holder.getOldPosition() == -1) {
                if (item.index == 0) {
                    holder.dataTable = item.actions;
                    holder.rowIndex = 0;
                } else {
                    holder.eventTable = item.bindings;
                    holder.rowIndex = 2;
                }
            }
            // Scroll state 0 is idle, so animations run only while the list is moving.
            if (recyclerView.getScrollState() != 0) {
                refreshPendingState(holder, item);
                if (itemAnimator != null && holder.rowIndex != 3) {
                    itemAnimator
                            .animateChange2(state.selectedData,
                            state.pendingData, holder, null);
                }
            }
        }

        @Override
        public void bindWidget(RecyclerBaseAdapter.RowViewHolder holder, Hashtable hashtable,
                ItemLayout gestureWidget) {
            DefaultWidget.this.bindRowWidgets(holder, hashtable, gestureWidget);
        }

        @Override
        public void setItemSelected(int start, int count, boolean flag) {
            // Forwards the section, row and flag to the row-click path.
            DefaultWidget.this.postSegmentEvent(start, count, flag);
        }

        @Override
        public View createTextView(CellItem item) {
            return DefaultWidget.this.createSegmentView(item);
        }

        @Override
        public View createSectionView(CellItem item) {
            // Header rows in the adapter reuse the list's refresh header view; null when none
            // exists.
            View view = recyclerView.getHeaderView();
            if (view != null) {
                return view;
            }
            return null;
        }

        @Override
        public View createHeaderView(CellItem item) {
            // Footer rows in the adapter reuse the list's refresh footer view; null when none
            // exists.
            View view = recyclerView.getFooterView();
            if (view != null) {
                return view;
            }
            return null;
        }

        @Override
        public String getContentDescription(Object o, String s) {
            LuaTable table = o == null || o == LuaNil.nil ? null : (LuaTable) o;
            return table == null ? s : accessibilityText(table, s);
        }
    }

    /**
     * bindWidget records the row as the selection and then writes the widget's properties into the
     * row data. updateWidget writes without changing the selection, and a null event only stops
     * scrolling.
     */
    public class RowWidgetEventHandler implements SeekBarListener {
        public void bindWidget(LuaWidget widget, WidgetEvent event) {
            RecyclerBaseAdapter.RowViewHolder tag = (RecyclerBaseAdapter.RowViewHolder) event.sourceView.getTag();
            if (tag == null) {
                return;
            }
            int adapterPosition = tag.getAdapterPosition();
            int[] position = state.locateRowInSections(adapterPosition);
            if (position != null) {
                state.selectedSection = position[0];
                state.selectedRow = position[1];
                updateRowData(position, widget, event, event.properties);
            }
        }

        public void updateWidget(LuaWidget widget, WidgetEvent event, LuaTable table) {
            if (event == null) {
                recyclerView.stopScroll();
                return;
            }
            RecyclerBaseAdapter.RowViewHolder tag = (RecyclerBaseAdapter.RowViewHolder) event.sourceView.getTag();
            if (tag == null) {
                return;
            }
            int adapterPosition = tag.getAdapterPosition();
            int[] position = state.locateRowInSections(adapterPosition);
            if (position != null) {
                updateRowData(position, widget, event, table);
            }
        }

        public void setWidgetProperty(LuaWidget.jbjbjj property, String key) {
            addPropertyTarget(property, key);
        }

        // position holds {section, row}; a row of -1 addresses the section header.
        private void updateRowData(int[] position, LuaWidget widget, WidgetEvent event, LuaTable table) {
            ChartModel section = sections.get(position[0]);
            Vector rows = section.series;
            if (position[1] >= -1 && position[1] < rows.size()) {
                Object o = null;
                CellItem item;
                if (position[1] == -1) {
                    item = section.engine;
                } else {
                    item = ((ItemRef) rows.get(position[1])).item;
                }
                LuaTable data = (LuaTable) item.data;
                // If the row data holds a table for this widget, the change is merged into it and
                // its bound properties are recorded again. Otherwise only a user-entered value is
                // written back under the widget id.
                Object widgetData = data.getTable(event.widgetId);
                if (widgetData instanceof LuaTable) {
                    copyProperties((LuaTable) widgetData, table);
                    event.applyTo(widget, widgetData);
                    data.setTable(event.widgetId, event.properties);
                    applyTemplateData(event.rowContainer,
                            data.map);
                } else {
                    if (widget.holdsUserValue()) {
                        String s = widget.getDataKey();
                        Object value;
                        if ((value = table.getTable(s)) != LuaNil.nil) {
                            data.setTable(event.widgetId,
                                    widget.getCurrentValue(s));
                        }
                    }
                    if (table instanceof LuaTable) {
                        Enumeration enumeration = table.map.keys();
                        while (enumeration.hasMoreElements()) {
                            String s = ((String) enumeration.nextElement()).intern();
                            addPropertyTarget(widget.getKind(), s);
                        }
                    }
                }
            }
        }
    }

    /**
     * Tells a row widget which section and row it belongs to. Exclusive widgets may also move the
     * selection; interactive widgets never do.
     */
    public class ItemInfoProvider implements ItemTableSource {
        public LuaTable getItemTable(View requester, PageItem gestureWidget, boolean handlerActive) {
            LuaTable result = null;
            if (gestureWidget.isExclusive()) {
                result = buildItemTable(gestureWidget.getWidget(), handlerActive);
            } else if (gestureWidget.isInteractive()) {
                result = buildItemTable(gestureWidget.getWidget(), false);
            }

            if (result == null) {
                return null;
            }

            if (!gestureWidget.isJsObjectCloneCreated()) {
                CommonUtil.cloneWidgetLater(gestureWidget, DefaultWidget.this);
            }
            return result;
        }

        public LuaTable buildItemTable(View view, boolean updateSelection) {
            LuaTable result = null;
            Object tag = view.getTag();
            if (tag == null) {
                return null;
            }

            // An Integer tag comes from a docked section header view, which carries its flat
            // position.
            if (tag instanceof Integer) {
                Integer adapterPosition = (Integer) tag;
                int[] position = state.locateRowInSections(adapterPosition);
                if (position == null) {
                    return null;
                }

                result = new LuaTable();
                result.setTable("sectionIndex", new Double(position[0]));
                if (position[1] != -1) {
                    result.setTable("rowIndex", new Double(position[1]));
                }
                result.setTable("widgetInfo", DefaultWidget.this);
                return result;
            }

            int adapterPosition = ((RecyclerBaseAdapter.RowViewHolder) tag).getAdapterPosition();
            int[] position = state.locateRowInSections(adapterPosition);
            if (position != null) {
                if (updateSelection) {
                    state.selectedSection = position[0];
                    state.selectedRow = position[1];
                }
                result = new LuaTable();
                result.setTable("sectionIndex", new Double(position[0]));
                if (position[1] != -1) {
                    result.setTable("rowIndex", new Double(position[1]));
                }
                result.setTable("widgetInfo", DefaultWidget.this);
            }
            return result;
        }
    }

    /**
     * Does the same as IndexFunction: it records the section and row and calls the row-click
     * callback with Double indices. args[3] must be a Boolean or the cast throws.
     */
    public class RowCallbackFunction extends Function {
        @Override
        public Object[] execute(Object[] args) throws Exception {
            int sectionIndex = (Integer) args[1];
            int rowIndex = (Integer) args[2];
            ((Boolean) args[3]).booleanValue();
            state.selectedSection = sectionIndex;
            state.selectedRow = rowIndex;
            Object callback = superGetTable(DefaultWidget.callbackKey);
            if (callback != LuaNil.nil) {
                args[1] = CommonUtil.getCachedDouble(sectionIndex);
                args[2] = CommonUtil.getCachedDouble(rowIndex);
                ((Function) callback).execute(args);
            }
            return null;
        }
    }
}
