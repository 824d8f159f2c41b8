package com.solvavo.js.api;

import com.solvavo.vm.LuaTable;
import com.solvavo.vm.TableEnumeration;

/**
 * A table that scripts see as a JavaScript object. Its enumeration walks the list's positions, then
 * the map's keys in the order in which they were first set.
 */
public class JSTable extends LuaTable {
    /**
     * Only the map's keys are tracked. A key that lands in the list part leaves enumeration.keys
     * unchanged.
     */
    public TableEnumeration enumeration = new TableEnumeration(this);

    @Override
    public void setTable(Object key, Object value) {
        boolean had = map.containsKey(key);
        super.setTable(key, value);
        boolean has = map.containsKey(key);
        // Presence is compared before and after, since a set can add, replace or remove the key. A
        // plain replace keeps the key's place.
        if (!had && has) {
            enumeration.keys.addElement(key);
        } else if (had && !has) {
            enumeration.keys.removeElement(key);
        }
    }
}
