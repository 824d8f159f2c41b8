package com.solvavo.vm;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The script table: a list part holding the values at keys 1..n in order, and a map part holding
 * every other key. A whole-number Double key inside the list, or just past its end, reaches the list
 * part; any other key reaches the map. A nil value removes the key; a nil set inside the list cuts the
 * list there and moves the rest to the map, so the list never holds nil.
 */
public class LuaTable implements Serializable {
    public Vector list;
    public Hashtable map;

    public LuaTable() {
        this(0, 0);
    }

    public LuaTable(int listSize, int mapSize) {
        // The capacity is at least 1, so zero or negative sizes never reach Vector or Hashtable.
        list = new Vector(Math.max(listSize, 1));
        map = new Hashtable(Math.max(mapSize, 1));
    }

    public LuaTable(int listSize, int mapSize, boolean unused) {
        this(listSize, mapSize);
    }

    /** The list position (0-based) that key reaches, or -1 when it reaches the map. */
    private int listIndex(Object key, boolean forSet) {
        if (!(key instanceof Double)) {
            return -1;
        }
        double d = ((Double) key).doubleValue();
        int i = (int) d;
        // 2.5 and 0.0 go to the map, while 3.0 may reach the list. A huge double casts to
        // Integer.MAX_VALUE, which differs from d, so it goes to the map.
        if (i != d || i < 1) {
            return -1;
        }
        // A set may reach one past the end to append, but a get may not. With 3 items, setting 4.0
        // appends, while getting 4.0 reads the map.
        int limit = forSet ? list.size() + 1 : list.size();
        return i <= limit ? i - 1 : -1;
    }

    public Object getTable(Object key) {
        if (key == null) {
            return LuaNil.nil;
        }
        int i = listIndex(key, false);
        Object value = i >= 0 ? list.elementAt(i) : map.get(key);
        return value == null ? LuaNil.nil : value;
    }

    public void setTable(Object key, Object value) {
        if (key == null || key == LuaNil.nil) {
            throw new LuaError("table index is nil", 108);
        }
        boolean nil = value == null || value == LuaNil.nil;
        int i = listIndex(key, !nil);
        if (i < 0) {
            if (nil) {
                map.remove(key);
            } else {
                map.put(key, value);
            }
            return;
        }
        if (nil) {
            // The key is built before the remove, so each moved value keeps its own 1-based
            // position. For example, with list a,b,c,d, setting 2.0 to nil puts d at 4.0 and c at
            // 3.0 in the map, drops b, and leaves list a.
            while (list.size() > i + 1) {
                map.put(new Double(list.size()), list.remove(list.size() - 1));
            }
            list.remove(i);
            return;
        }
        if (i == list.size()) {
            list.addElement(value);
            // An append may reach keys already in the map. With list a and map {3.0: c}, setting
            // 2.0 to b gives list a,b,c.
            migrate();
        } else {
            list.setElementAt(value, i);
        }
    }

    /** Moves the map's entries that now continue the list into it. */
    private void migrate() {
        Double next = new Double(list.size() + 1);
        Object value;
        // Hashtable never holds null, so a null from remove ends the run.
        while ((value = map.remove(next)) != null) {
            list.addElement(value);
            next = new Double(list.size() + 1);
        }
    }

    public void add(Object value) {
        setTable(new Double(list.size() + 1), value);
    }

    public int size() {
        return list.size();
    }

    public int hashSize() {
        return map.size();
    }

    /** Every key: the list's positions as Doubles, then the map's keys. */
    public Enumeration keys() {
        TableEnumeration keys = new TableEnumeration(this);
        // Map keys follow in the Hashtable's own order, which is unspecified.
        for (Enumeration e = map.keys(); e.hasMoreElements(); ) {
            keys.keys.addElement(e.nextElement());
        }
        return keys;
    }
}
