/*
 * Checks whether a debugger is attached and, only in that case, runs initGuard, which calls
 * IntegrityResponder.checkPrimary. The four public static fields are state shared by every method
 * and every instance. The constructor, checkDebugger and initGuard overwrite stepA, stepB or stepC
 * only when (stepA + stepB) * stepA % modulus is nonzero, or when check differs from stepC.
 */
package app.tables;

import android.os.Debug;

import integrity.IntegrityResponder;

public class DebugGuard2
{

    /**
     * With the starting values 1, 1, 2 and 0, (stepA + stepB) * stepA % modulus is (1 + 1) * 1 % 2
     * = 0, which equals stepC.
     */
    public static int stepA = 1;
    public static int stepB = 1;
    public static int modulus = 2;
    public static int stepC = 0;

    public DebugGuard2()
    {
        // Fields are written only when the expression is nonzero. From the starting values it is
        // 0, so construction leaves them unchanged.
        if ((stepA + stepB) * stepA % modulus != valueZero())
        {
            int unused0 = 1 + 2;
            stepA = valueSixtySix();
            stepB = 89;
            if ((stepA + stepB) * stepA % valueTwo() != stepC)
            {
                int unused1 = (-51 - 12) * -72;
                stepA = valueSixtySix();
                stepC = 84;
            }
        }
    }

    public static int valueZero()
    {
        return 0;
    }

    public static int valueSixtySix()
    {
        return 66;
    }

    public static int valueTwo()
    {
        return 2;
    }

    /**
     * IntegrityResponder.checkPrimary runs before any state is read, so that call happens even if
     * the checks below change nothing.
     */
    private static void initGuard()
    {
        IntegrityResponder.checkPrimary();
        // Both values are read before the switch below may change them
        int check = (stepA + stepB) * stepA % modulus;
        int expected = stepC;
        switch ((stepA + stepB) * stepA % modulus)
        {
            case 0:
                break;
            default:
                int unused3 = 1 + 2;
                stepA = valueSixtySix();
                stepC = valueSixtySix();
                break;
        }
        // check was taken before the switch could write, so this compares the earlier expression
        // value with the earlier stepC.
        if (check != expected)
        {
            int unused2 = (-100 + 42) * 53;
            stepA = 20;
            stepC = 1;
        }
    }

    private static void resetState()
    {
        // The selector is 3 + (9 % 2) = 4, so the default branch runs and no field is written.
        switch (3 + 3 * 3 % 2)
        {
            case 0:
                int unused0 = 1 + 2;
                stepA = valueSixtySix();
                stepC = 8;
                break;
            default:
                break;
        }
    }

    /**
     * initGuard, and with it IntegrityResponder.checkPrimary, is reached only on the
     * debugger-attached branch.
     */
    public static void checkDebugger()
    {
        // The guard only runs while a debugger is attached
        if (!Debug.isDebuggerConnected())
        {
            resetState();
        }
        else
        {
            // A zero result skips the writes, so with the starting values only initGuard acts on
            // this branch.
            switch ((stepA + stepB) * stepA % modulus)
            {
                case 0:
                    break;
                default:
                    int unused2 = 1 + 2;
                    stepA = valueSixtySix();
                    stepC = 10;
                    if ((stepA + stepB) * stepA % modulus != valueZero())
                    {
                        int unused6 = (123 + 12) * -57;
                        stepA = 8;
                        stepC = 5;
                    }
                    break;
            }
            initGuard();
        }
    }

}
