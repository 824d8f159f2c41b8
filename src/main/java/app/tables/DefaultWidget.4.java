package app.tables;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class DefaultWidget extends LuaWidget implements WidgetBridge2, DrawableStates.SegUIStatusListener {
    public static String eventRefreshLayout;
    public static String headerSectionsKey;
    public static String eventSetScrollTo;
    public static String dataKey3;
    public static String enabledKey;
    public static String eventSetItemCount;
    public static String eventSetVisibility;
    public static String selectedIndexKey;
    public static String eventSetDecoration;
    public static String eventSetPageSize;
    public static String cellTableKey;
    public static String dataName;
    public static String animateKey;
    public static String eventSetDragMode;
    public static String eventSetFocusMode;
    private SectionModel state;
    private LuaTable dataTable;
    private Object pendingPayload = null;
    private static String keyPending;

    public @Override void setTable(Object key, Object value) {
        // Keys are compared with == below, so the incoming key is interned first; a branch matches
        // only if its static key is that same interned instance.
        String internedKey = ((String) key).intern();
        key = internedKey;
        final Object newValue = value;
        if (key == dataKey3) {
            UiTask uiTask = new UiTask(new Runnable() {
                public @Override void run() {
                    // LuaNil becomes null; a Java null also passes through as null.
                    setTableValue((newValue != LuaNil.nil) ? (LuaTable) newValue : null, null);
                }
            });
            // The task is handed over here and then started, so the data table is set through the
            // task rather than inline on this call.
            KonyMain.bЯЯ042FЯЯЯ042FЯ(uiTask);
            uiTask.start();
        } else if (key == eventSetDragMode) {
            scrollToOffset((newValue != LuaNil.nil) ? (LuaTable) newValue : null, eventSetDragMode);
        } else if (key == eventSetFocusMode) {
            applySections((newValue != LuaNil.nil) ? (LuaTable) newValue : null, eventSetFocusMode);
        } else if (key == dataName) {
            if (newValue == null || newValue == LuaNil.nil) {
                dataTable = null;
            } else {
                dataTable = (LuaTable) newValue;
            }
        } else if (key == eventRefreshLayout) {
            // A nil payload leaves the footer untouched. A String is resolved through the
            // registry, and anything else must already be a PageItem.
            if (newValue == null || newValue == LuaNil.nil) {
                return;
            }
            Object source = newValue;
            Object item = source;
            if (source instanceof String) {
                item = MvcBridge.initSubViewController(source);
            }
            rebuildFooterSections((PageItem) item);
        } else if (key == headerSectionsKey) {
            if (newValue == null || newValue == LuaNil.nil) {
                return;
            }
            Object source = newValue;
            Object item = source;
            if (source instanceof String) {
                item = MvcBridge.initSubViewController(source);
            }
            rebuildHeaderSections((PageItem) item);
        } else if (key == eventSetScrollTo) {
            SectionModel sectionModel = state;
            boolean dirtyValue = false;
            // Nil clears the dirty flag instead of leaving the previous value.
            if (newValue == null || newValue == LuaNil.nil) {
                dirtyValue = false;
            } else {
                dirtyValue = ((Boolean) newValue).booleanValue();
            }
            sectionModel.dirty = dirtyValue;
        } else if (key == cellTableKey) {
            scrollToOffset((newValue != LuaNil.nil) ? (LuaTable) newValue : null, cellTableKey);
        } else if (key == eventSetPageSize) {
            setSelectedRows((newValue != LuaNil.nil) ? (LuaTable) newValue : null, eventSetPageSize);
        } else if (key == animateKey) {
            // Positions 0 and 1 route this value to selected rows; every other position applies it
            // as sections.
            if (state.position == 0 || state.position == 1) {
                setSelectedRows((newValue != LuaNil.nil) ? (LuaTable) newValue : null, animateKey);
            } else {
                applySections((newValue != LuaNil.nil) ? (LuaTable) newValue : null, animateKey);
            }
        } else if (key == keyPending) {
            if (newValue == null || newValue == LuaNil.nil) {
                pendingPayload = null;
            } else {
                pendingPayload = newValue;
            }
            refreshPendingState(null, null);
        } else if (key != eventSetItemCount && key != eventSetVisibility) {
            if (key == selectedIndexKey) {
                if (newValue != null && newValue != LuaNil.nil) {
                    // Lua numbers arrive as Double and are truncated, so 2.7 selects index 2.
                    setSelectedIndex2(((Double) newValue).intValue());
                }
            } else if (key == eventSetDecoration && !(newValue == null || newValue == LuaNil.nil)) {
                applyRowState(1);
                loadProperties((LuaTable) newValue);
            }
            super.setTable(internedKey, newValue);
        } else {
            // Item count and visibility are only applied while the widget is enabled.
            Object enabled = super.getTable(enabledKey);
            // A nil or false enabled flag drops the value and skips the notification below.
            if ((enabled != LuaNil.nil) && ((Boolean) enabled).booleanValue()) {
                super.setTable(internedKey, newValue);
            } else {
                return;
            }
        }
        // Reached by every branch that did not return early.
        if (b042F042FЯ042FЯ042F042F == bЯ042FЯ042FЯ042F042F) {
            bЬ042CЬЬЬ042C042C042C(internedKey, newValue);
        }
    }
}
