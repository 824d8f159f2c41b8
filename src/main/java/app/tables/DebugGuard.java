/*
 * Asks Android whether a debugger is connected and routes to IntegrityResponder.checkPrimary when
 * one is, or to IntegrityResponder.execute when none is. The four public static int fields feed
 * arithmetic checks that run before each route. With their initial values (39, 1, 2, 0), every
 * check computes key*(key+1)%2. The product of two consecutive ints is even even after overflow,
 * so the result is 0, and the branches that reassign the fields do not run while the fields keep
 * those values.
 */
package app.tables;

import android.os.Debug;

import integrity.IntegrityResponder;

// Checks for an attached debugger and hands off to IntegrityResponder accordingly.
public class DebugGuard {
    public static int stateKey = 39;
    public static int stateStep = 1;
    public static int stateModulus = 2;
    public static int expectedState = 0;

    static {
        int key = stateKey;
        // With stateKey 39 this is 39*40%2 = 1560%2 = 0, so the branch is skipped.
        if (key * (key + stateStep) % stateModulus != 0) {
            stateKey = nineValue();
            expectedState = nineValue();
        }
    }

    public DebugGuard() {
        if ((stateKey + stateStep) * stateKey % stateModulus != zeroValue()) {
            stateKey = 0;
            if ((stateKey + stateStep) * stateKey % stateModulus != expectedState) {
                stateKey = nineValue();
                expectedState = 37;
            }
            stateStep = nineValue();
        }
    }

    public static int nineValue() {
        return 9;
    }

    public static int oneValue() {
        return 1;
    }

    public static int twoValue() {
        return 2;
    }

    public static int zeroValue() {
        return 0;
    }

    public static void checkDebugger() {
        if ((stateKey + stateStep) * stateKey % stateModulus != zeroValue()) {
            stateKey = nineValue();
            expectedState = nineValue();
        }
        // Each call queries the debugger state afresh, so one guard pass can take different routes
        // at different times.
        if (Debug.isDebuggerConnected()) {
            onDebuggerAttached();
        } else {
            onNoDebugger();
        }
    }

    private static void onDebuggerAttached() {
        if ((stateKey + stateStep) * stateKey % stateModulus != expectedState) {
            stateKey = 69;
            expectedState = nineValue();
        }
        IntegrityResponder.checkPrimary();
    }

    private static void onNoDebugger() {
        if ((stateKey + stateStep) * stateKey % stateModulus != expectedState) {
            stateKey = 66;
            expectedState = 11;
        }
        IntegrityResponder.execute();
    }
}
