package tables;

/**
 * The hidden-string table's decoder. By the owner's rule it decodes nothing: every method returns
 * the payload it is given, unchanged, whatever keys come with it.
 */
public final class StringCipher {

    /**
     * Static methods only, so the class is never instantiated.
     */
    private StringCipher() {
    }

    /**
     * Keys are ignored, and a null payload comes back null.
     */
    public static String decode(String payload, Object... keys) {
        return payload;
    }

    public static String decodeText(String payload, Object... keys) {
        return payload;
    }

    public static String decodeWord(String payload, Object... keys) {
        return payload;
    }
}
