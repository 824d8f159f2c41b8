/*
 * Exposes four script-callable functions to a JS VM through the Library interface. A call's index
 * is its position in METHOD_NAMES. execute forwards Alert and dismissAlert to a shared delegate,
 * looking up the delegate's own indexes by name. It builds animations from a Lua table itself and
 * returns a new, empty kony.ui.AnimationTransform object for makeAffineTransform.
 */
package app.tables;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.HashMap;

public class JSUILibrary implements Library {
    public static final String LIBRARY_NAME = "JSUILib";
    public static final String[] METHOD_NAMES = {"Alert",
                                			     "createAnimation",
                                			     "makeAffineTransform",
    		                                     "dismissAlert"
    };
    private static Library alertLibrary = null;

    private static HashMap<String, Integer> methodIndexMap;

    // The delegate library and its method index map are shared and set up only once.
    public JSUILibrary() {
        if (alertLibrary != null) return;
        alertLibrary = new LibraryFactory();
        methodIndexMap = CommonUtil.mapMethodIndexes(alertLibrary);
    }

    public String getNameSpace() {
        return "";
    }

    public String[] getMethods() {
        return METHOD_NAMES;
    }

    /**
     * Requires exactly one non-null argument, which must be a LuaTable. Anything else fails with
     * LuaError code 0x384 or, for a non-table value, with a cast failure.
     */
    private Object[] createAnimation2( Object[] objArray ){
        if((objArray.length != 1) || ((objArray[0] == null))){
            throw new LuaError("Invalid parameters specified for widget createAnimation()", 0x384);
        }
        Object ret = AnimationFactory.createAnimation((LuaTable) objArray[0]);
        Object[] retObj = new Object[]{
            ret
        };
        return retObj;
    }

    /**
     * The case numbers must stay in the same order as METHOD_NAMES. An index outside 0 to 3 falls
     * through the switch and returns null.
     */
    public final Object[] execute(int i, Object[] aobj) {
        Object[] result = null;
        switch (i) {
            case 0:
                result = alertLibrary.execute(methodIndexMap.get("Alert"), aobj);
                break;
            case 1:
                result = createAnimation2(aobj);
                break;
            // Any arguments passed to makeAffineTransform are ignored.
            case 2:
                result = new Object[] {
		                  		  KonyJSVM.createJSObject(
		                                  "kony.ui.AnimationTransform",
		                                  new Object[] {}
		                          )
		                  };
                break;
            case 3:
                result = alertLibrary.execute(methodIndexMap.get("dismissAlert"), aobj);
                break;
        }

        return result;
    }

}
