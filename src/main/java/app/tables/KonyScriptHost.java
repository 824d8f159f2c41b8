/*
 * Exposes worker threads to scripts as a library whose object is only the factory. createInstance
 * makes a fresh host per worker, with its own thread and listener lists, and execute always
 * receives that host as args[0]. Messages go out through the thread's invokeCallbacks. Results and
 * errors come back through onResult and onError, which post the listener calls to the VM handler.
 * Once dispose or onStop clears the thread, postMessage and terminate do nothing.
 */
package app.tables;

import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * A worker as the script that started it sees it: new WorkerThread(path) starts a WorkerVmThread
 * that runs the script file path in a VM of its own. The instance's postMessage hands a value to
 * the worker's listeners; what the worker posts back, and its errors, reach the listeners added
 * here for "message" (with a table whose data is the value) and "error" (with the worker's
 * error table), on the VM thread; terminate stops the worker.
 */
public class KonyScriptHost extends JSLibrary {
    /**
     * execute switches on the position in this array, so the order must match its cases 0 to 3.
     */
    public static final String[] METHOD_NAMES = {"postMessage", "addEventListener", "removeEventListener", "terminate"};

    /** The script file that the worker runs. */
    public String sourcePath;
    private WorkerVmThread thread;
    private final Vector<Function> messageListeners = new Vector<Function>();
    private final Vector<Function> errorListeners = new Vector<Function>();

    public String getNameSpace() {
        return "WorkerThread";
    }

    public String[] getMethods() {
        return METHOD_NAMES;
    }

    public Object createInstance(Object[] args, long handle) {
        // The first argument must be the script path as a string; anything else raises error 3001.
        if (args.length == 0 || !(args[0] instanceof String)) {
            throw new LuaError(3001, "WorkerThread", "WorkerThread needs the path of a script file");
        }
        KonyScriptHost host = new KonyScriptHost();
        host.sourcePath = (String) args[0];
        // sourcePath is set before the thread is made and started, so the thread has the host's
        // path from the start.
        host.thread = new WorkerVmThread(host);
        host.thread.start();
        return host;
    }

    public Object[] execute(int index, Object[] args) {
        KonyScriptHost host = (KonyScriptHost) args[0];
        switch (index) {
            case 0:
                // After dispose or onStop the thread is null and a posted message is dropped
                // without error.
                if (host.thread != null) {
                    host.thread.invokeCallbacks(args.length > 1 ? args[1] : null);
                }
                break;
            case 1:
            case 2: {
                // Any event type other than "error" selects the message listeners.
                Vector<Function> listeners = "error".equals(args[1]) ? host.errorListeners : host.messageListeners;
                if (index == 1) {
                    // Adding the same function twice makes it run twice per event; each remove
                    // call takes out one occurrence.
                    listeners.add((Function) args[2]);
                } else {
                    listeners.remove(args[2]);
                }
                break;
            }
            case 3:
                if (host.thread != null) {
                    // terminate leaves the thread field set; only dispose clears it.
                    host.thread.requestStop();
                }
                break;
        }
        return null;
    }

    /** What the worker posted. */
    public void onResult(Object result) {
        // Each result is wrapped in a new table under "data" before the listeners get it.
        LuaTable event = new LuaTable(0, 1);
        event.setTable("data", result);
        notify(messageListeners, event);
    }

    /** The worker's error. */
    public void onError(LuaTable error) {
        notify(errorListeners, error);
    }

    /** The worker could not run its script: it takes no more messages. */
    public void onStop() {
        dispose();
    }

    /** The worker has ended. */
    public void dispose() {
        thread = null;
    }

    private void notify(final Vector<Function> listeners, final LuaTable event) {
        KonyMain.getVmHandler().post(new Runnable() {
            public void run() {
                // Listeners run over a copy, so a listener that adds or removes listeners while
                // running does not disturb the loop.
                for (Function listener : new Vector<Function>(listeners)) {
                    // A failing listener is logged and the rest still run.
                    try {
                        listener.execute(new Object[] {event});
                    } catch (Exception e) {
                        Log.e("KonyScriptHost", "worker listener failed", e);
                    }
                }
            }
        });
    }
}
