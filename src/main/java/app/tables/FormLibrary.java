package app.tables;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The form library: Form makes a form (UiStateNotifier) from one table of properties, from three
 * tables (properties, layout, platform), or from the positional arguments that the form reads.
 * The constructors also take the number of arguments the script passed. Showing and destroying a
 * form are LibraryFactory's show and destroy.
 */
public class FormLibrary implements Library {

    public static final String[] METHOD_NAMES = {"Form"};

    public String getNameSpace() {
        return "";
    }

    public String[] getMethods() {
        return METHOD_NAMES;
    }

    public Object[] execute(int index, Object[] args) {
        // Only index 0, Form, exists; any other index yields null.
        if (index != 0) {
            return null;
        }
        // The first argument decides which constructor runs, so a missing or nil one is rejected
        // before dispatch.
        if (args == null || args.length == 0 || args[0] == null || args[0] == LuaNil.nil) {
            throw LibraryFactory.invalid(METHOD_NAMES[0]);
        }
        UiStateNotifier form;
        if (args[0] instanceof LuaTable) {
            LuaTable main = (LuaTable) args[0];
            // A second argument selects the three-table form; a layout or platform that is not a
            // table is passed as null.
            if (args.length > 1) {
                LuaTable layout = args[1] instanceof LuaTable ? (LuaTable) args[1] : null;
                LuaTable platform = args.length > 2 && args[2] instanceof LuaTable ? (LuaTable) args[2] : null;
                form = new UiStateNotifier(main, layout, platform, args.length);
            } else {
                form = new UiStateNotifier(main, args.length);
            }
        } else {
            // A non-table first argument means positional arguments, and the whole array goes to
            // the form.
            form = new UiStateNotifier(args);
        }
        return new Object[] {form};
    }
}
