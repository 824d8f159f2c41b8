package com.kony.sdk.client;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in: the client of the remote service server (its SDK is not served here). It keeps the app
 * and service document that initWithServiceDoc gives it and the client parameters, and takes the
 * metrics events that AnalyticsObject sends: with no server to reach, they are logged and dropped.
 */
public class KonyClient {
    private static final String TAG = "KonyClient";

    private String appName;
    private String appVersion;
    private JSONObject serviceDoc;
    private final Hashtable clientParams = new Hashtable();
    private int sentEvents;

    public void initWithServiceDoc(Context context, String appName, String appVersion, JSONObject serviceDoc) {
        if (serviceDoc == null) {
            throw new IllegalArgumentException("no service document");
        }
        this.appName = appName;
        this.appVersion = appVersion;
        this.serviceDoc = serviceDoc;
    }

    public void setClientParams(Hashtable params) {
        if (params != null) {
            clientParams.putAll(params);
        }
    }

    /** Sends a batch of metrics events; there is no server here, so it logs them and drops them. */
    public synchronized boolean sendMetrics(JSONArray events) {
        sentEvents += events.length();
        Log.d(TAG, appName + " " + appVersion + ": " + events.length() + " metrics events (" + sentEvents
                + " in all) for a metrics server that this build does not have");
        return true;
    }
}
