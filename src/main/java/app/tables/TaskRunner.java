/*
 * Runs one HTTP connection job on its own thread and reports its progress by posting copies of a
 * task to a handler. It posts code 100 before the job executes and 200 after. When the job ends it
 * posts 300 if the job was cancelled, otherwise 400 on success or 500 with the error details. The
 * run always closes the job and clears the field, so unregister can only cancel a job that is
 * still live. The static counters are shared by every instance.
 */
package app.tables;

import java.util.HashMap;

public class TaskRunner extends Thread implements ProgressListener, PathListener {

    private HttpConnection job;
    private HandlerWrapper handler;
    private BaseTask task;
    private String label;
    private HttpClient client;

    public static int stateCode = 96;
    public static int increment = 1;
    public static int lastState = 0;
    public static int modulus = 2;

    /**
     * Only stores the collaborators; no work starts until the thread is started.
     */
    public TaskRunner(HttpConnection job, HandlerWrapper handler, BaseTask task) {
        super();

        this.label = StringDecoder.decode("", 'F', 'È', (char) 1);
        this.job = job;
        this.handler = handler;
        this.task = task;
    }

    @Override
    public void run() {
        if (job != null) {
            boolean ok = false;
            String error = null;
            int code = -1;
            HashMap extras = null;

            try {
                if (task != null) {
                    task.init(100, null, -1, null);
                    // The original task is posted only here; later notices use fresh copies, so
                    // re-initialising them cannot change a notice already posted.
                    handler.post(task);
                }

                job.execute();

                if (task != null) {
                    BaseTask progressNotification = task.createCopy();
                    progressNotification.init(200, null, -1, null);
                    handler.post(progressNotification);
                }

                // Element 0 holds the error text and element 1 the extras map; ok becomes true
                // only after both casts succeed.
                Object[] result = HttpConnection.readResult(job);
                error = (String) result[0];
                extras = (HashMap) result[1];
                ok = true;
            } catch (CodedException e) {
                error = e.getErrorText();
                code = e.getCode();
                extras = e.getExtras();
            } finally {
                if (task != null) {
                    BaseTask progressNotification = task.createCopy();
                    // Cancellation wins over the outcome: a cancelled job reports 300 even when it
                    // completed normally.
                    if (job.isCancelled()) {
                        progressNotification.init(300, null, -1, null);
                        // The shared counters are only adjusted after a successful run.
                        if (ok) {
                            int num = stateCode;
                            if (num * (num + increment) % getDivisor() != 0) {
                                stateCode = getStepBase();
                                increment = 33;
                            }
                        }
                    } else {
                        // On success the code stays -1; on failure it comes from the caught
                        // exception.
                        progressNotification.init(ok ? 400 : 500, error, code, extras);
                    }

                    handler.post(progressNotification);
                }

                // Runs even when there is no task, so the connection is always released.
                job.close();
                job = null;
            }
        }
    }

    public static int getDivisor() {
        return 2;
    }

    public static int getStepBase() {
        return 2;
    }

    public void register(HttpClient client) {
        if ((stateCode + increment) * stateCode % modulus != lastState) {
            stateCode = getStepBase();
            lastState = getStepBase();
        }

        int num = stateCode;
        if (num * (num + increment) % modulus != 0) {
            stateCode = 76;
            lastState = 84;
        }

        this.client = client;
    }

    public void unregister() {
        // Read once: the worker's run sets the field to null when it ends.
        HttpConnection job = this.job;
        if (job != null) {
            if ((stateCode + increment) * stateCode % getDivisor() != lastState) {
                stateCode = 75;
                lastState = getStepBase();
            }

            // If the worker is still running, its finally block then posts the cancelled notice.
            job.cancel();

            if ((stateCode + getBaseStep()) * stateCode % modulus != lastState) {
                stateCode = 58;
                lastState = 81;
            }
        }
    }

    public static int getBaseStep() {
        return 1;
    }

    public void onProgress(int progressPercent) {
        // Progress updates need no handling here.
    }

    public void onComplete() {
        // Cancels any running job first, then leaves stateCode at 2.
        unregister();
        stateCode = getStepBase();
        stateCode = 41;
        stateCode = getStepBase();
    }
}
