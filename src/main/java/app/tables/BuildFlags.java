package app.tables;

/**
 * The build's switches between the program's two network stacks: ConnectionPool (Apache
 * HttpClient, whose cookies CookieSync keeps) or HttpConnection (HttpURLConnection, whose cookies
 * WebCookieManager keeps).
 */
public final class BuildFlags {
    /** true: requests go through ConnectionPool; false: through HttpConnection. */
    public static final boolean useConnectionPool = false;
    /** Web views take their cookies from CookieSync when the Apache stack is used. */
    public static final boolean USE_COOKIE_SYNC = useConnectionPool;

    /**
     * Constants only. Both are compile-time constants, so a change needs every class that reads
     * them rebuilt.
     */
    private BuildFlags() {
    }
}
