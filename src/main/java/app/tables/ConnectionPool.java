/*
 * Sends HttpConnection's requests through one Apache HttpClient that every instance shares. send
 * builds a GET, or a form-encoded POST, from the inherited settings, runs it with CookieSync's
 * cookie store for the URL, and fills the inherited status, message, response headers and body.
 * release closes the response, and abort cancels the live request before releasing. client()
 * builds the client on first use and reset() clears it, both under the class lock, so requests
 * made after a reset get a new pool.
 */
package app.tables;

import android.util.Log;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpEntity;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * The HttpConnection request sent through one Apache HttpClient whose connections are pooled and
 * shared by every request; reset() drops the pool, so that new connection settings take effect.
 * HTTPS goes through the TLS socket factory of the runtime's trust mode (TlsSocketFactory).
 */
public class ConnectionPool extends HttpConnection {
    private static final String TAG = "ConnectionPool";
    /**
     * Built by client() and set to null by reset(); both are synchronized on the class, so only
     * one client exists at a time.
     */
    private static CloseableHttpClient client;

    /**
     * Volatile so that abort and release see what send set, even when they run on another thread.
     */
    private volatile HttpRequestBase request;
    private volatile CloseableHttpResponse response;

    public ConnectionPool(String url) {
        super(url);
    }

    public ConnectionPool(String url, boolean binary) {
        super(url, binary);
    }

    /**
     * Only plain sockets serve http. https goes through LayeredTls. TlsSocketFactory is read only
     * while the client is built, so a change of TLS settings takes effect only after reset().
     */
    private static synchronized CloseableHttpClient client() {
        if (client == null) {
            Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                    .register("https", new LayeredTls((LayeredSocketFactory) TlsSocketFactory.getSocketFactory()))
                    .build();
            client = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(schemes)).build();
        }
        return client;
    }

    /** Closes the shared client and its pooled connections; the next request makes new ones. */
    public static synchronized void reset() {
        if (client != null) {
            try {
                client.close();
            } catch (IOException e) {
                Log.w(TAG, "closing the connection pool: " + e);
            }
            // The client is dropped even when close failed, so the next request always builds a
            // new one.
            client = null;
        }
    }

    @Override
    protected HttpConnection newConnection(String target) {
        // Keeps the binary mode and whatever copySettings carries over from this request.
        return copySettings(new ConnectionPool(target, binary));
    }

    @Override
    protected void send() throws IOException {
        HttpRequestBase req;
        if (isPost()) {
            HttpPost post = new HttpPost(url);
            // A POST carries only formBody, sent as application/x-www-form-urlencoded.
            post.setEntity(new StringEntity(formBody(), ContentType.APPLICATION_FORM_URLENCODED));
            req = post;
        } else {
            req = new HttpGet(url);
        }
        req.setConfig(RequestConfig.custom().setRedirectsEnabled(followRedirects).build());
        if (freshResponse) {
            // Set before the caller's headers, so a Cache-Control header that the caller supplies
            // replaces this one.
            req.setHeader("Cache-Control", "no-cache");
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            req.setHeader(header.getKey(), header.getValue());
        }
        // Stored before execute runs, so abort can cancel a request that is still connecting or
        // waiting.
        request = req;
        if (verbose) {
            Log.d(TAG, req.getMethod() + " " + url);
        }
        // The cookies of this stack are CookieSync's (BuildFlags).
        HttpClientContext context = HttpClientContext.create();
        context.setCookieStore(CookieSync.getCookieStore(url));
        CloseableHttpResponse resp = client().execute(req, context);
        response = resp;
        status = resp.getStatusLine().getStatusCode();
        message = resp.getStatusLine().getReasonPhrase();
        // Repeated header names are joined with ", ". Two Set-Cookie headers with the values a and
        // b become "a, b".
        HashMap<String, Object> received = new HashMap<String, Object>();
        for (Header header : resp.getAllHeaders()) {
            Object earlier = received.get(header.getName());
            received.put(header.getName(), earlier == null ? header.getValue() : earlier + ", " + header.getValue());
        }
        responseHeaders = received;
        HttpEntity entity = resp.getEntity();
        // The body stream stays open until release closes the response.
        body = entity == null ? null : entity.getContent();
    }

    @Override
    protected void release() {
        // Clearing the fields first makes a second release, or an abort after release, do nothing
        // more. Close errors are ignored.
        CloseableHttpResponse resp = response;
        response = null;
        request = null;
        if (resp != null) {
            try {
                resp.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A plain socket is connected, then the TLS socket factory layers TLS over it. */
    private static class LayeredTls implements ConnectionSocketFactory {
        private final LayeredSocketFactory tls;

        LayeredTls(LayeredSocketFactory tls) {
            this.tls = tls;
        }

        public Socket createSocket(HttpContext context) {
            // Left unconnected; connectSocket connects it and then wraps it in TLS.
            return new Socket();
        }

        public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
                InetSocketAddress local, HttpContext context) throws IOException {
            if (local != null) {
                socket.bind(local);
            }
            socket.connect(remote, timeout);
            // autoClose is true, so closing the TLS socket also closes the plain one. The host
            // name, not the address, goes to the TLS layer.
            return tls.createSocket(socket, host.getHostName(), remote.getPort(), true);
        }
    }

    @Override
    protected void abort() {
        HttpRequestBase req = request;
        if (req != null) {
            // The request is aborted before release, so that a blocked execute or body read is
            // interrupted.
            req.abort();
        }
        release();
    }
}
