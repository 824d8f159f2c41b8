/*
 * Exposes KonyMain's static appState to notification code, reading it fresh on every call.
 */
package app.tables;

import com.solvavo.android.KonyMain;

/**
 * The app's state as a local notification finds it: 1 while the app runs (its callbacks take the
 * notification), else 0 (the notification is shown).
 */
public class NotificationState {
    public static int getState() {
        return KonyMain.appState;
    }
}
