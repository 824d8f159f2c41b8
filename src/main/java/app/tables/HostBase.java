package app.tables;

/** A request that reports its progress in percent (HttpFetcher ignores it). */
public interface HostBase {
    /**
     * perCent is the share of the request done, in percent.
     */
    void onProgress(int perCent);
}
