package app.tables;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends requests for the runtime's services (MapApi's route search): each request runs on its own
 * thread, a TaskRunner over an HttpConnection, or a RequestWorker over a ConnectionPool when the
 * build uses that stack (BuildFlags), which posts the task's copies (running, then done with the
 * response text and headers, or failed with the error) to the given handler, where BaseTask.run
 * calls the task's step for that state.
 */
public class HttpClient {
    private static HttpClient instance;

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * Sends the request to url. params are the request's parameters (Map entries): with header
     * "method" "get" they are appended to the URL as given (the callers encode them), otherwise they
     * are posted as a form. The other headers are sent as request headers. body is not sent: a
     * ConnectionPool posts only form parameters (the caller passes null).
     */
    public void request(String url, Iterator params, String body, Hashtable headers, HandlerWrapper handler,
            BaseTask task) {
        Object method = headers == null ? null : headers.get("method");
        // The method name is compared without regard to case. A missing "method" header means the
        // parameters are posted as a form.
        boolean get = method != null && "get".equalsIgnoreCase(method.toString());
        StringBuilder query = new StringBuilder();
        Hashtable<Object, Object> form = new Hashtable<Object, Object>();
        while (params != null && params.hasNext()) {
            Map.Entry entry = (Map.Entry) params.next();
            // Entries with a null key or value are skipped for both GET and POST.
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (get) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // Nothing is encoded here. For example, {a=1, b=2} gives "a=1&b=2".
                query.append(entry.getKey()).append('=').append(entry.getValue());
            } else {
                form.put(entry.getKey(), entry.getValue());
            }
        }
        String target = url;
        if (query.length() > 0) {
            target = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpConnection connection = BuildFlags.useConnectionPool ? new ConnectionPool(target) : new HttpConnection(target);
        // setPriority sets the method: slotOne gets and slotZero posts.
        connection.setPriority(get ? HostCallbacks.slotOne : HostCallbacks.slotZero);
        if (!get) {
            connection.setParams(form);
        }
        if (headers != null) {
            for (Object key : headers.keySet()) {
                // "method" only steers this client and is never sent as a header. Headers with
                // null values are left out.
                if (!"method".equals(key) && headers.get(key) != null) {
                    connection.putString(String.valueOf(key), String.valueOf(headers.get(key)));
                }
            }
        }
        // The worker is chosen by the connection's actual type, so the BuildFlags choice above
        // decides which stack runs.
        if (connection instanceof ConnectionPool) {
            RequestWorker worker = new RequestWorker((ConnectionPool) connection, handler, task);
            worker.register(this);
            worker.start();
        } else {
            TaskRunner runner = new TaskRunner(connection, handler, task);
            runner.register(this);
            runner.start();
        }
    }
}
