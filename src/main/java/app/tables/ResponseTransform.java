package app.tables;

/**
 * What HttpFetcher does to each line of a response in mode 1 (HostDelegate.modeOne). No caller
 * says what the change is, so a line is handed on as it came.
 */
public final class ResponseTransform {
    private ResponseTransform() {
    }

    public static String transform(String line) {
        // A null line is handed back as null.
        return line;
    }
}
