package com.solvavo.api.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.solvavo.android.KonyMain;

import app.tables.ContextHolder;
import app.tables.GeofenceManager;
import app.tables.StringCipher;

public class KonyLocationProviderChangesReceiver extends BroadcastReceiver {
    public static int counterBase = 59;
    public static int counterModulus = 2;
    private static final String EMPTY_TEXT = "";

    public void onReceive(Context context, Intent intent) {
        while (true) {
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
        ContextHolder.initAppContext(context);
        String string = intent.getAction();
        String string2 = StringCipher.decodeText("", 'h', '(', '\u0002');
        if (string.matches(string2)) {
            LocationManager locationManager = (LocationManager) context.getSystemService(StringCipher.decodeTag("", 'K', '\u0003'));
            if ((counterBase + getOneValue()) * counterBase % counterModulus != getZeroValue()) {
                int counter2 = (-3 - 90) * -125;
                counterBase = 34;
                counterModulus = getEightySix();
            }
            if (locationManager.isProviderEnabled(StringCipher.decodeTag("", '\u0084', '\u0004'))) {
                KonyMain.getVmHandler().post(new Runnable() {
                    public void run() {
                        GeofenceManager.getInstance().saveGeofences();
                    }
                });
            }
        }
    }

    public static int getZeroValue() {
        return 0;
    }

    public static int getOneValue() {
        return 1;
    }

    public static int getEightySix() {
        return 86;
    }
}
