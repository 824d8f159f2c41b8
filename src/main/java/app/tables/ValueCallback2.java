package app.tables;

/**
 * Callback that receives the context menu item that was clicked.
 */
public interface ValueCallback2 {
    void onResult(MenuItem2 value);
}
