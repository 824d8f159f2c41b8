/*
 * Turns the argument text of a page into a table whose list holds the arguments. Anything that is
 * not a JSON array is first wrapped as a one-element array, and JsonLibrary.toLuaValue builds the
 * table.
 */
package support;

import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

import app.tables.JsonLibrary;

/**
 * Reads the arguments that a page passes to the hybrid interface (KonyHybridJSInterface): a JSON
 * array of the arguments, in order, as a table whose list holds them (strings, numbers as Double,
 * booleans, objects and arrays as tables). A single JSON value is one argument; text that is not
 * JSON is one string argument. The mode is the interface's context (1 the single-page app's shell,
 * 0 any other): both read the text alike.
 */
public final class TableParser {
    private TableParser() {
    }

    public static LuaTable loadTable(String args, int mode) {
        // Null text gives null, not an empty table.
        if (args == null) {
            return null;
        }
        Object value;
        try {
            JSONTokener tokener = new JSONTokener(args);
            value = tokener.nextValue();
            // nextClean gives 0 only at the end of the text. Text after the first value makes the
            // whole input one string argument, so "1 2" becomes ["1 2"].
            if (tokener.nextClean() != 0) {
                value = args;
            }
        } catch (JSONException e) {
            value = args;
        }
        if (!(value instanceof JSONArray)) {
            // A lone value becomes the only argument: {"a":1} gives [{"a":1}], and unparsable abc
            // gives ["abc"].
            value = new JSONArray().put(value);
        }
        return (LuaTable) JsonLibrary.toLuaValue(value);
    }
}
