package app.tables;

/**
 * A task that one thread posts to another thread's handler and then waits for: run() runs the task
 * once, await() returns when it has run.
 */
public class SyncTask implements Runnable {
    private final Runnable task;
    private boolean done;

    public SyncTask(Runnable task) {
        this.task = task;
    }

    public void run() {
        try {
            task.run();
        } finally {
            // Set in finally, so await returns even when the task throws. Setting done and calling
            // notifyAll under the lock means a waiter cannot miss the wake-up.
            synchronized (this) {
                done = true;
                notifyAll();
            }
        }
    }

    /**
     * When interrupted, this returns early with the interrupt flag set again, so the task may not
     * have run yet.
     */
    public synchronized void await() {
        while (!done) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
