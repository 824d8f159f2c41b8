package app.tables;

import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The connections that a script VM's requests hold open: each HttpConnection (and ConnectionPool)
 * registers while its socket, over TLS one that the socket factories open, may be open. The VM
 * that starts makes its registry, which it keeps as a JavaScript object under a persistent handle.
 * When the VM is disposed, VmDisposer releases the registry: the requests still open are cancelled,
 * which closes their sockets. reset() closes the open connections of every registry, so that
 * changed TLS settings apply to the next ones.
 */
public class SocketRegistry {
    private static final ArrayList<SocketRegistry> registries = new ArrayList<SocketRegistry>();
    private static SocketRegistry current;

    /**
     * Backed by a WeakHashMap, so a connection that is dropped without remove does not stay
     * reachable through this set.
     */
    private final Set<HttpConnection> open = Collections.newSetFromMap(new WeakHashMap<HttpConnection, Boolean>());
    private long persistentHandle;

    /** The registry of the VM that starts, which the requests made from now on join. */
    public static synchronized SocketRegistry start() {
        // The previous registry stays in the list until it is released, so reset still closes its
        // connections.
        current = new SocketRegistry();
        current.persistentHandle = KonyJSVM.createV8Object(current);
        registries.add(current);
        return current;
    }

    static synchronized void add(HttpConnection connection) {
        // With no current registry, either none started yet or the current one released, the
        // connection is not tracked.
        if (current != null) {
            current.open.add(connection);
        }
    }

    static synchronized void remove(HttpConnection connection) {
        // Every registry is searched, because the connection may have joined an earlier registry
        // than the current one.
        for (SocketRegistry registry : registries) {
            registry.open.remove(connection);
        }
    }

    /** Cancels the registry's open requests; it takes no more. */
    public static void release(SocketRegistry registry) {
        synchronized (SocketRegistry.class) {
            registries.remove(registry);
            if (current == registry) {
                current = null;
            }
        }
        // Connections are cancelled outside the lock, after the registry has already left the
        // list.
        registry.closeAll();
    }

    /** Closes the open connections of every registry. */
    public static void reset() {
        ArrayList<SocketRegistry> all;
        synchronized (SocketRegistry.class) {
            // Works on a copy, so the lock is not held while connections close.
            all = new ArrayList<SocketRegistry>(registries);
        }
        for (SocketRegistry registry : all) {
            registry.closeAll();
        }
    }

    public static long getPersistentHandle(SocketRegistry registry) {
        return registry.persistentHandle;
    }

    public static void setPersistentHandle(SocketRegistry registry, long handle) {
        registry.persistentHandle = handle;
    }

    private void closeAll() {
        ArrayList<HttpConnection> connections;
        synchronized (SocketRegistry.class) {
            // The set is copied and cleared under the lock, and cancel then runs on the copy
            // without it.
            connections = new ArrayList<HttpConnection>(open);
            open.clear();
        }
        for (HttpConnection connection : connections) {
            connection.cancel();
        }
    }
}
