/*
 * Links script code and hybrid web pages in both directions. callNative finds an app function by
 * name on the KonyMain instance and runs it on the calling thread. callWidget builds a javascript:
 * URL and evaluates it on the UI thread.
 */
package app.tables;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * The two ends of a hybrid call (HybridForm.callHybrid): callNative runs the app's function of the
 * name with the table's list as its arguments and gives back its results; callWidget hands the call
 * to the page of a hybrid web widget, through the page's konyhybrid object, as the dynamic form
 * does.
 */
public final class NativeBridge {
    private NativeBridge() {
    }

    public static Object[] callNative(String functionName, LuaTable params) {
        KonyMain main = KonyMain.getInstance();
        Function function = main == null ? null : main.getFunction(functionName);
        // The result is null when there is no KonyMain, no such function, or the function throws;
        // a null params table calls the function with no arguments.
        if (function == null) {
            return null;
        }
        Object[] args = params == null ? new Object[0] : params.list.toArray();
        try {
            return function.execute(args);
        } catch (Exception e) {
            return null;
        }
    }

    public static void callWidget(final WebNavigationKeys web, String functionName, LuaTable params) {
        // Both values are escaped for a single-quoted JavaScript string, a null params table sends
        // an empty string, and the try/catch discards errors on the page.
        final String script = "javascript: try { konyhybrid.executefunctionintccontext('"
                + HybridForm.escapeJsString(functionName) + "','"
                + HybridForm.escapeJsString(params == null ? "" : ParamEncoder.toParamString(params, 0))
                + "') } catch(e){}";
        KonyMain.postToUi(new Runnable() {
            public void run() {
                web.evaluateScript(script);
            }
        });
    }
}
