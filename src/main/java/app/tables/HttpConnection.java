/*
 * Carries one HTTP exchange through a fixed order. Setters fill headers, form parameters and
 * options. execute, run by the first of isReady, openStream, readStatus or the body readers, sends
 * with retries and records status, message, headers and the body stream. bufferBody then drains
 * that stream once into memory, and close or cancel let go of the stream and the connection. The
 * static readResult and fetchBytes turn that state into content plus headers, or into a
 * CodedException. execute and bufferBody are synchronized but cancel is not, so it can stop a
 * request that another thread is blocked in.
 */
package app.tables;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * One HTTP request over HttpURLConnection. It is set up through HostCallbacks (headers, form
 * parameters, method, redirects, retries), runs once, on execute() or on the first read of its
 * response, and fails with CodedException codes 1002 (no response), 1011 (cancelled) and 1012 (a
 * status other than 2xx), the codes that HttpFetcher reports. HTTPS goes through the socket factory
 * of the app's certificates (AssetCertSocketFactory). A request is in the SocketRegistry of its VM
 * from its start until its body is closed.
 */
public class HttpConnection implements HostCallbacks {
    private static final String TAG = "HttpConnection";
    private static final int MAX_REDIRECTS = 5;

    protected final String url;
    /** A binary connection gives its body to readResult as bytes, otherwise as text. */
    protected final boolean binary;
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
    /** slotZero (0) posts, slotOne (1) gets; -1, not set, posts only when there are parameters. */
    protected int method = -1;
    protected boolean freshResponse;
    protected boolean followRedirects;
    protected boolean verbose;
    protected int retryLimit;

    private boolean executed;
    private volatile boolean cancelled;
    /**
     * status stays -1 until a response arrives and is set back to -1 when an attempt fails;
     * message then holds the exception's text.
     */
    protected int status = -1;
    protected String message;
    protected HashMap<String, Object> responseHeaders = new HashMap<String, Object>();
    protected InputStream body;
    /**
     * buffered is the drained body, kept so later readers get the same bytes; bodyFailed marks a
     * read error during the drain, so read can tell a failed body from an empty one.
     */
    private byte[] buffered;
    private boolean bodyFailed;
    private volatile HttpURLConnection connection;

    public HttpConnection(String url) {
        this(url, false);
    }

    public HttpConnection(String url, boolean binary) {
        this.url = url;
        this.binary = binary;
    }

    /** Replaces the form parameters with the table's entries. */
    public void setParams(Hashtable<Object, Object> table) {
        // Clearing first means a null table leaves no parameters, which also turns an unset method
        // into a GET.
        params.clear();
        if (table != null) {
            for (Map.Entry<Object, Object> entry : table.entrySet()) {
                putValue(entry.getKey(), entry.getValue());
            }
        }
    }

    /** A form parameter. */
    public void putValue(Object key, Object value) {
        // Entries with a null key or value are skipped; both are stored as their String.valueOf
        // forms, and a repeated key replaces the earlier value but keeps its first position.
        if (key != null && value != null) {
            params.put(String.valueOf(key), String.valueOf(value));
        }
    }

    /** A request header; one without a name is not sent. */
    public void putString(String key, String value) {
        if (key != null && key.length() > 0 && value != null) {
            headers.put(key, value);
        }
    }

    /** Asks for a fresh response rather than a cached one. */
    public void clearCache() {
        freshResponse = true;
    }

    /** Ends the request now: a running one is cancelled. */
    public void flush() {
        cancel();
    }

    /** Whether the request got a 2xx response. */
    public boolean isReady() {
        execute();
        return status >= 200 && status < 300;
    }

    /** The response body as it arrives (the error body for a failure status), or null. */
    public InputStream openStream() {
        execute();
        return body;
    }

    /** A copy of the whole response body held in memory, which can be opened again; or null. */
    public InputStream openBackup() {
        byte[] data = bufferBody();
        return data == null ? null : new ByteArrayInputStream(data);
    }

    /** The response headers, each name with its values joined by ", ". */
    public HashMap<String, Object> snapshot() {
        return new HashMap<String, Object>(responseHeaders);
    }

    /** The URL that spec names relative to this request's URL. */
    public String resolvePath(String spec) {
        try {
            return new URL(new URL(url), spec).toString();
        } catch (MalformedURLException e) {
            return spec;
        }
    }

    /** The response's status code, or -1 when there is none. */
    public int readStatus() {
        execute();
        return status;
    }

    /** The status code known so far (-1 before a response), without running the request. */
    public int countEntries() {
        return status;
    }

    /** The response's status message, or the error that stopped the request. */
    public String describe() {
        return message;
    }

    public void setPriority(int method) {
        this.method = method;
    }

    /** Whether redirects are followed by the connection itself. */
    public void setEnabled(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    /** Logs the request and its response. */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** How many more times a request that fails without a response is tried. */
    public void setRetryLimit(int limit) {
        // A negative limit becomes 0, which means one attempt in all.
        this.retryLimit = Math.max(0, limit);
    }

    /** Runs the request once; later calls do nothing. */
    public synchronized void execute() {
        if (executed) {
            return;
        }
        executed = true;
        SocketRegistry.add(this);
        // Attempts run while not cancelled: with a limit of 2, attempts 0, 1 and 2 are made, three
        // sends in all, and the first success returns. A cancel during a blocking send makes it
        // fail, and the loop condition then ends the retries. A cancel before execute leaves
        // status at -1.
        for (int attempt = 0; !cancelled; attempt++) {
            try {
                send();
                if (verbose) {
                    Log.d(TAG, status + " " + message + " " + url);
                }
                return;
            } catch (IOException e) {
                status = -1;
                message = e.getMessage();
                // The failed attempt's connection is let go before the next attempt opens its own.
                release();
                if (attempt >= retryLimit) {
                    return;
                }
            }
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        // The flag is set before the connection is disconnected, so an execute woken by the
        // disconnect sees it and stops retrying.
        cancelled = true;
        abort();
        closeBody();
    }

    public void close() {
        closeBody();
        release();
    }

    /** The body and headers: [0] bytes for a binary connection, else text; [1] the headers. */
    public static Object[] readResult(HttpConnection connection) throws CodedException {
        return read(connection, connection.binary);
    }

    /**
     * Follows the redirects that the connection got (across protocols too) and gives the final
     * body as bytes with its headers.
     */
    public static Object[] fetchBytes(HttpConnection connection) throws CodedException {
        HttpConnection current = connection;
        try {
            // At most five hops are followed, and each readStatus runs that hop's request. A
            // redirect without Location, or a cancelled hop, stops the loop and the current
            // response is read as it stands, so read then fails with 1011 or 1012.
            for (int hops = 0; hops < MAX_REDIRECTS && isRedirect(current.readStatus()); hops++) {
                String location = current.header("Location");
                if (location == null || current.isCancelled()) {
                    break;
                }
                HttpConnection next = current.newConnection(current.resolvePath(location));
                // The caller's connection is never closed here; each intermediate hop is closed
                // once the next one exists, and the last one in finally.
                if (current != connection) {
                    current.close();
                }
                current = next;
            }
            return read(current, true);
        } finally {
            if (current != connection) {
                current.close();
            }
        }
    }

    private static boolean isRedirect(int status) {
        return status == 301 || status == 302 || status == 303 || status == 307 || status == 308;
    }

    private static Object[] read(HttpConnection connection, boolean asBytes) throws CodedException {
        connection.execute();
        // Checks run in this order: cancelled gives 1011, no status 1002, a non-2xx status 1012,
        // and a body that failed during the drain 1002. Example: a 404 response has status 404, so
        // it fails with 1012, carrying the response headers as extras.
        if (connection.isCancelled()) {
            throw failure(connection, 1011);
        }
        if (connection.status < 0) {
            throw failure(connection, 1002);
        }
        if (!connection.isReady()) {
            throw failure(connection, 1012);
        }
        byte[] data = connection.bufferBody();
        if (data == null) {
            if (connection.bodyFailed) {
                throw failure(connection, 1002);
            }
            // A response without a body stream reads as empty content rather than as an error.
            data = new byte[0];
        }
        // Text is decoded with the charset named in Content-Type, or UTF-8.
        Object content = asBytes ? data : new String(data, connection.charset());
        return new Object[] { content, connection.snapshot() };
    }

    private static CodedException failure(HttpConnection connection, int code) {
        CodedException e = new CodedException(code, connection.message);
        e.setExtras(connection.snapshot());
        return e;
    }

    /** A connection to a redirect's target, set up like this one, that gets. */
    protected HttpConnection newConnection(String target) {
        return copySettings(new HttpConnection(target, binary));
    }

    protected HttpConnection copySettings(HttpConnection next) {
        next.headers.putAll(headers);
        // The copy always uses slotOne and carries no form parameters, so a redirect's target is
        // requested without resending them.
        next.method = slotOne;
        next.freshResponse = freshResponse;
        next.followRedirects = followRedirects;
        next.verbose = verbose;
        next.retryLimit = retryLimit;
        return next;
    }

    protected boolean isPost() {
        // With method unset (-1), a request posts only when parameters were put; any method value
        // other than slotZero gets.
        return method == slotZero || (method < 0 && !params.isEmpty());
    }

    /** The form parameters, URL-encoded in UTF-8. */
    protected String formBody() {
        // Each key and value is form-encoded in insertion order, so a: "x y" and b: "1&2" give
        // "a=x+y&b=1%262".
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform supports, so this is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** Sends the request and takes its status, message, headers and body. */
    protected void send() throws IOException {
        // The cookies of this stack are WebCookieManager's (BuildFlags): its store, brought up to
        // date with the web views' cookies of the URL first.
        CookieHandler.setDefault(new WebCookieManager(WebCookieManager.getStore(url), null));
        // The cookie handler just set is the process-wide default, so it applies to every
        // HttpURLConnection opened afterwards, not only this one.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        connection = c;
        // Only HTTPS connections get the app's socket factory and host name check; plain HTTP is
        // opened as it is.
        if (c instanceof HttpsURLConnection) {
            ((HttpsURLConnection) c).setSSLSocketFactory(AssetCertSocketFactory.createFactory());
            AssetCertSocketFactory.applyHostnameVerifier((HttpsURLConnection) c);
        }
        c.setInstanceFollowRedirects(followRedirects);
        c.setUseCaches(!freshResponse);
        if (freshResponse) {
            c.setRequestProperty("Cache-Control", "no-cache");
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            c.setRequestProperty(header.getKey(), header.getValue());
        }
        if (verbose) {
            Log.d(TAG, (isPost() ? "POST " : "GET ") + url);
        }
        if (isPost()) {
            byte[] data = formBody().getBytes("UTF-8");
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // The form content type is added only when the caller put no Content-Type header of
            // its own.
            if (!headers.containsKey("Content-Type")) {
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            OutputStream out = c.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } else {
            c.setRequestMethod("GET");
        }
        status = c.getResponseCode();
        message = c.getResponseMessage();
        HashMap<String, Object> received = new HashMap<String, Object>();
        for (Map.Entry<String, List<String>> field : c.getHeaderFields().entrySet()) {
            // HttpURLConnection lists the status line under a null key, which is left out.
            if (field.getKey() != null) {
                received.put(field.getKey(), join(field.getValue()));
            }
        }
        responseHeaders = received;
        InputStream in;
        // For an error status getInputStream throws, so the error stream is kept as the body; that
        // stream can itself be null.
        try {
            in = c.getInputStream();
        } catch (IOException e) {
            in = c.getErrorStream();
        }
        body = in;
    }

    /** Lets go of the connection. */
    protected void release() {
        if (connection != null) {
            // connection is cleared after the disconnect, so release and abort can be called again
            // without effect.
            connection.disconnect();
            connection = null;
        }
    }

    /** Stops a request that is running. */
    protected void abort() {
        release();
    }

    protected static String join(List<String> values) {
        // Values are joined with ", ": ["a", "b"] gives "a, b", and null gives an empty string.
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (String value : values) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(value);
            }
        }
        return sb.toString();
    }

    private synchronized byte[] bufferBody() {
        execute();
        // The body is drained at most once; later calls return the cached array. The stream is
        // closed, and the request leaves the SocketRegistry, whether the drain succeeds or fails.
        if (buffered == null && body != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = body.read(chunk)) != -1) {
                    out.write(chunk, 0, n);
                }
                buffered = out.toByteArray();
            } catch (IOException e) {
                message = e.getMessage();
                bodyFailed = true;
                return null;
            } finally {
                closeBody();
            }
        }
        return buffered;
    }

    private void closeBody() {
        SocketRegistry.remove(this);
        InputStream in = body;
        // body is cleared before closing, so a second call finds nothing to close.
        body = null;
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A response header's value, its name matched without regard to case; or null. */
    private String header(String name) {
        for (Map.Entry<String, Object> entry : responseHeaders.entrySet()) {
            // Names are matched without regard to case, and the first match wins.
            if (entry.getKey().equalsIgnoreCase(name)) {
                return String.valueOf(entry.getValue());
            }
        }
        return null;
    }

    private Charset charset() {
        String type = header("Content-Type");
        if (type != null) {
            // Each ;-separated part is checked: for "text/html; charset=\"ISO-8859-1\"" the quotes
            // are stripped and ISO-8859-1 is used; a name the platform does not know is skipped.
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                    }
                }
            }
        }
        // Without a usable charset parameter the body is read as UTF-8.
        return Charset.forName("UTF-8");
    }
}
