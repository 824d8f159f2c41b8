package app.tables;

import android.content.Context;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

/**
 * Holds the app's properties, which widgets read through getProperty (AdaptiveLinearLayout reads
 * "adherePercentageStrictly"). The script methods of this library, among them the one that sets
 * the properties, are not named by anything that can be read, so none is written here.
 */
public class FileLibrary2 implements Library {
    /**
     * Shared empty array: this library offers no script methods through getMethods.
     */
    public static final String[] EMPTY_METHODS = new String[]{};

    /** The app's properties as the script gave them; null until they are set. */
    static LuaTable properties = null;

    public Context context;

    public FileLibrary2(Context context) {
        this.context = context;
    }

    /**
     * The app property of that name: null when no properties are set, LuaNil.nil when they are set
     * but do not hold the name, else the script's value.
     */
    public static Object getProperty(String name) {
        // Read once into a local, so the null check and the lookup see the same table even if
        // properties is replaced meanwhile.
        LuaTable props = properties;
        if (props == null) {
            return null;
        }
        // A set table that lacks the name yields LuaNil.nil, which lets callers tell "no
        // properties" from "no such property".
        return props.getTable(name);
    }

    @Override
    public Object[] execute(int methodId, Object[] params) {
        return null;
    }

    @Override
    public String[] getMethods() {
        return EMPTY_METHODS;
    }

    @Override
    public String getNameSpace() {
        return null;
    }
}
