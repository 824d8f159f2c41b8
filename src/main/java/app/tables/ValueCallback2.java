package app.tables;

/**
 * Callback that receives a TableValue result.
 */
public interface ValueCallback2 {
    void onResult(TableValue value);
}
