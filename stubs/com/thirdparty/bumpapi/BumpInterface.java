package com.thirdparty.bumpapi;

import app.tables.BumpClient;

/**
 * Stand-in for the Bump SDK's service handle: a device-to-device service that can't be had here.
 * There is no second device, so the stand-in pairs the device with itself: once started, each
 * payload sent comes back, unchanged, to the program's BumpClient as data received; before start
 * and after disconnect a payload goes nowhere.
 */
public class BumpInterface {
    private boolean started;

    public void start(String projectId, String apiKey, String username) {
        started = true;
    }

    public void sendBumpData(byte[] data) {
        if (started) {
            BumpClient.getInstance(this).dispatchData(data.clone());
        }
    }

    public void disconnect() {
        started = false;
    }
}
