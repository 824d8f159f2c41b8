/*
 * Creates a WidgetBridge for a numeric VM id.
 */
package app.tables;

import com.solvavo.vmintf.KonyJavaScriptVM;

public class VmSelector {

	public static int NO_VM_ID = 0;

	public static int LUA_VM_ID = 1, KONYJS_VM_ID = 2;

	public static WidgetBridge createVm(final int vm_id) {
		WidgetBridge vm = null;

		if (vm_id == LUA_VM_ID) {
			vm = new LuaBootstrap();
		} else if (vm_id == KONYJS_VM_ID) {
			vm = new KonyJavaScriptVM();
		}

		// Any id other than 1 or 2, including NO_VM_ID, returns null.
		return vm;
	}

}
