/*
 * Exposes setSelection and getSelection to script code under the kony.ui.textbox2 namespace,
 * forwarding each call by method id to a Library obtained from LibraryFactory.
 */
package app.tables;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

import java.util.HashMap;

public class TextBox2Lib
extends JSLibrary {
    public static final String LIBRARY_NAME = "JSTextBox2Lib";
    private static Library library;
    private static HashMap<String, Integer> methodIds;
    public static final String[] METHOD_NAMES;

    public TextBox2Lib() {
        // library and methodIds are static, so only the first construction fetches the library and
        // builds the name-to-id map, and every later instance shares them.
        if (library != null) {
            return;
        }
        library = LibraryFactory.getTextBox2Library();
        methodIds = CommonUtil.mapMethodIndexes(library);
    }

    @Override
    public String getNameSpace() {
        return "kony.ui.textbox2";
    }

    @Override
    public String[] getMethods() {
        return METHOD_NAMES;
    }

    @Override
    public final Object[] execute(int methodIndex, Object[] args) {
        Object[] result = null;
        // Indexes follow METHOD_NAMES order, and any other index leaves result null.
        switch (methodIndex) {
            case 0: {
                result = library.execute(methodIds.get("setSelection"), args);
                break;
            }
            case 1: {
                result = library.execute(methodIds.get("getSelection"), args);
                break;
            }
        }
        return result;
    }

    static {
        METHOD_NAMES = new String[]{"setSelection", "getSelection"};
    }
}
