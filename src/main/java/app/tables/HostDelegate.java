package app.tables;

import java.util.Hashtable;

public interface HostDelegate extends HostBase {

    String tagText = "v\u0001}}";
    int modeOne = 1;
    int modeTwo = 2;

    boolean isRunning();
    boolean isPaused();

    void registerCallbacks(Hashtable params, int mode,
            ResponseHandler statusCb, StatusListener valueCb);
    void attachCallbacks(ResponseHandler statusCb, StatusListener valueCb);

    interface ResponseHandler {
        void onResponse(int level, String message, int id);
    }

    interface StatusListener {
        void onUpdate(int key, String value);
    }
}
