/*
 * Connects a Lua-described container widget to a native FlexLayout view and keeps the two in step.
 * Properties from up to three Lua tables are first stored in the widget's own property map by
 * applyTables. When getWidget first builds the view, applyPendingProperties pushes them onto it.
 * Later changes go through setTable, which stores the value and, once viewState is VIEW_BUILT,
 * hands it on for setTableField to apply to the live view. Children live in the inherited children
 * list; their ids are also registered up the parent chain, checked toggles and nested weights are
 * summed into weightSum, and view insertions or removals made after the build are posted to the UI
 * thread. Containers with an addWidgets or init callback are marked as controller-driven and move
 * through NONE, ADDWIDGETS and INIT, while preShow, postShow, onHide and onDestroy walk the child
 * containers recursively.
 */
package app.tables;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import tables.ManagedEntry;

/**
 * Flex container widget backed by a FlexLayout view.
 */
public class ItemLayout extends PageItem implements FlexLayout.ScrollChangeListener,
                                                                  GestureListener.GestureCallback,
                                                                  FlexLayout.LayoutListener, PropertyCallback,
                                                                  ScaleGestureHandler.DataProvider {

    private static final String TAG = "LuaFlexLayout";

    /**
     * Last scroll direction coerced to an int. It is set both from the stored property during the
     * build and from later setTableField updates, and is passed straight to
     * flexView.setScrollDirection.
     */
    private int scrollDirectionValue;
    /**
     * Which scroll request (start, end or center) arrived before the view existed.
     * applyPendingProperties replays it once the view is built. All three request kinds share this
     * field, so only the latest request survives.
     */
    private int pendingLayoutMode;
    /**
     * View index that goes with a pending start or end request, passed to scrollToPosition or
     * scrollToIndex on replay.
     */
    private int pendingLayoutArg;
    /**
     * Widget that goes with a pending center request, scrolled into view without animation on
     * replay. cleanup clears it together with the view.
     */
    private LuaWidget pendingWidget;

    /**
     * Property keys. getTable, setTable and setTableField compare them by reference against an
     * interned key. This matches only because literal strings are interned, so any value assigned
     * to these non-final fields must be interned as well.
     */
    public static String KEY_IS_SCROLL_CONTAINER             = "isScrollContainer";
    public static String KEY_SCROLL_DIRECTION                = "scrollDirection";
    public static String KEY_ENABLE_SCROLLING                = "enableScrolling";
    public static String KEY_CONTENT_OFFSET                  = "contentOffset";
    public static String KEY_HORIZONTAL_SCROLL_INDICATOR     = "horizontalScrollIndicator";
    public static String KEY_VERTICAL_SCROLL_INDICATOR       = "verticalScrollIndicator";
    public static String KEY_PAGING_ENABLED                  = "pagingEnabled";
    public static String KEY_DRAGGING                        = "dragging";
    public static String KEY_TRACKING                        = "tracking";
    public static String KEY_DECELERATING                    = "decelerating";

    /*
     * Events of the flex container
     */
    public static String KEY_CONTENT_SIZE                   =  "contentSize";
    /**
     * Callback keys. Their values are expected to be Lua Function objects and are cast to Function
     * when read.
     */
    public static String KEY_ON_SCROLL_START                =  "onScrollStart";
    public static String KEY_ON_SCROLL_TOUCH_RELEASED       =  "onScrollTouchReleased";
    public static String KEY_ON_SCROLLING                   =  "onScrolling";
    public static String KEY_ON_SCROLL_END                  =  "onScrollEnd";
    public static String KEY_ON_DECELERATION_STARTED        =  "onDecelerationStarted";
    public static String KEY_LAYOUT_TYPE                    =  "layoutType";
    public static String KEY_CONTEXT_MENU                   =  "contextMenu";
    public static String KEY_CLIP_BOUNDS                    =  "clipBounds";

    /**
     * Measured-size keys. The flex view reports values through onPropertySet, and getTable builds
     * the contentSizeMeasured table from the width and height entries.
     */
    public static String KEY_CONTENT_SIZE_MEASURED          =  "contentSizeMeasured";
    public static String KEY_CONTENT_MEASURED_WIDTH         =  "contentMeasuredWidth";
    public static String KEY_CONTENT_MEASURED_HEIGHT        =  "contentMeasuredHeight";
    public static String KEY_CONTENT_OFFSET_MEASURED        =  "contentOffsetMeasured";
    public static String KEY_CONTENT_OFFSET_MEASURED_X      =  "contentOffsetMeasuredX";
    public static String KEY_CONTENT_OFFSET_MEASURED_Y      =  "contentOffsetMeasuredY";
    /**
     * Read by onLayoutChanged; when a function is stored here, it is posted to the UI handler
     * after a layout pass.
     */
    public static String KEY_DO_LAYOUT_END                  =  "doLayoutEnd";
    public static String KEY_ON_CLICK                       =  "onClick";
    public static String KEY_SET_FADING_EDGE_LENGTH         =  "setFadingEdgeLength";
    public static String KEY_SHOW_FADING_EDGES              =  "showFadingEdges";
    public static String KEY_AUTOGROW_MODE                  =  "autogrowMode";
    /**
     * addWidgets and init are accepted only from the construction tables; setTable drops any later
     * assignment to them.
     */
    public static String KEY_ADD_WIDGETS                    =  "addWidgets";
    public static String KEY_INIT                           =  "init";
    public static String KEY_PRE_SHOW                       =  "preShow";
    public static String KEY_POST_SHOW                      =  "postShow";
    public static String KEY_ON_HIDE                        =  "onHide";
    public static String KEY_ON_DESTROY                     =  "onDestroy";
    public static String KEY_RIPPLE_BACKGROUND              =  "rippleBackground";
    /**
     * Copied into the isMaster field by applyTables, which controls whether child ids propagate to
     * parents.
     */
    public static String KEY_IS_MASTER                      =  "isMaster";
    /**
     * Read as a number in applyPendingProperties and setTableField and passed to updateLayerType.
     */
    public static String KEY_LAYER_TYPE                     =  "layerType";

    public static final int FLAG_NONE = 0;
    public static final int FLAG_ACTIVE = 1;

    /**
     * Flex view used to affect layout of this item.
     */
    public FlexLayout flexView = null;

    /**
     * Running weight of this container: the sum of child ItemLayout weight sums plus one for each
     * checked ToggleWidget or active CheckableWidget. attachWidgets and insertWidgetInternal add
     * to it and unregisterWidget subtracts from it, and each change is mirrored to a
     * UiStateNotifier parent. For example, a child container holding 2 plus one checked toggle
     * gives 3.
     */
    public int weightSum;
    /**
     * Whether this container scrolls its content.
     */
    private boolean isScrollContainer;

    /**
     * Animate flag from the most recent setWidgetAtPending or setScrollOffsetLua call. A value
     * that cannot be coerced counts as false.
     */
    private boolean animated;

    /**
     * True when the container has an addWidgets or init callback. getWidget and getTable then call
     * initFlexContainer on every use, and releaseResources empties and resets the container.
     */
    public boolean usesController = false;
    /**
     * Child containers that are themselves controller-driven. attachWidgets and
     * insertWidgetInternal collect them, getChildContainers exposes the live vector, and
     * releaseResources clears it.
     */
    private Vector<ItemLayout> flexChildren = new Vector<>(10);

    /**
     * When true, new children are not dispatched to ancestors, onContainerChanged does not put
     * child ids into the parent, and canPropagateChildrenToParent reports false.
     */
    public boolean isMaster = false;

    /**
     * Controller lifecycle position. It only advances NONE to ADDWIDGETS to INIT through the
     * invoke methods, and releaseResources sets it back to NONE.
     */
    public ContainerState lifecycleState = ContainerState.NONE;

    /**
     * Installed on the view when an onClick function is stored. Instead of calling the function
     * directly, it posts a message with what 1 to the UI handler. The bundle carries this
     * container as key0 and, for row templates, the row's data table as key1.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row table is looked up only when rowSource is set; otherwise key1 is left out of
            // the bundle.
            LuaTable table = null;
            if (rowSource != null) {
                table = rowSource.getItemTable(view, rowContainer, true);
            }

            // Calls the superclass getTable to skip this class's override, which would run
            // initFlexContainer and special-case measured-size keys on every click.
            Object onClickCB = ItemLayout.super.getTable(KEY_ON_CLICK);

            // Any stored onClick value other than nil is cast to Function, so a non-function value
            // fails here with a ClassCastException.
            if (onClickCB != LuaNil.nil) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = (Function) onClickCB;

                Bundle objects = new Bundle(2);
                objects.putSerializable("key0", ItemLayout.this);
                if (table != null) {
                    objects.putSerializable("key1", table);
                }
                msg.setData(objects);
                KonyMain.getUiHandler().sendMessage(msg);
            }
        }
    };

    /**
     * Posted by removeAllWidgets on the UI thread's queue so that freeMemory runs only when the
     * thread is idle. Returning false removes the handler after its first run, so each removal
     * triggers one call.
     */
    public MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            KonyMain.getWidgetBridge().freeMemory(null);
            return false;
        }
    };

    /**
     * Non-null once applyTouchListeners has installed listeners on the current view. It stops a
     * second install, and cleanup clears it so a rebuilt view gets fresh listeners.
     */
    public TouchListener touchListener = null;

    /**
     * Reports whether the container has an addWidgets or init callback, as decided at construction
     * or in applyTables.
     */
    public boolean hasController() {
        return usesController;
    }

    /**
     * Constructor for Clone
     * @param flexCon container to copy
     */
    public ItemLayout( ItemLayout flexCon ) {
        // Copy constructor used by the clone paths. It copies the list and the property map into
        // new containers holding the same element references, then copies the controller flag and
        // lifecycle position. Children are not copied; the clone methods attach cloned children
        // themselves.
        super();
        list = new Vector<>(flexCon.list);
        map = new Hashtable<>(flexCon.map);
        usesController = flexCon.usesController;
        lifecycleState = flexCon.lifecycleState;
    }

    /**
     * @param flexTable table to initialize
     * @param isTemplateFlex true if this is template container, false otherwise.
     */
    public ItemLayout(LuaTable flexTable, boolean isTemplateFlex ){
        // Template containers start from template defaults and all others from container defaults,
        // before this class's own checks.
        super(flexTable, isTemplateFlex ? WidgetDefaults.forTemplate() : WidgetDefaults.forContainer() );

        // An addWidgets entry in the construction table marks the container as controller-driven.
        if( flexTable.getTable(KEY_ADD_WIDGETS) != LuaNil.nil ){
            usesController = true;
        }

        // Field initializers have just set lifecycleState to NONE, so an init entry alone also
        // marks the container as controller-driven here.
        if (flexTable.getTable(KEY_INIT) != LuaNil.nil && lifecycleState == ContainerState.NONE) {
            usesController = true;
        }
    }

    /**
     * @param primaryTable
     * @param secondaryTable
     * @param tertiaryTable
     */
    public ItemLayout( LuaTable primaryTable, LuaTable secondaryTable, LuaTable tertiaryTable ){
        // The size hint is the combined entry count of the three tables, with a null table
        // counting as 0. For example, tables of 5, 3 and no entries give 8.
        super(0,  (primaryTable!=null?primaryTable.map.size():0)+
                    (secondaryTable!=null?secondaryTable.map.size():0)+
                    (tertiaryTable!=null?tertiaryTable.map.size():0), 1.0f, true);

        // Keeps references to the source tables alongside the values that applyTables copies out
        // of them.
        this.mainProperties = primaryTable;
        this.layoutProperties = secondaryTable;
        this.platformProperties = tertiaryTable;

        // Copies values from the tables into this widget's property map; nothing is pushed to a
        // view until getWidget builds one.
        applyTables(primaryTable, secondaryTable, tertiaryTable);
    }

    /**
     * Initialize all generic flex properties.
     * @param primaryTable container configuration.
     * @param secondaryTable layout configuration.
     * @param tertiaryTable platform specific configuration.
     */
    public void applyTables(LuaTable primaryTable, LuaTable secondaryTable, LuaTable tertiaryTable) {
        // Shared widget keys are copied first. Each optional key below is then copied only when
        // present, so an absent key leaves whatever copyCommonEntries stored.
        super.copyCommonEntries(   primaryTable,
                            secondaryTable,
                            tertiaryTable);

        Object table;

        // The id is copied unconditionally, so a table without an id stores nil under KEY_ID.
        super.setTable(KEY_ID, primaryTable.getTable(KEY_ID));

        if( ( table = primaryTable.getTable(KEY_SKIN) ) != LuaNil.nil ){
            super.setTable( KEY_SKIN, table );
        }
        if( ( table = primaryTable.getTable(KEY_FOCUS_SKIN) ) != LuaNil.nil ){
            super.setTable( KEY_FOCUS_SKIN, table );
        }
        if( ( table = primaryTable.getTable(KEY_IS_VISIBLE) ) != LuaNil.nil ){
            super.setTable( KEY_IS_VISIBLE, table );
        }
        if( ( table = primaryTable.getTable(KEY_ACCESSIBILITY) ) != LuaNil.nil ){
            super.setTable( KEY_ACCESSIBILITY, table );
        }
        if( ( table = primaryTable.getTable(KEY_LAYOUT_TYPE) ) != LuaNil.nil ){
            super.setTable( KEY_LAYOUT_TYPE, table );
        }
        if( ( table = primaryTable.getTable(KEY_CLIP_BOUNDS) ) != LuaNil.nil ){
            super.setTable( KEY_CLIP_BOUNDS, table );
        }
        if( ( table = primaryTable.getTable(KEY_ENABLE_SCROLLING) ) != LuaNil.nil ){
            super.setTable( KEY_ENABLE_SCROLLING, table );
        }
        if( ( table = primaryTable.getTable(KEY_IS_SCROLL_CONTAINER) ) != LuaNil.nil ){
            super.setTable(KEY_IS_SCROLL_CONTAINER, table );
        }

        if (( table = primaryTable.getTable(KEY_SCROLL_DIRECTION) ) != LuaNil.nil){
            super.setTable(KEY_SCROLL_DIRECTION, table);
        }
        if(( table = primaryTable.getTable(KEY_CONTENT_OFFSET) ) != LuaNil.nil){
            super.setTable(KEY_CONTENT_OFFSET, table);
        }
        if(( table = primaryTable.getTable(KEY_HORIZONTAL_SCROLL_INDICATOR) ) != LuaNil.nil){
            super.setTable(KEY_HORIZONTAL_SCROLL_INDICATOR, table);
        }
        if(( table = primaryTable.getTable(KEY_VERTICAL_SCROLL_INDICATOR) ) != LuaNil.nil){
            super.setTable(KEY_VERTICAL_SCROLL_INDICATOR, table);
        }
        if(( table = primaryTable.getTable(KEY_PAGING_ENABLED) ) != LuaNil.nil){
            super.setTable(KEY_PAGING_ENABLED, table);
        }
        if(( table = primaryTable.getTable(KEY_DRAGGING) ) != LuaNil.nil){
            super.setTable(KEY_DRAGGING, table);
        }
        if(( table = primaryTable.getTable(KEY_TRACKING) ) != LuaNil.nil){
            super.setTable(KEY_TRACKING, table);
        }
        if(( table = primaryTable.getTable(KEY_DECELERATING) ) != LuaNil.nil){
            super.setTable(KEY_DECELERATING, table);
        }
        if(( table = primaryTable.getTable(KEY_CONTENT_SIZE) ) != LuaNil.nil){
            super.setTable(KEY_CONTENT_SIZE, table);
        }
        if(( table = primaryTable.getTable(KEY_ON_SCROLL_START) ) != LuaNil.nil){
            super.setTable(KEY_ON_SCROLL_START, table);
        }
        if(( table = primaryTable.getTable(KEY_ON_SCROLL_TOUCH_RELEASED) ) != LuaNil.nil){
            super.setTable(KEY_ON_SCROLL_TOUCH_RELEASED, table);
        }
        if(( table = primaryTable.getTable(KEY_ON_SCROLLING) ) != LuaNil.nil){
            super.setTable(KEY_ON_SCROLLING, table);
        }
        if(( table = primaryTable.getTable(KEY_ON_SCROLL_END) ) != LuaNil.nil){
            super.setTable(KEY_ON_SCROLL_END, table);
        }
        if(( table = primaryTable.getTable(KEY_ON_DECELERATION_STARTED) ) != LuaNil.nil){
            super.setTable(KEY_ON_DECELERATION_STARTED, table);
        }
        if(( table = primaryTable.getTable(KEY_ON_CLICK) ) != LuaNil.nil){
            super.setTable(KEY_ON_CLICK, table);
        }
        if(( table = primaryTable.getTable(KEY_AUTOGROW_MODE) ) != LuaNil.nil){
            super.setTable(KEY_AUTOGROW_MODE, table);
        }
        // Storing addWidgets also marks the container as controller-driven, so a later applyTables
        // call can turn the flag on but never off.
        if(( table = primaryTable.getTable(KEY_ADD_WIDGETS) ) != LuaNil.nil){
            super.setTable(KEY_ADD_WIDGETS, table);

            usesController = true;
        }

        // init is accepted only while lifecycleState is NONE; once addWidgets has run, a new init
        // entry is ignored and the flag is not changed.
        if(( table = primaryTable.getTable(KEY_INIT) ) != LuaNil.nil){

            if (lifecycleState == ContainerState.NONE){

                super.setTable(KEY_INIT, table);
                usesController = true;
            }
        }

        // The master flag is cast to Boolean, so a non-boolean value throws here.
        if(( table = primaryTable.getTable(KEY_IS_MASTER) ) != LuaNil.nil){
            super.setTable(KEY_IS_MASTER, table);

            this.isMaster = (Boolean) table;
        }

        // These three keys are plain string literals and are copied the same way as the named
        // keys.
        if( ( table = primaryTable.getTable("clipView") ) != LuaNil.nil ){
            super.setTable( "clipView", table);
        }
        if( ( table = primaryTable.getTable("shadowDepth") ) != LuaNil.nil ){
            super.setTable( "shadowDepth", table);
        }
        if( ( table = primaryTable.getTable("shadowType") ) != LuaNil.nil ){
            super.setTable( "shadowType", table);
        }
        if( ( table = primaryTable.getTable(KEY_RIPPLE_BACKGROUND)) != LuaNil.nil ){
            super.setTable(KEY_RIPPLE_BACKGROUND, table);
        }

        if (( table = primaryTable.getTable(KEY_PRE_SHOW) ) != LuaNil.nil ){
            super.setTable(KEY_PRE_SHOW, table);
        }
        if (( table = primaryTable.getTable(KEY_POST_SHOW) ) != LuaNil.nil ){
            super.setTable(KEY_POST_SHOW, table);
        }
        if (( table = primaryTable.getTable(KEY_ON_HIDE) ) != LuaNil.nil ){
            super.setTable(KEY_ON_HIDE, table);
        }

        if (( table = primaryTable.getTable(KEY_ON_DESTROY) ) != LuaNil.nil ){
            super.setTable(KEY_ON_DESTROY, table);
        }

        // The layout table is optional; when it is null none of the layout keys are copied.
        if (secondaryTable != null) {
        /*
         * Layout properties
         */
            if( ( table = secondaryTable.getTable(KEY_CONTENT_ALIGNMENT) ) != LuaNil.nil ){
                super.setTable( KEY_CONTENT_ALIGNMENT, table );
            }
            if( ( table = secondaryTable.getTable(KEY_PADDING) ) != LuaNil.nil ){
                super.setTable( KEY_PADDING, table );
            }
            if( ( table = secondaryTable.getTable(KEY_MARGIN) ) != LuaNil.nil ){
                super.setTable( KEY_MARGIN, table );
            }
            if( ( table = secondaryTable.getTable(b042FЯЯЯЯЯЯ) ) != LuaNil.nil ){
                super.setTable( b042FЯЯЯЯЯЯ, table );
            }
            if( ( table = secondaryTable.getTable(bИ041804180418041804180418) ) != LuaNil.nil ){
                super.setTable( bИ041804180418041804180418, table );
            }
            if( ( table = secondaryTable.getTable(KEY_WEIGHT) ) != LuaNil.nil ){
                super.setTable( KEY_WEIGHT, table );
            }
            if( ( table = secondaryTable.getTable(KEY_CLIP_CHILDREN) ) != LuaNil.nil ){
                super.setTable( KEY_CLIP_CHILDREN, table );
            }
            if( ( table = secondaryTable.getTable(KEY_MATCH_PARENT_HEIGHT) ) != LuaNil.nil ){
                super.setTable( KEY_MATCH_PARENT_HEIGHT, table );
            }
        }

        // The platform table is optional; when present its fading-edge and context-menu values are
        // copied, and the whole table is stored under KEY_PLATFORM_TABLE.
        if( null != tertiaryTable ) {
        /*
         Scrollable container properties
         */
            if (  ( table = tertiaryTable.getTable( KEY_CONTEXT_MENU ) ) != LuaNil.nil ){
                super.setTable( KEY_CONTEXT_MENU, table );
            }
            if(  ( table = tertiaryTable.getTable(bЯ042FЯЯЯЯЯ) ) != LuaNil.nil ){
                super.setTable( bЯ042FЯЯЯЯЯ, table );
            }
            if(  ( table = tertiaryTable.getTable(KEY_SET_FADING_EDGE_LENGTH) ) != LuaNil.nil ){
                super.setTable( KEY_SET_FADING_EDGE_LENGTH, table );
            }
            if(  ( table = tertiaryTable.getTable(KEY_SHOW_FADING_EDGES) ) != LuaNil.nil ){
                super.setTable( KEY_SHOW_FADING_EDGES, table);
            }

            // The complete platform table is kept so that keys without an explicit copy above can
            // still be read from it.
            super.setTable(KEY_PLATFORM_TABLE, tertiaryTable);
        }
    }

    /**
     * Applies flex specific properties that are received before initialize
     */
    private void applyPendingProperties() {
        // Pushes stored properties onto a freshly created flexView. getWidget runs it once per
        // build while viewState is VIEW_NOT_BUILT. The scroll-container flag is read first because
        // the focus skin, the scroll listener and the fading edges depend on it. Halfway through,
        // viewState switches to VIEW_BUILT before the existing children are added.
        Object table =null;

        if( ( table = super.getTable(KEY_IS_SCROLL_CONTAINER) ) != LuaNil.nil ){
            // In this file a coerceValue result with 0 is cast to Boolean, with 1 to Double and
            // with 2 to String. A null result means the value could not be coerced, and the
            // property is skipped.
            Object arg = CommonUtil.coerceValue(table, 0);

            if(arg!=null){
                isScrollContainer=(Boolean) arg;

                flexView.setUseScrollContainer(this.isScrollContainer);
            }
        }

        // On SDK 21 and later a ripple background replaces both skins. The skins are also cleared
        // in the map so later reads do not reapply them over the ripple.
        if (((table = super.getTable(KEY_RIPPLE_BACKGROUND)) != LuaNil.nil) && (KonyMain.sdkVersion >= 21)) {
            applyFlexLayoutTable((LuaTable) table);
            super.setTable(KEY_SKIN, LuaNil.nil);
            super.setTable(KEY_FOCUS_SKIN, LuaNil.nil);
        }
        else {
            if( ( table = super.getTable(KEY_SKIN) ) != LuaNil.nil ){

                // Skins are applied here only for non-interactive containers.
                if( !isInteractive() ){
                    CellStyle style = (CellStyle) getSkinStyle();
                    if( style != null)
                        flexView.setCellStyle(style);
                }

            }

            if( ( table = super.getTable(KEY_FOCUS_SKIN) ) != LuaNil.nil ){
                // The focus skin is skipped for scroll containers as well as for interactive ones.
                if( !isInteractive() && !isScrollContainer ){
                    CellStyle style = ThemeManager.resolveStyle(table);
                    if( style != null ){
                        flexView.setFocusStyle(style);
                    }
                }
            }
        }

        /**
         * KEY_LAYOUT_TYPE
         */
        if( ( table = super.getTable(KEY_LAYOUT_TYPE) ) != LuaNil.nil){
            // The layout type arrives as a Lua number, a Double, and is truncated to an int before
            // it reaches the view.
            Object arg = CommonUtil.coerceValue(table, 1);
            if( arg != null ){
                int layoutType = ((Double)arg).intValue();
                flexView.setLayoutType(layoutType);
            }
        }

        /**
         * KEY_LAYER_TYPE
         */
        if( ( table = super.getTable(KEY_LAYER_TYPE) ) != LuaNil.nil){
            Object arg = CommonUtil.coerceValue(table, 1);
            if( arg!=null) {
                int layerType = ((Double) arg).intValue();
                flexView.updateLayerType(layerType);
            }
        }

        /**
         * Visibility
         */
        if( ( table = super.getTable(KEY_IS_VISIBLE) ) != LuaNil.nil){

            // Visibility is converted with toFlexFlag into the view's own visibility state rather
            // than set as a plain Android visibility.
            Object arg = CommonUtil.coerceValue(table, 0);
            if(arg != null) {
                boolean isVisible = (Boolean) arg;
                flexView.setVisibilityState(toFlexFlag(isVisible));
            }
        }

        // Margins and padding are converted to pixels relative to the parent widget, so
        // handleOrientationChange recomputes them after rotation.
        if(( table = super.getTable(KEY_MARGIN) ) != LuaNil.nil ){
            flexView.setMarginsArray(getMarginPixels(table, parentWidget));
        }

        if(( table = super.getTable(KEY_PADDING) ) != LuaNil.nil ){
            flexView.setPaddingValues(getPaddingPixels(table, parentWidget));
        }

        /**
         * Content alignment
         */
        if(( table = super.getTable(KEY_CONTENT_ALIGNMENT) ) != LuaNil.nil ) {
            // Cast directly to Double without coercion, so a non-numeric alignment throws. Values
            // 1 to 9 walk a 3 by 3 grid row by row from the top left: 1 is top-left, 5 is center,
            // 9 is bottom-right. Any other number centers the content.
            int value = ((Double)table).intValue();

            switch(value){
                case 1:
                    flexView.setLayoutGravity(Gravity.LEFT | Gravity.TOP);
                    break;
                case 2:
                    flexView.setLayoutGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    break;
                case 3:
                    flexView.setLayoutGravity(Gravity.RIGHT | Gravity.TOP);
                    break;
                case 4:
                    flexView.setLayoutGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    break;
                case 5:
                    flexView.setLayoutGravity(Gravity.CENTER);
                    break;
                case 6:
                    flexView.setLayoutGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    break;
                case 7:
                    flexView.setLayoutGravity(Gravity.LEFT | Gravity.BOTTOM);
                    break;
                case 8:
                    flexView.setLayoutGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
                    break;
                case 9:
                    flexView.setLayoutGravity(Gravity.BOTTOM|Gravity.RIGHT);
                    break;
                default:
                    flexView.setLayoutGravity(Gravity.CENTER);
                    break;
            }
        }

        // Width matching applies only inside a box, when the weight truncates to a non-zero int
        // and clipChildren is true. For example, a weight of 0.5 truncates to 0 and is skipped.
        if( isInBox() ){
            if( ( table = super.getTable(KEY_WEIGHT) ) != LuaNil.nil ){
                Object arg = CommonUtil.coerceValue(table, 1);
                if( arg != null ){
                    int weight = ((Double)arg).intValue();
                    if( weight != 0 ){
                        if( ( table = super.getTable(KEY_CLIP_CHILDREN) ) != LuaNil.nil ){
                            if ((Boolean)table){
                                flexView.setMatchWidth(true);
                            }
                        }
                    }
                }
            }
        }

        // Only a true value turns height matching on; false leaves the view's default.
        if ( ( table = super.getTable(KEY_MATCH_PARENT_HEIGHT) ) != LuaNil.nil) {
            Object arg = CommonUtil.coerceValue(table, 0);

            if ( arg != null ){
                boolean enable = (Boolean) arg;
                if ( enable )
                    flexView.setMatchHeight(true);
            }
        }

        /**
         * KEY_SCROLL_DIRECTION
         */
        if(( table = super.getTable(KEY_SCROLL_DIRECTION) ) != LuaNil.nil  ){
            // Stored in scrollDirectionValue as well as on the view, so the int form stays
            // available to other methods.
            Object arg = CommonUtil.coerceValue(table, 1);

            if(arg != null ){
                scrollDirectionValue = ((Double)arg).intValue();
                flexView.setScrollDirection(scrollDirectionValue);
            }
        }

        /**
         * KEY_ENABLE_SCROLLING
         */
        if((table = super.getTable(KEY_ENABLE_SCROLLING)) != LuaNil.nil){
            // The three scroll switches (scrolling, horizontal indicator, vertical indicator) and
            // paging take coerced booleans and are skipped when coercion fails.
            Object arg = CommonUtil.coerceValue(table, 0);
            if(arg!=null)
                flexView.setScrollable((Boolean)arg);
        }

        /**
         * KEY_HORIZONTAL_SCROLL_INDICATOR
         */
        if((table = super.getTable(KEY_HORIZONTAL_SCROLL_INDICATOR)) != LuaNil.nil){
            Object arg = CommonUtil.coerceValue(table, 0);
            if(arg!=null)
                flexView.setHorizontalScrollEnabled((Boolean)arg);
        }

        /**
         * KEY_VERTICAL_SCROLL_INDICATOR
         */
        if((table = super.getTable(KEY_VERTICAL_SCROLL_INDICATOR)) != LuaNil.nil){
            Object arg = CommonUtil.coerceValue(table, 0);
            if(arg!=null)
                flexView.setVerticalScrollEnabled((Boolean)arg);
        }

        /**
         * KEY_PAGING_ENABLED
         */
        if((table = super.getTable(KEY_PAGING_ENABLED)) != LuaNil.nil){
            Object arg = CommonUtil.coerceValue(table, 0);
            if(arg!=null)
                flexView.setPagingEnabled((Boolean)arg);

        }

        /**
         * KEY_CONTENT_OFFSET
         */
        if((table = super.getTable(KEY_CONTENT_OFFSET)) != LuaNil.nil
            && table instanceof LuaTable){
            LuaTable t = (LuaTable) table;

            long x = FlexLayout.FlexValue.parseFlexValue(t.getTable("x"));
            long y = FlexLayout.FlexValue.parseFlexValue(t.getTable("y"));

            if (flexView!=null)
                flexView.animate(x, y, false);
        }

        /**
         * KEY_CONTENT_SIZE
         */
        if((table = super.getTable(KEY_CONTENT_SIZE)) != LuaNil.nil
            && table instanceof LuaTable){
            // Content size goes into this widget's flexParams, not onto the view, so it takes
            // effect on the next measure.
            LuaTable t = (LuaTable) table;
            ((FlexLayout.FlexLayoutParams) flexParams).contentWidth = FlexLayout.FlexValue.parseFlexValue(t.getTable("width"));
            ((FlexLayout.FlexLayoutParams) flexParams).contentHeight = FlexLayout.FlexValue.parseFlexValue(t.getTable("height"));
        }

        /**
         * KEY_AUTOGROW_MODE
         */
        if((table = super.getTable(KEY_AUTOGROW_MODE)) != LuaNil.nil){
            // Only autogrow mode 1 enables wrap height; any other number leaves it unset.
            Object arg = CommonUtil.coerceValue(table, 1);
            if(arg != null)
                if (1 == ((Double) arg).intValue())
                    flexView.setWrapHeight(true);
        }


        // The scroll listener and the fading-edge settings apply only to scroll containers; for
        // plain containers these keys are ignored.
        if( this.isScrollContainer){
            flexView.setScrollListener(this);

            /**
             * KEY_SET_FADING_EDGE_LENGTH
             */
            if( ( table = super.getTable(KEY_SET_FADING_EDGE_LENGTH) ) != LuaNil.nil ){
                flexView.setFadingEdgeLength(((Double) table).intValue());
            }

            /**
             * KEY_SHOW_FADING_EDGES
             */
            if( ( table = super.getTable(KEY_SHOW_FADING_EDGES) ) != LuaNil.nil ){
                flexView.setFadingEdgeEnabled((Boolean)table);
            }
        }

        // Layout changes come back through this object's layout listener, and values the view
        // reports come back through onPropertySet.
        flexView.setLayoutListener(this);
        flexView.setPropertyCallback(this);

        //Create hierarchy of children
        synchronized (this) {
            // The state switch and the child loop share the lock used by attachWidgets and
            // insertWidget. Children attached before this point are added here. Those attached
            // afterwards see VIEW_BUILT and are added by their own posted runnable, so no child
            // view is added twice by these two paths.
            viewState = VIEW_BUILT;

            for (int i = 0; i < children.size(); i++) {
                LuaWidget child = children.get(i);

                // Each child's flex params are refreshed before its view is added, so the view
                // receives current sizes.
                child.updateFlexParams();

                // User widget wrappers supply their own state node as layout params instead of
                // flexParams.
                if(child instanceof UserWidgetWrapper){
                    flexView.addViewWithParams(child.getWidget(), ((UserWidgetWrapper) child).getStateNode());
                }else{
                    flexView.addViewWithParams(child.getWidget(), (FlexLayout.FlexLayoutParams) child.flexParams );
                }
            }
        }

        // Applied after viewState becomes VIEW_BUILT, because setDefaultUnitSize returns early
        // while the view is not built.
        if( ( table = super.getTable("defaultUnitSize") ) != LuaNil.nil  ){
            setDefaultUnitSize(table);
        }

        if (( table =  super.getTable(KEY_CLIP_BOUNDS )) != LuaNil.nil){
            Object arg = CommonUtil.coerceValue(table, 0);
            if( arg != null){
                boolean clip = (Boolean)arg;
                flexView.setClipEnabled(clip);
            }

        }

        // Any stored onClick makes the view clickable and routes clicks through clickListener.
        if (( table =  super.getTable(KEY_ON_CLICK )) != LuaNil.nil){
            flexView.setClickable(true);
            flexView.setOnClickListener(clickListener);
        }

        onViewBuilt();

        // Replays a scroll request made before the view existed. A pending center request is
        // replayed without animation.
        if(pendingLayoutMode == PagerConstants.STATE_START) {
            setOrientationLeft(pendingLayoutArg);
        }
        else if( pendingLayoutMode == PagerConstants.STATE_END) {
            setOrientationRight(pendingLayoutArg);
        }
        else if( pendingLayoutMode == PagerConstants.STATE_CENTER){
            setWidgetAtPending(pendingWidget, false);
        }

        // setWeight returns early before the build and only records weightRequested, so the weight
        // is applied here.
        if( this.weightRequested ) {
            setWeight();
        }

        // Only a disabled state needs replaying; a new view starts enabled.
        if ((!this.enabledState)) {
            setEnabled(enabledState);
        }

        // Gestures.
        int slotCount = gestureSlots.size();

        // gestureSlots holds nested sparse arrays, each inner entry a TouchHandler. Every detector
        // is attached to the new view with its own mode.
        for (int i = 0; i < slotCount; i++) {
            SparseArray group = (SparseArray) gestureSlots.valueAt(i);

            for(int j = 0; j < group.size(); j++){
                TouchHandler item = (TouchHandler) group.valueAt(j);

                flexView.addGestureDetector(item.gestureDetector, item.mode);
            }
        }

        // Scale detectors are stored the same nested way and are attached with their modes.
        int count = multiTouchSlots.size();

        for( int i = 0 ; i < count ; i++){
            SparseArray group = (SparseArray) multiTouchSlots.valueAt(i);

            for(int j = 0; j < group.size(); j++){
                ScaleGestureHelper item = (ScaleGestureHelper) group.valueAt(j);

                flexView.addScaleGestureDetector(item.detector, item.mode);
            }
        }

        // A table-valued accessibility entry is turned into text for the view; an a11y-hidden flag
        // set to true marks it hidden.
        if(( table = super.getTable(KEY_ACCESSIBILITY) ) != LuaNil.nil ){
            if( table instanceof LuaTable ){
                boolean isDisable = false;
                Object res = ((LuaTable)table).getTable(KEY_A11Y_HIDDEN);
                if(res!=LuaNil.nil)
                    if((Boolean)res)
                        isDisable = true;
                String config = toBackgroundString((LuaTable)table);
               flexView.setAccessibilityText(config, isDisable);

            }
        }

        // When the global reapplyLayoutParams flag is set, the content description is also applied
        // to the content view.
        if(KonyMain.reapplyLayoutParams){
            applyContentDescription(flexView.getContentView());
        }

    }

    /**
     * Returns the built view's current height, so flexView must exist; before the first layout
     * pass Android reports 0.
     */
    public int getItemHeight() {
        return flexView.getHeight();
    }

    @Override
    public int getViewState() {
        return this.viewState;
    }

    @Override
    public void setFocus() {
        // Touch-mode focusability is switched on only around requestFocus, so the container can
        // take focus from code without staying focusable for touches.
        if( viewState == VIEW_BUILT) {
            flexView.setFocusableInTouchMode(true);
            flexView.requestFocus();
            flexView.setFocusableInTouchMode(false);
        }
    }

    @Override
    public void setFontColor(Object[] params) {
        //  Not applicable to a flex container
    }

    @Override
    public void setVisibility(boolean visibility) {

        // The value is stored before the view check, so a later build picks it up in
        // applyPendingProperties.
        super.setTable(KEY_IS_VISIBLE, visibility);

        if( viewState == VIEW_BUILT) {
            flexView.setVisibilityState(toFlexFlag(visibility));
        }
    }

    /**
     * Registers child widgets with the parent container and, where required, with this container.
     * @param widgets child widgets.
     * @param changeContainer true if attaching to parent container ,false otherwise.
     */
    @Override
    public void dispatchGesture(Object[] widgets, boolean changeContainer) {
        // Registers each new widget's id with the parent's child map and, when changeContainer is
        // false, in this container's secondaryChildren. It then does the same for the children of
        // any PageItem among them, and passes the array to a flex parent with changeContainer
        // false. For example, attaching w to C inside B inside A: C puts w in B's map, then B
        // registers w as secondary and puts it in A's map, and so on upward.
        for(int i=0; i < widgets.length; i++) {
            if (widgets[i] != LuaNil.nil && widgets[i] != null) {
                LuaWidget newChild = (LuaWidget) widgets[i];

                // The container itself is skipped, so a call that includes this container does not
                // register it inside itself.
                if(newChild == this){
                    //Do nothing.
                } else {

                    // Only widgets accepted by reportsChild are announced to a UiStateNotifier
                    // parent; every widget still gets an id entry in the parent's map.
                    if( null != parentWidget && reportsChild(newChild)) {
                        if( parentWidget instanceof UiStateNotifier) {
                            ((UiStateNotifier)parentWidget).registerChild(newChild);
                        }
                    }

                    if(null!= parentWidget) parentWidget.putChildEntry(newChild.getID(), newChild);

                    // changeContainer is true when the widget already sits in children (attach and
                    // insert), so it is not added again as a secondary child.
                    if( !changeContainer ) registerChild(newChild.getID(), newChild);

                    // Propagate change to secondary structure of parent widget.
                    if(newChild instanceof PageItem) {
                        // A nested container's direct and secondary children become reachable by
                        // id from here and from the parent, one level below the new widget.
                        PageItem container = (PageItem)newChild;

                        // Handle primary structure.
                        for (int n = 0; n < container.children.size(); n++) {
                            LuaWidget secondaryChild = container.children.get(n);

                            if( null!= parentWidget) {

                                if( reportsChild(secondaryChild)){
                                    if( parentWidget instanceof UiStateNotifier) {
                                        ((UiStateNotifier)parentWidget).registerChild(secondaryChild);
                                    }
                                }

                                parentWidget.putChildEntry(secondaryChild.getID(), secondaryChild);
                            }

                            registerChild(secondaryChild.getID(), secondaryChild);
                        }

                        // Handle secondary structure.
                        if( !container.secondaryChildren.isEmpty()) {
                            for (int n = 0; n < container.secondaryChildren.size(); n++) {
                                LuaWidget secondaryChild = container.secondaryChildren.get(n);

                                if( null!= parentWidget) {

                                    if( reportsChild(secondaryChild)){
                                        if( parentWidget instanceof UiStateNotifier) {
                                            ((UiStateNotifier)parentWidget).registerChild(secondaryChild);
                                        }
                                    }

                                    parentWidget.putChildEntry(secondaryChild.getID(), secondaryChild);
                                }

                                registerChild(secondaryChild.getID(), secondaryChild);
                            }
                        }
                    }

                }
            }
        }

        //Propagate upwards
        if( isInFlexContainer()) {
            // The same array travels up with changeContainer false, so each ancestor records the
            // widgets as its own secondary children.
            PageItem parent  = (PageItem) this.parentWidget;
            parent.dispatchGesture(widgets, false);
        }

    }

    /**
     * Registers to map and secondary list of children.
     * @param id id of widget
     * @param widget widget lua representation
     */
    public void registerChild(String id, LuaWidget widget){
        // Adds to secondaryChildren without a duplicate check; registering the same widget twice
        // leaves two entries.
        this.secondaryChildren.add(widget);
        super.putChildEntry(id, widget);
    }

    /**
     * UnRegisters from map and secondary list of children.
     * @param id id of widget
     * @param widget widget lua representation
     */
    public void unregisterChild(String id, LuaTable widget){
        // Removes the first matching entry from secondaryChildren and clears the id by storing
        // null under it.
        this.secondaryChildren.remove(widget);
        super.putChildEntry(id, null);
    }

    /**
     * Attach the widget references to this container. Include these widgets in this container measurement
     * @param widgets The widgets to associate to this container
     */
    public synchronized void attachWidgets(Object[] widgets) {

        // Expects widgets[0] to be a non-widget slot: index 0 is skipped and cloneNewWidgets is
        // shifted so widgets[i] lands at i-1. For example, three entries carry two children. An
        // empty array would make the copy length negative and throw.
        if( null == widgets ) return;

        LuaWidget child=null;
        Object[] cloneNewWidgets = new Object[widgets.length - 1];

        for (int i = 1; i < widgets.length; i++) {
            if (widgets[i] != LuaNil.nil) {
                child = (LuaWidget) widgets[i];
                // ManagedEntry widgets are ignored and leave a null slot in cloneNewWidgets, which
                // dispatchGesture skips.
                if (child instanceof ManagedEntry) {
                } else {

                    cloneNewWidgets[i - 1] = widgets[i];
                    /**
                     * Add child to this container
                     */
                    children.add(child);
                    // The parent link is set before onContainerChanged, so the child's own handler
                    // sees this container as its parent when it registers its children.
                    child.setParent(this);

                    child.onContainerChanged(this);

                    // Weight accounting: a child container adds its whole weightSum when positive,
                    // and a checked toggle or active checkable adds one. Each increment is
                    // forwarded to a UiStateNotifier parent.
                    if (child instanceof ItemLayout) {
                        int itemWeight = ((ItemLayout)child).getWeightSum();

                        if (itemWeight > 0) {
                            this.weightSum += itemWeight;
                            if (parentWidget instanceof UiStateNotifier) {
                                ((UiStateNotifier)parentWidget).notifyCount(itemWeight);
                            }

                        }
                    }
                    
                    else if (child instanceof ToggleWidget) {
                        if (((ToggleWidget)child).isChecked()) {
                            this.weightSum++;
                            if (parentWidget instanceof UiStateNotifier) {
                                ((UiStateNotifier)parentWidget).notifyCount(1);
                            }
                        }
                    }

                    else if (child instanceof CheckableWidget && ((CheckableWidget)child).isActive()) {
                        this.weightSum++;
                        if (parentWidget instanceof UiStateNotifier) {
                            ((UiStateNotifier)parentWidget).notifyCount(1);
                        }
                    }

                    // Controller-driven child containers are tracked in flexChildren for
                    // getChildContainers and releaseResources.
                    if (child instanceof ItemLayout && ((ItemLayout) child).hasController()) {
                        flexChildren.add((ItemLayout) child);
                    }
                }
            }
        }

        // if this is not a master container, register the new children with the parents
        if( !isMaster){
            // Masters keep their children's ids to themselves; other containers push the new
            // children to the parents.
            dispatchGesture(cloneNewWidgets, true);
        }

        // After the build, the view additions are posted to the UI thread, and the runnable checks
        // the state again because cleanup may reset it before the runnable runs.
        if(viewState == LuaWidget.VIEW_BUILT) {

            if(child instanceof ItemLayout && ((ItemLayout)child).hasController()){
                CommonUtil.initFlexContainer((ItemLayout)child);
            }

            // A final copy of the array so the anonymous runnable can capture it.
            final Object[] finalWidgets = widgets;

            KonyMain.postToUi(new Runnable() {
                @Override
                public void run() {
                    if (viewState == LuaWidget.VIEW_BUILT) {
                        notifyWidgetsAttached(finalWidgets);
                    }
                }
            });
        }
    }

    /**
     * Adds the views of newly attached children to the end of the flex view, using the same
     * index-from-1 convention as attachWidgets. It is reached only from the posted runnable, after
     * the model has been updated.
     */
    private void notifyWidgetsAttached(Object[] widgets) {
        if (null == widgets) {
            return;
        }

        for (int i = 1; i < widgets.length; i++) {
            if (widgets[i] == null || widgets[i] == LuaNil.nil) {
                // Do nothing
            } else {
                LuaWidget child = (LuaWidget) widgets[i];

                child.updateFlexParams();
                if (child instanceof UserWidgetWrapper) {
                    flexView.addViewWithParams(child.getWidget(), ((UserWidgetWrapper) child).getStateNode());
                } else {
                    flexView.addViewWithParams(child.getWidget(), (FlexLayout.FlexLayoutParams) child.flexParams);
                }
            }
        }
    }

    /**
     * Add a single new widget to the existing set at the given index. The widget should be attached to this container
     * @param widgetObj The new widget reference to associate to this container
     * @param index The position inside the list of existing container items where to place the new one.
     */
    private int insertWidgetInternal(Object widgetObj, int index) {
        // Puts one child into the model at a clamped position and returns that position. A
        // negative adjusted index becomes 0 and one past the end appends. For example, with 3
        // children an adjusted index of 7 becomes 3.
        LuaWidget child = (LuaWidget) widgetObj;

        int cursor = children.size();
        int layoutIndex = CommonUtil.adjustIndexForBase( index, 0 );

        if(layoutIndex < 0){

            layoutIndex = 0;
        } else if (layoutIndex > cursor){

            layoutIndex = cursor;
        }

        // The child is inserted into children before the parent link and notifications, matching
        // the order used by attachWidgets.
        children.add(layoutIndex, child);
        child.setParent(this);
        child.onContainerChanged(this);

        // Same weight rules as attachWidgets: container weight when positive, or one for a checked
        // or active widget, each mirrored to a UiStateNotifier parent.
        if( child instanceof ItemLayout){
            int itemWeight = ((ItemLayout)child).getWeightSum();
            if( itemWeight > 0 ) {
                this.weightSum += itemWeight;
                if( this.parentWidget instanceof UiStateNotifier )
                    ((UiStateNotifier)this.parentWidget).notifyCount(itemWeight);
            }
        }
        else if( child instanceof ToggleWidget ) {
            if( ((ToggleWidget)child).isChecked()) {
                this.weightSum++;
                if( this.parentWidget instanceof UiStateNotifier ) {
                    ((UiStateNotifier)this.parentWidget).notifyCount(1);
                }
            }
        }
        else if( child instanceof CheckableWidget ) {
            if( ((CheckableWidget)child).isActive()) {
                this.weightSum++;

                if( this.parentWidget instanceof UiStateNotifier ) {
                    ((UiStateNotifier)this.parentWidget).notifyCount(1);
                }
            }
        }

        // if this is not a master container, register the new child with the parents
        if( !isMaster ){
            // A one-element array is passed here; dispatchGesture reads from index 0, unlike the
            // attachWidgets array layout.
            dispatchGesture( new Object[] { widgetObj }, true );
        }

        // Controller child containers are initialised right away only when this view is built.
        // Before that, the child's own getWidget calls initFlexContainer when its view is first
        // requested.
        if(child instanceof ItemLayout){
           if( ((ItemLayout) child).hasController() ){

               flexChildren.add((ItemLayout) child);

               if (viewState == LuaWidget.VIEW_BUILT) {
                   //ensure Initialization of widget
                   CommonUtil.initFlexContainer((ItemLayout) child);
               }
           }
        }

        return layoutIndex;
    }

    /**
     * Filters out null, nil and ManagedEntry values, updates the model under the lock, and posts
     * the view insertion at the clamped index that insertWidgetInternal returns.
     */
    public synchronized void insertWidget(Object widget, int index) {
        if (null == widget || widget == LuaNil.nil || widget instanceof ManagedEntry) {
            return;
        }

        final int updatedIndex = insertWidgetInternal(widget, index);

        if(viewState == LuaWidget.VIEW_BUILT) {

            final Object finalWidget = widget;

            KonyMain.postToUi(new Runnable() {
                public void run() {
                    // confirm the container is still rendered
                    if (viewState == LuaWidget.VIEW_BUILT) {
                        setWidgetAt(finalWidget, updatedIndex);
                    }
                }
            });
        }
    }

    /**
     * Adds the view of the given widget at the given position in the flex view.
     * @param widget The container child to associate to the current entity
     * @param index Location in the current container to set the given child reference.
     */
    private void setWidgetAt(Object widget, int index) {
        // Adds one child's view at the view position that toViewPosition derives from a child
        // index, after refreshing the child's flex params.
        if (null == widget || widget == LuaNil.nil) {
            return;
        }

        LuaWidget child = (LuaWidget) widget;
        child.updateFlexParams();

        if(child instanceof UserWidgetWrapper) {
            flexView.addViewAtWithParams(child.getWidget(),toViewPosition(index),((UserWidgetWrapper)child).getStateNode());
        }else{
            flexView.addViewAtWithParams(child.getWidget(),toViewPosition(index),(FlexLayout.FlexLayoutParams) child.flexParams);
        }
    }

    /**
     * Remove the weight and id registration of the given widget from the current container.
     * @param widget The widget to be removed
     */
    public void unregisterWidget(LuaWidget widget) {

        // Reverses the weight that attach added, based on the widget's checked or active state at
        // removal time. Toggle and checkable decrements happen only while weightSum is above 0.
        // The id entry for the widget is cleared in every case.
        if(widget instanceof  ToggleWidget) {

            if(((ToggleWidget)widget).isChecked() && this.weightSum > 0) {
                this.weightSum--;
                if( this.parentWidget instanceof UiStateNotifier ) {
                    ((UiStateNotifier)this.parentWidget).unregisterOne(1);
                }
                else {
                    // With no UiStateNotifier parent, the weight is returned to the shared UiStateNotifier
                    // instance. This happens only when this container's id is found in one of the
                    // two registries.
                    if(ObjectRegistry.getInstance().getTable(this.getTable(KEY_ID)) != LuaNil.nil || WidgetRegistry.getInstance().getTable(this.getTable(KEY_ID)) != LuaNil.nil){
                        UiStateNotifier.getInstance().unregisterOne(1);
                    }
                }
            }
        }
        else if(widget instanceof  CheckableWidget) {

            if (((CheckableWidget)widget).isActive() && this.weightSum > 0) {
                this.weightSum--;
                if( this.parentWidget instanceof UiStateNotifier ) {
                    ((UiStateNotifier)this.parentWidget).unregisterOne(1);
                }
                else {
                    if(ObjectRegistry.getInstance().getTable(this.getTable(KEY_ID)) != LuaNil.nil || WidgetRegistry.getInstance().getTable(this.getTable(KEY_ID)) != LuaNil.nil){
                        UiStateNotifier.getInstance().unregisterOne(1);
                    }
                }
            }
        }
        else if( widget instanceof ItemLayout ) {
            // A container child subtracts its whole positive weightSum and reports the same amount
            // upward.
            int runningWeight = ((ItemLayout)widget).getWeightSum();
            if( runningWeight > 0 ) {
                this.weightSum -= runningWeight;

                if( this.parentWidget instanceof UiStateNotifier ) {
                    ((UiStateNotifier)this.parentWidget).unregisterOne(runningWeight);
                }
                else {
                    if(ObjectRegistry.getInstance().getTable(this.getTable(KEY_ID)) != LuaNil.nil || WidgetRegistry.getInstance().getTable(this.getTable(KEY_ID)) != LuaNil.nil){
                        UiStateNotifier.getInstance().unregisterOne(runningWeight);
                    }
                }
            }

        }
        // Clears the widget's id entry whatever its type, so lookups through getChildWidget then
        // find nothing.
        super.putChildEntry(widget.getID(), null);
    }

    /**
     * Remove single Child from container
     * @param childWidgetObj to be removed.
     */
    @Override
    public void onGestureUnbound(Object childWidgetObj) {
        // Removes one child from the model. A widget that is not among this container's children
        // is handed to its own parent's registerTarget with null. For a child of this container,
        // the weight is undone and its ids are removed from the parent maps; the view itself is
        // removed by onGestureBound.
        LuaWidget child = (LuaWidget) childWidgetObj;
        if (!children.remove(child)) {
            // the widget may belong to another container
            LuaWidget parent =  child.getParent();
            if (parent != null && parent instanceof PageItem) {
                ((PageItem) parent).registerTarget (child, null);
            }
        } else  {

            // Weight is unregistered while the child's state is still intact, before the id
            // entries are cleared by removeWidgets.
            unregisterWidget( child );

            removeWidgets(new Object[]{childWidgetObj}, true);
        }
    }

    /**
     * @return int weight of this widget
     */
    public int getWeightSum() {
        // Returns the running weight total that parent containers add to their own totals.
        return weightSum;
    }

    /**
     * Request from application developer to remove all widgets present in this container
     */
    public synchronized void removeAllWidgets() {

        //There are none so return
        if(children==null) return;

        // Weights are unregistered for every child before the ids are cleared, matching the
        // single-child removal order.
        for( int i =0; i < children.size() ; i++ ){
            unregisterWidget(children.get(i));
        }

        removeWidgets(children.toArray(), true);

        // A snapshot is taken before children is cleared so the posted runnable can still reach
        // the removed widgets.
        ArrayList<LuaWidget> tempChildList     = new ArrayList<>(children);
        children.clear();

        if (viewState == LuaWidget.VIEW_BUILT) {
            final ArrayList<LuaWidget> finalChildrenList = tempChildList;

            KonyMain.postToUi(new Runnable() {
                public void run() {
                    // The view may have been cleaned up before this runs; in that case nothing is
                    // left to detach.
                    if (viewState == LuaWidget.VIEW_NOT_BUILT) {
                        return;
                    }

                    flexView.removeAllViews();

                    for (int i = 0; i < finalChildrenList.size(); i++) {
                        LuaWidget lw = finalChildrenList.get(i);
                        // A child's parent link is reset only if it still points here and the
                        // widget has not been re-added in the meantime. Each removed child is
                        // still detached from its container and cleaned up.
                        LuaWidget parentWidget = lw.getParent();

                        // remove the widget only if the parent is me.
                        if (parentWidget == ItemLayout.this && !children.contains(lw))
                            lw.setParent(null);
                        lw.onContainerChanged(null);
                        lw.cleanup();
                    }

                    finalChildrenList.clear();

                    // let's queue this so that we only do this when the UI thread is free
                    MessageQueue mo = Looper.myQueue();
                    // The idle handler runs freeMemory once the UI thread has nothing else queued.
                    if (null != mo)
                        mo.addIdleHandler(idleHandler);

                    // Marks the view's child ordering for recomputation after all views were
                    // removed.
                    flexView.childOrderDirty=true;
                }
            });
        }
    }

    /**
     * Removes the view of the given child widget.
     * @param oldChild is widget obj of the widget
     * @param extra not used
     */
    @Override
    public void onGestureBound(Object oldChild, Object extra) {

        // Removes a child's view from the flex view; the model side is handled separately by
        // onGestureUnbound. The extra argument is not read.
        if(null == oldChild || oldChild == LuaNil.nil) {
            return;
        }

        LuaWidget oldWidget = (LuaWidget) oldChild;
        removeWidgetInternalFlex(oldWidget);
    }

    private void removeWidgetInternalFlex(LuaWidget oldChild) {
            // The view goes first, then the parent link is reset only when the widget was not
            // re-inserted here. Finally the child is detached and cleaned up, which resets its own
            // view state.
            flexView.removeView3(oldChild.getWidget());

            LuaWidget parentWidget = oldChild.getParent();

            // remove the widget only if the parent is me.
            if (parentWidget == this && !children.contains(oldChild))
                oldChild.setParent(null);

            oldChild.onContainerChanged(null);

            oldChild.cleanup();
    }

    /**
     * Remove the widget reference at the given position
     * @param childIndex Location of the widget to be removed from the current container
     */
    public synchronized Object[] removeWidgetAt(int childIndex) {
        LuaWidget oldChild;
        Object[] retArray = null;

        // The index is adjusted, and an out-of-range result leaves the container unchanged and
        // returns null.
        int indexAdj = CommonUtil.adjustIndexForBase( childIndex, 0 );

        int cursor = children.size();

        if (indexAdj >=0 && indexAdj < cursor) {

            oldChild = children.get(indexAdj);

            if (oldChild!=null){

                // Removal is delegated to registerTarget with null; the caller gets the removed
                // widget wrapped in a one-element array.
                registerTarget(oldChild, null);

                retArray = new Object[]{oldChild};
            }
        }

        return retArray;
    }

    /*
     * This method returns the list of children widgets available.
     */
    public synchronized Object[] getWidgets() {
        // Returns a snapshot so scripts cannot change the live children list. With children, the
        // single element is a LuaTable whose list holds them; with none, it is an empty Vector
        // instead.
        Vector<LuaWidget> tempChildren;

        if(children!=null && children.size()>0){

            ArrayList<LuaWidget> cloneChildren = new ArrayList<LuaWidget>(children);

            Collections.copy(cloneChildren, children);

            tempChildren = new Vector<LuaWidget>(cloneChildren);

            LuaTable vector = new LuaTable();

            vector.list.addAll(tempChildren);

            return new Object[] { vector };
        }

        return new Object[] { new Vector<LuaWidget>() };
    }

    /**
     * Special method to handle removal of children from container
     * @param childWidgetObjs Widgets to be removed.
     * @param changeContainer true if the widgets are also removed from their own container, false otherwise.
     */
    public void removeWidgets(Object[] childWidgetObjs, boolean changeContainer) {

        // Walks up first: each ItemLayout ancestor removes the widgets from its own secondary
        // children (changeContainer false) before this container clears the ids in its parent's
        // map. This mirrors the upward registration in dispatchGesture.
        if( this.parentWidget instanceof ItemLayout ) {
            ((ItemLayout)this.parentWidget).removeWidgets(childWidgetObjs, false);
        }

        for(int i=0; i < childWidgetObjs.length; i++) {
            if (childWidgetObjs[i] != LuaNil.nil) {

                // Null entries are skipped as well as nil ones, so arrays with gaps can be passed.
                if(null == childWidgetObjs[i]) {
                    continue;
                }

                LuaWidget child = (LuaWidget) childWidgetObjs[i];

                if(child == this){

                    //Do nothing

                } else {

                    if( reportsChild(child) && parentWidget instanceof UiStateNotifier) {
                        ((UiStateNotifier)parentWidget).unregisterChild(child);
                    }

                    if(null!= parentWidget) parentWidget.putChildEntry(child.getID(), null);

                    // With changeContainer false the widgets were secondary here and are removed
                    // from secondaryChildren too.
                    if( !changeContainer ) unregisterChild(child.getID(), child);

                    // Propagate change to secondary structure of parent widget.
                    if(child instanceof ItemLayout) {

                        // For a removed container, its direct and secondary children are
                        // unregistered here and in the parent, undoing the one-level registration
                        // done on attach.
                        ItemLayout container = (ItemLayout)child;

                        // Handle primary structure.
                        for (int n = 0; n < container.children.size(); n++) {
                            final LuaWidget secondaryChild = container.children.get(n);

                            if( reportsChild(secondaryChild) && parentWidget instanceof UiStateNotifier ) {
                                ((UiStateNotifier)parentWidget).unregisterChild(secondaryChild);
                            }

                            if( null!= parentWidget ) parentWidget.putChildEntry(secondaryChild.getID(), null);

                            unregisterChild(secondaryChild.getID(), secondaryChild);
                        }

                        // Handle secondary structure.
                        if( !container.secondaryChildren.isEmpty()) {
                            for (int n = 0; n < container.secondaryChildren.size(); n++) {
                                final LuaWidget secondaryChild = container.secondaryChildren.get(n);

                                if( reportsChild(secondaryChild) && parentWidget instanceof UiStateNotifier ) {
                                    ((UiStateNotifier)parentWidget).unregisterChild(secondaryChild);
                                }

                                if( null!= parentWidget ) parentWidget.putChildEntry(secondaryChild.getID(), null);

                                unregisterChild(secondaryChild.getID(), secondaryChild);
                            }
                        }
                    }

                }

            }
        }

    }

    /**
     * Returns the corresponding native UI element.
     */
    @Override
    public View getWidget() {

        // Controller-driven containers call initFlexContainer on every request, including when the
        // view is already cached.
        if(usesController){
            CommonUtil.initFlexContainer(this);
        }

        // A built view is cached in widgetView and returned as is until cleanup clears the state.
        if(widgetView!=null){
            return widgetView;
        }

        // Under a flex parent the view takes this widget's flexParams directly. Elsewhere it gets
        // wrap-content LinearLayout params first, and updateFlexParams runs before the own params
        // are set.
        if (parentWidget instanceof ItemLayout) {//Parent is flex
            if (viewState == VIEW_NOT_BUILT) {
                widgetView = flexView = new FlexLayout(KonyMain.getActContext());
                flexView.setOwnParams((FlexLayout.FlexLayoutParams) flexParams);
                // Stored properties and existing children are pushed onto the new view, then a
                // measure is requested so they take effect.
                applyPendingProperties();
                flexView.requestMeasure();
            }

            // Touch listeners are installed at most once per view; later calls find touchListener
            // set and do nothing.
            applyTouchListeners();

            // The returned view is the flex view's content view, which is what parents add to
            // their hierarchy.
            widgetView = flexView.getContentView();

        } else {
            if (viewState == VIEW_NOT_BUILT) {
                LinearLayout.LayoutParams flexLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                flexView = new FlexLayout(KonyMain.getActContext());
                flexView.setLayoutParams(flexLayoutParams);

                updateFlexParams();
                flexView.setOwnParams((FlexLayout.FlexLayoutParams) flexParams);
                applyPendingProperties();
                // As under a flex parent, the skins that applyPendingProperties set show at once.
                flexView.requestMeasure();
            }

            // Content height is marked as pending only when the parent is not a flex container.
            flexView.setContentHeightPending(true);

            applyTouchListeners();

            widgetView = flexView.getContentView();

        }

        // Visibility and accessibility are applied on every call, after the view is ready.
        applyVisibility();
        applyAccessibility();

        return widgetView;
    }

    /**
     * Gets string representation of this widget.
     *
     * @return String representation of FlexContainer.
     */
    @Override
    public String toString() {
        // Used in logs; includes the stored id, or whatever nil prints as when no id was set.
        return "LuaFlexContainer: "+super.getTable(KEY_ID);
    }

    /**
     * Returns the parent of the widget. null if top most parent
     */
    @Override
    public LuaWidget getParent() {
        return parentWidget;
    }

    /**
     * Detaches this entity's view from the given container
     * @param container The container the current view is in
     */
    @Override
    public void onAttachContainer(ViewGroup container) {
        // Detaches the built view from the given container only when that container is its current
        // parent. The cleanup resets viewState, so the next getWidget builds a new view.
        if( viewState == LuaWidget.VIEW_BUILT) {
            if(flexView.getParent() == container&&container!=null) {
                container.removeView(flexView);
                cleanup();
            }
        }
    }

    @Override
    public void onContainerChanged(LuaWidget parent) {

        // The superclass handles the parent change first; a null parent means detachment, which
        // needs no registration.
        super.onContainerChanged(parent);

        if( parent == null ) return;

        // On attach to one of these host types, every child id, primary and secondary, is
        // registered with the new parent unless this is a master. UiStateNotifier parents are also
        // told about each attached child.
        if( parent instanceof UiStateNotifier || parent instanceof ContainerWidget ) {

            Iterator<LuaWidget> widgetItr = null;

            // Handle primary structure.
            widgetItr = children.iterator();

            // Every primary child is offered to a UiStateNotifier parent through reportsChild and,
            // unless this is a master, put into the new parent's id map.
            while(widgetItr.hasNext()) {
                final LuaWidget secondaryChild = widgetItr.next();

                if( reportsChild(secondaryChild) && parent instanceof UiStateNotifier ) {
                    ((UiStateNotifier)parent).registerChild(secondaryChild);
                }

                if(!isMaster) parent.putChildEntry(secondaryChild.getID(), secondaryChild);
            }

            // Handle secondary structure.
            widgetItr = secondaryChildren.iterator();

            // Secondary children are handled the same way, so the new parent can find
            // grandchildren by id too.
            while(widgetItr.hasNext()) {
                final LuaWidget secondaryChild = widgetItr.next();

                if( reportsChild(secondaryChild) && parent instanceof UiStateNotifier ) {
                    ((UiStateNotifier)parent).registerChild(secondaryChild);
                }
                if(!isMaster) parent.putChildEntry(secondaryChild.getID(), secondaryChild);
            }
        }

    }

    /*
     * Applies the weight from the properties to the flex view.
     */
    @Override
    public void setWeight() {

        // The request is recorded so that applyPendingProperties replays it after the build.
        // Positive weights are capped at 100 and divided by 100: a weight of 40 gives 0.4, and 250
        // gives 1.0. Zero or negative weights are ignored.
        this.weightRequested = true;

        if(  viewState ==  VIEW_BUILT ) {

            Object table = super.getTable(LuaWidget.KEY_WEIGHT);

            if( table != LuaNil.nil ){

                float fractionVal = ((Double)table).floatValue();

                if( fractionVal > 0) {

                    if( fractionVal > 100) {
                        fractionVal = 100;
                    }

                    // keep an existing flex layout params weight
                    if( !(flexView.getLayoutParams() instanceof FlexLayout.FlexLayoutParams)) {
                        flexView.setWeight(fractionVal/100);
                    }
                }
            }
        }
    }

    @Override
    public void cleanup() {
        // Children are cleaned before the view is dropped. viewState goes back to VIEW_NOT_BUILT
        // and touchListener to null, so the next getWidget rebuilds the view and reinstalls
        // listeners. The children list itself is kept.
        super.cleanup();

        // cleanup children as well
        for (int i=0; i < children.size(); i++) {
            LuaWidget child = children.get(i);
            child.cleanup();
        }

        childViewIds = null;
        childViewCount = 0;
        if(flexView != null)
            flexView.releaseDrawables();
        flexView = null;
        pendingWidget = null;
        touchListener = null;
        viewState = VIEW_NOT_BUILT;
    }

    @Override
    public int getWidth() {
        // Width is taken from the parent widget, so this needs a parent to be set.
        return parentWidget.getWidth();
    }

    /**
     * Fetches the required property.
     * @param key is property name
     * @return value of the property as a Lua type
     */
    @Override
    public Object getTable(Object key) {

        // Controller-driven containers call initFlexContainer before every property read.
        if(usesController) CommonUtil.initFlexContainer( this );

        Object returnObj = null;

        // The key is cast to String and interned so it can be compared by reference with the key
        // constants; a non-string key throws.
        String localObject = ((String)key).intern();

        if( localObject == KEY_CONTENT_SIZE_MEASURED ){
            // A new table is built on each call from the measured pixel values, converted to dp. A
            // missing width or height is simply absent from the table.
            LuaTable rect = new LuaTable();
            Object table;

            if( (table = super.getTable(KEY_CONTENT_MEASURED_WIDTH) ) != LuaNil.nil ){
                rect.setTable("width", CommonUtil.pxToDp((Integer)table));
            }

            if( ( table = super.getTable(KEY_CONTENT_MEASURED_HEIGHT) ) != LuaNil.nil ){
                rect.setTable("height", CommonUtil.pxToDp((Integer)table));
            }

            returnObj = rect;

        }
        else {
            returnObj = super.getTable(localObject);
        }

        return returnObj;
    }


    @Override
    public void setTable(Object key, Object value) {

        // addWidgets and init are silently dropped here, so scripts cannot replace lifecycle
        // callbacks after construction.
        String localObject = ((String)key).intern();
        if( localObject == KEY_ADD_WIDGETS || localObject == KEY_INIT){
            return;
        }

        // The value is always stored. It reaches the live view only when one exists; otherwise the
        // build picks it up from the map.
        super.setTable( key, value );

        if( viewState == LuaWidget.VIEW_BUILT) {
            showPropertyOnUiThread(key, value);
        }
    }

    /**
     * Applies a changed property to the rendered view.
     * @param key property name
     * @param value property value
     */
    @Override
    public void setTableField(Object key, Object value) {
        // Returns while the view is not built, since applyPendingProperties will read the stored
        // value later. Each branch applies one key to the live view, and unknown keys fall through
        // to the superclass.
        if(this.viewState == VIEW_NOT_BUILT) return;

        String localObject = ((String)key).intern();

        // Setting a skin removes any ripple background both on the view and in the map, so the two
        // do not both apply. A nil value clears the style.
        if( localObject == KEY_SKIN && !isInteractive()){

            if( value != LuaNil.nil && value != null) {
                this.flexView.setBackgroundProvider(null);

                super.setTable(KEY_RIPPLE_BACKGROUND, LuaNil.nil);

                CellStyle style = ThemeManager.resolveStyle(value);

                if( style != null)
                    setCellStyleCallback(style);
            }
            else{
                setCellStyleCallback(null);
            }

        }
        else if( localObject == KEY_FOCUS_SKIN && !isInteractive()){
            // Focus skin follows the same rule as the skin: the ripple is dropped, and nil clears
            // the focus style.
            if( value != LuaNil.nil && value != null) {
                this.flexView.setBackgroundProvider(null);

                super.setTable(KEY_RIPPLE_BACKGROUND, LuaNil.nil);

                CellStyle style = ThemeManager.resolveStyle(value);

                if( style != null )
                    setCellStyleDefault(style);
            }
            else {
                setCellStyleDefault(null);
            }
        }
        else if( localObject == KEY_WEIGHT && value != LuaNil.nil && this.weightRequested) {
            // This branch runs only once setWeight() has been called. A parent that is a
            // BoxWidget has its layout refreshed.
            setWeight();
            // After reapplying the weight, a ManagedEntry parent is asked to recompute its total
            // weight.
            if (this.parentWidget instanceof ManagedEntry)
                ((ManagedEntry) this.parentWidget).refreshTotalWeight();
        }

        else if ( localObject == KEY_IS_VISIBLE) {
            Object arg = CommonUtil.coerceValue(value, 0);
            if( arg!= null ) {
                boolean val = (Boolean) arg;
                flexView.setVisibilityState(toFlexFlag(val));
            }


        }
        else if ( localObject == KEY_MARGIN && value != LuaNil.nil ) {
            // Margin and padding changes are converted to pixels against the parent and followed
            // by a measure request, since they change the view's size.
            this.flexView.setMarginsArray(getMarginPixels(value, this.parentWidget));
            this.flexView.requestMeasure();
        }
        else if( localObject == KEY_PADDING && value != LuaNil.nil ) {
            this.flexView.setPaddingValues(getPaddingPixels(value, this.parentWidget));

            this.flexView.requestMeasure();
        }
        else if( localObject == KEY_CLIP_BOUNDS && value != LuaNil.nil ) {
            Object arg =  CommonUtil.coerceValue(value, 0);
            if( arg != null)
                this.flexView.setClipEnabled((Boolean)arg);
        }
        else if( localObject == KEY_LAYOUT_TYPE && value != LuaNil.nil ) {
            Object arg =  CommonUtil.coerceValue(value, 1);
            if( arg != null)
                this.flexView.setLayoutType(((Double)arg).intValue());
        }
        else if( localObject == KEY_LAYER_TYPE && value != LuaNil.nil ) {
            Object arg =  CommonUtil.coerceValue(value, 1);
            if( arg != null)
                this.flexView.updateLayerType(((Double)arg).intValue());
        }
        else if( localObject == KEY_ENABLE_SCROLLING ) {
            Object arg =  CommonUtil.coerceValue(value, 0);
            // The scroll-related switches coerce the value and are skipped when coercion fails or
            // yields nil.
            if( arg != null && arg != LuaNil.nil ){
                this.flexView.setScrollable((Boolean) arg);
            }
        }
        else if( localObject == KEY_SCROLL_DIRECTION ) {
            Object arg =  CommonUtil.coerceValue(value, 1);
            if( arg != null && arg != LuaNil.nil ){
                // The int direction is stored in scrollDirectionValue as well as applied to the
                // view.
                this.scrollDirectionValue = ((Double)arg).intValue();
                this.flexView.setScrollDirection(this.scrollDirectionValue);
            }
        }
        else if( localObject == KEY_CONTENT_OFFSET ) {
            // Offsets are applied without animation; setScrollOffsetLua is the path that supports
            // animation.
            if( value instanceof LuaTable ){

                long x = FlexLayout.FlexValue.parseFlexValue(((LuaTable)value).getTable("x"));
                long y = FlexLayout.FlexValue.parseFlexValue(((LuaTable)value).getTable("y"));

                if (flexView!=null)
                    flexView.animate(x, y, false);
            }

        }
        else if( localObject == KEY_CONTENT_SIZE ) {
            // Content size only updates flexParams; nothing is applied to the view until it is
            // measured again.
            if( value instanceof LuaTable ){

                ((FlexLayout.FlexLayoutParams) flexParams).contentWidth = FlexLayout.FlexValue.parseFlexValue(((LuaTable)value).getTable("width"));
                ((FlexLayout.FlexLayoutParams) flexParams).contentHeight = FlexLayout.FlexValue.parseFlexValue(((LuaTable)value).getTable("height"));
            }
        }
        else if( localObject == KEY_HORIZONTAL_SCROLL_INDICATOR ) {
            Object arg =  CommonUtil.coerceValue(value, 0);
            if( arg != null && arg != LuaNil.nil ){
                this.flexView.setHorizontalScrollEnabled((Boolean) arg);
            }

        }
        else if( localObject == KEY_VERTICAL_SCROLL_INDICATOR ) {
            Object arg =  CommonUtil.coerceValue(value, 0);
            if( arg != null && arg != LuaNil.nil ){
                this.flexView.setVerticalScrollEnabled((Boolean) arg);
            }

        }
        else if( localObject == KEY_PAGING_ENABLED) {
            Object arg =  CommonUtil.coerceValue(value, 0);
            if( arg != null && arg != LuaNil.nil ){
                this.flexView.setPagingEnabled((Boolean) arg);
            }
        }
        else if( localObject == KEY_ON_CLICK ) {
            // A function makes the view clickable. Setting nil does not detach the existing
            // listener; clickListener finds no callback and does nothing.
            if( value != LuaNil.nil && value != null){
                this.flexView.setClickable(true);
                this.flexView.setOnClickListener(this.clickListener);
            }
        }
        else if( localObject == KEY_SET_FADING_EDGE_LENGTH && this.isScrollContainer ){
            // Fading edges are applied only to scroll containers, and the value is cast directly
            // without coercion.
            this.flexView.setFadingEdgeLength( ((Double) value).intValue() );
        }
        else if( localObject == KEY_SHOW_FADING_EDGES && this.isScrollContainer ){
            this.flexView.setFadingEdgeEnabled((Boolean)value);
        }

        else if( localObject == KEY_ACCESSIBILITY){

            boolean isDisable = false;

            // A table builds the accessibility text and hidden flag; nil or null clears the text
            // to an empty string.
            if(value != null && value instanceof LuaTable){

                Object res = ((LuaTable)value).getTable(KEY_A11Y_HIDDEN);
                if(res!=LuaNil.nil)
                    if((Boolean)res)
                        isDisable = true;

                String config = toBackgroundString((LuaTable)value);

                this.flexView.setAccessibilityText(config, isDisable);
            }
            else if(value==null||value== LuaNil.nil){
               this.flexView.setAccessibilityText("",isDisable);
            }
        }
        else if(localObject == KEY_RIPPLE_BACKGROUND && KonyMain.sdkVersion >= 21){

            // A nil ripple config clears the background provider. A non-nil one also clears both
            // skins in the map so they are not reapplied.
            applyFlexLayoutTable(value != LuaNil.nil ? (LuaTable)value : null);

            if(value!=null&&value!=LuaNil.nil){
                super.setTable(KEY_SKIN, LuaNil.nil);
                super.setTable(KEY_FOCUS_SKIN,LuaNil.nil);
            }

        }
        else {
            // Anything not handled above goes to the superclass with the interned key.
            super.setTableField(localObject, value);
        }
    }

    /**
     * Sets the enabled state of the Container and its children.
     * @param isEnabled - true or false depending on the enabled state.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        // The flag is stored for replay after a build. Disabling also blocks descendants from
        // taking focus, and enabling lets the container take focus before its descendants.
        this.enabledState = isEnabled;
        if( viewState == LuaWidget.VIEW_BUILT) {
            this.flexView.setEnabled(isEnabled);

            if(isEnabled){
                this.flexView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            }
            else {
                this.flexView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        }
    }

    /**
     * Applies the focus style to the built view and requests a measure. flexView must exist, so
     * callers check viewState first.
     */
    public void setCellStyleDefault( CellStyle style) {

        //If css style property has to be applied even after rendering widget,
        //then applying it here

        this.flexView.setFocusStyle(style);

        this.flexView.requestMeasure();
    }

    /**
     * Applies the normal style to the built view and requests a measure; this needs a built view
     * as well.
     */
    public void setCellStyleCallback( CellStyle style) {

        //If css style property has to be applied even after rendering widget,
        //then applying it here
        this.flexView.setCellStyle(style);

        this.flexView.requestMeasure();
    }

    /**
     * Return the child corresponding to the given ID, if it exists
     * @param id The particular ID
     * @return The actual child widget representation in case of success. null in case the given id does not exist
     */
    @Override
    public LuaWidget getChildWidget(String id) {
        // Looks the id up in this widget's property map; a non-widget value, such as an ordinary
        // property with the same name, yields null.
        Object object = super.getTable(id);
        return (object instanceof LuaWidget) ? (LuaWidget) object : null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets()
    {

        // Returns a new list with primary children first and secondary children after, so callers
        // can change it freely.
        ArrayList<LuaWidget> cloneChildren = new ArrayList<LuaWidget>(children);

        Collections.copy(cloneChildren, children);

        for(int i = 0 ; i < secondaryChildren.size(); i++){
            cloneChildren.add((LuaWidget) secondaryChildren.get(i));
        }

        return cloneChildren;
    }

    @Override
    public Hashtable getProperties() {
        // Returns a new empty table on each call; properties are read one at a time through
        // getProperty.
        return new Hashtable();
    }


    @Override
    public Object getProperty(String key) {
        // Reads straight from the stored properties, without the controller initialisation and
        // measured-size handling of getTable.
        Object object = super.getTable(key);
        return object;
    }
    /**
     * Returns the widget ID
     * @return String representation of widget id
     */
    @Override
    public String getID() {
        return super.getTable(KEY_ID).toString();
    }

    @Override
    public String getType() {
        // The type string depends on isScrollContainer, which is set only during
        // applyPendingProperties.
        return (this.isScrollContainer ? "FlexScrollContainer" : "FlexContainer");
    }

    @Override
    public void handleOrientationChange(int newOrientation) {
        // After rotation, padding and margins are recomputed against the parent and a measure is
        // requested. The change is then passed to every child. Nothing happens before the build.
        if( viewState == VIEW_NOT_BUILT) return;
        Object table = super.getTable(KEY_PADDING);
        if ( table != null && table != LuaNil.nil) {
            this.flexView.setPaddingValues(getPaddingPixels(table, this.parentWidget));
        }

        table = super.getTable(KEY_MARGIN);
        if ( table != null && table != LuaNil.nil) {
            this.flexView.setMarginsArray(getMarginPixels(table, this.parentWidget));
        }

        this.flexView.requestMeasure();

        Iterator<LuaWidget> widgetIt = children.iterator();

        while( widgetIt.hasNext() ) {
            LuaWidget widget = widgetIt.next();
            widget.handleOrientationChange(newOrientation);
        }
    }

    @Override
    public void setViewWidth(int value) {
        // Writes the pixel width into flexParams as a flex value. Re-setting the view's existing
        // layout params makes Android lay the view out again.
        if (viewState == VIEW_BUILT) {
            ViewGroup.LayoutParams params = flexView.getLayoutParams();
            ((FlexLayout.FlexLayoutParams) this.flexParams).flexWidth = FlexLayout.FlexValue.parseFlexValue((double) value);
            this.flexView.setLayoutParams(params);
        }
    }

    @Override
    public void setViewHeight(int value) {
        // Same as setViewWidth, for height.
        if (viewState == VIEW_BUILT) {
            ViewGroup.LayoutParams params = flexView.getLayoutParams();
            ((FlexLayout.FlexLayoutParams) this.flexParams).flexHeight = FlexLayout.FlexValue.parseFlexValue((double) value);
            this.flexView.setLayoutParams(params);
        }
    }

    @Override
    public void setFlexWidth(Object value, long config) {
        // With config -1 the value is already an encoded flex Long. Otherwise a Float is combined
        // with the unit config. Only flexParams is updated here.
        if (viewState == VIEW_BUILT) {
            ViewGroup.LayoutParams params = flexView.getLayoutParams();

            if( config == -1 ){
                ((FlexLayout.FlexLayoutParams) this.flexParams).flexWidth = (Long)value;
            }
            else{
                ((FlexLayout.FlexLayoutParams) this.flexParams).flexWidth = FlexLayout.FlexValue.toFlexValue((double)(Float)value, config);
            }

        }
    }

    @Override
    public Object getFlexWidth(long config) {
        // Returns the Integer -1 before the build, the raw encoded Long when config is -1, and
        // otherwise a Double resolved against the default unit and the parent width.
        Object result = -1;

        if (viewState == VIEW_BUILT) {

            if( config == -1 ){
                result = ((FlexLayout.FlexLayoutParams) this.flexParams).flexWidth;
            }
            else{

                double val = FlexLayout.FlexValue.resolveFlexValue(((FlexLayout.FlexLayoutParams) this.flexParams).flexWidth, getDefaultUnitSize(), getParentWidth());

                // wrap content resolves to the measured size
                if( val == -2.0 ){
                    val = getWidget().getMeasuredWidth();
                }

                result =  val;
            }

        }

        return result;
    }

    @Override
    public void setFlexHeight(Object value, long config) {
        // Same encoding rules as setFlexWidth, applied to flexHeight.
        if (viewState == VIEW_BUILT) {

            ViewGroup.LayoutParams params = flexView.getLayoutParams();
            if( config == -1 ){
                ((FlexLayout.FlexLayoutParams) this.flexParams).flexHeight = (Long)value;
            }
            else{
                ((FlexLayout.FlexLayoutParams) this.flexParams).flexHeight = FlexLayout.FlexValue.toFlexValue((double)(Float)value, config);
            }
        }
    }

    @Override
    public Object getFlexHeight(long config) {
        // Same result rules as getFlexWidth, resolved against the parent height; wrap content
        // returns the measured height.
        Object result = -1;

        if (viewState == VIEW_BUILT) {

            if( config == -1 ){
                result = ((FlexLayout.FlexLayoutParams) this.flexParams).flexHeight;
            }
            else{
                double val =FlexLayout.FlexValue.resolveFlexValue(((FlexLayout.FlexLayoutParams) this.flexParams).flexHeight, getDefaultUnitSize(), getParentHeight());

                // wrap content resolves to the measured size
                if( val == -2.0 ){
                    val = getWidget().getMeasuredHeight();
                }

                result = val;
            }
        }

        return result;
    }

    @Override
    public void setFlexTop(Object value, long config) {
        // Position setters share one rule: config -1 stores an encoded Long, and anything else
        // encodes a Float with the unit config.
        if (viewState == VIEW_BUILT) {

            ViewGroup.LayoutParams params = flexView.getLayoutParams();

            if( config == -1 ){
                ((FlexLayout.FlexLayoutParams) this.flexParams).top = (Long)value;
            }
            else{
                ((FlexLayout.FlexLayoutParams) this.flexParams).top = FlexLayout.FlexValue.toFlexValue((double)(Float)value, config);
            }

        }
    }

    @Override
    public Object getFlexTop(long config) {
        // Top and bottom resolve against the parent height; left and right, below, resolve against
        // the parent width. Before the build the Integer -1 is returned.
        Object result = -1;

        if (viewState == VIEW_BUILT) {
            if( config == -1 ){
                result = ((FlexLayout.FlexLayoutParams) this.flexParams).top;
            }
            else{
                result = (double)FlexLayout.FlexValue.resolveFlexValue(((FlexLayout.FlexLayoutParams) this.flexParams).top, getDefaultUnitSize(), getParentHeight());
            }
        }

        return result;
    }

    @Override
    public void setFlexBottom(Object value, long config) {
        if (viewState == VIEW_BUILT) {
            ViewGroup.LayoutParams params = flexView.getLayoutParams();

            if( config == -1 ){
                ((FlexLayout.FlexLayoutParams) this.flexParams).bottom = (Long)value;
            }
            else{
                ((FlexLayout.FlexLayoutParams) this.flexParams).bottom = FlexLayout.FlexValue.toFlexValue((double)(Float)value, config);
            }
        }
    }

    @Override
    public Object getFlexBottom(long config) {
        Object result = -1;

        if (viewState == VIEW_BUILT) {
            if( config == -1 ){
                result = ((FlexLayout.FlexLayoutParams) this.flexParams).bottom;
            }
            else{
                result = (double)FlexLayout.FlexValue.resolveFlexValue(((FlexLayout.FlexLayoutParams) this.flexParams).bottom, getDefaultUnitSize(), getParentHeight());
            }
        }

        return result;
    }

    @Override
    public void setFlexLeft(Object value, long config) {
        if (viewState == VIEW_BUILT) {
            ViewGroup.LayoutParams params = flexView.getLayoutParams();
            if( config == -1 ){
                ((FlexLayout.FlexLayoutParams) this.flexParams).left = (Long)value;
            }
            else{
                ((FlexLayout.FlexLayoutParams) this.flexParams).left = FlexLayout.FlexValue.toFlexValue((double)(Float)value, config);
            }
        }
    }

    @Override
    public Object getFlexLeft(long config) {
        Object result = -1;

        if (viewState == VIEW_BUILT) {

            if( config == -1 ){
                result = ((FlexLayout.FlexLayoutParams) this.flexParams).left;
            }
            else{
                result = (double)FlexLayout.FlexValue.resolveFlexValue(((FlexLayout.FlexLayoutParams) this.flexParams).left, getDefaultUnitSize(), getParentWidth());
            }
        }

        return result;
    }

    @Override
    public void setFlexRight(Object value, long config) {
        if (viewState == VIEW_BUILT) {

            ViewGroup.LayoutParams params = flexView.getLayoutParams();

            if( config == -1 ){
                ((FlexLayout.FlexLayoutParams) this.flexParams).right = (Long)value;
            }
            else{
                ((FlexLayout.FlexLayoutParams) this.flexParams).right = FlexLayout.FlexValue.toFlexValue((double)(Float)value, config);
            }

        }
    }

    @Override
    public Object getFlexRight(long config) {
        Object result = -1;

        if (viewState == VIEW_BUILT) {
            if( config == -1 ){
                result = ((FlexLayout.FlexLayoutParams) this.flexParams).right;
            }
            else{
                result = (double)FlexLayout.FlexValue.resolveFlexValue(((FlexLayout.FlexLayoutParams) this.flexParams).right, getDefaultUnitSize(), getParentWidth());
            }
        }

        return result;
    }

    /**
     * Min and max sizes follow the same encoding. Their getters return straight from the branch,
     * with width bounds resolved against the parent width and height bounds against the parent
     * height.
     */
    @Override
    public void setFlexMaxWidth(Object value, long config) {
        if (viewState == VIEW_BUILT) {
            ViewGroup.LayoutParams params = flexView.getLayoutParams();

            if( config == -1 ){
                ((FlexLayout.FlexLayoutParams) this.flexParams).maxWidth = (Long)value;
            }
            else{
                ((FlexLayout.FlexLayoutParams) this.flexParams).maxWidth = FlexLayout.FlexValue.toFlexValue((double)(Float)value, config);
            }
        }
    }

    @Override
    public Object getFlexMaxWidth(long config) {
        Object result = -1;

        if (viewState == VIEW_BUILT) {

            if( config == -1 ){
                return ((FlexLayout.FlexLayoutParams) this.flexParams).maxWidth;
            }
            else{
                return (double)FlexLayout.FlexValue.resolveFlexValue(((FlexLayout.FlexLayoutParams) this.flexParams).maxWidth, getDefaultUnitSize(), getParentWidth());
            }

        }

        return result;
    }

    @Override
    public void setFlexMinWidth(Object value, long config) {
        if (viewState == VIEW_BUILT) {

            ViewGroup.LayoutParams params = flexView.getLayoutParams();

            if( config == -1 ){
                ((FlexLayout.FlexLayoutParams) this.flexParams).minWidth = (Long)value;
            }
            else{
                ((FlexLayout.FlexLayoutParams) this.flexParams).minWidth = FlexLayout.FlexValue.toFlexValue((double)(Float)value, config);
            }
        }
    }

    @Override
    public Object getFlexMinWidth(long config) {
        Object result = -1;

        if (viewState == VIEW_BUILT) {

            if( config == -1 ){
                return ((FlexLayout.FlexLayoutParams) this.flexParams).minWidth;
            }
            else{
                return (double)FlexLayout.FlexValue.resolveFlexValue(((FlexLayout.FlexLayoutParams) this.flexParams).minWidth, getDefaultUnitSize(), getParentWidth());
            }
        }

        return result;
    }

    @Override
    public void setFlexMaxHeight(Object value, long config) {
        if (viewState == VIEW_BUILT) {

            ViewGroup.LayoutParams params = flexView.getLayoutParams();

            if( config == -1 ){
                ((FlexLayout.FlexLayoutParams) this.flexParams).maxHeight = (Long)value;
            }
            else{
                ((FlexLayout.FlexLayoutParams) this.flexParams).maxHeight = FlexLayout.FlexValue.toFlexValue((double)(Float)value, config);
            }
        }
    }

    @Override
    public Object getFlexMaxHeight(long config) {
        Object result = -1;

        if (viewState == VIEW_BUILT) {

            if( config == -1 ){
                return ((FlexLayout.FlexLayoutParams) this.flexParams).maxHeight;
            }
            else{
                return (double)FlexLayout.FlexValue.resolveFlexValue(((FlexLayout.FlexLayoutParams) this.flexParams).maxHeight, getDefaultUnitSize(), getParentHeight());
            }
        }

        return result;
    }

    @Override
    public void setFlexMinHeight(Object value, long config) {
        if (viewState == VIEW_BUILT) {

            ViewGroup.LayoutParams params = flexView.getLayoutParams();

            if( config == -1 ){
                ((FlexLayout.FlexLayoutParams) this.flexParams).minHeight = (Long)value;
            }
            else{
                ((FlexLayout.FlexLayoutParams) this.flexParams).minHeight = FlexLayout.FlexValue.toFlexValue((double)(Float)value, config);
            }
        }
    }

    @Override
    public Object getFlexMinHeight(long config) {
        Object result = -1;

        if (viewState == VIEW_BUILT) {

            if( config == -1 ){
                return ((FlexLayout.FlexLayoutParams) this.flexParams).minHeight;
            }
            else{
                return (double)FlexLayout.FlexValue.resolveFlexValue(((FlexLayout.FlexLayoutParams) this.flexParams).minHeight, getDefaultUnitSize(), getParentHeight());
            }
        }

        return result;
    }

    @Override
    public void setFlexCenterX(Object value, long config) {
        if (viewState == VIEW_BUILT) {

            ViewGroup.LayoutParams params = flexView.getLayoutParams();

            if( config == -1 ){
                ((FlexLayout.FlexLayoutParams) this.flexParams).flexGrow = (Long)value;
            }
            else{
                ((FlexLayout.FlexLayoutParams) this.flexParams).flexGrow = FlexLayout.FlexValue.toFlexValue((double)(Float)value, config);
            }
        }
    }

    @Override
    public Object getFlexCenterX(long config) {
        Object result = -1;

        if (viewState == VIEW_BUILT) {

            if( config == -1 ){
                return ((FlexLayout.FlexLayoutParams) this.flexParams).flexGrow;
            }
            else{
                return (double)FlexLayout.FlexValue.resolveFlexValue(((FlexLayout.FlexLayoutParams) this.flexParams).flexGrow, getDefaultUnitSize(), getParentWidth());
            }
        }

        return result;
    }

    @Override
    public void setFlexCenterY(Object value, long config) {
        if (viewState == VIEW_BUILT) {

            ViewGroup.LayoutParams params = flexView.getLayoutParams();

            if( config == -1 ){
                ((FlexLayout.FlexLayoutParams) this.flexParams).flexShrink = (Long)value;
            }
            else{
                ((FlexLayout.FlexLayoutParams) this.flexParams).flexShrink = FlexLayout.FlexValue.toFlexValue((double)(Float)value, config);
            }
        }
    }

    @Override
    public Object getFlexCenterY(long config) {
        Object result = -1;

        if (viewState == VIEW_BUILT) {

            if( config == -1 ){
                return ((FlexLayout.FlexLayoutParams) this.flexParams).flexShrink;
            }
            else{
                return (double)FlexLayout.FlexValue.resolveFlexValue(((FlexLayout.FlexLayoutParams) this.flexParams).flexShrink, getDefaultUnitSize(), getParentHeight());
            }
        }

        return result;
    }

    /**
     * Refresh layout params in container views.
     */
    @Override
    public void resetLayoutParams(){

        // Re-sets the view's current layout params to force a new layout; with no view or no
        // params nothing happens.
        if(this.flexView==null)
            return;

        ViewGroup.LayoutParams params = flexView.getLayoutParams();

        if( params!=null)
            flexView.setLayoutParams(params);
    }

    @Override
    public void setZIndex(float value) {
        // The z-index is truncated into flexParams.orderGroup, so 2.7 becomes 2; getWidget here
        // just returns the cached view.
        if( viewState == VIEW_BUILT) {
            if( getWidget() == null )
                return;
            ViewGroup.LayoutParams params = flexView.getLayoutParams();
            ((FlexLayout.FlexLayoutParams) flexParams).orderGroup = (int)value;
        }
    }

    @Override
    public float getZIndex() {
        // Reports -1 before the build and the stored order group afterwards.
        float result = -1f;
        if( viewState == VIEW_BUILT) {
            result = ((FlexLayout.FlexLayoutParams) flexParams).orderGroup;
        }
        return result;
    }

    /**
     * Replaces the widget at the given position with the given widget.
     * @param widgetObj The widget to associate to the given position in the current container
     * @param index Location in the current container to remove the given child reference and to add the new value.
     * @return the replaced widget, or null
     */
    public synchronized Object[] removeWidgetAtIndex(Object widgetObj, int index) {
        // Replaces the child at the given index and returns the old one in a one-element array.
        // Invalid widgets and out-of-range indexes return null and change nothing. After the build
        // the whole replacement is posted to the UI thread; before it, only the model is updated.
        Object[] retArray = null;

        if (null == widgetObj || widgetObj == LuaNil.nil || widgetObj instanceof ManagedEntry) {
            return retArray;
        }

        int indexAdj = CommonUtil.adjustIndexForBase( index, 0 );

        int cursor = children.size();

        if (indexAdj >=0 && indexAdj < cursor) {

            LuaWidget oldChild = children.get(indexAdj);

            if (oldChild != null){

                retArray = new Object[] { oldChild };

                if(viewState == VIEW_BUILT) {
                    final LuaWidget finalOldChild = oldChild;
                    final int finalIndexAdj = indexAdj;
                    final Object finalWidgetObj = widgetObj;

                    KonyMain.postToUi(new Runnable() {
                        public void run() {
                            // confirm the container is still rendered
                            if (viewState == LuaWidget.VIEW_BUILT) {
                                replaceWidget(finalOldChild, finalWidgetObj, finalIndexAdj);
                            }
                        }
                    });
                }else{
                    // Without a view, the old child is removed from the model and the new one is
                    // inserted at the same position.
                    onGestureUnbound(oldChild);
                    insertWidgetInternal(widgetObj,indexAdj);
                }
            }
        }

        return retArray;
    }

    /**
     * Order matters: the old child leaves the model, then its view is removed and it is cleaned
     * up. The new child is then inserted, and its view is added at the clamped index that
     * insertWidgetInternal returns.
     */
    public void replaceWidget(LuaWidget widgetInternal, Object widgetObj, int index) {
        if(null == widgetInternal) {
            return;
        }

        onGestureUnbound(widgetInternal);

        onGestureBound(widgetInternal, null);

        int updatedIndex = insertWidgetInternal(widgetObj, index);

        setWidgetAt(widgetObj,updatedIndex);
    }

    /**
     * Posts a layout request to the view's own queue, checking again that the view is still built
     * when it runs.
     */
    public void requestLayoutLater() {
        if(  viewState ==  VIEW_BUILT ) {
            final Runnable requestRunnable = new Runnable() {
                @Override
                public void run() {
                    if ( viewState ==  LuaWidget.VIEW_BUILT ) {
                        flexView.requestLayout();
                    }
                }
            };
            flexView.post(requestRunnable);
        }
    }

    public void setDefaultUnitSize(Object val) {

        // Stored first so that the build applies it. Case-insensitive "%", "dp" and "px" select a
        // unit constant for the view; other strings are ignored.
        super.setTable("defaultUnitSize", val);

        if(this.viewState == VIEW_NOT_BUILT) return;

        Object arg =  CommonUtil.coerceValue(val, 2);
        if( arg != null ){
            if( ((String)arg).equalsIgnoreCase("%") ){
                this.flexView.setDefaultUnit(536870912L);
            }
            else if( ((String)arg).equalsIgnoreCase("dp") ){
                this.flexView.setDefaultUnit(268435456L);
            }
            else if( ((String)arg).equalsIgnoreCase("px") ){
                this.flexView.setDefaultUnit(805306368L);
            }
        }
    }

    /**
     * Before the build the request is saved as a pending start request with its index; afterwards
     * the view scrolls to that position directly.
     */
    public void setOrientationLeft(int viewIndex) {
        if( viewState == VIEW_NOT_BUILT) {
            this.pendingLayoutMode = PagerConstants.STATE_START;
            this.pendingLayoutArg = viewIndex;
            return;
        }
        this.flexView.scrollToPosition(viewIndex);
    }

    /**
     * Saved as a pending end request before the build; afterwards it calls scrollToIndex directly.
     */
    public void setOrientationRight(int viewIndex) {
        if( viewState == VIEW_NOT_BUILT) {
            this.pendingLayoutMode = PagerConstants.STATE_END;
            this.pendingLayoutArg = viewIndex;
            return;
        }
        this.flexView.scrollToIndex(viewIndex);
    }

    /**
     * Centers the given widget, or remembers it until the view is created.
     * @param widgetObj
     * @param animate
     */
    public void setWidgetAtPending(Object widgetObj, Object animate) {

        // A null widget is ignored. The animate flag is recorded in any case, but a pending center
        // request replays with animation off.
        if( null == widgetObj ){
            return;
        }

        LuaWidget widget = (LuaWidget)widgetObj;

        Object arg = CommonUtil.coerceValue(animate, 0);

        this.animated =  arg == null ? false : (Boolean) arg;

        if( viewState == VIEW_NOT_BUILT) {
            this.pendingLayoutMode = PagerConstants.STATE_CENTER;
            this.pendingWidget = widget;
            return;
        }
        this.flexView.scrollToView(widget.getWidget(), animated);
    }

    /**
     * Sets the content offset from Lua.
     */
    public void setScrollOffsetLua(Object arg, Object animate) {

        // The offset is stored even when it is not a table. Without a view, the build applies it
        // later without animation.
        super.setTable(KEY_CONTENT_OFFSET, arg);

        if(arg instanceof LuaTable){

            long x = FlexLayout.FlexValue.parseFlexValue(((LuaTable)arg).getTable("x"));
            long y = FlexLayout.FlexValue.parseFlexValue(((LuaTable)arg).getTable("y"));

            Object animateArg = CommonUtil.coerceValue(animate, 0);

            this.animated =  animateArg == null ? false : (Boolean) animateArg;

            if (flexView!=null){
                CommonUtil.coerceValue(animateArg, 0);
                flexView.animate(x, y, this.animated);
            }
        }

    }

    /**
     * Stored through the superclass so the flag is not forwarded to the view.
     */
    public void setScrollingFlag ( boolean dragging ) {
        super.setTable( KEY_DRAGGING, dragging );
    }

    /**
     * Records the tracking flag in the property map, again without forwarding it to the view.
     */
    public void setDragFlag(boolean tracking) {
        super.setTable(KEY_TRACKING, tracking);
    }

    /**
     * Keeps a value that the flex view reports (measured content size, scroll offset) as a property.
     */
    @Override
    public void onPropertySet(String key, Object val) {
        // Written through the superclass so values reported by the view are not sent back to it as
        // a property change.
        super.setTable(key, val);
    }

    /**
     * Function to invoke callback function
     * @param cbName
     */
    public void invokeCallback(String cbName){
        // Runs the named callback synchronously with this container as its only argument. Any
        // exception, including a ClassCastException from a non-function value, is dropped.
        Object callback = super.getTable(cbName);

        if (callback != LuaNil.nil){
            try {
                ((Function)callback).execute(new Object[]{this});
            }
            catch(Exception e) {
                // errors from the callback are ignored
            }
        }
    }

    /**
     * Posts the doLayoutEnd callback
     */
    public void onLayoutChanged() {
        // Posts the doLayoutEnd function to the UI handler with what 1. This container is key0,
        // and both the hideProgress and keepVKBOpen flags are set.
        Object layoutCB = super.getTable(KEY_DO_LAYOUT_END);

        if (layoutCB != LuaNil.nil){
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = (Function)layoutCB;

            Bundle objects = new Bundle(1);

            objects.putSerializable("key0", this);
            objects.putSerializable("hideProgress", true);
            objects.putSerializable("keepVKBOpen", true);
            msg.setData(objects);
            KonyMain.getUiHandler().sendMessage(msg);
        }
    }

    @Override
    public LuaWidget cloneWithIdPrefix(String prefix) {

        // Clones the property map and lifecycle through the copy constructor, then the layout
        // state. Each child is cloned with the same prefix into an array whose slot 0 is left
        // empty for attachWidgets. For example, two children give an array of length 3 with clones
        // in slots 1 and 2.
        ItemLayout clone = new ItemLayout(this);

        clone.copyLayoutState(this);

        if(children.size() > 0) {
            Object[] cloneNewWidgets = new Object[children.size() + 1];

			for( int i = 0; i < children.size(); i++ ) {
				LuaWidget widget = children.get(i);

				if( widget instanceof PageItem ){
					PageItem chi = (PageItem)widget;
					cloneNewWidgets[ i + 1 ] = chi.cloneWithIdPrefix(prefix);
				}
				else {
					cloneNewWidgets[ i + 1 ] = widget.cloneWithIdPrefix(prefix);
				}
            }

            clone.attachWidgets(cloneNewWidgets);
        }

        // Copies the stored visibility onto the clone through setVisibility.
        Object table = super.getTable(KEY_IS_VISIBLE);

        if( table != LuaNil.nil || table == null ){
            clone.setVisibility((Boolean) table);
        }

        // The clone's id is the prefix followed by the original id, for example "p_" and "box"
        // give "p_box"; a null prefix keeps the id. The same value is also stored as cloneId.
        String cId = prefix!=null ? prefix+this.getID():this.getID();
        clone.setTable(KEY_ID,cId);
        clone.setTable("cloneId",cId);
        CommonUtil.cloneWidget(clone, null, true);

        return clone;
    }

    @Override
    public LuaWidget findGestureTarget(LuaWidget targetGesture) {

        // Builds a clone whose instance state is reset. Container children are cloned through
        // findGestureTarget and other children through createClone, ids are left unchanged, and
        // mode and gesture slots are copied onto the clone.
        ItemLayout clone = new ItemLayout(this);

        clone.copyLayoutState(this);

        clone.resetInstanceState();

        if(children.size() > 0) {
            Object[] cloneNewWidgets = new Object[children.size() + 1];

			for( int i = 0; i < children.size(); i++ ) {
				LuaWidget widget = children.get(i);

				if( widget instanceof PageItem ) {
					PageItem chi = (PageItem) widget;
					// Child containers receive this container as the argument of their own
					// findGestureTarget call.
					cloneNewWidgets[i + 1] = chi.findGestureTarget(this);
				}
				else {
					cloneNewWidgets[ i + 1 ] = widget.createClone();
				}
            }

            clone.attachWidgets(cloneNewWidgets);
        }

        Object table = super.getTable(KEY_IS_VISIBLE);

        if( table != LuaNil.nil || table == null ){
            clone.setVisibility((Boolean) table);
        }

        clone.mode = this.mode;

        // Gesture handlers are copied after the children, so the clone responds to the same
        // gestures.
        cloneGestureSlots( clone, gestureSlots, multiTouchSlots );

        return clone;
    }

    /**
     * Clones the gesture slots and binds the copies to the clone.
     *
     * @param clone The clone object
     * @param scrollSlots gesture detector slots
     * @param multiTouchSlots scale gesture detector slots
     */
    public void cloneGestureSlots( ItemLayout clone,
                                     SparseArray<SparseArray<TouchHandler>> scrollSlots,
                                     SparseArray<SparseArray<ScaleGestureHelper>> multiTouchSlots) {

        // For each group of handlers, every handler is copied and bound to the clone under the
        // same inner key. The group is stored under the mode of its last copied handler, and an
        // empty group is skipped because no handler was copied.
        SparseArray cScrollSlots = clone.gestureSlots;

        int sCount = scrollSlots.size();

        for (int i = 0; i < sCount; i++) {
            SparseArray tmp1 = (SparseArray) scrollSlots.valueAt(i);
            SparseArray clonedSlots = null;

            TouchHandler cloneObj = null;
            int jLen = tmp1.size();
            for (int j = 0; j < jLen; j++) {
                cloneObj = ((TouchHandler) tmp1.valueAt(j)).withTouchSource(clone);
				cloneObj.dispatchEvent(clone);
                int key = tmp1.keyAt(j);
                if (clonedSlots == null) {
                    clonedSlots = new SparseArray();
                }
                clonedSlots.put(key, cloneObj);
            }
            if(cloneObj != null) {
                cScrollSlots.put(cloneObj.mode, clonedSlots);
            }
        }

        // Scale helpers are copied the same way; each copy also gets the clone as its listener.
        SparseArray cMultiTouchSlots = clone.multiTouchSlots;

        int mCount = multiTouchSlots.size();
        for (int i = 0; i < mCount; i++) {

            SparseArray tmp = (SparseArray) multiTouchSlots.valueAt(i);
            SparseArray clonedSlots = null;

            ScaleGestureHelper cloneSlot = null;
            int jLen = tmp.size();
            for (int j = 0; j < jLen; j++) {

                cloneSlot = ((ScaleGestureHelper) tmp.valueAt(j)).withOptions(clone);
                cloneSlot.addListener(clone);
                int keyView = tmp.keyAt(j);

                if (clonedSlots == null) {
                    clonedSlots = new SparseArray();
                }
                clonedSlots.put(keyView, cloneSlot);
            }
            if(cloneSlot != null) {
                cMultiTouchSlots.put(cloneSlot.mode, clonedSlots);
            }
        }
    }

    @Override
    public void onSwipeDetector(GestureDetector swipeDetector, int swipeMode) {
        // Removes the given detector and mode from the view's dispatch.
        flexView.removeGestureDetector(swipeDetector,swipeMode);
    }

    @Override
    public void onTapDetector(GestureDetector tapDetector, int tapMode) {
        // Adds the given detector with its mode to the view's dispatch.
        flexView.addGestureDetector(tapDetector,tapMode);
    }

    @Override
    public void onScaleBegin(ScaleGestureDetector detector, int mode) {
        // Adds a scale detector with its mode; onScaleEnd removes it again.
        flexView.addScaleGestureDetector(detector,mode);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector, int mode) {
        flexView.removeScaleGestureDetector(detector,mode);
    }

    public Serializable getExtraData() {

        // Returns the row data table when the container belongs to a row source and has a view,
        // otherwise null.
        LuaTable table = null;

        if( rowSource!=null&&flexView!=null) {
            table = rowSource.getItemTable(flexView,rowContainer,true);
        }

        return  table;
    }

    public void applyCellStyle(Object arg) {

        // Runs only on a built view. Non-interactive containers always take the resolved style,
        // while interactive ones take it only for a non-nil argument, so nil cannot clear their
        // style.
        if(viewState==VIEW_BUILT&&(!isInteractive()||isInteractive()&&arg!=null&&arg!=LuaNil.nil)){
            setCellStyleCallback((CellStyle) resolveSkinStyle(arg));
        }
    }

    @Override
    public String addGesture(int flags, Object animation, Object config) {

        // Notes whether this is the first gesture before the superclass stores it, because only
        // the first gesture may need listeners installed.
        boolean initApply = false;

        if(gestureSlots.size() == 0) {
            initApply = true;
        }

        String retString = super.addGesture(flags, animation, config);

        // the first gesture needs the touch listeners
        if(initApply && viewState==VIEW_BUILT) {
            applyTouchListeners();
        }
        return retString;
    }

    @Override
    public void attachTouchForwarder() {
        applyTouchListeners();
    }

    /**
     * Apply touch listeners to the flex view.
     */
    private void applyTouchListeners() {
        // Installs listeners once per view, and only when at least one gesture or a touch callback
        // exists. Scroll containers listen on the content view and always return false, leaving
        // scrolling to the view. Plain containers return whether a detector consumed the event.
        if(touchListener==null) {
            int sCount = gestureSlots.size();
            int mCount = multiTouchSlots.size();

            if(sCount> 0 || mCount > 0 || hasTouchCallback()) {
                if(isScrollContainer){
                    this.flexView.getContentView().setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            // The touch callback receives every event except ACTION_DOWN; every
                            // detector then sees the event.
                            if(event.getAction()!=MotionEvent.ACTION_DOWN){
                                runTouchCallback(event);
                            }

                            int scrollCount = gestureSlots.size();
                            int mCount = multiTouchSlots.size();

                            for (int i = 0; i < scrollCount; i++) {

                                SparseArray tmp1 = (SparseArray) gestureSlots.valueAt(i);

                                for(int j =0;j<tmp1.size();j++){

                                    ((TouchHandler) tmp1.valueAt(j)).gestureDetector.onTouchEvent(event);
                                }
                            }

                            for (int i = 0; i < mCount; i++) {

                                SparseArray tmp1 = (SparseArray) multiTouchSlots.valueAt(i);

                                for(int j =0;j<tmp1.size();j++){

                                    ((ScaleGestureHelper) tmp1.valueAt(j)).detector.onTouchEvent(event);
                                }

                            }

                            return false;
                        }
                    });

                    touchListener = new TouchListener() {
                        @Override
                        public void onTouch(MotionEvent motionEvent) {
                            runTouchCallback(motionEvent);
                        }
                    };

                    // Also registers the touchListener with the flex view, which forwards events
                    // to the touch callback as well.
                    flexView.setDayDecorator(touchListener);
                }
                else{

                    this.flexView.setOnTouchListener(new View.OnTouchListener() {

						private float downX;
						private float downY;

						@Override
                        public boolean onTouch(View v, MotionEvent event) {

                            // Non-down events reach the touch callback before the detectors run,
                            // as in the scroll branch.
                            if(event.getAction() != MotionEvent.ACTION_DOWN){
								runTouchCallback(event);
                            }

                            boolean consumed = false;

                            int scrollCount = gestureSlots.size();
                            int mCount = multiTouchSlots.size();

                            // One detector can handle several modes, so any detector handling
                            // the event marks it as consumed.
                            for (int i = 0; i < scrollCount; i++) {

                                SparseArray tmp1 = (SparseArray) gestureSlots.valueAt(i);

                                for(int j =0;j<tmp1.size();j++){

									boolean val = ((TouchHandler) tmp1.valueAt(j)).gestureDetector.onTouchEvent(event);

									if( val ) {
										consumed = true;
									}
                                }
                            }

                            for (int i = 0; i < mCount; i++) {

                                SparseArray tmp1 = (SparseArray) multiTouchSlots.valueAt(i);

                                for(int j =0;j<tmp1.size();j++){

									boolean val = ((ScaleGestureHelper) tmp1.valueAt(j)).detector.onTouchEvent(event);

									if( val ) {
										consumed = true;
									}
                                }

                            }

                            // On a clickable view, an up event a detector consumed is rewritten to
                            // ACTION_CANCEL and passed on. The view then sees a cancel instead of
                            // an up, so the gesture does not also trigger a click.
                            if(v.isClickable()) {

                                if( consumed && (event.getActionMasked() == MotionEvent.ACTION_UP ||
                                                    event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
                                    event.setAction(MotionEvent.ACTION_CANCEL);
									return false;

                                }
                            }
                            else if (event.getAction() == MotionEvent.ACTION_DOWN && !v.isClickable()){
                                // A non-clickable view claims the down event; Android sends the
                                // rest of a gesture only to a view that consumed its down event.
                                return true;

                            }

                            return consumed;
                        }
                    });

                    touchListener = new TouchListener() {
                        @Override
                        public void onTouch(MotionEvent motionEvent) {
                            runTouchCallback(motionEvent);
                        }
                };

                    flexView.setDayDecorator(touchListener);
                }
            }
        }
    }

    /**
     * Invokes the master container add widgets callback.
     */
    public void invokeAddWidgetsCallback(){
        // Runs only from NONE and moves to ADDWIDGETS even when no addWidgets function is stored.
        // When the callback throws, the state stays NONE and the error is rethrown as a LuaError
        // with code 605, or unchanged if it already was one.
        if (lifecycleState == ContainerState.NONE){
            try {
                LuaNil nil = LuaNil.nil;
                Object table = nil;

                if (( table = super.getTable(KEY_ADD_WIDGETS) ) != LuaNil.nil ){
                    ((Function)table).setWidgetArguments(true);
                    ((Function)table).execute(new Object[]{this});
                }
                
                lifecycleState = ContainerState.ADDWIDGETS;

            }catch (Exception e){
                if (e instanceof LuaError)
                    throw (LuaError) e;
                else
                    throw new LuaError("Error in Master addWidgets callback."+e.getMessage(), 605);
            }
        }
    }

    /**
     * Invokes the flex container init callback
     */
    public void invokeInitCallback(){
        // Runs only from ADDWIDGETS, so init never runs before addWidgets. It moves to INIT, with
        // the same error wrapping and no state change on failure.
        if (lifecycleState == ContainerState.ADDWIDGETS){
            try {
                LuaNil nil = LuaNil.nil;
                Object table = nil;

                if (( table = super.getTable(KEY_INIT) ) != LuaNil.nil){
                    ((Function)table).execute(new Object[]{this});
                }

                lifecycleState = ContainerState.INIT;

            }catch (Exception e){
                if (e instanceof LuaError)
                    throw (LuaError) e;
                else
                    throw new LuaError("Error in Master init callback."+e.getMessage(), 605);
            }
        }
    }

    /**
     * Invokes the flex container preShow callback
     */
    private void invokePreShowCallback() {
        // Runs preShow synchronously with this container, and skips it when no activity context is
        // available. Failures become LuaError 605.
        Object table = super.getTable(KEY_PRE_SHOW);
        Function preShowCB = table != LuaNil.nil ? (Function) table : null;

        if (preShowCB == null) {
            return;
        }

        try {
            if(KonyMain.getActContext()!=null)
            preShowCB.execute(new Object[]{this});
        }
        catch (Exception e) {
            if (e instanceof LuaError)
                throw (LuaError) e;
            else
                throw new LuaError("Error in flex preshow callback. "+e.getMessage(), 605);
        }
    }
    
    /**
     * Invokes the flex container postShow callback
     */
    private void invokePostShowCallback() {
        // postShow is posted to the UI handler as a what 7 message with keepVKBOpen set, not
        // called directly.
        Object table = super.getTable(KEY_POST_SHOW);
        Function postShowCB = table != LuaNil.nil ? (Function) table : null;

        if (postShowCB == null) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = postShowCB;

        Bundle objects = new Bundle(2);
        objects.putSerializable("key0", this);
        objects.putSerializable("keepVKBOpen", true);
        msg.setData(objects);

        KonyMain.getActContext();
        KonyMain.getUiHandler().sendMessage(msg);
    }

    /**
     * Invokes the flex container onDestroy callback
     */
    private void invokeOnDestroyCallback() {
        // onDestroy is posted to the UI handler as a what 7 message with the hideProgress and
        // keepVKBOpen flags.
        Object table = super.getTable(KEY_ON_DESTROY);
        Function onDestroyCB = table != LuaNil.nil ? (Function) table : null;

        if (onDestroyCB != null) {
            Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = onDestroyCB;

            Bundle objects = new Bundle(1);
            objects.putSerializable("key0", this);
            objects.putSerializable("hideProgress", true);
            objects.putSerializable("keepVKBOpen", true);
            msg.setData(objects);

            KonyMain.getActContext();
            KonyMain.getUiHandler().sendMessage(msg);
        }
    }

    /**
     * Invokes the preShow callback of this container and its child containers
     */
    public void invokePreShowRecursive(){
        // preShow runs on this container before its children, so parents prepare before nested
        // containers. User widget wrappers get reloadView.
        invokePreShowCallback();
        Iterator<LuaWidget> children_iter = children.iterator();
        while (children_iter.hasNext()){
            LuaWidget child = children_iter.next();

            if (child instanceof ItemLayout) {
                ((ItemLayout)child).invokePreShowRecursive();
            }
         if (child instanceof UserWidgetWrapper){
             ((UserWidgetWrapper)child).reloadView();
         }
        }
    }

    /**
     * Invokes the postShow callback of this container and its child containers
     */
    public void invokePostShowRecursive(){

        // Children are handled first and this container's postShow last; user widget wrappers get
        // applyStyle on the way.
        Iterator<LuaWidget> children_iter = children.iterator();
        while (children_iter.hasNext()){
            LuaWidget child = children_iter.next();
            if (child instanceof ItemLayout) {
                ((ItemLayout)child).invokePostShowRecursive();
            }
            if (child instanceof UserWidgetWrapper){
                ((UserWidgetWrapper)child).applyStyle();

            }
        }
        invokePostShowCallback();
    }

    /**
     * Invokes the onDestroy callback of this container and its child containers
     */
    public void invokeDestroyRecursive(){

        // Destroy callbacks run children first, then this container; user widget wrappers have
        // their state reset.
        Iterator<LuaWidget> children_iter = children.iterator();
        while (children_iter.hasNext()){
            LuaWidget child = children_iter.next();
            if (child instanceof ItemLayout) {
                ((ItemLayout)child).invokeDestroyRecursive();
            }

           if (child instanceof UserWidgetWrapper){
                ((UserWidgetWrapper)child).resetState();

            }
        }
        invokeOnDestroyCallback();
    }

    /**
     * Invokes the onHide callback of this container and its child containers
     */
    public void invokeHideRecursive(){

        // Hide callbacks also run children first, with user widget wrappers asked to update their
        // state.
        Iterator<LuaWidget> children_iter = children.iterator();
        while (children_iter.hasNext()){
            LuaWidget child = children_iter.next();
            if (child instanceof ItemLayout) {
                ((ItemLayout)child).invokeHideRecursive();
            }

            if (child instanceof UserWidgetWrapper){
                ((UserWidgetWrapper)child).updateState();

            }
        }
        invokeOnHideCallback();
    }

    /**
     * Invokes the flex container onHide callback
     */
    private void invokeOnHideCallback() {
        // onHide is posted to the UI handler as a what 7 message carrying only this container.
        Object table = super.getTable(KEY_ON_HIDE);
        Function onHideCB = table != LuaNil.nil ? (Function) table : null;

        if (onHideCB != null) {
            Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = onHideCB;

            Bundle objects = new Bundle(1);
            objects.putSerializable("key0", this);
            msg.setData(objects);

            KonyMain.getActContext();
            KonyMain.getUiHandler().sendMessage(msg);
        }
    }

    public void releaseResources(){
        // Releases nested containers first, including secondary ones from getChildWidgets. A
        // controller-driven container is then emptied and set back to NONE so addWidgets and init
        // can run again. A stored controller name destroys that controller.
        for (LuaWidget widget : getChildWidgets()) {
            if (widget instanceof ItemLayout) {
                ((ItemLayout) widget).releaseResources();
            }
        }
        if (usesController){
            removeAllWidgets();
            lifecycleState = ContainerState.NONE;
            flexChildren.clear();
        }
        Object objControllerName = getTable("_konyControllerName");
        if (objControllerName != LuaNil.nil)
            MvcBridge.destroyController(objControllerName);

    }

    public Vector<ItemLayout> getChildContainers(){
        // Returns the live vector, so changes by callers affect this container's tracking.
        return flexChildren;
    }

    /**
     * Invokes the controller function of the container.
     * @param params container, callback name and an optional argument
     */
    public void invokeCallbackWithWidgets(Object[] params){

        // params[0] is the target container, params[1] the callback name and params[2] an optional
        // argument; fewer than two entries does nothing. A container without a controller name is
        // skipped, and exceptions from the call are printed.
        if(null != params && params.length > 1){

            ItemLayout container = (ItemLayout)params[0];

            if( container.getTable("_konyControllerName") == LuaNil.nil ) {
                return;
            }

            Object callBackName = params[1];
            Object extraArg = null;
            if(params.length > 2){
                extraArg = params[2];
            }

            try {
                MvcBridge.executeControllerCall(callBackName, new Object[]{ container, extraArg });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Apply the ripple background configuration of the flex view
     * @param bgConfig background configuration
     */
    private void applyFlexLayoutTable(LuaTable bgConfig){

		// A null config removes the background provider; otherwise one is built from the table's
		// map. A measure is requested only on a built view, because during the build getWidget
		// requests one afterwards.
		BackgroundProvider bgProvider = null;

		if( null != bgConfig ) {
			bgProvider = BackgroundProvider.create(bgConfig.map, this);
		}
		flexView.setBackgroundProvider(bgProvider);

        if(this.viewState == VIEW_BUILT){

            flexView.requestMeasure();
        }

    }


    @Override
    public boolean canPropagateChildrenToParent() {
        // Masters keep their children's ids from reaching parents, matching the isMaster checks in
        // attach and onContainerChanged.
        if(isMaster) {
            return false;
        }
        return true;
    }

    /**
     * Master container lifecycle states
     */
    public enum ContainerState{
        /**
         * States advance NONE to ADDWIDGETS to INIT through the invoke methods; releaseResources
         * returns a controller container to NONE.
         */
        NONE,
        ADDWIDGETS,
        INIT
    }
}
