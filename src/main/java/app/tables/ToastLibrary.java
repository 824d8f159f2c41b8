/*
 * Exposes one script method, show, under a fixed namespace; execute dispatches by index to the
 * ToastWidget in args[0].
 */
package app.tables;

import com.solvavo.libintf.JSLibrary;

public class ToastLibrary extends JSLibrary {
	
	public static final String[] methodNames = {
		"show"
	};
	
	@Override
	public String[] getMethods() {
		return methodNames;
	}
	
	@Override
	public String getNameSpace() {
		return "kony.ui.Toast";
	}
	
	@Override
	public Object[] execute(int methodIndex, Object[] args) {
		Object[] result = null;
		switch(methodIndex) {
			// With three or more arguments, args[1] and args[2] go to applyTable; otherwise the
			// toast is only updated.
			case 0:
				if (args.length >= 3) {
					((ToastWidget)args[0]).applyTable(args[1],args[2]);
				} else {
					((ToastWidget)args[0]).updateToast();
				}
				break;
			// Any other index does nothing and returns null.
			default:
				break;
		}
		return result;
	}

}
