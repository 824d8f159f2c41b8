package app.tables;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.libintf.LibraryWithConstants;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The Lua VM: it loads a chunk that luac5.1 wrote, registers the libraries in its globals and runs
 * the chunk's main function on its interpreter. A library whose namespace is null or "" gives one
 * global function per method; any other namespace becomes a global table (a dotted name nests)
 * holding its methods and, for a LibraryWithConstants, its constants.
 */
public class LuaVm {
    private static LuaVm current;

    private final ExecutionContext context = new ExecutionContext();
    private final Hashtable globals = new Hashtable();
    private final Interpreter interpreter;
    private final Node main;
    private BridgeEvent listener;
    private Object environment;

    public LuaVm(DataInputStream stream, Library[] libs, KonyApplication application, boolean debug)
            throws IOException {
        main = ProtoLoader.readChunk(stream);
        interpreter = Interpreter.createWithTable(context, globals);
        // Each new VM replaces current, so getInterpreter serves the VM made last.
        current = this;
        // A null libs array and null entries in it are skipped.
        if (libs != null) {
            for (Library lib : libs) {
                if (lib != null) {
                    addLibrary(lib);
                }
            }
        }
    }

    /** The interpreter of the VM started last: the one that runs every Lua Function. */
    public static Interpreter getInterpreter() {
        // Throws NullPointerException if no LuaVm has been made yet.
        return current.interpreter;
    }

    /** Runs the chunk's main function; a script error surfaces as a LuaError. */
    public Object[] start() {
        return new Function(main, true).executeScript(null);
    }

    /** The one that hears of the runtime's events (LuaBootstrap's, from dispatchEvent). */
    public void setListener(BridgeEvent listener) {
        this.listener = listener;
    }

    /** The environment the app's scripts run in beside the globals; LuaBootstrap sets none. */
    public void setEnvironment(Object environment) {
        this.environment = environment;
    }

    public Function getFunction(String name) {
        Object value = globals.get(name);
        // An absent global, or one that is not a Function, gives null.
        return value instanceof Function ? (Function) value : null;
    }

    public void addLibrary(Library lib) {
        Hashtable target = globals;
        LuaTable table = null;
        String namespace = lib.getNameSpace();
        if (namespace != null && !namespace.isEmpty()) {
            // The -1 limit keeps empty parts, so "a..b" or a trailing dot nests a table named "".
            for (String part : namespace.split("\\.", -1)) {
                Object next = table == null ? target.get(part) : table.getTable(part);
                // A missing name, or one holding a non-table, gets a new table; libraries sharing
                // a namespace fill the same table.
                if (!(next instanceof LuaTable)) {
                    next = new LuaTable();
                    if (table == null) {
                        target.put(part, next);
                    } else {
                        table.setTable(part, next);
                    }
                }
                table = (LuaTable) next;
            }
        }
        String[] methods = lib.getMethods();
        for (int i = 0; methods != null && i < methods.length; i++) {
            // Each Function is bound to its method's index i, in getMethods' order.
            put(table, methods[i], new Function(new LibraryInvoker(lib, i), false));
        }
        // Constants go in after methods, so a constant named like a method replaces that method's
        // function.
        if (lib instanceof LibraryWithConstants) {
            Hashtable constants = ((LibraryWithConstants) lib).getConstants();
            // A null constants table adds nothing.
            for (Enumeration e = constants == null ? null : constants.keys(); e != null && e.hasMoreElements(); ) {
                Object key = e.nextElement();
                put(table, key, constants.get(key));
            }
        }
    }

    private void put(LuaTable table, Object key, Object value) {
        // A null table means no namespace, so names land straight in globals.
        if (table == null) {
            globals.put(key, value);
        } else {
            table.setTable(key, value);
        }
    }
}
