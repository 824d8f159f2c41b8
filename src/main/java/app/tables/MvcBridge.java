/*
 * Connects native widget code to controller functions that run in the script runtime. Each entry
 * method looks up a named script function through the widget bridge on first use and caches the
 * handle in a public static field. It then calls that function with executeJS and returns the
 * first result. Cached handles stay in place until resetFunctionCache clears all eight, so the
 * next call to each method looks its function up again. executeControllerCall is the only method
 * that first works out which widget's controller to use.
 */
package app.tables;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

import java.util.Vector;

public class MvcBridge {
	 public static final String requireFileName = "require.kam";
	 public static final String workerThreadsKey = "workerThreads";
	 /**
	  * Key whose table entry marks a widget as owning a controller; findControllerWidget treats
	  * any value other than nil as present.
	  */
	 public static final String controllerNameKey = "_konyControllerName";


	/**
	 * Cached script-function handles; null means not yet looked up or cleared by
	 * resetFunctionCache, and each bridge method fills only its own field.
	 */
	public static Function executeInJsContextFn = null;
	public static Function initSubViewControllerFn = null;
	public static Function initFormViewControllerFn = null;
	public static Function cloneCallFn = null;
	public static Function navigateToFormFn = null;
	public static Function initMasterControllerFn = null;
	public static Function setMasterContractFn = null;
	public static Function destroyControllerFn = null;
	
	/**
	 * Copies the arguments in order into a Vector sized to match; a null array yields null rather
	 * than an empty Vector, while an empty array yields an empty one.
	 */
	private static Vector<Object> toVector(Object[] args) {
		Vector<Object> vec = null;
		if (args != null) {
			vec = new Vector<Object>(args.length);
			for (Object arg : args) {
				vec.add(arg);
			}
		}
		return vec;
	}

	// Walks up the widget's parent chain to the first widget that carries a controller name.
	public static Object findControllerWidget(final Object widget){
		Object w = null;
		Object wg = widget;
		// A null widget returns null without casting; otherwise the widget itself is checked
		// first, so a widget that carries a controller name is its own result.
		if(wg != null){
			do{
				if(((LuaWidget)wg).getTable(controllerNameKey) != LuaNil.nil){
					w = wg;
				}
				if(w!=null){
				    break;
				}
				// Every object on the parent chain is cast to LuaWidget, and the walk ends with
				// null once a widget has no parent.
				wg = ((LuaWidget)wg).getParent();
			}while(wg != null);
		}
		return w;
	}
	
	/**
	 * args[0] must be the widget that raised the call; a null or empty array fails inside the try
	 * and is printed and rethrown.
	 */
	public static Object[] executeControllerCall(final Object fn, final Object[] args) throws Exception {
		try {
			Object ctrllr = findControllerWidget(args[0]);
			if (ctrllr == null) {
				// With no controller-named ancestor, the original widget is passed on as the
				// controller.
				ctrllr = args[0];
			}
			// A widget with a clone id goes to the cloned-controller script function instead of
			// the general one; both receive the widget, fn and the full argument list, args[0]
			// included.
			if (((LuaWidget)ctrllr).getCloneId() != null) {
				if (cloneCallFn == null) {
					cloneCallFn = KonyMain.getWidgetBridge().findFunction("_kony.mvc.callFunctionOnClonedController");
				}
				if (cloneCallFn != null) {
					return cloneCallFn.executeJS(cloneCallFn.getJSCallback(), new Object[] { ctrllr, fn, toVector(args) }, 0L);
				}
				throw new RuntimeException("callFunctionOnClonedController Function not found");
			}
			if (executeInJsContextFn == null) {
				executeInJsContextFn = KonyMain.getWidgetBridge().findFunction("_kony.mvc.executeInJsContext");
			}
			if (executeInJsContextFn != null) {
				return executeInJsContextFn.executeJS(executeInJsContextFn.getJSCallback(), new Object[] { ctrllr, fn, toVector(args) }, 0L);
			}
			throw new RuntimeException("executeInJsContext Function not found");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Script errors are printed and turn into a null result, as does an empty result array, but a
	 * function that can't be found throws; for results {c, x} the method returns c.
	 */
	public static Object initSubViewController(final Object table) {
		if (initSubViewControllerFn == null) {
			initSubViewControllerFn = KonyMain.getWidgetBridge().findFunction("_kony.mvc.initializeSubViewController");
		}
		if (initSubViewControllerFn != null) {
			Object[] results;
			try {
				results = initSubViewControllerFn.executeJS(initSubViewControllerFn.getJSCallback(), new Object[] { table }, 0L);
				if (results != null && results.length > 0) {
					return results[0];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		throw new RuntimeException("initializeSubViewController Function not found");
	}

	/**
	 * Follows the same lookup, call and first-result pattern as initSubViewController, using its
	 * own cached handle.
	 */
	public static Object initFormViewController(final Object table) {
		if (initFormViewControllerFn == null) {
			initFormViewControllerFn = KonyMain.getWidgetBridge().findFunction("_kony.mvc.initializeFormViewController");
		}
		if (initFormViewControllerFn != null) {
			Object[] results;
			try {
				results = initFormViewControllerFn.executeJS(initFormViewControllerFn.getJSCallback(), new Object[] { table }, 0L);
				if (results != null && results.length > 0) {
					return results[0];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		throw new RuntimeException("initializeFormViewController Function not found");
	}

	public static Object setMasterContract(final Object table) {
		if (setMasterContractFn == null) {
			setMasterContractFn = KonyMain.getWidgetBridge().findFunction("_kony.mvc.setMasterContract");
		}
		if (setMasterContractFn != null) {
			Object[] results;
			try {
				results = setMasterContractFn.executeJS(setMasterContractFn.getJSCallback(), new Object[] { table }, 0L);
				if (results != null && results.length > 0) {
					return results[0];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		throw new RuntimeException("_kony.mvc.setMasterContract Function not found");
	}

	/**
	 * The form and table are passed as they are, while args goes through toVector, so a null args
	 * reaches the script as null.
	 */
	public static Object initMasterController(final Object form, final Object table2, final Object[] args) {
		if (initMasterControllerFn == null) {
			initMasterControllerFn = KonyMain.getWidgetBridge().findFunction("_kony.mvc.initializeMasterController");
		}
		if (initMasterControllerFn != null) {
			Object[] results;
			try {
				results = initMasterControllerFn.executeJS(initMasterControllerFn.getJSCallback(), new Object[] { form, table2, toVector(args) }, 0L);
				if (results != null && results.length > 0) {
					return results[0];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		throw new RuntimeException("_kony.mvc.initializeMasterController Function not found");
	}

	public static Object navigateToForm(final Object form) {
		if (navigateToFormFn == null) {
			navigateToFormFn = KonyMain.getWidgetBridge().findFunction("konyNavigate2Form");
		}
		if (navigateToFormFn != null) {
			Object[] results;
			try {
				results = navigateToFormFn.executeJS(navigateToFormFn.getJSCallback(), new Object[] { form }, 0L);
				if (results != null && results.length > 0) {
					return results[0];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		throw new RuntimeException("konyNavigate2Form Function not found");
	}

	/**
	 * A missing script function throws; a failed call returns null.
	 */
	public static Object destroyController(final Object controller) {
		if (destroyControllerFn == null) {
			destroyControllerFn = KonyMain.getWidgetBridge().findFunction("_kony.mvc.destroyController");
		}
		if (destroyControllerFn != null) {
			Object[] results;
			try {
				results = destroyControllerFn.executeJS(destroyControllerFn.getJSCallback(), new Object[] { controller }, 0L);
				if (results != null && results.length > 0) {
					return results[0];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		throw new RuntimeException("destroyController Function not found");
	}

	/**
	 * Clears every cached handle, so each bridge method looks its script function up again on its
	 * next call.
	 */
	public static void resetFunctionCache() {
		executeInJsContextFn = null;
		initSubViewControllerFn = null;
		initFormViewControllerFn = null;
		cloneCallFn = null;
		navigateToFormFn = null;
		initMasterControllerFn = null;
		setMasterContractFn = null;
		destroyControllerFn = null;
	}
}
