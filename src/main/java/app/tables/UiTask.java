package app.tables;

import android.os.Looper;

/**
 * A task that a script thread hands to the UI thread (KonyMain's post) and then waits for with
 * start(), so that what the script does next sees its result. Started on the UI thread itself, it
 * runs at once. It runs once, whichever comes first; what it throws is thrown again by start().
 */
public class UiTask implements Runnable {
    private final Runnable task;
    private boolean taken;
    private boolean done;
    private RuntimeException failure;

    public UiTask(Runnable task) {
        this.task = task;
    }

    public void run() {
        // The flag is claimed under the lock so the task runs once, whichever of the UI thread's
        // post and start() gets here first. A later call returns at once.
        synchronized (this) {
            if (taken) {
                return;
            }
            taken = true;
        }
        try {
            task.run();
        } catch (RuntimeException e) {
            // This is written before done is set under the lock, so a waiter that sees done also
            // sees the failure.
            failure = e;
        } finally {
            synchronized (this) {
                done = true;
                notifyAll();
            }
        }
    }

    /** Returns once the task has run. */
    public void start() {
        // On the UI thread the task runs here, so done is already true and the loop below never
        // waits.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run();
        }
        synchronized (this) {
            while (!done) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // An interrupted wait returns with neither the task's result nor its failure.
                    // The interrupt flag is set again for the caller.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }
}
