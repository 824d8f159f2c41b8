/*
 * Declares the contract a widget bridge implements: it reports readiness, takes Android messages
 * and bridge events, is initialized with a library callback, looks up script functions, edits
 * widget trees, and applies JSON configuration.
 */
package app.tables;

import android.os.Message;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSONString;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;

import java.util.ArrayList;

public interface WidgetBridge {
    /**
     * Interface fields are implicitly public static final, so these mode values are constants
     * shared by every implementer.
     */
    static final int MODE_SINGLE = 1;
    static final int MODE_MULTI = 2;

    boolean isReady();

    void onMessage(Message m);

    void dispatchEvent(BridgeEvent e);

    void initialize(Library callback, int flags, boolean enableFlash);

    Function findFunction(String name);

    /**
     * Paired with unregisterHandler, which takes the same callback type.
     */
    void registerHandler(PropertyCallback handler);

    void unregisterHandler(PropertyCallback handler);

    long getWidgetDuration(LuaWidget widget1, String MyString, boolean isOverriden);

    void setChildren(LuaWidget widget2, ArrayList<LuaWidget> children1);

    void attachWidget(LuaWidget popup1, LuaWidget widget5);

    void addChildren(LuaWidget popup, ArrayList<LuaWidget> children);

    void removeWidget(LuaWidget widget3, LuaWidget widget4);

    boolean applyJson(KonyJSONString config);

    void handleJson(KonyJSONString config);

    /** Lets the script runtime free the memory it can, as after a bulk removal or a failed allocation. */
    void freeMemory(Object context);
}
