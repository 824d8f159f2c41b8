package app.tables;

import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a script table's map part into a JSONObject (ServiceClientBridge's service document):
 * nested tables become arrays when they hold only a list, else objects; whole numbers are written
 * without a fraction.
 */
public class JsonConverter {

    public static JSONObject toJson(Hashtable map) throws JSONException {
        JSONObject object = new JSONObject();
        for (Enumeration e = map.keys(); e.hasMoreElements(); ) {
            Object key = e.nextElement();
            object.put(String.valueOf(key), toValue(map.get(key)));
        }
        return object;
    }

    public static Object toValue(Object value) throws JSONException {
        if (value instanceof LuaTable) {
            LuaTable table = (LuaTable) value;
            if (table.map.isEmpty()) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < table.list.size(); i++) {
                    array.put(toValue(table.list.elementAt(i)));
                }
                return array;
            }
            JSONObject object = toJson(table.map);
            for (int i = 0; i < table.list.size(); i++) {
                object.put(Integer.toString(i + 1), toValue(table.list.elementAt(i)));
            }
            return object;
        }
        if (value instanceof Double) {
            double d = ((Double) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.0E15) {
                return Long.valueOf((long) d);
            }
            return value;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        return value == null ? JSONObject.NULL : String.valueOf(value);
    }
}
