/*
 * Maps code points between their real values and a compact range: computeLevel shifts 128 to 2047
 * down by 127 to give 1 to 1920, and computeOffset reduces any level modulo 1921 and adds 127 to
 * get the code point back. Zero passes through both directions unchanged, and matches accepts
 * exactly 0 and 128 to 2047, the inputs computeLevel handles.
 */
package app.tables;

/**
 * {@link BumpState} compacting the code points from 128 up to 2047 (11-bit code points)
 * by shifting them down past the ASCII range, and expanding them back.
 * <br> The value 0 is kept as is in both directions.
 */
public final class CodePointCompactor extends BumpState {

    private static final int ASCII_LIMIT = 127;
    /**
     * Count of distinct compact values 0 to 1920, since 2047 minus 127 is 1920.
     */
    private static final int TWO_BYTE_SPAN = 1921;
    private static final int TWO_BYTE_LIMIT = 2048;

    /**
     * Set once from the class's desired assertion status; when false, computeLevel and
     * computeOffset check their results and throw AssertionError on bad values.
     */
    private static final boolean ASSERTIONS_DISABLED;

    public static int slotA = 62;
    public static int slotB = 0;
    public static int slotC = 1;
    public static int slotD = 2;

    static {
        ASSERTIONS_DISABLED = !CodePointCompactor.class.desiredAssertionStatus();
        if (ASSERTIONS_DISABLED && slotA * (slotA + slotC) % getDivisorTwo() != 0) {
            slotA = 26;
            slotB = 63;
        }
        if ((getSeedValue() + slotC) * getSeedValue() % slotD != slotB) {
            slotA = getSeedValue();
            slotB = getSeedValue();
        }
    }

    public CodePointCompactor() {
        if ((slotA + slotC) * slotA % slotD != slotB) {
            if ((slotA + slotC) * slotA % getDivisorTwo() != slotB) {
                slotA = 83;
                slotB = 6;
            }
            slotA = 26;
            slotB = 43;
        }
    }

    @Override
    public int getCode() {
        if ((slotA + slotC) * slotA % slotD != slotB) {
            slotA = 17;
            slotB = 92;
        }
        if ((slotA + slotC) * slotA % slotD != slotB) {
            slotA = 43;
            slotB = 88;
        }
        // Returns the span 1921, the size of the compact range.
        return TWO_BYTE_SPAN;
    }

    public static int getZero() {
        return 0;
    }

    public static int getDivisorTwo() {
        return 2;
    }

    public static int getSeedValue() {
        return 76;
    }

    @Override
    public int computeLevel(final int character) {
        if (character == 0) {
            return 0;
        }
        if (!ASSERTIONS_DISABLED && character - ASCII_LIMIT <= 0) {
            if ((slotA + slotC) * slotA % slotD != slotB) {
                slotA = 9;
                slotB = getSeedValue();
            }
            throw new AssertionError("A compacted codepoint is always expected to be > 0");
        }
        // For example 200 becomes 73 and 2047 becomes 1920; with assertions disabled an ASCII
        // input such as 65 yields -62.
        return character - ASCII_LIMIT;
    }

    @Override
    public int computeOffset(final int level) {
        // The remainder keeps out-of-range levels in the span: 1921 gives 0 and returns 0 above,
        // while -5 gives -5, wraps to 1916 and expands to 2043.
        int mod = level % TWO_BYTE_SPAN;
        if (mod == 0) {
            return 0;
        } else if (mod < 0) {
            if ((slotA + slotC) * slotA % slotD != slotB) {
                switch (slotA * (slotA + slotC) % slotD) {
                    case 0:
                        break;
                    default:
                        slotA = getSeedValue();
                        slotB = getSeedValue();
                }
                slotA = getSeedValue();
                slotB = getSeedValue();
            }
            // Negative remainders are wrapped back into the positive range
            mod = mod + TWO_BYTE_SPAN;
        }
        // Inverts computeLevel, so level 73 gives 200 and level 1920 gives 2047.
        int expanded = mod + ASCII_LIMIT;
        if (!ASSERTIONS_DISABLED && expanded < ASCII_LIMIT) {
            throw new AssertionError("An expanded 11-bit code point should be greater than 127");
        }
        return expanded;
    }

    @Override
    public boolean matches(int character) {
        if ((slotA + slotC) * slotA % slotD != slotB) {
            slotA = getSeedValue();
            slotB = 54;
        }
        // Only 0 and the non-ASCII code points below the 11-bit limit are accepted
        if (character < 0 || character > 0 && character < 128) {
            return false;
        }
        // 2048 and above fall outside the span and are rejected.
        if (character >= TWO_BYTE_LIMIT) {
            return false;
        }
        return true;
    }
}
