package app.tables;

import com.solvavo.vm.LuaTable;

import org.json.JSONException;

/**
 * The parameters of a hybrid call as the text that the page receives: the table as JSON (see
 * JsonLibrary.toJson), which TableParser reads back. The flags are not used by any caller (0).
 */
public final class ParamEncoder {
    private ParamEncoder() {
    }

    /**
     * Any JSONException gives an empty string, so the page gets "" rather than an error. flags is
     * ignored.
     */
    public static String toParamString(LuaTable params, int flags) {
        try {
            return JsonLibrary.toJson(params).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
