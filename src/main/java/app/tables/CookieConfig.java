package app.tables;

/**
 * The cookie settings of the app: the version that WebCookieManager gives the cookies it copies
 * from the web views; -1, as here, leaves each cookie's own version.
 */
public final class CookieConfig {
    /**
     * Read only through getCookieVersion; nothing shown here changes it.
     */
    private static int cookieVersion = -1;

    private CookieConfig() {
    }

    public static int getCookieVersion() {
        return cookieVersion;
    }
}
