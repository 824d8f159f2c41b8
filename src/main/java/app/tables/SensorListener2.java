/*
 * Callback receiving sensor events tagged by int id, plus coded text messages.
 */
package app.tables;

import android.hardware.SensorEvent;

public interface SensorListener2 {
    void onSensorChanged(int id, SensorEvent event);

    void onMessage(int code, String message);
}
