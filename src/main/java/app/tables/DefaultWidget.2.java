package app.tables;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import segmentlisteners.SegmentEvents;

/**
 * Lua-backed table widget. One constructor reads settings from its own table; the other copies
 * them from raw, modifier and static tables. It also relays edge show/hide events to Lua handlers.
 */
public class DefaultWidget extends LuaWidget implements WidgetBridge2, SegmentEvents.SegmentListener {

    /**
     * Property keys for reading and writing this widget's Lua tables. Every lookup in the
     * constructors and handlers uses these names.
     */
    public static String keyId;
    public static String eventSetSelectedItem;
    public static String keyItems;
    public static String bounceKey;
    public static String keyRows;
    public static String keyFooter;
    public static String keyHeader;
    public static String callbackKey;
    public static String keyDivider;
    public static String keyTitle;
    public static String keySeparator;
    public static String keyLeft;
    public static String eventSetScrollTo;
    public static String keyRight;
    public static String keyCenter;
    public static String keyBottom;
    public static String keyTop;
    public static String keyAlpha;
    public static String keyMargin;
    public static String keyPage;
    public static String keyIndex;
    public static String keyCount;
    public static String keyOffset;
    public static String eventSetDecoration;
    public static String columnsKey;
    public static String eventSetPageSize;
    public static String dataName;
    public static String keyMode;
    public static String animateKey;
    public static String keyState;
    public static String leadingShowKey;
    public static String leadingHideKey;
    public static String trailingShowKey;
    public static String trailingHideKey;
    public static String eventSetRemoveIndex;
    public static String clickKey;
    public static String eventSetTextColor;
    public static String keyWidth;
    public static String dividerKey;
    public static String keyBorder;
    public static String keyLabel;
    public static String keyHint;
    public static String keyStyle;
    public static String keyShadow;
    public static String keyInset;
    public static String eventSetCallback;
    public static String keyMinimum;
    public static String keyMaximum;

    /**
     * Codes stored in pendingAction to record which kind of edge event last fired.
     */
    public static int actionShow;
    public static int actionHide;
    public static int actionNone;


    /**
     * The initializer reads actionNone when each instance is built. An instance created before
     * actionNone is assigned keeps the int default of 0.
     */
    public int pendingAction = actionNone;
    // Each handler looks up its Lua function in the keyState table and posts it to the UI handler.
    public SensorCallback2 callbacks = new SensorCallback2() {
        // Posts only when the keyState entry and its leadingShowKey handler are both present.
        // Otherwise nothing is sent and pendingAction stays unchanged. A keyState value that is
        // not a LuaTable throws ClassCastException.
        public void onLeadingShow() {
            Object d;
            Object handler;
            if ((d = DefaultWidget.this.getTable(DefaultWidget.keyState)) != LuaNil.nil
                    && (handler = ((LuaTable) d).getTable(DefaultWidget.leadingShowKey)) != LuaNil.nil) {
                // pendingAction is set before the message is queued, so the value is already in
                // place when the handler runs.
                DefaultWidget.this.pendingAction = DefaultWidget.actionShow;
                Message message = Message.obtain();
                // The message carries the Lua function in obj and this widget under "key0".
                // putSerializable accepts only Serializable values, so the widget must stay
                // Serializable.
                message.what = 1;
                message.obj = handler;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", DefaultWidget.this);
                message.setData(bundle);
                KonyMain.getActContext();
                KonyMain.b042F042F042FЯ042FЯЯЯ().sendMessage(message);
            }
        }

        // Same rules as onLeadingShow, using leadingHideKey and recording actionHide.
        public void onLeadingHide() {
            Object d;
            Object handler;
            if ((d = DefaultWidget.this.getTable(DefaultWidget.keyState)) != LuaNil.nil
                    && (handler = ((LuaTable) d).getTable(DefaultWidget.leadingHideKey)) != LuaNil.nil) {
                DefaultWidget.this.pendingAction = DefaultWidget.actionHide;
                Message message = Message.obtain();
                message.what = 1;
                message.obj = handler;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", DefaultWidget.this);
                message.setData(bundle);
                KonyMain.getActContext();
                KonyMain.b042F042F042FЯ042FЯЯЯ().sendMessage(message);
            }
        }

        // Same rules as onLeadingShow, using trailingShowKey.
        public void onTrailingShow() {
            Object d;
            Object handler;
            if ((d = DefaultWidget.this.getTable(DefaultWidget.keyState)) != LuaNil.nil
                    && (handler = ((LuaTable) d).getTable(DefaultWidget.trailingShowKey)) != LuaNil.nil) {
                DefaultWidget.this.pendingAction = DefaultWidget.actionShow;
                Message message = Message.obtain();
                message.what = 1;
                message.obj = handler;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", DefaultWidget.this);
                message.setData(bundle);
                KonyMain.getActContext();
                KonyMain.b042F042F042FЯ042FЯЯЯ().sendMessage(message);
            }
        }

        // Same rules as onLeadingShow, using trailingHideKey and recording actionHide.
        public void onTrailingHide() {
            Object d;
            Object handler;
            if ((d = DefaultWidget.this.getTable(DefaultWidget.keyState)) != LuaNil.nil
                    && (handler = ((LuaTable) d).getTable(DefaultWidget.trailingHideKey)) != LuaNil.nil) {
                DefaultWidget.this.pendingAction = DefaultWidget.actionHide;
                Message message = Message.obtain();
                message.what = 1;
                message.obj = handler;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", DefaultWidget.this);
                message.setData(bundle);
                KonyMain.getActContext();
                KonyMain.b042F042F042FЯ042FЯЯЯ().sendMessage(message);
            }
        }

        // Each enabled check delegates to a static helper on the outer class, passing this widget.
        public boolean isLeadingShowEnabled() {
            return DefaultWidget.checkLeadingShow(DefaultWidget.this);
        }

        public boolean isLeadingHideEnabled() {
            return DefaultWidget.checkLeadingHide(DefaultWidget.this);
        }

        public boolean isTrailingShowEnabled() {
            return DefaultWidget.checkTrailingShow(DefaultWidget.this);
        }

        public boolean isTrailingHideEnabled() {
            return DefaultWidget.checkTrailingHide(DefaultWidget.this);
        }

        // Returns pendingAction to actionNone once an event has been dealt with.
        public void resetAction() {
            DefaultWidget.this.pendingAction = DefaultWidget.actionNone;
        }
    };
    public TouchListener listener = null;

    /**
     * Each property is applied only when its key is present. Absent keys leave the values set by
     * the super constructor.
     */
    public DefaultWidget(LuaTable clientData, long id) {
        super(clientData, WidgetDefaults.getDefaultStyle());
        this.bлл043B043B043Bлл = id;
        // layout and adapterListener are created before any property is read.
        layout = createLayout();
        adapterListener = createAdapterListener();

        Object d = super.getTable(dataName);
        if (d != LuaNil.nil) {
            dataTable = (LuaTable) d;
        }
        d = super.getTable(keyFooter);
        if (d != LuaNil.nil) {
            // A String header or footer is first turned into a template by TemplateLoader. Any
            // other value must already be a PageItem, or the cast throws.
            if (d instanceof String) {
                d = MvcBridge.initSubViewController(d);
            }
            initFooterTemplate((PageItem) d, null);
        }
        d = super.getTable(keyHeader);
        if (d != LuaNil.nil) {
            if (d instanceof String) {
                d = MvcBridge.initSubViewController(d);
            }
            initHeaderTemplate((PageItem) d, null);
        }
        // initState must run before lines that write state.dirty and state.position, which would
        // otherwise dereference a null state.
        initState();
        d = super.getTable(keyTitle);
        if (d != LuaNil.nil) {
            // Inside this guard the value is never nil, so it must be a Boolean.
            pendingRefresh = (d != LuaNil.nil) ? (Boolean) d : false;
        }
        d = super.getTable(eventSetScrollTo);
        if (d != LuaNil.nil) {
            state.dirty = (Boolean) d;
        }
        d = super.getTable(keyOffset);
        if (d != LuaNil.nil) {
            // Lua numbers arrive as Double. intValue truncates toward zero, so 3.7 gives 3 and
            // -1.5 gives -1.
            Double value = (Double) d;
            state.position = value.intValue();
        }
        d = super.getTable(eventSetDecoration);
        if (d != LuaNil.nil) {
            loadProperties((LuaTable) d);
        }
        d = super.getTable(bЯЯ042FЯЯЯ042F);
        if (d != LuaNil.nil) {
            // The flag is set whenever the key is present, whatever its value.
            bЯ042F042F042FЯ042F042F = true;
        }
    }

    /**
     * rawData must be non-null because it is read without a check. modifierData and staticData may
     * be null and are then skipped.
     */
    public DefaultWidget(LuaTable rawData, LuaTable modifierData, LuaTable staticData, long id) {
        // The initial capacity is the combined entry count, with a null table counting 0. Sizes
        // 10, 3 and 2 give 15. With load factor 1.0f, that many entries fit before a resize.
        super(0, (rawData != null ? rawData.map.size() : 0) + (modifierData != null ? modifierData.map.size() : 0) + (staticData != null ? staticData.map.size() : 0), 1.0f, true);
        this.bлл043B043B043Bлл = id;
        layout = createLayout();
        adapterListener = createAdapterListener();

        Object d = null;
        super.setTable(b04180418И0418И04180418, rawData.getTable(b04180418И0418И04180418));
        super.b042CЬЬ042C042C042CЬ042C(rawData, modifierData, staticData);

        // Each raw key is copied into this widget's table only when present. Missing keys leave
        // earlier values in place.
        d = rawData.getTable(keyId);
        if (d != LuaNil.nil) {
            super.setTable(keyId, d);
        }
        d = rawData.getTable(eventSetSelectedItem);
        if (d != LuaNil.nil) {
            super.setTable(eventSetSelectedItem, d);
        }
        d = rawData.getTable(keyItems);
        if (d != LuaNil.nil) {
            super.setTable(keyItems, d);
        }
        d = rawData.getTable(bounceKey);
        if (d != LuaNil.nil) {
            super.setTable(bounceKey, d);
        }
        d = rawData.getTable(keyRows);
        if (d != LuaNil.nil) {
            super.setTable(keyRows, d);
        }
        d = rawData.getTable(dataName);
        if (d != LuaNil.nil) {
            dataTable = (LuaTable) d;
        }
        d = rawData.getTable(keyFooter);
        if (d != LuaNil.nil) {
            if (d instanceof String) {
                d = MvcBridge.initSubViewController(d);
            }
            initFooterTemplate((PageItem) d, null);
        }
        d = rawData.getTable(keyHeader);
        if (d != LuaNil.nil) {
            if (d instanceof String) {
                d = MvcBridge.initSubViewController(d);
            }
            initHeaderTemplate((PageItem) d, null);
        }
        d = rawData.getTable(keyRight);
        if (d != LuaNil.nil) {
            super.setTable(keyRight, d);
        }
        // initState runs after the header, footer and keyRight are applied, and before state.dirty
        // and state.position are set below.
        initState();
        d = rawData.getTable(keyCenter);
        if (d != LuaNil.nil) {
            super.setTable(keyCenter, d);
        }
        d = rawData.getTable(keyTop);
        if (d != LuaNil.nil) {
            super.setTable(keyTop, d);
        }
        d = rawData.getTable(keyBottom);
        if (d != LuaNil.nil) {
            super.setTable(keyBottom, d);
        }
        d = rawData.getTable(keyMode);
        if (d != LuaNil.nil) {
            super.setTable(keyMode, d);
        }
        d = rawData.getTable(callbackKey);
        if (d != LuaNil.nil) {
            super.setTable(callbackKey, d);
        }
        // Reads keyTitle from this widget's own table, not rawData. It sees only what the super
        // calls and copies above already placed there.
        d = super.getTable(keyTitle);
        if (d != LuaNil.nil) {
            pendingRefresh = (d != LuaNil.nil) ? (Boolean) d : false;
        }
        d = rawData.getTable(bИ041804180418И04180418);
        if (d != LuaNil.nil) {
            super.setTable(bИ041804180418И04180418, d);
        }
        d = rawData.getTable(keyAlpha);
        if (d != LuaNil.nil) {
            super.setTable(keyAlpha, d);
        }
        d = rawData.getTable(eventSetScrollTo);
        if (d != LuaNil.nil) {
            // Must be a Boolean when present.
            state.dirty = (Boolean) d;
        }
        d = rawData.getTable(keyMargin);
        if (d != LuaNil.nil) {
            super.setTable(keyMargin, d);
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
        d = rawData.getTable(keyOffset);
        if (d != LuaNil.nil) {
            // Truncated toward zero as in the other constructor, so 2.9 becomes 2.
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
        d = rawData.getTable(animateKey);
        if (d != LuaNil.nil) {
            super.setTable(animateKey, d);
        }
        d = rawData.getTable(keyLabel);
        if (d != LuaNil.nil) {
            super.setTable(keyLabel, d);
        }
        d = rawData.getTable(keyState);
        if (d != LuaNil.nil) {
            super.setTable(keyState, d);
        }
        d = rawData.getTable(eventSetRemoveIndex);
        if (d != LuaNil.nil) {
            super.setTable(eventSetRemoveIndex, d);
        }
        d = rawData.getTable(clickKey);
        if (d != LuaNil.nil) {
            super.setTable(clickKey, d);
        }
        d = rawData.getTable(eventSetTextColor);
        if (d != LuaNil.nil) {
            super.setTable(eventSetTextColor, d);
        }
        d = rawData.getTable(keyWidth);
        if (d != LuaNil.nil) {
            super.setTable(keyWidth, d);
        }
        d = rawData.getTable(dividerKey);
        if (d != LuaNil.nil) {
            super.setTable(dividerKey, d);
        }
        d = rawData.getTable(keyBorder);
        if (d != LuaNil.nil) {
            super.setTable(keyBorder, d);
        }
        d = rawData.getTable(keyHint);
        if (d != LuaNil.nil) {
            super.setTable(keyHint, d);
        }
        d = rawData.getTable(keyStyle);
        if (d != LuaNil.nil) {
            super.setTable(keyStyle, d);
        }
        d = rawData.getTable(keyShadow);
        if (d != LuaNil.nil) {
            super.setTable(keyShadow, d);
        }
        d = rawData.getTable(keyInset);
        if (d != LuaNil.nil) {
            super.setTable(keyInset, d);
        }
        d = rawData.getTable(eventSetCallback);
        if (d != LuaNil.nil) {
            super.setTable(eventSetCallback, d);
        }
        d = rawData.getTable(keyMinimum);
        if (d != LuaNil.nil) {
            super.setTable(keyMinimum, d);
        }
        d = rawData.getTable(keyMaximum);
        if (d != LuaNil.nil) {
            super.setTable(keyMaximum, d);
        }
        d = rawData.getTable(columnsKey);
        if (d != LuaNil.nil) {
            super.setTable(columnsKey, d);
        }
        // Modifier keys are copied only when a modifier table was given.
        if (modifierData != null) {
            d = modifierData.getTable(bИИ04180418041804180418);
            if (d != LuaNil.nil) {
                super.setTable(bИИ04180418041804180418, d);
            }
            d = modifierData.getTable(b04180418И0418041804180418);
            if (d != LuaNil.nil) {
                super.setTable(b04180418И0418041804180418, d);
            }
            d = modifierData.getTable(bИ041804180418041804180418);
            if (d != LuaNil.nil) {
                super.setTable(bИ041804180418041804180418, d);
            }
            d = modifierData.getTable(b042FЯЯЯЯЯЯ);
            if (d != LuaNil.nil) {
                super.setTable(b042FЯЯЯЯЯЯ, d);
            }
            d = modifierData.getTable(bЯЯ042FЯЯЯ042F);
            if (d != LuaNil.nil) {
                super.setTable(bЯЯ042FЯЯЯ042F, d);
                // The element at index 1, when present, must be a Double and is narrowed to float.
                // The flag below is set even when that element is absent.
                d = TableUtils.elementAt(d, 1);
                if (d != null) {
                    Double d2 = (Double) d;
                    b042C042C042CЬ042CЬЬ = d2.floatValue();
                }
                bЯ042F042F042FЯ042F042F = true;
            }
            d = modifierData.getTable(b042F042FЯЯЯЯ042F);
            if (d != LuaNil.nil) {
                super.setTable(b042F042FЯЯЯЯ042F, d);
            }
        }
        // Static keys are copied only when a static table was given, after all raw and modifier
        // keys.
        if (staticData != null) {
            d = staticData.getTable(keyDivider);
            if (d != LuaNil.nil) {
                super.setTable(keyDivider, d);
            }
            d = staticData.getTable(keyLeft);
            if (d != LuaNil.nil) {
                super.setTable(keyLeft, d);
            }
            d = staticData.getTable(keySeparator);
            if (d != LuaNil.nil) {
                super.setTable(keySeparator, d);
            }
        }
    }

    private DefaultWidgetState state;
    private boolean pendingRefresh;
    private WidgetLayout layout;
    private SeekBarListener adapterListener;
    private LuaTable dataTable;
}
