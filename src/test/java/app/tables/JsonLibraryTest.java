/*
 * Encodes a nested LuaTable to JSON text with function 0 and decodes that text with function 1. It
 * then compares the result with the original recursively: the array size, the map size, and every
 * key's value, descending into nested tables.
 */
package app.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.vm.LuaTable;

import java.util.Enumeration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonLibraryTest {
    private static LuaTable list(Object... values) {
        LuaTable t = new LuaTable();
        for (Object v : values) {
            t.add(v);
        }
        return t;
    }

    private static void assertSameTable(LuaTable expected, Object actual) {
        assertTrue(actual instanceof LuaTable);
        LuaTable got = (LuaTable) actual;
        assertEquals(expected.size(), got.size());
        // map is the keyed part; comparing its size catches keys added or lost in the round trip.
        assertEquals(expected.map.size(), got.map.size());
        for (Enumeration e = expected.keys(); e.hasMoreElements(); ) {
            Object key = e.nextElement();
            Object value = expected.getTable(key);
            if (value instanceof LuaTable) {
                assertSameTable((LuaTable) value, got.getTable(key));
            } else {
                assertEquals(value, got.getTable(key));
            }
        }
    }

    @Test
    public void decodeOfEncodeGivesTheNestedTableBack() {
        LuaTable inner = new LuaTable();
        inner.setTable("flag", Boolean.FALSE);
        // Includes an empty table, which must come back as an empty table.
        inner.setTable("rows", list(list(1.0, 2.0), list("a"), new LuaTable()));
        LuaTable outer = new LuaTable();
        outer.setTable("name", "n");
        // Whole numbers are doubles and must come back equal as Double 3.0.
        outer.setTable("count", 3.0);
        outer.setTable("ratio", 2.5);
        outer.setTable("inner", inner);
        outer.setTable("items", list(-7.0, "x", Boolean.TRUE, list(0.125)));

        JsonLibrary json = new JsonLibrary();
        Object[] text = json.execute(0, new Object[] {outer});
        Object[] back = json.execute(1, new Object[] {text[0]});

        assertSameTable(outer, back[0]);
    }
}
