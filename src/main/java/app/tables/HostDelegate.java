package app.tables;

import java.util.Hashtable;

public interface HostDelegate extends HostBase {

    String tagText = "v\u0001}}";
    int modeOne = 1;
    int modeTwo = 2;

    boolean isRunning();
    boolean isPaused();

    void registerCallbacks(Hashtable params, int mode,
            StatusCallback statusCb, ValueCallback2 valueCb);
    void attachCallbacks(StatusCallback statusCb, ValueCallback2 valueCb);

    interface StatusCallback {
        void onStatus(int level, String message, int id);
    }

    interface ValueCallback2 {
        void onValue(int key, Object value);
    }
}
