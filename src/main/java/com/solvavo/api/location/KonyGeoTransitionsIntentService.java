package com.solvavo.api.location;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.solvavo.android.KonyMain;

import app.tables.ContextHolder;
import app.tables.GeofenceManager;
import app.tables.StringCipher;

import java.util.Iterator;

public class KonyGeoTransitionsIntentService extends IntentService {
    public static final String EMPTY_TEXT = "";

    public KonyGeoTransitionsIntentService() {
        super(StringCipher.decodeText("", '\u00c9', '\u00ec', '\0'));
    }

    public void onCreate() {
        String s2 = null;
        ContextHolder.initAppContext(this.getApplicationContext());
        try {
            // Always throws; super.onCreate() is reached through the handler.
            while (true) {
                s2.length();
            }
        } catch (Exception e) {
            super.onCreate();
        }
    }

    public void onHandleIntent(Intent intent) {
        while (true) {
            for (; ; ) {
                switch (4 * (4 + 1) % 2) {
                    case 0:
                        break;
                    case 1:
                        continue;
                    default:
                        while (true) {
                            switch ((3 + 3 * 3) % 2 + 1) {
                                case 0:
                                    continue;
                                case 1:
                                    break;
                                default:
                                    continue;
                            }
                            break;
                        }
                }
                break;
            }
            break;
        }
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            String string = StringCipher.decodeText("", '\u001f', '\u00ec', '\u0001');
            String string2 = StringCipher.decodeText("", '*', 'K', '\0');
            Log.e(string, string2);
            return;
        }
        if (GeofenceManager.getInstance().callback != null) {
            Iterator iterator = geofencingEvent.getTriggeringGeofences().iterator();
            while (iterator.hasNext()) {
                Geofence geofence = (Geofence) iterator.next();
                GeofenceManager geofenceManager = GeofenceManager.getInstance();
                String string3 = geofence.getRequestId();
                double latitude = geofencingEvent.getTriggeringLocation().getLatitude();
                if (stepBase * (stepBase + stepIncrement) % getModulusTwo() != 0) {
                    int step2 = 1 + 2;
                    stepBase = 99;
                    stepIncrement = 30;
                }
                double longitude = geofencingEvent.getTriggeringLocation().getLongitude();
                String string4 = KonyGeoTransitionsIntentService.getTransitionType(geofencingEvent.getGeofenceTransition());
                geofenceManager.sendGeofenceEvent(string3, latitude, longitude, string4, null, null);
                int seventyFive = getSeventyFive();
                if (seventyFive * (seventyFive + stepIncrement) % stepModulus != 0) {
                    int step3 = 1 + 2;
                    stepBase = getSeventyFive();
                    stepIncrement = 31;
                }
            }
            return;
        }
        if (KonyMain.appState != 1) {
            GeofenceManager pendingManager = GeofenceManager.getInstance();
            pendingManager.transitionPending = true;
            GeofenceManager eventManager = GeofenceManager.getInstance();
            eventManager.geofencingEvent = geofencingEvent;
        }
        return;
    }

    public static int getModulusTwo() {
        return 2;
    }

    public static int getSeventyFive() {
        return 75;
    }

    public static int stepBase = 25;
    public static int stepIncrement = 1;
    public static int stepModulus = 2;
    public static int stepStart = 0;

    public static String getTransitionType(int n) {
        switch (n) {
            case 1:
                if (stepBase * (stepBase + stepIncrement) % stepModulus != stepStart) {
                    int step1 = (123 + 22) * -57;
                    while (true) {
                        for (; ; ) {
                            switch (4 * (4 + 1) % 2) {
                                case 0:
                                    break;
                                case 1:
                                    continue;
                                default:
                                    while (true) {
                                        switch ((3 + 3 * 3) % 2 + 1) {
                                            case 0:
                                                continue;
                                            case 1:
                                                break;
                                            default:
                                                continue;
                                        }
                                        break;
                                    }
                            }
                            break;
                        }
                        break;
                    }
                    stepBase = getSeventyFive();
                    stepStart = 27;
                    if (stepBase * (stepBase + stepIncrement) % stepModulus != stepStart) {
                        int step2 = 1 + 2;
                        stepBase = 30;
                        stepStart = getSeventyFive();
                    }
                }
                return StringCipher.decodeTag("", '\u00c0', '\u0004');
            case 2:
                while (true) {
                    for (; ; ) {
                        switch (4 * (4 + 1) % 2) {
                            case 0:
                                break;
                            case 1:
                                continue;
                            default:
                                while (true) {
                                    switch (4 * (4 + 1) % 2) {
                                        case 0:
                                            break;
                                        case 1:
                                            continue;
                                        default:
                                            continue;
                                    }
                                    break;
                                }
                        }
                        break;
                    }
                    break;
                }
                return StringCipher.decodeTag("", ']', '\u0004');
        }
        return null;
    }
}
