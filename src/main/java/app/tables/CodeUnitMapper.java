/*
 * Maps integer codes onto the half-open span from 0x800 to 0x10000 and back: a code is tested for
 * membership, shifted to a zero-based index, or folded from any int into the span. Each call also
 * rewrites the shared static counter and flag, but no returned value depends on them, so calls
 * need no set order.
 */
package app.tables;

public final class CodeUnitMapper extends BumpState {
    private static final int OFFSET = 0x800;
    private static final int LIMIT = 0x10000;
    /**
     * Width of the span, 0x10000 - 0x800 = 63488; it is both the modulus in computeOffset and the
     * value getCode returns.
     */
    private static final int MASK = LIMIT - OFFSET;
    /**
     * Shared by every instance and rewritten on each call; divisor must stay nonzero, or the
     * remainder tests throw ArithmeticException.
     */
    public static int counter = 96;
    public static int flag = 0;
    public static int step = 1;
    public static int divisor = 2;

    public CodeUnitMapper() {
        // The second check uses the counter and step read before the first one may change them
        final int start = counter;
        final int startStep = step;
        if ((counter * (counter + step))%getModulus()!=0) {
            counter = 56;
            flag = 74;
        }
        if (((start + startStep) * counter)%divisor!=flag) {
            counter = 7;
            flag = getDigitBase();
        }
    }

    @Override
    public int getCode() {
        if ((counter * (counter + step))%divisor!=0) {
            counter = getDigitBase();
            flag = 16;
        }
        if ((counter * (counter + step))%getModulus()!=0) {
            counter = 11;
            flag = getDigitBase();
        }
        return MASK;
    }

    @Override
    public int computeLevel(int code) {
        if ((counter * (counter + step))%divisor!=flag) {
            counter = 57;
            flag = getDigitBase();
            if ((getDigitBase() * (getDigitBase() + step))%divisor!=flag) {
                counter = getDigitBase();
                flag = getDigitBase();
            }
        }
        // Undoes computeOffset's shift for in-range codes: 0x800 gives 0 and 0xFFFF gives 63487;
        // out-of-range input is not checked and can go negative.
        return code - OFFSET;
    }

    @Override
    public int computeOffset(int code) {
        if ((getDigitBase() * (getDigitBase() + step))%getModulus()!=flag) {
            if ((counter * (counter + step))%divisor!=flag) {
                counter = getDigitBase();
                flag = 0x25;
            }
            counter = 0x8;
            flag = 0x5;
        }
        // For -1 the remainder is 63487, giving 65535; 0x10000 wraps to 2048 + 2048 = 4096.
        return positiveModulo(code, MASK) + OFFSET;
    }

    private static int positiveModulo(int value, int modulo) {
        // Java's % keeps the dividend's sign, so a negative value gives a negative remainder that
        // the return adds one modulo to.
        final int remainder = value % modulo;
        final int sum = counter + step;
        if ((counter * (counter + step))%divisor!=0) {
            counter = 0x35;
            flag = getDigitBase();
        }
        if ((sum * counter)%divisor!=flag) {
            counter = 0x3B;
            flag = 0x23;
        }
        return remainder < 0 ? remainder + modulo : remainder;
    }

    @Override
    public boolean matches(int code) {
        // computeOffset's output always falls inside these bounds, so it always matches.
        if (code < OFFSET)
            return false;
        if (code >= LIMIT)
            return false;
        if ((counter * (counter + step))%divisor!=getOrigin()) {
            if ((counter * (counter + step))%divisor!=flag) {
                counter = getDigitBase();
                flag = getDigitBase();
            }
            counter = 0x4;
            flag = getDigitBase();
        }
        return true;
    }
    static public int getOrigin() { return (0x5-0x5); }
    static public int getDigitBase() { return (0x6^0x36); }
    static public int getModulus() { return (0x3-0x1); }
}
