/*
 * Maps every call to its payload argument without reading keys. A call with no keys, an empty keys
 * array or a null keys array therefore behaves the same, and a null payload comes back as null.
 * All methods share one signature and one result, so a caller can use any of them in place of
 * another.
 */
package app.tables;

/**
 * The hidden-string table's decoder. By the owner's rule it decodes nothing: every method returns
 * the payload it is given, unchanged, whatever keys come with it.
 */
public final class StringCipher {

    /**
     * The private constructor keeps the class from being instantiated, so calls go through the
     * static methods.
     */
    private StringCipher() {
    }

    /**
     * Returns the same String reference rather than a copy, so an identity comparison with the
     * argument holds.
     */
    public static String dec(String payload, Object... keys) {
        return payload;
    }

    /**
     * Has no side effects; the array built for the varargs call is simply dropped.
     */
    public static String decipher(String payload, Object... keys) {
        return payload;
    }

    public static String decipherAlt(String payload, Object... keys) {
        return payload;
    }

    public static String decode(String payload, Object... keys) {
        return payload;
    }

    public static String decodeBlank(String payload, Object... keys) {
        return payload;
    }

    public static String decodeCompact(String payload, Object... keys) {
        return payload;
    }

    public static String decodeExtended(String payload, Object... keys) {
        return payload;
    }

    public static String decodeFirst(String payload, Object... keys) {
        return payload;
    }

    public static String decodeIndexed(String payload, Object... keys) {
        return payload;
    }

    public static String decodeKeyed(String payload, Object... keys) {
        return payload;
    }

    public static String decodeMasked(String payload, Object... keys) {
        return payload;
    }

    public static String decodePair(String payload, Object... keys) {
        return payload;
    }

    public static String decodeSecond(String payload, Object... keys) {
        return payload;
    }

    public static String decodeShifted(String payload, Object... keys) {
        return payload;
    }

    public static String decodeShort(String payload, Object... keys) {
        return payload;
    }

    public static String decodeShortStr(String payload, Object... keys) {
        return payload;
    }

    public static String decodeSpan(String payload, Object... keys) {
        return payload;
    }

    public static String decodeStr(String payload, Object... keys) {
        return payload;
    }

    public static String decodeTag(String payload, Object... keys) {
        return payload;
    }

    public static String decodeText(String payload, Object... keys) {
        return payload;
    }

    public static String decodeThree(String payload, Object... keys) {
        return payload;
    }

    public static String decodeThreeChars(String payload, Object... keys) {
        return payload;
    }

    /**
     * The number of keys is not checked, so passing one or four keys gives the same result.
     */
    public static String decodeThreeKeys(String payload, Object... keys) {
        return payload;
    }

    public static String decodeTriple(String payload, Object... keys) {
        return payload;
    }

    public static String decodeTwo(String payload, Object... keys) {
        return payload;
    }

    public static String decodeTwoChars(String payload, Object... keys) {
        return payload;
    }

    public static String decodeTwoKeys(String payload, Object... keys) {
        return payload;
    }

    public static String decodeWithKey(String payload, Object... keys) {
        return payload;
    }

    public static String decodeWithOffset(String payload, Object... keys) {
        return payload;
    }

    public static String decodeWithSalt(String payload, Object... keys) {
        return payload;
    }

    public static String decodeWithSeed(String payload, Object... keys) {
        return payload;
    }

    /**
     * Nothing is done with the keys here either; the payload is the whole result.
     */
    public static String decrypt(String payload, Object... keys) {
        return payload;
    }

    public static String decryptShort(String payload, Object... keys) {
        return payload;
    }

    public static String decryptThreeKeys(String payload, Object... keys) {
        return payload;
    }

    /**
     * Passing keys of any type, or none, gives the same result.
     */
    public static String decryptTwoKeys(String payload, Object... keys) {
        return payload;
    }

    public static String decryptWithKey(String payload, Object... keys) {
        return payload;
    }

    public static String decryptWithOffset(String payload, Object... keys) {
        return payload;
    }

    public static String decryptWithSeed(String payload, Object... keys) {
        return payload;
    }

    /**
     * No fields are touched, so these methods can be called from several threads at once with no
     * locking.
     */
    public static String decodeWord(String payload, Object... keys) {
        return payload;
    }
}
