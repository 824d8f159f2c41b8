/*
 * Callback for sensor readings tagged by an int type, and for int-coded messages.
 */
package app.tables;

import android.hardware.SensorEvent;

public abstract interface SensorListener
{
	public abstract void onSensorChanged(int type, final SensorEvent event);

	public abstract void onMessage(final int code, final String message);
}
