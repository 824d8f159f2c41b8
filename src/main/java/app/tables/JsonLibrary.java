package app.tables;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * JSON for scripts: encode turns a table into JSON text, decode turns JSON text into script
 * values. Object keys are strings in JSON, so a table written as an object comes back with string
 * keys.
 */
public class JsonLibrary implements Library {
    public static final String[] methodNames = {"encode", "decode"};

    public JsonLibrary() {
    }

    @Override
    public Object[] execute(int methodIndex, Object[] params) {
        // The cases follow methodNames: 0 encode, 1 decode. Any other index returns null.
        switch (methodIndex) {
            case 0:
                return encode(params);
            case 1:
                return decode(params);
        }
        return null;
    }

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public String getNameSpace() {
        return "json";
    }

    private Object[] encode(Object[] params) {
        // Only params[0] is read; further arguments are ignored.
        if (params == null || params.length < 1) {
            throw new LuaError(100, "Error", "Invalid number of arguments to json.encode()");
        }
        if (!(params[0] instanceof LuaTable)) {
            throw new LuaError(101, "Error", "Invalid type of parameters to json.encode()");
        }
        try {
            return new Object[]{toJson((LuaTable) params[0]).toString()};
        } catch (JSONException e) {
            throw new LuaError(101, "Error", "Invalid value in table to json.encode(): " + e.getMessage());
        }
    }

    private Object[] decode(Object[] params) {
        if (params == null || params.length < 1) {
            throw new LuaError(100, "Error", "Invalid number of arguments to json.decode()");
        }
        if (!(params[0] instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of parameters to json.decode()");
        }
        try {
            return new Object[]{toLua(new JSONTokener((String) params[0]).nextValue())};
        } catch (JSONException e) {
            throw new LuaError(101, "Error", "Invalid JSON text to json.decode(): " + e.getMessage());
        }
    }

    /** The list part as an array when the map part is empty, else one object with both parts. */
    public static Object toJson(LuaTable table) throws JSONException {
        // A table with no map part, even an empty one, becomes an array, so encode never writes
        // "{}".
        if (table.map.isEmpty()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < table.list.size(); i++) {
                array.put(toJsonValue(table.list.elementAt(i)));
            }
            return array;
        }
        JSONObject object = new JSONObject();
        for (int i = 0; i < table.list.size(); i++) {
            // List items are keyed "1", "2", and so on. A list {a, b} with map x=1 gives
            // {"1":"a","2":"b","x":1}, and decode gives those keys back as strings.
            object.put(Integer.toString(i + 1), toJsonValue(table.list.elementAt(i)));
        }
        for (Enumeration e = table.map.keys(); e.hasMoreElements(); ) {
            Object key = e.nextElement();
            // Map entries go in after the list, so a map key written as "1" replaces list item 1.
            object.put(toJsonKey(key), toJsonValue(table.map.get(key)));
        }
        return object;
    }

    private static String toJsonKey(Object key) throws JSONException {
        if (key instanceof String) {
            return (String) key;
        }
        if (key instanceof Double) {
            // A number key 2.0 becomes "2", and 2.5 becomes "2.5".
            return JSONObject.numberToString(toJsonNumber((Double) key));
        }
        if (key instanceof Boolean) {
            return key.toString();
        }
        // Keys such as tables throw, and encode reports that as LuaError 101.
        throw new JSONException("a key of type " + key.getClass().getSimpleName());
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof LuaTable) {
            return toJson((LuaTable) value);
        }
        if (value instanceof Double) {
            return toJsonNumber((Double) value);
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        throw new JSONException("a value of type " + value.getClass().getSimpleName());
    }

    /** A whole number as a Long, so that it is written without ".0". */
    private static Number toJsonNumber(Double d) throws JSONException {
        double v = d.doubleValue();
        // JSON has no NaN or infinity.
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            throw new JSONException("the number " + d);
        }
        // 9.007199254740992E15 is 2^53. Below it every whole double fits a long exactly, so 3.0
        // becomes 3, while 1e16 stays a Double.
        if (v == Math.rint(v) && Math.abs(v) < 9.007199254740992E15) {
            return Long.valueOf((long) v);
        }
        return d;
    }

    /** A JSON value (JSONTokener's) as a script value, as decode gives it; invalid ones are nil. */
    public static Object toLuaValue(Object value) {
        try {
            return toLua(value);
        } catch (JSONException e) {
            // Turns a failure into nil where decode would raise an error.
            return LuaNil.nil;
        }
    }

    /** Arrays become tables keyed 1..n, objects tables keyed by their names; null becomes nil. */
    private static Object toLua(Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return LuaNil.nil;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            LuaTable table = new LuaTable(array.length(), 0);
            for (int i = 0; i < array.length(); i++) {
                // Set by index, so that a null leaves a hole and the later items keep their keys.
                table.setTable(Double.valueOf(i + 1), toLua(array.opt(i)));
            }
            return table;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            LuaTable table = new LuaTable(0, object.length());
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                table.setTable(key, toLua(object.opt(key)));
            }
            return table;
        }
        if (value instanceof Number) {
            // Every number becomes a Double. A long above 2^53 loses precision: 9007199254740993
            // reads as 9007199254740992.
            return Double.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        throw new JSONException("a value of type " + value.getClass().getSimpleName());
    }
}
