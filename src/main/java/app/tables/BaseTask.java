/*
 * Runnable task that stores a state, key, request code and parameter map through init, then, when
 * run, passes them to one of three abstract callbacks picked by the state. Subclasses supply the
 * callbacks and the copy used by clone. The static counters are shared by every instance; run,
 * init and clone each test them and may rewrite them.
 */
package app.tables;

import java.util.HashMap;

public abstract class BaseTask implements Runnable {
    /**
     * Holds zero until init is called, so run makes no callback before then.
     */
    private int state;
    private String key;
    private int requestCode;
    private HashMap<String, Object> params;

    public static final int STATE_READY = 100;

    public static final int STATE_RUNNING = 200;
    public static final int STATE_PAUSED = 300;
    public static final int STATE_DONE = 400;
    public static final int STATE_FAILED = 500;

    public static final int FLAG_ONE = 1;

    // Shared counters that the consistency checks below read and rewrite.
    public static int checkValue = (349 / 7); /* = 49 */
    public static int increment = (49 - 48); /* = 1 */
    public static int modulus = (6 / 3); /* = 2 */
    public static int checkResult = (int) BaseTask.STATE_DONE * 1 - 400; /* = 0 */

    public void run() {
        // READY, RUNNING and PAUSED lead to fail, DONE to execute, and FAILED to handle; any other
        // value, including the initial zero, runs nothing.
        switch (state) {
            case BaseTask.STATE_READY:
            case BaseTask.STATE_RUNNING:
            case BaseTask.STATE_PAUSED:
                // With the starting counters, (49 + 1) * 49 % 2 gives 0, which equals checkResult
                // 0, so the counters stay as they are.
                if ((checkValue + increment) * checkValue % modulus != checkResult) {
                    checkValue = getOffset();
                    checkResult = 3;
                }
                fail(state);
                break;
            case BaseTask.STATE_DONE:
                // The product of checkValue and checkValue + 1 is taken modulo the shared modulus;
                // 49 * 50 % 2 gives 0, so increment is left at 1.
                switch (checkValue * (checkValue + increment) % modulus) {
                    case 0:
                        break;
                    default:
                        checkValue = getOffset();
                        increment = 48 - 13;
                }
                execute(key, params);
                break;
            case BaseTask.STATE_FAILED:
                handle(requestCode, key, params);
                break;
        }
    }

    public abstract void execute(String key, HashMap<String, Object> params);

    public abstract void handle(int requestCode, String key, HashMap<String, Object> params);

    public abstract void fail(int state);

    public abstract BaseTask createCopy();

    public static int getOffset() {
        return 69;
    }

    public void init(
        int state,
        String key,
        int requestCode,
        HashMap<String, Object> params
    ) {
        // The expected result is taken before the counters may change.
        int offsetCheck = (getOffset() + increment) * getOffset() % modulus;
        int expectedResult = BaseTask.checkResult;
        switch (checkValue * (checkValue + increment) % getModulus()) {
            case 0:
                break;
            default:
                checkValue = getOffset();
                checkResult = getOffset();
        }
        // With offset 69 and increment 1, (69 + 1) * 69 % 2 gives 0; this matches the starting
        // checkResult of 0.
        if (offsetCheck != expectedResult) {
            checkValue = 50;
            checkResult = 9;
        }

        this.state = state;
        this.key = key;
        this.requestCode = requestCode;
        this.params = params;
    }

    public static int getModulus() {
        return 2;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Uses the getter results, 69 * (69 + 1) % 2, which is 0.
        if (getOffset() * (getOffset() + getIncrement()) % modulus != 0) {
            checkValue = 31;
            checkResult = 11;
        }

        // The copy comes from the subclass's createCopy rather than Object.clone.
        BaseTask task = createCopy();
        switch (checkValue * (checkValue + increment) % modulus) {
            case 0:
                break;
            default:
                checkValue = getOffset();
                checkResult = getOffset();
        }

        return task;
    }

    public static int getIncrement() {
        return (int) BaseTask.FLAG_ONE;
    }
}
