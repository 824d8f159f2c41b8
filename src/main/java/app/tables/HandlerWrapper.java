/*
 * Wraps a Handler that can be swapped or detached at any time. Every method reads the volatile
 * field once into a local, so a concurrent setHandler(null) cannot land between the null check and
 * the call.
 */
package app.tables;

import android.os.Handler;
import android.os.Message;

/**
 * A handler that the runtime hands around, such as the VM thread's: it passes messages and tasks to
 * the Handler that it wraps, and drops them once setHandler(null) has detached it.
 */
public class HandlerWrapper {
    private volatile Handler handler;

    public HandlerWrapper(Handler handler) {
        this.handler = handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean post(Runnable task) {
        Handler h = handler;
        // False means detached, or that the Handler refused the task.
        return h != null && h.post(task);
    }

    public boolean postAtFrontOfQueue(Runnable task) {
        Handler h = handler;
        return h != null && h.postAtFrontOfQueue(task);
    }

    public boolean sendMessage(Message msg) {
        Handler h = handler;
        return h != null && h.sendMessage(msg);
    }

    /** The thread that runs what is handed to this handler, or null once detached. */
    public Thread getThread() {
        Handler h = handler;
        return h == null ? null : h.getLooper().getThread();
    }
}
