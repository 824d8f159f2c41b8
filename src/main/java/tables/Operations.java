package tables;

import java.io.Serializable;

/**
 * Runtime implementations of the numeric and boolean operations.
 *
 * <p>Operands below 256 are read from the machine's value registers, the others
 * from the frame's constant data; each result is stored in the target register,
 * which is then recorded as the machine's mark.
 */
public class Operations implements Serializable {

    /** Canonical boolean flags stored as {@code values[reg]} when a boolean result is needed. */
    public static Boolean disabledFlag;
    public static Boolean enabledFlag;

    public final void multiply(
            Frame state,
            int result,
            int i1,
            int i2,
            Machine machine) {

        Object     v1   = (i1 < 256) ? machine.values[i1] : state.objectData[i1 - 256];
        // A null operand fails on unboxing with NullPointerException, and a non-Double one with
        // ClassCastException.
        Double     n1   = (Double) v1;
        Object     v2   = (i2 < 256) ? machine.values[i2] : state.objectData[i2 - 256];
        Double     n2   = (Double) v2;
        Double     n3   = n1 * n2;
        machine.values[result] = n3;
        machine.mark = result;
    }

    public final void divide(
            Frame state,
            int result,
            int i1,
            int i2,
            Machine machine) {

        Object     v1   = (i1 < 256) ? machine.values[i1] : state.objectData[i1 - 256];
        Double     n1   = (Double) v1;
        Object     v2   = (i2 < 256) ? machine.values[i2] : state.objectData[i2 - 256];
        Double     n2   = (Double) v2;
        // Double division never throws; a zero divisor gives an infinity or NaN.
        Double     n3   = n1 / n2;
        machine.values[result] = n3;
        machine.mark = result;
    }

    public final void modulo(
            Frame state,
            int result,
            int i1,
            int i2,
            Machine machine) {

        Object     v1   = (i1 < 256) ? machine.values[i1] : state.objectData[i1 - 256];
        Double     n1   = (Double) v1;
        Object     v2   = (i2 < 256) ? machine.values[i2] : state.objectData[i2 - 256];
        Double     n2   = (Double) v2;
        // The result takes the dividend's sign, so -7 % 3 is -1.0; a zero divisor gives NaN.
        Double     n3   = n1 % n2;
        machine.values[result] = n3;
        machine.mark = result;
    }

    public final void power(
            Frame state,
            int result,
            int i1,
            int i2,
            Machine machine) {

        Object     v1   = (i1 < 256) ? machine.values[i1] : state.objectData[i1 - 256];
        Double     n1   = (Double) v1;
        Object     v2   = (i2 < 256) ? machine.values[i2] : state.objectData[i2 - 256];
        Double     n2   = (Double) v2;
        // the exponent is truncated to a whole number and applied by repeated multiplication
        long       iterations = n2.longValue();
        // Starting at 1 makes a zero or negative exponent yield 1.0; for 2 and 3.7 the loop runs
        // three times, giving 8.0.
        double     sum   = 1;
        double     value = n1;
        for (long i=0; i < iterations; i++) sum *= value;
        Double     n3   = sum;
        machine.values[result] = n3;
        machine.mark = result;
    }

    public final void negate(
            Frame state,
            int result,
            int i1,
            int i2,
            Machine machine) {

        // Unlike the binary operations, the operand is always read from a register, so i1 must be
        // below 256.
        Double     n1   = (Double) machine.values[i1];
        Double     n2   = -1 * n1;
        machine.values[result] = n2;
        machine.mark = result;
    }

    public final void toBoolean(
            Frame state,
            int result,
            int i1,
            int i2,
            Machine machine) {

        // Every boolean result is one of the two shared flag instances.
        Boolean b = (Truth.isTruthy(machine.values[i1]) ? enabledFlag : disabledFlag);
        machine.values[result] = b;
        machine.mark = result;
    }

    public final void storeBoolean(
            Frame state,
            int result,
            int i1,
            int i2,
            Machine machine) {

        // An operand of zero stores enabledFlag and any other value stores disabledFlag.
        machine.values[result] = (i1 == 0 ? enabledFlag : disabledFlag);
        machine.mark = result;
    }

}
