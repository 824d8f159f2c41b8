package app.tables;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * EventRegistry keeps lists of event listeners by event name. Setting one of
 * the well-known properties on this object registers its value as a listener
 * for the matching event.
 */
public class EventRegistry extends KonyJSObject {
	private Hashtable<String, ArrayList<Function>> listeners = new Hashtable<String, ArrayList<Function>>();
	private static final String EMPTY = "";

	public static EventRegistry create() {
		return (EventRegistry) KonyJSVM.createJSObject(
				StringCipher.decodeTriple(EMPTY, 'a', '\u00ff', '\u0001'), new Object[0]);
	}

	public EventRegistry(long handle) {
		jsHandle = KonyJSVM.createPersistent(handle);
	}

	public void addListener(String eventName, Object callback) {
		if (!(callback instanceof Function)) {
			return;
		}

		/**
		 * Add listeners to the table
		 */
		eventName = eventName.intern();
		Function function = (Function) callback;

		// only known event names are accepted
		if (eventName == StringCipher.decodeTriple(EMPTY, '%', '!', '\u0002')
				|| eventName == StringCipher.decodeTriple(EMPTY, '\u0082', '\u00cd', '\u0003')
				|| eventName == StringCipher.decodePair(EMPTY, 'E', '\u0003')
				|| eventName == StringCipher.decodePair(EMPTY, 'g', '\0')
				|| eventName == StringCipher.decodeTriple(EMPTY, 'F', '`', '\u0002')
				|| eventName == StringCipher.decodePair(EMPTY, '\u001b', '\u0003')
				|| eventName == StringCipher.decodeTriple(EMPTY, '\u00f5', 'r', '\u0001')) {
			ArrayList<Function> functionList = listeners.get(eventName);
			if (functionList == null) {
				functionList = new ArrayList<Function>();
				listeners.put(eventName, functionList);
			}
			functionList.add(function);
		}
	}

	public void removeListener(String eventName, Object callback) {
		/**
		 * Remove listeners from the table
		 */
		Hashtable<String, ArrayList<Function>> hashTable = this.listeners;
		ArrayList<Function> arnFunction = hashTable.get(eventName);
		if (arnFunction == null) {
			return;
		}
		arnFunction.remove(callback);
	}

	public ArrayList<Function> getListeners(String eventName) {
		/**
		 * Returns the list of listeners for the specified event name
		 */
		return this.listeners.get(eventName);
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		/**
		 * Check for well known events which are corresponding to their event objects.
		 * If yes then directly adding the listeners to the listeners table.
		 */
		String eventName = ((String) key).intern();
		if (eventName == StringCipher.decodePair(EMPTY, 'Z', '\u0004')) {
			addListener(StringCipher.decodeTriple(EMPTY, 'K', '9', '\u0001'), value);
		} else if (eventName == StringCipher.decodeTriple(EMPTY, '\u00af', '\u00bc', '\u0001')) {
			addListener(StringCipher.decodeTriple(EMPTY, '\u00cf', '.', '\0'), value);
		} else if (eventName == StringCipher.decodePair(EMPTY, 'i', '\u0005')) {
			addListener(StringCipher.decodeTriple(EMPTY, '\u00a0', '(', '\u0002'), value);
		} else if (eventName == StringCipher.decodePair(EMPTY, '\u00e9', '\u0004')) {
			addListener(StringCipher.decodeTriple(EMPTY, '\u0011', '\u009a', '\u0001'), value);
		} else if (eventName == StringCipher.decodeTriple(EMPTY, '%', '\u0002', '\0')) {
			addListener(StringCipher.decodePair(EMPTY, '\u00e7', '\u0003'), value);
		} else if (eventName == StringCipher.decodePair(EMPTY, '|', '\u0003')) {
			addListener(StringCipher.decodePair(EMPTY, '<', '\0'), value);
		} else if (eventName == StringCipher.decodePair(EMPTY, 'I', '\u0005')) {
			addListener(StringCipher.decodePair(EMPTY, '\u00f5', '\0'), value);
		} else if (eventName == StringCipher.decodeTriple(EMPTY, '\u0006', '\u00fc', '\u0001')) {
			addListener(StringCipher.decodePair(EMPTY, '\u0094', '\u0002'), value);
		}
	}

	public void dispose() {
		/**
		 * Disposes the persistable handle which is created in constructor.
		 */
		if (jsHandle != 0) {
			KonyJSVM.disposePersistent(jsHandle);
			jsHandle = 0;
		}
	}
}
