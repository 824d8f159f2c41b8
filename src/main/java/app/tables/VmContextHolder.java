/*
 * Supplies a worker VM with one lazily built, shared array of script libraries, plus a
 * worker-globals library that dispatches each call by method index to the thread running the
 * script.
 */
package app.tables;

import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;

/**
 * The libraries that a worker's VM gets (WorkerVmThread registers them when it starts): the script
 * libraries that need no screen, the worker's own globals, and slot 7, which the worker fills with
 * ArgChecker.
 */
public class VmContextHolder {
    /**
     * Built on the first getLibraries call and returned as that same array afterwards, so a value
     * written into a slot, such as slot 7, is seen by every later caller.
     */
    private static Library[] libraries;

    public static synchronized Library[] getLibraries() {
        if (libraries == null) {
            libraries = new Library[] {new TableLibrary(), new ScriptLibrary(), new FilterLibrary(), new StringLibrary(),
                new KonyLangLibrary(), new JsonLibrary(), new WorkerGlobals(), null};
        }
        return libraries;
    }

    /**
     * A worker's globals: postMessage hands a value to the script that started the worker;
     * addEventListener and removeEventListener add and remove the listeners of the values that
     * script posts; importScripts loads script files; close stops the worker.
     */
    static class WorkerGlobals implements Library {
        static final String[] METHOD_NAMES = {"postMessage", "addEventListener", "removeEventListener", "importScripts", "close"};

        public String getNameSpace() {
            return null;
        }

        public String[] getMethods() {
            return METHOD_NAMES;
        }

        public Object[] execute(int index, Object[] args) {
            // Each call must run on a thread that is a JsCallbackHandler; any other thread makes
            // this cast throw ClassCastException.
            JsCallbackHandler worker = (JsCallbackHandler) Thread.currentThread();
            // The cases follow the order of METHOD_NAMES, 0 postMessage to 4 close; an unknown
            // index does nothing and returns null.
            switch (index) {
                case 0:
                    // A postMessage call with no argument posts null.
                    worker.onResult(args.length > 0 ? args[0] : null);
                    break;
                case 1:
                    worker.registerHandler((String) args[0], (Function) args[1]);
                    break;
                case 2:
                    worker.registerFailureHandler((String) args[0], (Function) args[1]);
                    break;
                case 3:
                    // Only importScripts answers the script, with a one-element array holding the
                    // worker's result; the other calls return null.
                    return new Object[] {worker.invoke(args)};
                case 4:
                    worker.requestStop();
                    break;
            }
            return null;
        }
    }
}
