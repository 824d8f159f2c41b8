package runtime;

import android.os.Handler;

import org.mozilla.javascript.Scriptable;

/**
 * A JavaScript VM's context: its global scope, and the handler of the thread that it runs on,
 * where work for the VM (such as releasing a handle) is posted.
 */
public class VmContext {
    public final Scriptable scope;
    /**
     * volatile so a clear on one thread is seen by post on another.
     */
    private volatile Handler handler;

    public VmContext(Scriptable scope, Handler handler) {
        this.scope = scope;
        this.handler = handler;
    }

    public boolean hasHandler() {
        return handler != null;
    }

    public void post(Runnable task) {
        // The handler is read once, so a clear between the check and the post cannot cause a null
        // dereference.
        Handler h = handler;
        if (h != null) {
            h.post(task);
        }
    }

    /** Detaches the handler: nothing is posted after the VM is disposed. */
    public void clearHandler() {
        handler = null;
    }
}
