package app.tables;

import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The work of kony.notificationsettings (NotificationSettingsLibrary): builds action and category
 * tables and stores registered categories in the notification store (SqliteStore), from which
 * KonyLocalNotificationBroadcastReceiver reads a category's actions (loadSplit, loadEntry) and
 * properties (loadMap) when it shows a notification.
 */
public class NotificationSettingsActions {

    private static final String ERROR_NAME = "NotificationSettingsError";
    // Joins a category's action ids in the store.
    private static final String SEPARATOR = ",";

    /**
     * args[0]: table with "id" and "label" (strings), optional "icon" (drawable file name) and
     * "visibleOn" (0 on wearables only, else on the phone too). Returns the action table.
     */
    public static Object[] createAction(Object[] args) {
        LuaTable config = tableArg(args);
        LuaTable action = new LuaTable();
        action.setTable("id", stringField(config, "id", true));
        action.setTable("label", stringField(config, "label", true));
        action.setTable("icon", stringField(config, "icon", false));
        Object visibleOn = config.getTable("visibleOn");
        // nil is allowed and gives 1, shown on the phone too. Any other non-number throws.
        if (visibleOn != LuaNil.nil && !(visibleOn instanceof Double)) {
            throw new LuaError(102, ERROR_NAME, "visibleOn must be a number");
        }
        action.setTable("visibleOn", visibleOn instanceof Double ? visibleOn : Double.valueOf(1));
        return new Object[] { action };
    }

    /**
     * args[0]: table with "categoryId" (string) and "actions" (a list of action tables), optional
     * "properties" (a table). Returns the category table.
     */
    public static Object[] createCategory(Object[] args) {
        LuaTable config = tableArg(args);
        LuaTable category = new LuaTable();
        category.setTable("categoryId", stringField(config, "categoryId", true));
        Object actions = config.getTable("actions");
        if (!(actions instanceof LuaTable)) {
            throw new LuaError(102, ERROR_NAME, "actions must be a table");
        }
        // Every entry must be a table, but an empty list is accepted.
        for (int i = 0; i < ((LuaTable) actions).size(); i++) {
            if (!(((LuaTable) actions).list.get(i) instanceof LuaTable)) {
                throw new LuaError(102, ERROR_NAME, "actions must hold action tables");
            }
        }
        category.setTable("actions", actions);
        Object properties = config.getTable("properties");
        if (properties instanceof LuaTable) {
            category.setTable("properties", properties);
        }
        return new Object[] { category };
    }

    /**
     * args[0]: a list of category tables (or one category table). Stores each category with its
     * actions and properties.
     */
    public static void registerCategory(Object[] args) {
        LuaTable config = tableArg(args);
        LuaTable categories = config;
        // A table with a categoryId is taken as one category and wrapped in a list, so both forms
        // share the loop below.
        if (config.getTable("categoryId") != LuaNil.nil) {
            categories = new LuaTable();
            categories.add(config);
        }
        // The store is closed in finally even when a LuaError stops the loop. Categories stored
        // before that error stay stored.
        SqliteStore store = new SqliteStore();
        try {
            for (int i = 0; i < categories.size(); i++) {
                Object entry = categories.list.get(i);
                if (!(entry instanceof LuaTable)) {
                    throw new LuaError(102, ERROR_NAME, "categories must be category tables");
                }
                LuaTable category = (LuaTable) entry;
                String categoryId = stringField(category, "categoryId", true);
                Object actions = category.getTable("actions");
                StringBuilder ids = new StringBuilder();
                if (actions instanceof LuaTable) {
                    for (int j = 0; j < ((LuaTable) actions).size(); j++) {
                        LuaTable action = (LuaTable) ((LuaTable) actions).list.get(j);
                        String id = stringField(action, "id", true);
                        Object visibleOn = action.getTable("visibleOn");
                        store.dispatchEvent(id, stringField(action, "label", true),
                                stringField(action, "icon", false),
                                visibleOn instanceof Double ? (Double) visibleOn : Double.valueOf(1));
                        // Ids are joined in list order, so "yes" and "no" are stored as "yes,no".
                        if (ids.length() > 0) {
                            ids.append(SEPARATOR);
                        }
                        ids.append(id);
                    }
                }
                // Written even without actions, so such a category stores an empty string.
                store.setAttribute(categoryId, ids.toString());
                store.release(categoryId);
                Object properties = category.getTable("properties");
                if (properties instanceof LuaTable) {
                    store.applyParams(toParams((LuaTable) properties), categoryId);
                }
            }
        } finally {
            store.close();
        }
    }

    /**
     * args[0]: a category id, args[1]: a table of the category's notification properties (for
     * example "priority"). Stores them for the category.
     */
    public static void setProperties(Object[] args) {
        // The argument count is checked before the types, with its own error code.
        if (args == null || args.length < 2) {
            throw new LuaError(101, ERROR_NAME, "Invalid number of arguments");
        }
        if (!(args[0] instanceof String) || !(args[1] instanceof LuaTable)) {
            throw new LuaError(102, ERROR_NAME, "Invalid arguments");
        }
        SqliteStore store = new SqliteStore();
        try {
            store.applyParams(toParams((LuaTable) args[1]), args[0]);
        } finally {
            store.close();
        }
    }

    private static LuaTable tableArg(Object[] args) {
        if (args == null || args.length < 1) {
            throw new LuaError(101, ERROR_NAME, "Invalid number of arguments");
        }
        if (!(args[0] instanceof LuaTable)) {
            throw new LuaError(100, ERROR_NAME, "Invalid arguments");
        }
        return (LuaTable) args[0];
    }

    private static String stringField(LuaTable table, String key, boolean required) {
        Object value = table.getTable(key);
        if (value instanceof String) {
            return (String) value;
        }
        // Only nil counts as absent for an optional field; a value of any other type throws even
        // then.
        if (value == LuaNil.nil && !required) {
            return null;
        }
        throw new LuaError(102, ERROR_NAME, key + " must be a string");
    }

    // The store keeps property values as strings; numbers are written without a fraction when whole.
    private static Hashtable<String, Object> toParams(LuaTable properties) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        for (Enumeration e = properties.keys(); e.hasMoreElements(); ) {
            Object key = e.nextElement();
            Object value = properties.getTable(key);
            // Non-string keys and nil values are skipped.
            if (!(key instanceof String) || value == LuaNil.nil) {
                continue;
            }
            // Whole numbers lose their fraction, so 3.0 becomes "3", while 2.5 stays "2.5".
            // Booleans become "true" or "false".
            if (value instanceof Double && ((Double) value).doubleValue() == Math.rint((Double) value)) {
                value = String.valueOf(((Double) value).longValue());
            }
            params.put((String) key, String.valueOf(value));
        }
        return params;
    }
}
