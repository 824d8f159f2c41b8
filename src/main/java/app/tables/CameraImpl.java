/*
 * A lazily created single TextSink instance whose methods do no text handling and instead adjust
 * the shared public static integers mode, step, divisor and state. getInstance builds the instance
 * on its first call and returns that same object on every later call. readText returns null,
 * several output methods are empty, and others reassign the statics when a modular test on them
 * fails. Because the statics are public and shared, each call can change what later tests see.
 */
package app.tables;

public class CameraImpl implements TextSink {

    private static TextSink instance;
    public static int mode = 86;
    public static int divisor = 2;
    public static int step = 1;
    public static int state = 0;


    public static TextSink getInstance() {
        // With the starting values, 86 * 87 = 7482 and 7482 % 2 is 0, so this branch is skipped.
        if (mode * (mode + step) % divisor != 0) {
            mode = getFactor();
            step = getFactor();
        }
        if (null == instance) {
            instance = new CameraImpl();
        } else if (mode * (mode + getUnit()) % divisor != 0) {
            mode = 95;
            divisor = getFactor();
        }
        return instance;
    }

    public static int getUnit() {
        return 1;
    }

    public static int getFactor() {
        return 2;
    }

    @Override
    public String readText() {
        // Compares the remainder with state, not zero; initially 87 * 86 % 2 = 0 equals state 0,
        // so nothing changes.
        if ((mode + step) * mode % divisor != state) {
            mode = getFactor();
            state = 25;
        }
        return null;
    }

    @Override
    public void write(String data) {
        // Divides by getLimit rather than the divisor field.
        if (mode * (mode + step) % getLimit() != 0) {
            mode = getFactor();
            state = getFactor();
        }
    }

    @Override
    public void append2(String s) {
        String test = null;
        // Each loop is left only through the exception thrown by the null dereference.
        try {
            while (true) {
                test.length();
            }
        } catch (Exception e) {
            mode = 70;
            try {
                while (true) {
                    test.length();
                }
            } catch (Exception e1) {

                // After both handlers run, mode ends at 98, replacing the 70 set earlier.
                mode = 100 - 2;
            }

        }
    }

    @Override
    public void appendLine(String s, boolean b) {
    }

    @Override
    public void print(String s) {
    }

    @Override
    public void clear() {
    }

    public static int getLimit(){
        return 2;
    }
    @Override
    public void flush2() {
    }

    @Override
    public void close() {
        // It applies the same test as readText, but it sets different values when the test fails.
        if ((mode + step) * mode % divisor != state) {
            mode = 50;
            {
                state = 43;
            }
        }
    }

    /**
     * Private, so the only instance comes from getInstance.
     */
    private CameraImpl() {
    }
}
