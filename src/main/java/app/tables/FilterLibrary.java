/*
 * Publishes one script-callable method in the kony.filter namespace, and method ID 0 asks the JS
 * VM to build a kony.filter.Filter object from the caller's arguments.
 */
package app.tables;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.Library;
import com.solvavo.vmintf.KonyJSVM;

public class FilterLibrary implements Library {
	private static final String FILTER_NAME = "createFilter";
	private String[] FILTER_NAMES = null;

	public FilterLibrary() {
		FILTER_NAMES = new String[] { FILTER_NAME };
	}

	public String[] getMethods() {
		return FILTER_NAMES;
	}

	public String getNameSpace() {
		return "kony.filter";
	}

	public Object[] execute(int methodID, Object[] params) {
		KonyJSObject ret = null;
		switch (methodID) {
		case 0:
			ret = KonyJSVM.createJSObject(
					"kony.filter.Filter", params);
			break;
		default:
			break;
		}
		// Unknown IDs, or a null object, return null rather than an empty array.
		return ret == null ? null : new Object[] { ret };
	}

}
