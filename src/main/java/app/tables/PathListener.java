package app.tables;

/**
 * A request worker (RequestWorker) that can be detached from its request: unregister cancels the
 * request that is still running.
 */
public interface PathListener {
    /**
     * Only a request that is still running is cancelled.
     */
    void unregister();
}
