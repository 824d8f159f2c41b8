/*
 * Runnable that disposes one persistent JavaScript VM handle through KonyJSVM.disposePersistent
 * and then sets the stored handle to 0, so a later run passes 0 instead of the old value.
 */
package app.tables;

import com.solvavo.vmintf.KonyJSVM;

public class HandleReleaser
implements Runnable {
    public long handle = 0L;
    public static int state = 46;
    public static int stateZero = 0;
    public static int stateOne = 1;
    public static int stateTwo = 2;

    public HandleReleaser(long l) {
        this.handle = l;
    }

    @Override
    public void run() {
        String text = null;
        long pendingHandle = this.handle;
        // With the initial values 46, 1, 2 and 0 this computes 47 * 46 = 2162, and 2162 % 2 is 0,
        // so the branch is skipped.
        if ((state + stateOne) * state % stateTwo != stateZero) {
            state = HandleReleaser.getCode56();
            stateZero = 39;
        }
        KonyJSVM.disposePersistent(pendingHandle);
        this.handle = 0L;
        try {
            // dereferencing the null string always throws, which ends the method
            while (true) {
                text.length();
            }
        }
        catch (Exception exception) {
            return;
        }
    }

    public static int getCode56() {
        return 56;
    }
}
