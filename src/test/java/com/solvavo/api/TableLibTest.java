/*
 * Calls TableLib's methods by index, as the VM would, with the target table first in the argument
 * array; the tests use index 0 to insert, 1 to remove, 2 to sort and 3 to join. A further test
 * calls QuickSort.sortByKey directly on an array of rows.
 */
package com.solvavo.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.tables.LibraryInvoker;
import app.tables.QuickSort;

import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableLibTest {
    private final TableLib lib = new TableLib();

    /**
     * Builds a table whose list part holds the values in the given order.
     */
    private static LuaTable list(Object... values) {
        LuaTable t = new LuaTable();
        for (Object v : values) {
            t.add(v);
        }
        return t;
    }

    /**
     * VM numbers are Double, so test values are boxed the same way.
     */
    private static Double d(double v) {
        return Double.valueOf(v);
    }

    @Test
    public void sortWithoutComparatorUsesLessThan() {
        // The two equal 1s both stay, side by side after sorting.
        LuaTable numbers = list(d(3), d(1), d(2), d(1));
        lib.execute(2, new Object[] {numbers});
        assertArrayEquals(new Object[] {d(1), d(1), d(2), d(3)}, numbers.list.toArray());
        LuaTable strings = list("pear", "apple", "fig");
        lib.execute(2, new Object[] {strings});
        assertArrayEquals(new Object[] {"apple", "fig", "pear"}, strings.list.toArray());
    }

    @Test
    public void sortWithComparatorCallsIt() {
        // comparator: a > b, so the list ends up descending
        Function greater = new Function(new LibraryInvoker(new Library() {
            public String getNameSpace() {
                return null;
            }

            public String[] getMethods() {
                return new String[] {"greater"};
            }

            public Object[] execute(int methodIndex, Object[] args) {
                return new Object[] {(Double) args[0] > (Double) args[1]};
            }
        }, 0), false);
        LuaTable t = list(d(2), d(5), d(1), d(4), d(3));
        lib.execute(2, new Object[] {t, greater});
        assertArrayEquals(new Object[] {d(5), d(4), d(3), d(2), d(1)}, t.list.toArray());
    }

    @Test
    public void sortByKeyComparesNumbersAsNumbers() {
        // Rows with n = 10, 9, 100: compared as numbers they sort 9, 10, 100, while compared as
        // text they would sort 10, 100, 9.
        Object[] rows = new Object[3];
        double[] ns = {10, 9, 100};
        for (int i = 0; i < rows.length; i++) {
            LuaTable row = new LuaTable();
            row.setTable("n", d(ns[i]));
            rows[i] = row;
        }
        QuickSort.sortByKey(rows, "n");
        Object[] sorted = new Object[3];
        for (int i = 0; i < rows.length; i++) {
            sorted[i] = ((LuaTable) rows[i]).getTable("n");
        }
        assertArrayEquals(new Object[] {d(9), d(10), d(100)}, sorted);
    }

    @Test
    public void insertAndRemoveShift() {
        LuaTable t = list("a", "c");
        // Positions are 1-based: inserting "b" at 2 turns {a, c} into {a, b, c}; with no position,
        // "d" is appended.
        lib.execute(0, new Object[] {t, d(2), "b"});
        lib.execute(0, new Object[] {t, "d"});
        assertArrayEquals(new Object[] {"a", "b", "c", "d"}, t.list.toArray());
        // Removing at 1 returns the removed "a"; with no position the last element, "d", is
        // removed.
        assertArrayEquals(new Object[] {"a"}, lib.execute(1, new Object[] {t, d(1)}));
        assertArrayEquals(new Object[] {"d"}, lib.execute(1, new Object[] {t}));
        assertArrayEquals(new Object[] {"b", "c"}, t.list.toArray());
        // Joins the remaining list with the given separator.
        assertEquals("b, c", lib.execute(3, new Object[] {t, ", "})[0]);
    }
}
