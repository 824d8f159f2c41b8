package app.tables;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

public class DefaultWidget extends LuaWidget implements WidgetBridge2, DrawableStates.SegmentListener {
    /**
     * Final, so the static block never changes this name.
     */
    public static final String LUA_WIDGET_TYPE = "LuaRecyclerSegUI";
    /**
     * These keys are not final because the static block below may replace them with camelCase
     * spellings. Read the field at the point of use rather than copying its value early.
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
    public static String columnsKey = "contentOffset";
    public static String selectionKey = "contentOffsetMeasured";
    public static String labelKey2 = "selecteditems";
    public static String selectedRowItemsKey = "selectedrowitems";
    public static String eventSetPageSize = "selectedindex";
    public static String cellTableKey = "focusedindex";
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
    private static String rowsKey = "rows";
    private static String headerKey = "context";
    private static String widgetsKey = "widgets";
    private static String widgetIdKey = "widgetID";
    private static String animationKey = "animation";
    private static String rowIndexKey = "sectionIndex";
    private static String rowKey = "rowIndex";
    private static String keyPending = "onRowDisplay";
    public static String eventSetReverse = "onScrollStart";
    public static String eventSetSmoothScroll = "onScrolling";
    public static String eventSetRefreshing = "onScrollTouchReleased";
    public static String eventSetEnabled = "onScrollEnd";
    public static String eventSetCallback = "enableReordering";
    public static String eventSetListener = "onDragCompleted";
    public static String dynamicImageLoadingKey = "dynamicImageLoading";

    // Property names switch to their camelCase form when the runtime asks for it.
    static {
        // Runs once, when the class loads, so every later lookup sees the camelCase spellings.
        // Keys not listed here, such as "data", "contentOffset" and "definition", keep the same
        // spelling either way.
        if (KonyMain.bЯ042FЯЯ042F042FЯЯ()) {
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

    private SegmentAdapter adapter = null;
    private RecyclerView.LayoutManager layoutManager = null;
    private ScrollHelper scrollHelper = null;
    private DrawableStates drawableStates;
    private DataModel state;
    private boolean pendingRefresh;
    private ItemTouchHelper itemTouchHelper = null;
    private ItemMoveListener swipeCallback;
    private Object currentRow = null;
    private boolean selectionChanged = false;
    private boolean isBound = false;
    private boolean hasPendingScroll = false;
    private boolean autoScroll = false;
    private boolean animationsEnabled = false;
    private boolean isDirty = false;

    private Vector<CellItem> headerItems;
    private Vector<CellItem> footerItems;

    /**
     * View-type ids 0 and 1 tell a plain row apart from a section header.
     */
    public static final int TYPE_ROW = 0;
    public static final int TYPE_SECTION = 1;
    private SegmentLayout layout;
    private SeekBarListener seekBarListener;
    private String widgetName;
    private Object pendingHandler = null;
    private Object defaultHint = null;
    /**
     * addMode starts at 0, which equals MODE_NONE, until something assigns it.
     */
    private final int MODE_NONE = 0;
    private final int MODE_SINGLE = 1;
    private final int MODE_MULTIPLE = 2;
    private int addMode;
    /**
     * Keeps keys in insertion order and stores a repeated key only once.
     */
    private LinkedHashSet<String> selectedKeys = new LinkedHashSet<String>();
    /**
     * Starts with room for one section and grows as sections are added.
     */
    private Vector<SegmentSection> sections = new Vector<SegmentSection>(1);
    private ArrayList<Object> pendingEvents = new ArrayList<Object>();
    private PageItem dataController = null;
    private PageItem headerPage = null;

    private LuaTable dataTable;

    private ArrayList<LuaWidget> childWidgets;
    private Map<LuaWidget.LuaWidget$jbjbjj, HashSet<String>> widgetKeys = null;
    private RowAnimator rowAnimator = null;
    private Object pendingPayload = null;
    /**
     * Each widget gets its own instance, bound to this widget through the inner class.
     */
    public Function indexFunction = new IndexFunction();
    public DrawableStates.SegmentEventListener viewSource;

    // Stores the clicked section and row, then forwards the click to the row-click callback.
    public class IndexFunction extends Function {
        @Override
        public Object[] execute(Object[] args) throws Exception {
            int groupIndex = (Integer) args[1];
            int rowIndex = (Integer) args[2];
            boolean softSelect = (Boolean) args[3];

            // The section and row are recorded before the callback check, so they are stored even
            // when no row-click callback is set.
            getDataSource(DefaultWidget.this).selectedSection = groupIndex;
            getDataSource(DefaultWidget.this).selectedRow = rowIndex;

            // An unset callback comes back as LuaNil.nil. Any other value is cast to Function and
            // must be one.
            Object obj = getStoredValue(DefaultWidget.this, DefaultWidget.callbackKey);

            if (obj != LuaNil.nil) {
                // The indices are replaced in the caller's own array before that same array is
                // handed to the callback. For example, row 2 becomes the value
                // CommonUtil.getCachedDouble returns for 2, so the caller sees the replaced values
                // afterwards.
                args[1] = CommonUtil.getCachedDouble(groupIndex);
                args[2] = CommonUtil.getCachedDouble(rowIndex);
                ((Function) obj).execute(args);
            }
            // The callback's result is discarded and the caller always receives null.
            return null;
        }
    }

    /**
     * These are not final. pendingAction takes EVENT_THIRD's value (1002 unless it was changed) at
     * the moment each widget is constructed.
     */
    public static int EVENT_FIRST = 1000;
    public static int EVENT_SECOND = 1001;
    public static int EVENT_THIRD = 1002;
    public int pendingAction = EVENT_THIRD;
    public SensorCallback2 callbacks;
    public TouchListener listener;

}
