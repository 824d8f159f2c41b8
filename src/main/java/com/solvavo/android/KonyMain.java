/*
 * Starts the app's script runtime and holds the state that the rest of the runtime reaches through
 * static accessors. When the activity is created it records itself as the current instance,
 * installs an empty frame as its content, and picks a JavaScript or Lua VM depending on whether
 * any app scripts exist. Two handlers are created lazily and live for the process: one on the main
 * looper and one on a dedicated "vm" thread. Both run script Functions from messages 1 and 7,
 * unpacking arguments from numbered bundle keys, and pass failures to the global handler or the
 * log. Most static getters return null or 0 when no activity is current. Image and file names are
 * reduced by baseName to resource names, and the assets are used when no resource matches.
 */
package com.solvavo.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvavo.api.ui.KonyWeb.ActivityResultHandler;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import app.tables.FormLayout;
import app.tables.HandlerWrapper;
import app.tables.LoadingScreen;
import app.tables.RuntimePermissions;
import app.tables.UiStateNotifier;
import app.tables.VmDisposer;
import app.tables.VmSelector;
import app.tables.WidgetBridge;
import runtime.VmContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * The program's start: the launcher activity that the host starts. It holds what the runtime shares
 * (the contexts, the SDK level, the UI handler that runs script functions, the app's flags) and
 * looks up the app's resources and assets by name.
 */
public class KonyMain extends AppCompatActivity {
    /** The platform's SDK level, under the names that its callers use. */
    public static int sdkVersion = Build.VERSION.SDK_INT;
    public static int apiLevel = Build.VERSION.SDK_INT;

    /** The UI handler's message that runs the script function in obj; 7 does the same. */
    public static final int RUN_FUNCTION = 1;
    public static final int RUN_CALLBACK = 7;
    /** The UI handler's message that says the app's bundle could not be read. */
    public static final int BUNDLE_UNREADABLE = 99991;

    /** The app's type: 0 an app in the program's assets, 1 a preview app, 3 a JavaScript app. */
    public static int appType = 0;
    /**
     * Starts false and is read through isDebugEnabled.
     */
    public static boolean debugEnabled = false;
    /** An app flag: widgets set their layout parameters again once they are built. */
    public static boolean reapplyLayoutParams = false;
    /** The part of the screen's height that the app does not get (a fixed offset, in pixels). */
    public static int screenHeightOffset = 0;
    /** An app flag: a flex container replays its pending scroll on each draw while layout is pending. */
    public static boolean replayScrollOnDraw = false;
    /** The app's runtime mode; in mode 1 the web views get no hybrid interface ("androidhybrid"). */
    public static int runtimeMode = 0;
    /**
     * The hybrid shell of the app (HybridForm reads it as getRetryCount): 1 native, 2 dynamic forms
     * in a web view, 3 a single-page app in a web view; 0, no shell, calls the native functions.
     */
    public static int hybridShell = 0;
    /** Set while a form transition animates. */
    public boolean animating = false;
    /** An app flag: a list box indents its label. */
    public static boolean indentListBoxLabel = false;
    /** The app's state as services and receivers see it: 1 while KonyMain runs, else 0. */
    public static int appState = 0;
    /** Which path a local notification takes (1: the new one); the receiver notes it in isCallFromService. */
    public static int newNotificationPath = 0;
    public static boolean isCallFromService = false;

    /**
     * Set in onCreate and cleared in onDestroy only by the same instance, so a late destroy of an
     * older activity does not clear a newer one.
     */
    private static KonyMain current;
    /**
     * Both handlers are made once, inside synchronized getters, so concurrent first calls share
     * one instance.
     */
    private static Handler uiHandler;
    private static HandlerWrapper vmHandler;
    /**
     * Receives the errors caught by runFunction and by the UI handler's dispatchMessage.
     */
    private static Function globalHandler;
    private static WidgetBridge widgetBridge;
    /**
     * Caches each name's id so a generated id stays the same for that name on later calls; it is
     * guarded by getViewId being synchronized.
     */
    private static final HashMap<String, Integer> viewIds = new HashMap<String, Integer>();

    /** The platform's version level that the app was made for, compared with 7000 by forms. */
    public static int platformVersion = 0;
    private static Vector menuItems;

    private FrameLayout root;
    private UiStateNotifier currentForm;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Adjusted only in synchronized methods and never drops below zero.
     */
    private int loadsInProgress;
    /** The function that Back runs instead of leaving (a browser's full-screen video sets one). */
    private Function backKeyFunction;
    /**
     * Identifies launches from launchActivityForResult; onActivityResult ignores results that
     * carry other request codes.
     */
    private static final int ACTIVITY_REQUEST = 1001;
    /**
     * Only one handler is kept; a second launch before the first result arrives replaces it, so
     * only the later handler is called.
     */
    private static ActivityResultHandler resultHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before startApp so that showError, posted back from the VM thread, can reach this
        // activity's root.
        current = this;
        appState = 1;
        root = new FrameLayout(this);
        // The root is attached before the runtime starts, so error text added later shows on
        // screen.
        setContentView(root);
        startApp();
    }

    /**
     * Starts the script runtime of the app in the assets on the VM thread, as VmSelector makes it:
     * the JavaScript runtime for a JavaScript app, else the Lua runtime (LuaBootstrap), whose bundle
     * that cannot be read ends in message 99991. A script that fails to load is shown on the screen.
     */
    private void startApp() {
        // The VM is chosen by the presence of scripts, for example two app scripts give 3 and no
        // scripts give 0; value 1 is never chosen here.
        appType = KonyJavaScriptVM.appScripts().length == 0 ? 0 : 3;
        final WidgetBridge vm = VmSelector.createVm(appType == 3 ? VmSelector.KONYJS_VM_ID : VmSelector.LUA_VM_ID);
        widgetBridge = vm;
        // The readiness check runs on the VM thread, behind any VM work already queued there. The
        // message then returns through postToUi because views may be touched only on the UI
        // thread.
        getVmHandler().post(new Runnable() {
            public void run() {
                // Only a JavaScript VM that is not ready is reported; a Lua VM that is not ready
                // is not checked here.
                if (!vm.isReady() && vm instanceof KonyJavaScriptVM) {
                    final String message = ((KonyJavaScriptVM) vm).getLoadError().toString();
                    postToUi(new Runnable() {
                        public void run() {
                            showError("The app's scripts failed: " + message);
                        }
                    });
                }
            }
        });
    }

    /** The script runtime of the app that runs. */
    public static WidgetBridge getWidgetBridge() {
        return widgetBridge;
    }

    @Override
    protected void onDestroy() {
        // The app state is reset only when this instance is still the current one.
        if (current == this) {
            current = null;
            appState = 0;
        }
        // The dispose task is posted rather than run directly, so it runs after the VM work
        // already queued on that thread.
        if (widgetBridge instanceof KonyJavaScriptVM) {
            // The VM's teardown: on its thread, its open connections are closed.
            getVmHandler().post(new VmDisposer(((KonyJavaScriptVM) widgetBridge).sockets));
        }
        super.onDestroy();
    }

    /** Back runs the back-key function when one is set, else leaves as usual. */
    @Override
    public void onBackPressed() {
        if (backKeyFunction == null) {
            super.onBackPressed();
            return;
        }
        try {
            // The function gets no arguments; once it is set, Back never falls through to the
            // default behaviour.
            backKeyFunction.execute(new Object[0]);
        } catch (Exception e) {
            // A failing back-key function is only logged; the activity stays open.
            Log.e("KonyMain", "back-key function failed", e);
        }
    }

    public void setBackKeyFunction(Function function) {
        backKeyFunction = function;
    }

    /** Starts the activity of the intent; its result goes to the handler. */
    public static void launchActivityForResult(Intent intent, ActivityResultHandler handler) {
        // With no current activity nothing is launched and the handler is not stored, so it is
        // never called.
        if (current != null) {
            resultHandler = handler;
            current.startActivityForResult(intent, ACTIVITY_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_REQUEST && resultHandler != null) {
            ActivityResultHandler handler = resultHandler;
            // The field is cleared before the call, so a handler that launches another activity
            // can register its own handler without having it wiped afterwards.
            resultHandler = null;
            handler.onActivityResult(data, resultCode);
        }
    }

    /** The shared loading screen shows (a web view starts a page) or hides (it finished). */
    public void showLoadingScreen() {
        LoadingScreen.getInstance().show();
    }

    public void dismissLoadingScreen() {
        LoadingScreen.getInstance().hide();
    }

    public static int getRuntimeMode() {
        return runtimeMode;
    }

    public static int getRetryCount() {
        return hybridShell;
    }

    /** The running activity, whose getFunction finds the app's functions. */
    public static KonyMain getInstance() {
        return current;
    }

    public static KonyMain getSession() {
        return current;
    }

    /** The app's global function of that name, or null. */
    public Function getFunction(String name) {
        // Returns null before startApp has set the runtime.
        return widgetBridge == null ? null : widgetBridge.findFunction(name);
    }

    /** The label of the context shown: the id of the form shown. */
    public String getLabel() {
        return getCurrentFormId();
    }

    /** The user's answer to a permission request goes to RuntimePermissions, which asked. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RuntimePermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** Keeps the screen in the orientation it has now, as the camera asks while it shows. */
    public void lockRotation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public static KonyMain getActContext() {
        return current;
    }

    public static KonyMain getActivityContext() {
        return current;
    }

    public static Context getAppContext() {
        Context app = KonyApplication.getAppContext();
        // The application's own context is preferred. The running activity's application context
        // is used only when that is null, and the result is null when neither exists.
        return app != null || current == null ? app : current.getApplicationContext();
    }

    public static boolean isRunning() {
        return current != null;
    }

    /**
     * The UI handler. Messages 1 and 7 run the script Function in obj on the UI thread with the
     * arguments that the message's bundle holds under "key0", "key1"… in order; 99991 says that
     * the app's bundle could not be read.
     */
    public static synchronized Handler getUiHandler() {
        if (uiHandler == null) {
            // Bound to the main looper, so messages run on the UI thread whichever thread first
            // calls this getter.
            uiHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    try {
                        // The catch covers posted Runnables as well as messages. A LuaError from a
                        // Runnable, which does not go through runFunction, still reaches the
                        // global handler instead of ending the app.
                        super.dispatchMessage(msg);
                    } catch (LuaError e) {
                        // A script error of a library's work posted for a script.
                        uncaught(e);
                    }
                }

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == RUN_FUNCTION || msg.what == RUN_CALLBACK) {
                        // peekData does not create a bundle; a message without data gives a null
                        // bundle, which bundleArguments turns into an empty argument array.
                        runFunction((Function) msg.obj, msg.peekData());
                    } else if (msg.what == BUNDLE_UNREADABLE) {
                        showBundleError();
                    }
                }
            };
        }
        return uiHandler;
    }

    /**
     * The VM thread's handler: scripts' callbacks run on that thread. Like the UI handler, it runs
     * the script Function of messages 1 and 7 with the arguments under "key0", "key1"…
     */
    public static synchronized HandlerWrapper getVmHandler() {
        if (vmHandler == null) {
            // The thread is started before getLooper is called, because getLooper returns a looper
            // only once the thread is running.
            HandlerThread thread = new HandlerThread("vm");
            thread.start();
            vmHandler = new HandlerWrapper(new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Unlike the UI handler, this one has no case for 99991 and no dispatchMessage
                    // wrapper; failures are caught only inside runFunction.
                    if (msg.what == RUN_FUNCTION || msg.what == RUN_CALLBACK) {
                        runFunction((Function) msg.obj, msg.peekData());
                    }
                }
            });
        }
        return vmHandler;
    }

    /** Runs task after delay milliseconds, unless removeFromUi removes it first. */
    public static void postToUiDelayed(Runnable task, String id, long delay) {
        // Scheduled on the uptime clock with id as the token, so removeFromUi with the same id can
        // cancel it and time spent in deep sleep does not count.
        getUiHandler().postAtTime(task, id, SystemClock.uptimeMillis() + delay);
    }

    /** Removes task, scheduled under id (any id when id is null), if it has not run yet. */
    public static void removeFromUi(Runnable task, String id) {
        getUiHandler().removeCallbacks(task, id);
    }

    /** The context of the JavaScript VM of the calling thread. */
    public static VmContext getCurrentVmContext() {
        // Pairs the calling thread's JavaScript scope with the UI handler, not the VM handler.
        return new VmContext(KonyJSVM.getScope(), getHandler());
    }

    public static Handler getHandler() {
        return getUiHandler();
    }

    /** The arguments that a UI-handler message carries under "key0", "key1"… */
    public static Object[] bundleArguments(Bundle data) {
        ArrayList<Object> args = new ArrayList<Object>();
        // Keys are read in order until the first gap. For example, key0, key1 and key3 give two
        // arguments, and key3 is ignored. A null bundle gives an empty array.
        while (data != null && data.containsKey("key" + args.size())) {
            args.add(data.get("key" + args.size()));
        }
        return args.toArray();
    }

    private static void runFunction(Function function, Bundle data) {
        // Messages without a Function are dropped silently.
        if (function == null) {
            return;
        }
        try {
            function.execute(bundleArguments(data));
        } catch (Exception e) {
            uncaught(e);
        }
    }

    /**
     * A script's error in work that a handler runs: to the app's uncaught-exception handler
     * (kony.lang.setUncaughtExceptionHandler) with the error when one is set, else logged.
     */
    private static void uncaught(Exception e) {
        if (globalHandler == null) {
            Log.e("KonyMain", "script callback failed", e);
            return;
        }
        try {
            // The error is the handler's only argument. A failure inside the handler is logged
            // rather than passed back, so it cannot recurse.
            globalHandler.execute(new Object[] {e});
        } catch (Exception failed) {
            Log.e("KonyMain", "uncaught-exception handler failed", failed);
        }
    }

    private static void showBundleError() {
        showError("The app could not be read.");
    }

    private static void showError(String message) {
        Log.e("KonyMain", message);
        // With no running activity the message is only logged.
        if (current != null) {
            TextView text = new TextView(current);
            text.setText(message);
            // The error text replaces whatever form was shown, so it is the only view left. This
            // must run on the UI thread, as both callers here ensure.
            current.root.removeAllViews();
            current.root.addView(text);
        }
    }

    /** Runs r on the UI thread. */
    public static void postToUi(Runnable r) {
        getUiHandler().post(r);
    }

    /** The script function set as the app's global handler, or null. */
    public static void setGlobalHandler(Function handler) {
        globalHandler = handler;
    }

    public static Function getGlobalHandler() {
        return globalHandler;
    }

    public static int getAppType() {
        return appType;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /** JavaScript apps count from 0; the others from 1. */
    public static boolean isOneBasedIndexing() {
        return appType != 3;
    }

    /** JavaScript apps have their arguments converted to the type that a method expects. */
    public static boolean isTypeCoercionEnabled() {
        return appType == 3;
    }

    /** JavaScript apps spell the widgets' keys in camelCase. */
    public static boolean isCamelCaseKeys() {
        return appType == 3;
    }

    /** JavaScript apps reach the libraries under their JavaScript namespaces. */
    public static boolean isJavaScriptNamespaces() {
        return appType == 3;
    }

    /** A view id by name: the app's id resource of that name, else one made for the name. */
    public static synchronized int getViewId(String name) {
        // The first call for a name resolves and caches its id, and later calls return the cached
        // value.
        Integer id = viewIds.get(name);
        if (id == null) {
            Context context = getAppContext();
            // Without a context no resource lookup is made, and the name gets a generated id.
            int res = context == null ? 0
                    : context.getResources().getIdentifier(name, "id", context.getPackageName());
            // A matching id resource wins. Otherwise View.generateViewId supplies an id that does
            // not clash with other generated ids, for example for a name that has no resource.
            id = res != 0 ? res : View.generateViewId();
            viewIds.put(name, id);
        }
        return id;
    }

    /** Hides the soft keyboard, as before a dialog opens or a popup closes. */
    public void hideKeyboard() {
        View focus = getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** A touch on a popup counts as the user's interaction with the activity. */
    public static void notifyUserInteraction() {
        if (current != null) {
            current.onUserInteraction();
        }
    }

    /** A background load of an image begins. */
    public synchronized void beginImageLoad() {
        loadsInProgress++;
    }

    /** A background load ends. */
    public synchronized void endImageLoad() {
        // Extra ends are clamped: an end with the count at 0 leaves it at 0.
        loadsInProgress = Math.max(0, loadsInProgress - 1);
    }

    /** The form shown now, or null. */
    public UiStateNotifier getCurrentForm() {
        return currentForm;
    }

    /** The id of the form shown, or null. */
    public String getCurrentFormId() {
        return currentForm == null ? null : currentForm.getID();
    }

    /** What a crash report says of the activity: its class and the form shown. */
    public String getCrashReportState() {
        // Shows "form=null" when no form is set.
        return getClass().getName() + " form=" + getCurrentFormId();
    }

    public void setCurrentForm(UiStateNotifier form) {
        currentForm = form;
    }

    /** The shown form's menu items (MenuItem2), for the options menu. */
    public static void setOptionsMenuItems(Vector items) {
        menuItems = items;
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    public void setDrawerToggle(ActionBarDrawerToggle toggle) {
        drawerToggle = toggle;
    }

    /** Shows a form's layout as the screen's content (its drawer layout, when it has one). */
    public void showFormLayout(FormLayout layout) {
        // A form with a drawer is shown through its drawer layout, which contains the form.
        View content = FormLayout.getDrawerLayoutOf(layout);
        // The previous content is removed first, so only one form's view is ever under the root.
        root.removeAllViews();
        root.addView(content != null ? content : layout);
    }

    private DisplayMetrics metrics() {
        return getResources().getDisplayMetrics();
    }

    /** The screen's width in pixels. */
    public int getDisplayWidth() {
        return metrics().widthPixels;
    }

    /** The screen's height in pixels. */
    public int getDisplayHeight() {
        return metrics().heightPixels;
    }

    public static int getScreenWidth() {
        // Returns 0 when no activity is running, so callers must allow for a zero size.
        return current == null ? 0 : current.getDisplayWidth();
    }

    public static int getScreenHeight() {
        return current == null ? 0 : current.getDisplayHeight();
    }

    private static String baseName(String name) {
        int slash = name.lastIndexOf('/');
        // Directories are dropped first. For example, "images/Icon.9.png" becomes "Icon.9.png",
        // then "Icon.9" after the extension, then "icon".
        String base = slash >= 0 ? name.substring(slash + 1) : name;
        int dot = base.lastIndexOf('.');
        // Requiring dot > 0 keeps a name that starts with a dot whole, so ".png" stays ".png"
        // instead of becoming empty.
        base = dot > 0 ? base.substring(0, dot) : base;
        // A nine-patch's resource is named without its ".9".
        return (base.endsWith(".9") ? base.substring(0, base.length() - 2) : base).toLowerCase();
    }

    /** The id of the app's drawable named like the image (its extension dropped), or 0. */
    public int getDrawableId(String imageName) {
        if (imageName == null) {
            return 0;
        }
        // The identifier is 0 when no drawable has that name, and callers treat 0 as "none".
        return getResources().getIdentifier(baseName(imageName), "drawable", getPackageName());
    }

    /** The app's image by name: its drawable resource, else the asset of that name; null if none. */
    public Drawable getImageDrawable(String imageName) {
        int id = getDrawableId(imageName);
        if (id != 0) {
            // A drawable resource takes precedence over an asset of the same name.
            return getResources().getDrawable(id, getTheme());
        }
        // The fallback also checks raw resources before assets, through openRawOrAsset.
        Bitmap bitmap = getPreviewBitmap(imageName);
        return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
    }

    /** The image of that name among the app's assets, or null. */
    public Bitmap getPreviewBitmap(String imageName) {
        InputStream in = openRawOrAsset(imageName);
        if (in == null) {
            return null;
        }
        try {
            // decodeStream returns null for data it cannot decode, so getImageDrawable returns
            // null in that case. The stream is closed whether or not decoding works.
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A stream of the app's raw resource named like the file, else of the asset; null if none. */
    public InputStream openRawOrAsset(String fileName) {
        if (fileName == null) {
            return null;
        }
        // Raw resources are looked up by the reduced name and assets by the name as given. For
        // example, "data/Config.json" is tried as raw "config", then as asset "data/Config.json".
        int id = getResources().getIdentifier(baseName(fileName), "raw", getPackageName());
        if (id != 0) {
            return getResources().openRawResource(id);
        }
        try {
            // The caller owns the returned stream and must close it, as getPreviewBitmap does.
            return getAssets().open(fileName);
        } catch (IOException e) {
            // A missing asset gives null instead of an exception, just as a missing resource does.
            return null;
        }
    }
}
