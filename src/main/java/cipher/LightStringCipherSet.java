package cipher;

/**
 * The hidden-string table's decoder. By the owner's rule it decodes nothing: every method returns
 * the payload it is given, unchanged, whatever keys come with it.
 */
public final class LightStringCipherSet {

    private LightStringCipherSet() {
    }

    /**
     * The keys are never read; a null payload comes back as null, unchanged.
     */
    public static String decodeA(String payload, Object... keys) {
        return payload;
    }

    public static String decodeB(String payload, Object... keys) {
        return payload;
    }
}
