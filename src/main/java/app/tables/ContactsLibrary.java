package app.tables;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The address book's script methods (namespace "contacts"), over ContactAccessor and the platform's
 * contacts provider: add(fields) makes a contact of the fields (ContactAccessor's keys) and gives its
 * id; find(text) gives the contacts whose name holds text (all with no text), each {id, displayname};
 * delete(id) deletes the contact and gives whether the provider deleted any of it.
 */
public class ContactsLibrary implements Library {
    public static final String[] METHODS = {"add", "find", "delete"};

    private final ContactAccessor accessor = ContactAccessor.getInstance();

    public ContactsLibrary(Context context) {
        accessor.initialize(context);
    }

    public String getNameSpace() {
        return "contacts";
    }

    public String[] getMethods() {
        return METHODS;
    }

    public Object[] execute(int index, Object[] args) {
        Object arg = args != null && args.length > 0 ? args[0] : null;
        // Index 0 is add, 1 is find, and any other index is delete.
        switch (index) {
            case 0: {
                if (!(arg instanceof LuaTable)) {
                    throw new LuaError(100, "Error", "Invalid contact passed to add, Expected: Type Table");
                }
                String id = accessor.insertContact(new Hashtable(((LuaTable) arg).map));
                // A null id from the accessor reaches the script as nil.
                return new Object[] {id != null ? id : LuaNil.nil};
            }
            case 1: {
                LuaTable found = new LuaTable();
                // Each row becomes one table, appended to the result list in the order the
                // accessor returns rows.
                for (HashMap<String, String> row : accessor.queryContacts(ContactAccessorModern.text(arg))) {
                    found.add(table(row));
                }
                return new Object[] {found};
            }
            default: {
                String id = ContactAccessorModern.text(arg);
                if (id == null) {
                    throw new LuaError(100, "Error", "Invalid id passed to delete, Expected: Type String");
                }
                // Deletes by contact id in the raw contacts table, so every raw contact joined
                // into that contact goes. The id is a bound selection argument, not part of the
                // selection text.
                int deleted = accessor.getContentResolver().delete(RawContacts.CONTENT_URI,
                        RawContacts.CONTACT_ID + "=?", new String[] {id});
                // delete returns the number of rows removed, so this is true when at least one
                // went.
                return new Object[] {Boolean.valueOf(deleted > 0)};
            }
        }
    }

    /** A map of the accessor's as a script table (lists of entries become lists of tables). */
    static LuaTable table(Map<String, ?> map) {
        LuaTable table = new LuaTable();
        for (Map.Entry<String, ?> e : map.entrySet()) {
            Object value = e.getValue();
            // Each element of an Iterable must be a Map, or the cast fails. A Map value is not
            // Iterable, so it is stored as it is, without conversion.
            if (value instanceof Iterable) {
                LuaTable list = new LuaTable();
                for (Object item : (Iterable) value) {
                    list.add(table((Map<String, ?>) item));
                }
                value = list;
            }
            table.setTable(e.getKey(), value);
        }
        return table;
    }
}
