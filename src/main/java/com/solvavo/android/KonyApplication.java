package com.solvavo.android;

import android.app.Application;
import android.content.Context;

import app.tables.PrefsHelper;

/**
 * The program's Application: it gives the runtime its application context and the app's stored
 * preferences.
 */
public class KonyApplication extends Application {
    public static PrefsHelper preferences;
    private static KonyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until onCreate has run, getAppContext and preferences are null; KonyMain.getAppContext
        // then falls back on its activity.
        instance = this;
        preferences = new PrefsHelper(this);
    }

    public static Context getAppContext() {
        return instance;
    }
}
