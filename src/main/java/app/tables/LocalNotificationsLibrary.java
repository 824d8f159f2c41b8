/*
 * Exposes alarm scheduling to scripts under a fixed namespace. execute routes each call by its
 * index in the method-name array to a static AlarmScheduler operation and turns the callback
 * registration status into script errors.
 */
package app.tables;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

/**
 * Library class for implementing LocalNotifications
 */
public class LocalNotificationsLibrary implements Library {
	private AlarmScheduler notifications;

	/**
	 * Order matters here, because execute treats each name's array index as its method ID, so
	 * create is 0 and getNotifications is 3.
	 */
	public static final String[] methodNames = { "create", "cancel",
			"setCallbacks", "getNotifications" };

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return "kony.localnotifications";
	}

	@Override
	public Object[] execute(final int methodID, final Object[] params) {
		Object[] res;
		int exception = 0;
		res = null;
		switch (methodID) {
		case 0:
			AlarmScheduler.scheduleAlarm(params);
			break;
		case 1:
			AlarmScheduler.cancelAlarm(params);
			break;
		case 2:
			exception = AlarmScheduler.registerCallbacks(params);
			break;
		case 3:
			res = AlarmScheduler.listAlarms();
			break;
		default:
			break;
		}
		// Only setCallbacks sets a status. The other IDs, and any status other than 1400 or 1401,
		// fall through and return res, which is null except for getNotifications.
		if (1400 == exception) {
			throw new LuaError(
					"Invalid number of arguments for kony.localnotifications API's",
					101);
		} else if (1401 == exception) {
			throw new LuaError("Illegal arguments for kony.push API's", 102);
		}
		return res;
	}

}
