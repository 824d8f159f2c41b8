/*
 * Tests how LuaTable splits its storage: keys 1 up to the first gap go in list, and every other
 * key goes in map, with size() counting only the list. It checks that filling a gap moves later
 * keys from the map into the list. It checks that storing nil deletes an entry and cuts the list
 * short, and that a nil key raises LuaError. It also checks that keys() yields list keys before
 * map keys.
 */
package com.solvavo.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuaTableTest {
    /**
     * Numeric keys go in boxed as Double, matching the Double keys that keys() yields for entries
     * added with add().
     */
    private static Double d(double v) {
        return Double.valueOf(v);
    }

    @Test
    public void listHoldsKeysOneToNAndMapTheRest() {
        LuaTable t = new LuaTable();
        t.add("a");
        t.setTable(d(2), "b");
        t.setTable(d(4), "d");
        t.setTable(d(1.5), "half");
        t.setTable("name", "x");
        assertEquals(2, t.size());
        // The map holds 4 (past the gap at 3), 1.5 (not a whole number) and "name".
        assertEquals(3, t.map.size());
        assertEquals("b", t.getTable(d(2)));
        assertEquals("half", t.getTable(d(1.5)));
        assertSame(LuaNil.nil, t.getTable("missing"));
        // Filling the gap moves key 4 from the map into the list.
        t.setTable(d(3), "c");
        assertEquals(4, t.size());
        assertEquals("d", t.list.elementAt(3));
        assertEquals(2, t.map.size());
    }

    @Test
    public void nilRemovesAndCutsTheList() {
        LuaTable t = new LuaTable();
        for (String s : new String[] {"a", "b", "c"}) {
            t.add(s);
        }
        t.setTable("k", "v");
        t.setTable("k", LuaNil.nil);
        t.setTable(d(2), LuaNil.nil);
        // Deleting key 2 cuts the list to length 1, yet key 3 still reads back "c".
        assertEquals(1, t.size());
        assertEquals("c", t.getTable(d(3)));
        assertSame(LuaNil.nil, t.getTable(d(2)));
        assertSame(LuaNil.nil, t.getTable("k"));
    }

    @Test(expected = LuaError.class)
    public void nilKeyIsAnError() {
        new LuaTable().setTable(LuaNil.nil, "v");
    }

    @Test
    public void keysWalkListThenMap() {
        LuaTable t = new LuaTable();
        t.add("a");
        t.add("b");
        t.setTable("k", "v");
        List<Object> keys = new ArrayList<Object>();
        for (Enumeration e = t.keys(); e.hasMoreElements(); ) {
            keys.add(e.nextElement());
        }
        assertEquals(List.of(d(1), d(2), "k"), keys);
    }
}
