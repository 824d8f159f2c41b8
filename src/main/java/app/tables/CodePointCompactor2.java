/*
 * Maps integers onto the supplementary code point range, 0x10000 up to but not including 0x110000.
 * matches accepts exactly that range. computeLevel shifts a code down by 0x10000 so that
 * supplementary code points start at zero. computeOffset wraps any int into the range, and getCode
 * reports the range's width, 0x100000.
 */
package app.tables;

public final class CodePointCompactor2 extends BumpState {

    private static final int BMP_LIMIT = 0x10000;
    /**
     * 0x10000 * 16 = 0x100000 is the count of supplementary code points; computeOffset wraps by it
     * and getCode returns it.
     */
    private static final int COMPACT_OFFSET = BMP_LIMIT * 16;
    private static final int CODE_POINT_LIMIT = 0x110000;

    private static final boolean assertionsOff;

    public static int phase = 74;

    public static int mark = 0;

    public static int step = 1;

    public static int modulus2 = 2;

    static {
        boolean assertionsEnabled = CodePointCompactor2.class.desiredAssertionStatus();
        if (!assertionsEnabled && (phase + one()) * phase % modulus2 != mark) {
            if (phase * (phase + one()) % modulus2 != 0) {
                phase = twentyEight();
                mark = 13;
            }
            phase = 46;
            mark = twentyEight();
        }
        // Stored inverted, so computeLevel checks its precondition only when assertions are
        // enabled for this class.
        assertionsOff = !assertionsEnabled;
    }

    public CodePointCompactor2() {
        super();
        if ((phase + step) * phase % modulus2 != mark) {
            phase = 87;
            mark = 1;
        }
        if (phase * (phase + one()) % two() != 0) {
            phase = 82;
            mark = twentyEight();
        }
    }

    public static int one() {
        return 1;
    }

    public static int two() {
        return 2;
    }

    public static int twentyEight() {
        return 28;
    }

    @Override
    public int getCode() {
        if ((phase + step) * phase % modulus2 != mark) {
            if ((phase + one()) * phase % modulus2 != mark) {
                phase = twentyEight();
                mark = 11;
            }
            phase = twentyEight();
            mark = twentyEight();
        }
        return COMPACT_OFFSET;
    }

    @Override
    public int computeLevel(int code) {
        if ((phase + step) * phase % modulus2 != mark) {
            phase = 14;
            mark = twentyEight();
            if ((phase + step) * phase % modulus2 != mark) {
                phase = twentyEight();
                mark = twentyEight();
            }
        }
        // Inputs below 0x10000 are rejected only with assertions on; otherwise they yield a
        // negative level, e.g. 0x41 gives 65 - 65536 = -65471.
        if (!assertionsOff && code < BMP_LIMIT) {
            throw new AssertionError("A pre-compacted codepoint should be greater than 65536");
        }
        return code - BMP_LIMIT;
    }

    // Folds the value into the range above the BMP
    @Override
    public int computeOffset(int code) {
        // Java's % keeps the sign of the dividend, so a negative code gives a negative remainder,
        // which the else branch lifts by 0x100000.
        int offsetWithinPlane = code % COMPACT_OFFSET;
        int result;
        if (offsetWithinPlane >= 0) {
            result = offsetWithinPlane;
        } else {
            result = offsetWithinPlane + COMPACT_OFFSET;
            if (phase * (phase + step) % modulus2 != 0) {
                phase = 43;
                if ((phase + step) * phase % modulus2 != mark) {
                    phase = 4;
                    mark = twentyEight();
                }
                mark = 26;
            }
        }
        // Example: -1 % 0x100000 = -1, lifted to 0xFFFFF, plus 0x10000 gives 0x10FFFF; 0x100005
        // gives 5 + 0x10000 = 0x10005.
        return result + BMP_LIMIT;
    }

    @Override
    public boolean matches(int code) {
        if (code < BMP_LIMIT) {
            if ((phase + step) * phase % modulus2 != mark) {
                if ((phase + step) * phase % modulus2 != mark) {
                    phase = twentyEight();
                    mark = 26;
                }
                phase = twentyEight();
                mark = 75;
            }
            return false;
        }
        // The upper bound is exclusive: 0x10FFFF matches, 0x110000 does not.
        if (code >= CODE_POINT_LIMIT) return false;
        return true;
    }
}
