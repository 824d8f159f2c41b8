package app.tables;

import android.hardware.SensorEvent;

/**
 * With this Interface user can listen for sensor events
 */
public interface SensorCallback {

		/**
		 * This method is invoked when there is a sensor event that needs to be
		 * listen to
		 * 
		 * @param id
		 *            this is id used to register for the sensor data
		 * @param event
		 *            an object of SensorEvent which contains sensor values.
		 */
		public void onSensorChanged(int id, SensorEvent event);

		/**
		 * This method is invoked when there is a significant sensor event that needs to be
		 * listen to
		 * 
		 * @param id
		 *            this is id used to register for the sensor data
		 * @param name
		 *            name of the event.
		 */
		public void onNamedEvent(int id, String name);

}
