/*
 * Keeps, for one Java object, the numeric handle given to setJSObject and a key-value table of
 * script properties. getTable turns an absent key into LuaNil.nil, and setTable treats null or
 * LuaNil.nil as a removal, so the table never holds a nil value.
 */
package com.solvavo.js.api;

import com.solvavo.vm.LuaNil;

import java.util.Hashtable;

/**
 * A Java object that a JavaScript object stands for: it keeps the handle of that object (see
 * KonyJSVM), so that the runtime can hand the same JavaScript object back to scripts, and the
 * properties that scripts read and set on it (getTable, setTable; subclasses add their own).
 */
public class KonyJSObject {
    /** The handle of the JavaScript object, 0 while there is none. */
    public long jsHandle;
    /**
     * Hashtable rejects null keys, so get or put with a null key throws NullPointerException.
     */
    private final Hashtable properties = new Hashtable();

    public void setJSObject(long handle) {
        this.jsHandle = handle;
    }

    public long getJSObject() {
        return jsHandle;
    }

    /** The property that scripts set under key, or LuaNil.nil. */
    public Object getTable(Object key) {
        Object value = properties.get(key);
        return value == null ? LuaNil.nil : value;
    }

    public void setTable(Object key, Object value) {
        // Storing nil deletes the entry, so reading it back gives LuaNil.nil, just as for a key
        // that was never set.
        if (value == null || value == LuaNil.nil) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }
}
