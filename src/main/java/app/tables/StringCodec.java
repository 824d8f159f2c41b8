package app.tables;

/**
 * The hidden-string table's decoder. By the owner's rule it decodes nothing: every method returns
 * the payload it is given, unchanged, whatever keys come with it.
 */
public final class StringCodec {

    private StringCodec() {
    }

    /**
     * Returns the payload as given, null included; the keys are never read.
     */
    public static String decode(String payload, Object... keys) {
        return payload;
    }

    public static String decodeCompact(String payload, Object... keys) {
        return payload;
    }
}
