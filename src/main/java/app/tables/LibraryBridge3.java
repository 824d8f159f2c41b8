/*
 * Presents showForm and destroyForm as a library whose calls are forwarded to a delegate library
 * from LibraryFactory. execute maps index 0 to the delegate's "show" and 1 to "destroy", resolving
 * each through a name-to-index table built at construction.
 */
package app.tables;

import com.solvavo.libintf.Library;

import java.util.HashMap;

public class LibraryBridge3 implements Library {	

    public static final String SHOW_FORM_NAME = "showForm";
    public static final String DESTROY_FORM_NAME = "destroyForm";

    public static final String[] FORM_METHODS = new String[]{
            SHOW_FORM_NAME,
            DESTROY_FORM_NAME};

    /**
     * Static, so each new instance replaces the delegate and table shared by every instance.
     */
    private static Library delegate;
    private static HashMap<String, Integer> methodIndexes;

    public LibraryBridge3() {
	    delegate = LibraryFactory.getLibrary();
        methodIndexes = CommonUtil.mapMethodIndexes(delegate);
    }

    public String[] getMethods() {
        return FORM_METHODS;
    }

    public String getNameSpace() {
        return "";
    }

    public Object[] execute(int methodNumber, Object[] inputs) {
    	Object[] resultValues = null;
        int delegateMethodIndex;
        switch (methodNumber) {
            case 0:
                delegateMethodIndex = methodIndexes.get("show");
                resultValues = delegate.execute(delegateMethodIndex, inputs);
                break;
            case 1:
                delegateMethodIndex = methodIndexes.get("destroy");
                resultValues = delegate.execute(delegateMethodIndex, inputs);
                break;
        }
        // Any other method number returns null.
        return resultValues;
    }
		
}
