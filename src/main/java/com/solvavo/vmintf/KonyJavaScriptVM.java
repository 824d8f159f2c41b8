/*
 * Runs a JavaScript app on the scopes of KonyJSVM. isReady registers every library into the main
 * scope and then evaluates the app's script files in order, stopping at the first error and
 * keeping it. Later, onMessage runs the Functions that messages carry, and findFunction looks up
 * script functions by dotted name. A worker thread gets its own scope with only the libraries
 * passed to initWorkerVM. Most WidgetBridge callbacks do nothing here.
 */
package com.solvavo.vmintf;

import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSONString;
import com.solvavo.js.appsrc.KonyJavaScriptSource;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;

import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import app.tables.AccelerometerLibrary;
import app.tables.BridgeEvent;
import app.tables.BridgeLibrary;
import app.tables.DatabaseLibrary;
import app.tables.FileLibrary;
import app.tables.FileStoreLib;
import app.tables.FilterLibrary2;
import app.tables.FilterLibrary;
import app.tables.FlexContainerLib;
import app.tables.FormLibrary;
import app.tables.GeoLocationLibrary;
import app.tables.GlobalLibrary;
import app.tables.ImageLibrary;
import app.tables.ImagingLibrary;
import app.tables.JSUILibrary;
import app.tables.KonyLangLibrary;
import app.tables.KonyScriptHost;
import app.tables.LibraryBridge2;
import app.tables.LibraryBridge3;
import app.tables.LibraryBridge4;
import app.tables.LibraryBridge;
import app.tables.LibraryFactory;
import app.tables.LocalAuthLibrary;
import app.tables.LocalNotificationsLibrary;
import app.tables.MapLibrary;
import app.tables.MapServiceLib;
import app.tables.MediaFactoryLib;
import app.tables.MediaLibrary;
import app.tables.MediaRecorderLibrary;
import app.tables.NativeContainerLib;
import app.tables.NotificationSettingsLibrary;
import app.tables.PropertyCallback;
import app.tables.PermissionBridge;
import app.tables.RawBytesLibrary;
import app.tables.ScriptLibrary;
import app.tables.SocketRegistry;
import app.tables.StringLibrary;
import app.tables.TableLibrary;
import app.tables.TextBox2Lib;
import app.tables.ThemeManager;
import app.tables.ToastLibrary;
import app.tables.TransformLib;
import app.tables.UnzipLibrary;
import app.tables.UserWidgetLibrary;
import app.tables.WebWidgetLib;
import app.tables.WidgetBridge;

/**
 * The JavaScript runtime that KonyMain starts for a JavaScript app: it registers the script
 * libraries in KonyJSVM's scope, loads the app's scripts from the assets and runs the script
 * functions that messages carry.
 *
 * The app's scripts are the files that KonyJavaScriptSource names; when it names none, they are the
 * .js files of the assets' folder js/, in the order of their names.
 */
public class KonyJavaScriptVM implements WidgetBridge {
    /** The folder of the assets that holds a JavaScript app. */
    public static final String APP_FOLDER = "js";

    /** Told when a load of script files has ended: status 0, else the error. */
    public interface ScriptLoadListener {
        /**
         * On success, status is 0 and error is null. On failure, status is 1 and error describes
         * the first failing file.
         */
        void onScriptsLoaded(String id, int status, KonyJSException error);
    }

    /**
     * Written by the listener that isReady passes to loadScriptFiles.
     */
    private KonyJSException loadError;
    /** The connections that this VM's requests hold open, closed when the VM is disposed. */
    public final SocketRegistry sockets = SocketRegistry.start();

    /** Loads the script files of the assets, in order, into the VM of this thread; tells listener. */
    public static void loadScriptFiles(String id, String[] files, ScriptLoadListener listener) {
        KonyJSException error = null;
        // Stops at the first failing file, so later files never run, while the earlier ones have
        // already changed the scope.
        for (int i = 0; files != null && i < files.length && error == null; i++) {
            if (files[i].isEmpty()) {
                continue; // names no file
            }
            try {
                // The asset path doubles as the script's source name in errors and stack traces.
                KonyJSVM.evaluate(readAsset(files[i]), files[i]);
            } catch (RhinoException e) {
                // Script errors keep their source, line, column and script stack. Library failures
                // arrive here as RhinoExceptions too, because LibraryFunction rethrows them
                // through Context.
                error = new KonyJSException(e.getMessage(), e.sourceName(), e.lineSource(), e.details(),
                        e.lineNumber(), e.columnNumber(), e.getScriptStackTrace());
            } catch (IOException e) {
                // A file that could not be read, such as a missing asset, carries only its
                // message.
                error = new KonyJSException(e.getMessage());
            }
        }
        if (listener != null) {
            // The listener is called once, synchronously, after the loop; isReady relies on this
            // to read loadError right after the call.
            listener.onScriptsLoaded(id, error == null ? 0 : 1, error);
        }
    }

    private static String readAsset(String name) throws IOException {
        // The stream is closed by try-with-resources, and the text is decoded as UTF-8.
        try (InputStream in = KonyMain.getAppContext().getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The app's script files, or an empty array when the assets hold no JavaScript app. */
    public static String[] appScripts() {
        // A non-null list from KonyJavaScriptSource is used as is, even when it is empty.
        String[] named = KonyJavaScriptSource.getInstance().getSource();
        if (named != null) {
            return named;
        }
        try {
            ArrayList<String> files = new ArrayList<String>();
            String[] listed = KonyMain.getAppContext().getAssets().list(APP_FOLDER);
            // Plain String order, so "10.js" runs before "2.js".
            Arrays.sort(listed);
            for (String name : listed) {
                if (name.endsWith(".js")) {
                    files.add(APP_FOLDER + "/" + name);
                }
            }
            return files.toArray(new String[0]);
        } catch (IOException e) {
            return new String[0];
        }
    }

    /** Registers JSLibrary classes, which scripts construct with new under their namespaces. */
    static class Classes extends JSLibrary {
        private final Library[] types;

        Classes(Library... types) {
            this.types = types;
        }

        /**
         * With no methods, registering a Classes adds only the constructors of its classes.
         */
        public String[] getMethods() {
            return new String[0];
        }

        public Object[] execute(int index, Object[] args) {
            return null;
        }

        public Library[] getClasses() {
            return types;
        }
    }

    /** The libraries meant for JavaScript that are in the build. */
    static Library[] libraries() {
        // Fresh library objects on every call. registerLibrary works by putting properties, so
        // when two libraries use the same method name in one namespace, the later one in this
        // array wins.
        return new Library[] {new TableLibrary(), new ScriptLibrary(), new BridgeLibrary(), new FilterLibrary(),
            new StringLibrary(), new KonyLangLibrary(), new LibraryBridge3(), new FlexContainerLib(), new TextBox2Lib(),
            new GlobalLibrary(), new JSUILibrary(), new LibraryBridge(), new LibraryBridge2(), new LibraryBridge4(),
            new ImagingLibrary(), new MediaFactoryLib(), new LocalAuthLibrary(KonyMain.getAppContext()),
            new UnzipLibrary(), new ToastLibrary(), new NativeContainerLib(), new LocalNotificationsLibrary(),
            new NotificationSettingsLibrary(), new MapServiceLib(), UserWidgetLibrary.getApplicationLibrary(),
            new DatabaseLibrary(), new WebWidgetLib(),
            new GeoLocationLibrary(),
            new MapLibrary(),
            new Classes(new KonyScriptHost(), new ImageLibrary(), new FilterLibrary2(), new RawBytesLibrary(),
                new MediaLibrary(), new MediaRecorderLibrary(), new TransformLib(), new FileLibrary(), new FileStoreLib()),
            new FormLibrary(), LibraryFactory.createLibrary1(), LibraryFactory.createLibrary2(),
            LibraryFactory.createLibrary3(), LibraryFactory.createLibrary4(), LibraryFactory.createLibrary5(),
            LibraryFactory.createLibrary6(), LibraryFactory.createLibrary7(), LibraryFactory.createLibrary8(),
            LibraryFactory.createLibrary9(), LibraryFactory.createLibrary10(), LibraryFactory.createLibrary11(),
            LibraryFactory.createLibrary12(), LibraryFactory.createLibrary13(), LibraryFactory.createLibrary14(),
            LibraryFactory.createLibrary15(), new PermissionBridge(), new AccelerometerLibrary()};
    }

    /** Gives the calling thread, a worker's, a VM of its own with the libraries; its id. */
    public long initWorkerVM(Library[] libs) {
        // The fresh scope comes first, because registerLibrary writes into the scope of the
        // calling thread.
        KonyJSVM.initWorkerVM();
        for (Library lib : libs) {
            if (lib != null) {
                initialize(lib, MODE_SINGLE, false);
            }
        }
        // The id of the thread is the id of the VM, which stays bound to this thread.
        return Thread.currentThread().getId();
    }

    /**
     * Loads the default theme (as LuaBootstrap does), registers the libraries and loads the app's
     * scripts; false when a script failed.
     */
    public boolean isReady() {
        // The default theme is loaded before any library is registered or any script runs.
        ThemeManager.loadDefaultTheme();
        for (Library lib : libraries()) {
            initialize(lib, MODE_SINGLE, false);
        }
        // Cleared first, so an earlier run's failure does not remain.
        loadError = null;
        loadScriptFiles("app", appScripts(), new ScriptLoadListener() {
            public void onScriptsLoaded(String id, int status, KonyJSException error) {
                loadError = error;
            }
        });
        // The listener has already run inside loadScriptFiles, so loadError is final here.
        return loadError == null;
    }

    /** The error that stopped the app's scripts from loading, or null. */
    public KonyJSException getLoadError() {
        return loadError;
    }

    /** Runs the script function that the message carries, with the message's arguments. */
    public void onMessage(Message m) {
        // Messages whose object is not a Function are ignored. The arguments come from the
        // message's data through bundleArguments.
        if (m.obj instanceof Function) {
            ((Function) m.obj).executeScript(KonyMain.bundleArguments(m.peekData()));
        }
    }

    public void dispatchEvent(BridgeEvent e) {
    }

    /**
     * flags and enableFlash are ignored; every library goes into the scope of the calling thread.
     */
    public void initialize(Library lib, int flags, boolean enableFlash) {
        KonyJSVM.registerLibrary(lib);
    }

    /** The script function of a global name, or of a path of names ("_kony.mvc.setMasterContract"). */
    public Function findFunction(String name) {
        // Starts at the calling thread's scope. Once a part is missing or not an object, value
        // becomes null and stays null: "a.b.c" with no a gives null.
        Object value = KonyJSVM.getScope();
        for (String part : name.split("\\.")) {
            value = value instanceof Scriptable ? ScriptableObject.getProperty((Scriptable) value, part) : null;
        }
        // toJava turns a Rhino function into a ScriptFunction. Any other value, such as undefined
        // becoming JSUndefined, fails the check and gives null.
        value = KonyJSVM.toJava(value);
        return value instanceof Function ? (Function) value : null;
    }

    public void registerHandler(PropertyCallback handler) {
    }

    public void unregisterHandler(PropertyCallback handler) {
    }

    public long getWidgetDuration(LuaWidget widget, String name, boolean isOverridden) {
        return 0L;
    }

    /*
     * A widget's JavaScript object stays alive as long as Java refers to the widget, so attaching
     * and releasing widgets needs no work here.
     */
    public void setChildren(LuaWidget parent, ArrayList<LuaWidget> children) {
    }

    public void attachWidget(LuaWidget parent, LuaWidget widget) {
    }

    public void addChildren(LuaWidget parent, ArrayList<LuaWidget> children) {
    }

    public void removeWidget(LuaWidget parent, LuaWidget widget) {
    }

    public boolean applyJson(KonyJSONString config) {
        return true;
    }

    public void handleJson(KonyJSONString config) {
    }

    public void freeMemory(Object context) {
        // Only asks the JVM for a collection; context is not used.
        System.gc();
    }
}
