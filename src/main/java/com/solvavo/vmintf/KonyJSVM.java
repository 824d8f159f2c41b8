package com.solvavo.vmintf;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.libintf.LibraryWithConstants;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeJavaPackage;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;
import org.mozilla.javascript.WrappedException;

import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The JavaScript engine, over Mozilla Rhino (interpreted). It keeps the VM's global scope, registers
 * the libraries in it, carries values between JavaScript and the runtime, and keeps the handles by
 * which Java objects name the JavaScript objects that stand for them.
 *
 * Libraries: a namespace becomes nested objects of the global scope (null or "": the methods
 * become globals); each method becomes a function that calls execute with the converted arguments and
 * gives back the first result. A JSLibrary's classes (getClasses) become constructors under their
 * own namespaces: new calls createInstance with a new handle, and the object's methods call the
 * class's execute with the instance first.
 */
public class KonyJSVM {
    private static final Map<Long, Scriptable> handles = new HashMap<Long, Scriptable>();
    private static long lastHandle;
    private static Scriptable scope;
    private static final Map<LuaWidget, WeakReference<WidgetObject>> widgets = new WeakHashMap<LuaWidget, WeakReference<WidgetObject>>();
    private static final ThreadLocal<Scriptable> workerScope = new ThreadLocal<Scriptable>();

    /** Enters a Rhino context on this thread, interpreted as on the device. */
    public static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    /** The scope of the VM that runs on this thread: a worker's, else the main VM's. */
    public static synchronized Scriptable getScope() {
        Scriptable worker = workerScope.get();
        if (worker != null) {
            return worker;
        }
        if (scope == null) {
            scope = newScope();
        }
        return scope;
    }

    private static Scriptable newScope() {
        Context cx = enter();
        try {
            return cx.initStandardObjects();
        } finally {
            Context.exit();
        }
    }

    /** Gives this thread a VM of its own, until disposeWorkerVM. */
    public static void initWorkerVM() {
        workerScope.set(newScope());
    }

    public static void disposeWorkerVM() {
        workerScope.remove();
    }

    /** Evaluates a script in the VM of this thread and gives its value in the runtime's terms. */
    public static Object evaluate(String source, String name) {
        Context cx = enter();
        try {
            return toJava(cx.evaluateString(getScope(), source, name, 1, null));
        } finally {
            Context.exit();
        }
    }

    public static void registerLibrary(Library lib) {
        Scriptable target = namespace(lib.getNameSpace());
        String[] methods = lib.getMethods();
        for (int i = 0; methods != null && i < methods.length; i++) {
            ScriptableObject.putProperty(target, methods[i], new LibraryFunction(lib, i, false));
        }
        if (lib instanceof LibraryWithConstants) {
            Hashtable constants = ((LibraryWithConstants) lib).getConstants();
            for (Enumeration e = constants == null ? null : constants.keys(); e != null && e.hasMoreElements(); ) {
                Object key = e.nextElement();
                ScriptableObject.putProperty(target, String.valueOf(key), toJS(constants.get(key)));
            }
        }
        Library[] classes = lib instanceof JSLibrary ? ((JSLibrary) lib).getClasses() : null;
        for (int i = 0; classes != null && i < classes.length; i++) {
            JSLibrary type = (JSLibrary) classes[i];
            String name = type.getNameSpace();
            int dot = name.lastIndexOf('.');
            Scriptable owner = namespace(dot < 0 ? null : name.substring(0, dot));
            ScriptableObject.putProperty(owner, name.substring(dot + 1), new ClassConstructor(type));
        }
    }

    private static synchronized Scriptable namespace(String name) {
        Scriptable target = getScope();
        if (name == null || name.isEmpty()) {
            return target;
        }
        for (String part : name.split("\\.")) {
            Object next = ScriptableObject.getProperty(target, part);
            // Rhino's Java packages (com, org, net…) give way to the app's namespaces of those names.
            if (!(next instanceof Scriptable) || next instanceof NativeJavaPackage) {
                Context cx = enter();
                try {
                    next = cx.newObject(getScope());
                } finally {
                    Context.exit();
                }
                ScriptableObject.putProperty(target, part, next);
            }
            target = (Scriptable) next;
        }
        return target;
    }

    /** Makes the JavaScript object of a registered class, as new would, and gives its Java object. */
    public static KonyJSObject createJSObject(String className, Object[] args) {
        Context cx = enter();
        try {
            Object type = cx.evaluateString(getScope(), className, className, 1, null);
            Scriptable made = ((ClassConstructor) type).construct(cx, getScope(), (Object[]) toJS(args));
            return (KonyJSObject) ((Wrapper) made).unwrap();
        } finally {
            Context.exit();
        }
    }

    /**
     * A JavaScript object for a Java object, kept under the handle that this gives: scripts call the
     * Java object's methods on it (a native container's view, which the app fills).
     */
    public static long createV8Object(Object javaObject) {
        return keep(new NativeJavaObject(getScope(), javaObject, null));
    }

    /** Another hold on the object of handle: each createPersistent is released by its dispose. */
    public static long createPersistent(long handle) {
        Scriptable object;
        synchronized (handles) {
            object = handles.get(handle);
        }
        return object == null ? 0 : keep(object);
    }

    public static void disposePersistent(long handle) {
        synchronized (handles) {
            handles.remove(handle);
        }
    }

    /** The device's crash-signal handler: a JVM host has no native signals to catch. */
    public static void registerSignalHandler() {
    }

    private static long keep(Scriptable object) {
        synchronized (handles) {
            handles.put(++lastHandle, object);
            return lastHandle;
        }
    }

    /** A runtime value as JavaScript sees it. */
    public static Object toJS(Object value) {
        if (value == null || value == LuaNil.nil || value == JSNull.jsNull) {
            return null;
        }
        if (value == JSUndefined.jsUndefined) {
            return Undefined.instance;
        }
        if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            Object[] js = new Object[array.length];
            for (int i = 0; i < array.length; i++) {
                js[i] = toJS(array[i]);
            }
            return js;
        }
        if (value instanceof ScriptFunction) {
            return ((ScriptFunction) value).function;
        }
        if (value instanceof java.util.List) {
            Context cx = enter();
            try {
                return cx.newArray(getScope(), (Object[]) toJS(((java.util.List) value).toArray()));
            } finally {
                Context.exit();
            }
        }
        if (value instanceof KonyJSObject) {
            Scriptable object;
            synchronized (handles) {
                object = handles.get(((KonyJSObject) value).getJSObject());
            }
            return object != null ? object : new Instance(null, value);
        }
        if (value instanceof LuaWidget) {
            synchronized (widgets) {
                WeakReference<WidgetObject> ref = widgets.get(value);
                WidgetObject object = ref == null ? null : ref.get();
                if (object == null) {
                    object = new WidgetObject((LuaWidget) value);
                    widgets.put((LuaWidget) value, new WeakReference<WidgetObject>(object));
                }
                return object;
            }
        }
        if (value instanceof LuaTable) {
            LuaTable table = (LuaTable) value;
            Context cx = enter();
            try {
                if (table.map.isEmpty()) {
                    return cx.newArray(getScope(), (Object[]) toJS(table.list.toArray()));
                }
                Scriptable object = cx.newObject(getScope());
                for (Enumeration keys = table.keys(); keys.hasMoreElements(); ) {
                    Object key = keys.nextElement();
                    Object js = toJS(table.getTable(key));
                    if (key instanceof Double) {
                        object.put(((Double) key).intValue() - 1, object, js);
                    } else {
                        object.put(String.valueOf(key), object, js);
                    }
                }
                return object;
            } finally {
                Context.exit();
            }
        }
        if (value instanceof Function) {
            return new LibraryFunction(null, 0, false).wrap((Function) value);
        }
        if (value instanceof Throwable) {
            // An error as a script's catch gets it: a library's error as a JavaException.
            Context cx = enter();
            try {
                Throwable error = (Throwable) value;
                Scriptable caught = ScriptRuntime.newCatchScope(error instanceof RhinoException ? error
                        : new WrappedException(error), null, "e", cx, getScope());
                return caught.get("e", caught);
            } finally {
                Context.exit();
            }
        }
        return value;
    }

    /** A JavaScript value in the runtime's terms. */
    public static Object toJava(Object value) {
        if (value == null) {
            return JSNull.jsNull;
        }
        if (value instanceof Undefined) {
            return JSUndefined.jsUndefined;
        }
        if (value instanceof Number) {
            return Double.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof ConsString || value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            return value;
        }
        if (value instanceof Wrapper) {
            return ((Wrapper) value).unwrap();
        }
        if (value instanceof org.mozilla.javascript.Function) {
            return new ScriptFunction((org.mozilla.javascript.Function) value);
        }
        if (value instanceof NativeArray) {
            NativeArray array = (NativeArray) value;
            LuaTable table = new LuaTable((int) array.getLength(), 0);
            for (int i = 0; i < array.getLength(); i++) {
                table.list.addElement(toJava(array.get(i, array)));
            }
            return table;
        }
        if (value instanceof Scriptable) {
            Scriptable object = (Scriptable) value;
            LuaTable table = new LuaTable();
            for (Object id : object.getIds()) {
                Object item = id instanceof Integer ? object.get((Integer) id, object) : object.get((String) id, object);
                table.setTable(id instanceof Integer ? (Object) Double.valueOf((Integer) id + 1) : id, toJava(item));
            }
            return table;
        }
        return value;
    }

    private static Object[] toJava(Object[] args) {
        Object[] java = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            java[i] = toJava(args[i]);
        }
        return java;
    }

    /** A JavaScript function that the runtime calls as a Function, in the VM of the calling thread. */
    public static class ScriptFunction extends Function {
        final org.mozilla.javascript.Function function;

        ScriptFunction(org.mozilla.javascript.Function function) {
            this.function = function;
        }

        @Override
        public Object getJSCallback() {
            return function;
        }

        /** Each pass from a script wraps its function anew: one function is one listener, to remove too. */
        @Override
        public boolean equals(Object other) {
            return other instanceof ScriptFunction && ((ScriptFunction) other).function == function;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(function);
        }

        @Override
        public Object[] executeJS(Object callback, Object[] args, long thisHandle) {
            Scriptable self;
            synchronized (handles) {
                self = handles.get(thisHandle);
            }
            Context cx = enter();
            try {
                Object result = ((org.mozilla.javascript.Function) callback).call(cx, getScope(),
                        self != null ? self : getScope(), (Object[]) toJS(args == null ? new Object[0] : args));
                return new Object[] {toJava(result)};
            } finally {
                Context.exit();
            }
        }

        @Override
        public synchronized Object[] execute(Object[] args) {
            Context cx = enter();
            try {
                Object result = function.call(cx, getScope(), getScope(), (Object[]) toJS(args == null ? new Object[0] : args));
                return new Object[] {toJava(result)};
            } finally {
                Context.exit();
            }
        }
    }

    /** A library method, or a runtime Function, as a JavaScript function. */
    static class LibraryFunction extends BaseFunction {
        private final Library lib;
        private final int method;
        private final boolean onInstance;
        private Function function;

        LibraryFunction(Library lib, int method, boolean onInstance) {
            this.lib = lib;
            this.method = method;
            this.onInstance = onInstance;
        }

        LibraryFunction wrap(Function function) {
            this.function = function;
            return this;
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Object[] java = toJava(args);
            if (onInstance) {
                Object[] withSelf = new Object[java.length + 1];
                withSelf[0] = ((Wrapper) thisObj).unwrap();
                System.arraycopy(java, 0, withSelf, 1, java.length);
                java = withSelf;
            }
            Object[] results;
            try {
                results = function != null ? function.execute(java) : lib.execute(method, java);
            } catch (Exception e) {
                // A library's error (a LuaError) is one that scripts can catch.
                throw Context.throwAsScriptRuntimeEx(e);
            }
            return results == null || results.length == 0 ? Undefined.instance : toJS(results[0]);
        }
    }

    /** The constructor of a JSLibrary's class. */
    static class ClassConstructor extends BaseFunction {
        private final JSLibrary type;

        ClassConstructor(JSLibrary type) {
            this.type = type;
        }

        @Override
        public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
            long handle;
            synchronized (handles) {
                handle = ++lastHandle;
            }
            Instance instance = new Instance(type, null);
            synchronized (handles) {
                handles.put(handle, instance);
            }
            instance.peer = type.createInstance(toJava(args), handle);
            return instance;
        }
    }

    /** The JavaScript object of a Java object; with a class, it has the class's methods. */
    static class Instance extends ScriptableObject implements Wrapper {
        private final JSLibrary type;
        Object peer;

        Instance(JSLibrary type, Object peer) {
            this.type = type;
            this.peer = peer;
            String[] methods = type == null ? null : type.getMethods();
            for (int i = 0; methods != null && i < methods.length; i++) {
                defineProperty(methods[i], new LibraryFunction(type, i, true), DONTENUM);
            }
        }

        @Override
        public Object unwrap() {
            return peer;
        }

        /** A widget made by a class (a user widget) has the widget's properties, as a WidgetObject. */
        @Override
        public Object get(String name, Scriptable start) {
            Object own = super.get(name, start);
            if (own != NOT_FOUND || !(peer instanceof KonyJSObject || peer instanceof LuaWidget)) {
                return own;
            }
            Object value = peer instanceof LuaWidget ? ((LuaWidget) peer).getTable(name) : ((KonyJSObject) peer).getTable(name);
            return value == null || value == LuaNil.nil ? NOT_FOUND : toJS(value);
        }

        @Override
        public void put(String name, Scriptable start, Object value) {
            if (peer instanceof LuaWidget && !has(name, start)) {
                ((LuaWidget) peer).setTable(name, toJava(value));
            } else if (peer instanceof KonyJSObject && !has(name, start)) {
                ((KonyJSObject) peer).setTable(name, toJava(value));
            } else {
                super.put(name, start, value);
            }
        }

        @Override
        public String getClassName() {
            return type == null ? "Object" : type.getNameSpace();
        }
    }

    /**
     * The JavaScript object of a widget, one for each widget: its properties are the widget's, so
     * that setting one (label.text = …) changes the widget as a script's table assignment does.
     */
    static class WidgetObject extends ScriptableObject implements Wrapper {
        private final LuaWidget widget;

        WidgetObject(LuaWidget widget) {
            this.widget = widget;
        }

        @Override
        public Object unwrap() {
            return widget;
        }

        @Override
        public Object get(String name, Scriptable start) {
            Object value = widget.getTable(name);
            return value == null || value == LuaNil.nil ? NOT_FOUND : toJS(value);
        }

        @Override
        public boolean has(String name, Scriptable start) {
            Object value = widget.getTable(name);
            return value != null && value != LuaNil.nil;
        }

        @Override
        public void put(String name, Scriptable start, Object value) {
            widget.setTable(name, toJava(value));
        }

        @Override
        public String getClassName() {
            return widget.getType();
        }
    }
}
