package app.tables;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

/**
 * Runs JS callbacks on their own thread.
 */
public class KonyEventDispatcher {

	/**
	* Name of the event handler.
	*/
	public static final String EVENT_HANDLER_NAME = "KonyEventHandler";

	/**
	 * Starts a task that calls the given callback function with the given
	 * parameters.
	 * 
	 * @param handler function to execute.
	 * @param params array of parameters that should be passed to the function.
	 */
	public static void dispatchEvent(Function handler, Object[] params) {
		// A nil handler is skipped. Each call starts a new thread, so the order in which events
		// run is not guaranteed.
		if (handler != null) {
			FunctionThread task = new FunctionThread(handler);
			task.function = handler;
			task.arguments = params;
			task.start();
		}
	}
}
