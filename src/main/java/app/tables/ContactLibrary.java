package app.tables;

import android.content.Context;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * One contact's fields (namespace "contact"), through ContactAccessor: getdetails(id) gives all of
 * the contact's fields under ContactAccessor's keys (phone, email and postal as lists of entries), or
 * nil when there is no such contact; update(fields) changes the contact whose id the fields hold and
 * gives whether it could.
 */
public class ContactLibrary implements Library {
    public static final String[] METHODS = {"getdetails", "update"};

    private final ContactAccessor accessor = ContactAccessor.getInstance();

    public ContactLibrary(Context context) {
        accessor.initialize(context);
    }

    public String getNameSpace() {
        return "contact";
    }

    public String[] getMethods() {
        return METHODS;
    }

    public Object[] execute(int index, Object[] args) {
        // Only the first argument is read; a call with no arguments gets a null here.
        Object arg = args != null && args.length > 0 ? args[0] : null;
        // Index 0 is getdetails; every other index runs update.
        if (index == 0) {
            String id = ContactAccessorModern.text(arg);
            if (id == null) {
                throw new LuaError(100, "Error", "Invalid id passed to getdetails, Expected: Type String");
            }
            HashMap<String, Object> details = accessor.getContactDetails(id);
            // A missing contact reaches the script as nil, not as an empty table.
            return new Object[] {details != null ? ContactsLibrary.table(details) : LuaNil.nil};
        }
        if (!(arg instanceof LuaTable)) {
            throw new LuaError(100, "Error", "Invalid contact passed to update, Expected: Type Table");
        }
        // The script table's entries are copied into a Hashtable, which takes no null key or
        // value.
        return new Object[] {Boolean.valueOf(accessor.updateContact(new Hashtable(((LuaTable) arg).map)))};
    }
}
