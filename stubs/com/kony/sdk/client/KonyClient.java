package com.kony.sdk.client;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in: the client of the maker's service SDK (not served here; on the device it talks to the
 * maker's cloud). It keeps the app and the service document that initWithServiceDoc gives it and
 * the client parameters; the metrics batches that AnalyticsObject sends are logged, as there is no
 * server to take them.
 */
public class KonyClient {
    private static final String TAG = "KonyClient";

    private String appName;
    private String appVersion;
    private JSONObject serviceDoc;
    private final Hashtable clientParams = new Hashtable();

    /** Takes the app and its service document; an app without a name or a document is refused. */
    public void initWithServiceDoc(Context context, String appName, String appVersion, JSONObject serviceDoc) {
        if (appName == null || appName.isEmpty() || serviceDoc == null) {
            throw new IllegalArgumentException("an app name and a service document are needed");
        }
        this.appName = appName;
        this.appVersion = appVersion;
        this.serviceDoc = serviceDoc;
    }

    public void setClientParams(Hashtable params) {
        clientParams.putAll(params);
    }

    /** Sends a batch of metrics events; false before initWithServiceDoc. */
    public boolean sendMetrics(JSONArray batch) {
        if (serviceDoc == null) {
            return false;
        }
        Log.i(TAG, appName + " " + appVersion + " " + clientParams + ": " + batch);
        return true;
    }
}
