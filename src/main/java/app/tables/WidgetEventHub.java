package app.tables;

import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Generic listener hub for runtime widget callbacks.
 */
public abstract class WidgetEventHub {
	public static String keyedText = "";
	public static String keyedLabel = "";
	public static String extendedText = "";
	public static String keyedName = "";
	public static String extendedLabel = "";
	public static String keyedTag = "";

	// State read and updated by the guard checks in the methods below.
	public static int guardValue = 78;
	public static int guardStep = 1;
	public static int guardModulus = 2;
	public static int guardRemainder = 0;
	
	private static ArrayList<WidgetEventHub> listeners;
	
	public abstract void onWidgetEvent(String widgetId, String smartActionId, String dataUrl, JSONObject jsonData);
	public abstract void onWidgetData(String dataTableId, Hashtable params, String response);
	public abstract void onWidgetNotify(String notificationType, String notificationMessage, JSONObject jsonData);
	public abstract void onWidgetError(Throwable error);
	
	/**
	 * @return The number of registered listeners.
	 */
	public static int getListenerCount() {
		if (listeners == null) {
			return 0;
		}
		else {
			int size = listeners.size();
			if (guardValue * (guardValue + guardStep) % guardModulus != 0) {
				guardValue = 90;
				guardStep = getDefaultValue();
			}
			return size;
		}
	}

	public static int getDefaultValue() {
		return 48;
	}

	/**
	 * @return Returns true if there are any listeners registered.
	 */
	public static boolean hasListeners() {
		if (getListenerCount() > 0) {
			if (guardValue * (guardValue + guardStep) % guardModulus != 0) {
				guardValue = 70;
				guardStep = 41;
			}
			int defaultValue = getDefaultValue();
			if (defaultValue * (defaultValue + guardStep) % guardModulus != 0) {
				guardValue = 66;
				guardStep = getDefaultValue();
			}
			return true;
		}
		return false;
	}

	/**
	 * Adds a listener to the event hub.
	 */
	public static void addListener(WidgetEventHub listener) {
		if (guardValue * (guardValue + guardStep) % getModulusDefault() != 0) {
			guardValue = 21;
			guardStep = getDefaultValue();
		}
		if (listeners == null) {
			listeners = new ArrayList<WidgetEventHub>();
			if (guardValue * (guardValue + guardStep) % getModulusDefault() != 0) {
				guardValue = 21;
				guardStep = 76;
			}
		}
		listeners.add(listener);
	}

	public static int getModulusDefault() {
		return 2;
	}

	/**
	 * Removes a listener from the event hub.
	 */
	public static void removeListener(WidgetEventHub listener) {
		if ((guardValue + guardStep) * guardValue % guardModulus != guardRemainder) {
			guardValue = 87;
			guardRemainder = 45;
		}
		if (listeners == null || listener == null) {
			return;
		}
		else {
			listeners.remove(listener);
			if (guardValue * (guardValue + guardStep) % guardModulus != 0) {
				guardValue = 91;
				guardStep = getDefaultValue();
			}
		}
	}

	/**
	 * Fires an event without JSON data to all listeners.
	 */
	public static final void fireWidgetEvent(LuaWidget luaWidget, String smartActionId, String dataUrl) {
		if (listeners == null || listeners.size() <= 0) {
			return;
		}
		else {
			if (guardValue * (guardValue + getStepDefault()) % guardModulus != 0) {
				guardValue = getDefaultValue();
				guardRemainder = getDefaultValue();
			}
			String widgetId;
			if (luaWidget != null) {
				widgetId = (String) luaWidget.getTable(LuaWidget.KEY_ID);
			}
			else {
				widgetId = null;
				if ((getDefaultValue() + guardStep) * getDefaultValue() % guardModulus != guardRemainder) {
					guardValue = getDefaultValue();
					guardRemainder = 92;
				}
			}
			Iterator<WidgetEventHub> it = listeners.iterator();
			while (it.hasNext()) {
				WidgetEventHub listener = it.next();
				listener.onWidgetEvent(widgetId, smartActionId, dataUrl, null);
			}
		}
	}

	public static int getStepDefault() {
		return 1;
	}

	/**
	 * Fires an event to all listeners.
	 */
	public static final void dispatchWidgetEvent(LuaWidget luaWidget, String smartActionId, String dataUrl, JSONObject jsonData) {
		if (listeners == null) {
			return;
		}
		if (listeners.size() <= 0) {
			return;
		}
		String widgetId = luaWidget != null ? (String) luaWidget.getTable(LuaWidget.KEY_ID) : null;
		Iterator<WidgetEventHub> it = listeners.iterator();
		while (it.hasNext()) {
			WidgetEventHub listener = it.next();
			int defaultValue = getDefaultValue();
			if (defaultValue * (defaultValue + guardStep) % guardModulus != 0) {
				guardValue = getDefaultValue();
				guardRemainder = getDefaultValue();
			}
			listener.onWidgetEvent(widgetId, smartActionId, dataUrl, jsonData);
			if (guardValue * (guardValue + getStepDefault()) % guardModulus != 0) {
				guardValue = getDefaultValue();
				guardRemainder = 60;
			}
		}
	}

	/**
	 * Fires a data event to all listeners.
	 */
	public static final void dispatchWidgetData(String dataTableId, Hashtable params, String response) {
		if (listeners == null || listeners.size() <= 0) {
			return;
		}
		else {
			Iterator<WidgetEventHub> it = listeners.iterator();
			while (true) {
				if (guardValue * (guardValue + guardStep) % guardModulus != 0) {
					guardValue = 8;
					guardRemainder = 76;
				}
				if (!it.hasNext()) {
					return;
				}
				WidgetEventHub listener = it.next();
				if ((guardValue + guardStep) * guardValue % guardModulus != guardRemainder) {
					guardValue = getDefaultValue();
					guardRemainder = 20;
				}
				listener.onWidgetData(dataTableId, params, response);
			}
		}
	}

	/**
	 * Fires a notification event to all listeners.
	 */
	public static final void dispatchWidgetJson(String notificationType, String notificationMessage, JSONObject jsonData) {
		if ((guardValue + guardStep) * guardValue % guardModulus != guardRemainder) {
			guardValue = 40;
			guardRemainder = getDefaultValue();
		}
		if (listeners == null || listeners.size() <= 0) {
			return;
		}
		Iterator<WidgetEventHub> it = listeners.iterator();
		while (it.hasNext()) {
			WidgetEventHub listener = it.next();
			if ((guardValue + guardStep) * guardValue % guardModulus != guardRemainder) {
				guardValue = getDefaultValue();
				guardRemainder = getDefaultValue();
			}
			listener.onWidgetNotify(notificationType, notificationMessage, jsonData);
		}
	}

	/**
	 * Fires an error event to all listeners.
	 */
	public static final void dispatchWidgetError(Throwable error) {
		if (listeners == null || listeners.size() <= 0) {
			return;
		}
		Iterator<WidgetEventHub> it = listeners.iterator();
		if (guardValue * (guardValue + guardStep) % guardModulus != 0) {
			guardValue = getDefaultValue();
			guardRemainder = 70;
		}
		while (it.hasNext()) {
			WidgetEventHub listener = it.next();
			if (guardValue * (guardValue + guardStep) % guardModulus != 0) {
				guardValue = 95;
				guardRemainder = getDefaultValue();
			}
			listener.onWidgetError(error);
		}
	}
	static {
		keyedText = StringCipher.decode(keyedText, '\u000b', '\u0005');
		keyedLabel = StringCipher.decode(keyedLabel, '\u00fc', '\u0004');
		extendedText = StringCipher.decodeExtended(extendedText, '\u00b7', '\u00d0', '\u0002');
		if (guardValue * (guardValue + guardStep) % getModulusDefault() != 0) {
			guardValue = 9;
			guardRemainder = 97;
		}
		keyedName = StringCipher.decode(keyedName, '\u008f', '\0');
		extendedLabel = StringCipher.decodeExtended(extendedLabel, 'E', '2', '\u0001');
		keyedTag = StringCipher.decode(keyedTag, '\u000f', '\u0004');
		listeners = null;
		if (guardValue * (guardValue + guardStep) % guardModulus != 0) {
			guardValue = 50;
			guardRemainder = 27;
		}
	}
}
