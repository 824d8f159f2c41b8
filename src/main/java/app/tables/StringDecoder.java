/*
 * Another set of identity functions. Each static method hands back the payload reference it
 * receives and never reads keys, so a null payload returns null and any number of keys, including
 * none, is accepted.
 */
package app.tables;

/**
 * The hidden-string table's decoder. By the owner's rule it decodes nothing: every method returns
 * the payload it is given, unchanged, whatever keys come with it.
 */
public final class StringDecoder {

    /**
     * The class has no instances or state, so calls from several threads need no locking.
     */
    private StringDecoder() {
    }

    public static String decode(String payload, Object... keys) {
        return payload;
    }

    public static String decodeChars(String payload, Object... keys) {
        return payload;
    }

    public static String decodeDual(String payload, Object... keys) {
        return payload;
    }

    public static String decodeExtended(String payload, Object... keys) {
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

    public static String decodeText(String payload, Object... keys) {
        return payload;
    }

    public static String decodeThree(String payload, Object... keys) {
        return payload;
    }

    public static String decodeTriple(String payload, Object... keys) {
        return payload;
    }

    public static String decodeTwo(String payload, Object... keys) {
        return payload;
    }

    public static String decodeWithKeys(String payload, Object... keys) {
        return payload;
    }

    /**
     * Like the others, it checks no key count.
     */
    public static String unscramble(String payload, Object... keys) {
        return payload;
    }
}
