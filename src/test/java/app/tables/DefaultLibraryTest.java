/*
 * Calls DefaultLibrary's functions by index with Lua-style arguments. Functions 4 and 6 walk a
 * table's entries and end with null, and 5 steps through its array part. Function 2 formats
 * numbers and 3 parses them, and 8 runs a function and catches its error.
 */
package app.tables;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultLibraryTest {
	private final DefaultLibrary lib = new DefaultLibrary();

	private static Double d(double v) {
		return Double.valueOf(v);
	}

	@Test
	public void pairsAndNextEndWithNull() throws Exception {
		LuaTable t = new LuaTable();
		t.add("a");
		t.add("b");
		t.setTable("x", "y");
		// The result is the iterator followed by its two arguments.
		Object[] triple = lib.execute(4, new Object[] { t });
		Function iterator = (Function) triple[0];
		Set<Object> keys = new HashSet<Object>();
		Object[] r;
		// Each call passes the same two arguments, so the iterator advances on its own and must
		// still end with null.
		while ((r = iterator.execute(new Object[] { triple[1], triple[2] })) != null) {
			keys.add(r[0]);
		}
		assertEquals(3, keys.size());

		keys.clear();
		Object key = LuaNil.nil;
		// Function 6 takes the previous key, starting from nil, and gives null after the last key;
		// on an empty table it gives null at once.
		while ((r = lib.execute(6, new Object[] { t, key })) != null) {
			keys.add(key = r[0]);
		}
		assertEquals(3, keys.size());
		assertNull(lib.execute(6, new Object[] { new LuaTable() }));

		Object[] ip = lib.execute(5, new Object[] { t });
		Function step = (Function) ip[0];
		// Array keys are Doubles: from index 0 the step gives 1 and "a"; from index 2 there is no
		// next entry.
		assertArrayEquals(new Object[] { d(1), "a" }, step.execute(new Object[] { t, d(0) }));
		assertNull(step.execute(new Object[] { t, d(2) }));
	}

	@Test
	public void numbersFormatAndParseLikeLua() {
		assertEquals("10", lib.execute(2, new Object[] { d(10) })[0]);
		assertEquals("-3", lib.execute(2, new Object[] { d(-3) })[0]);
		assertEquals("0.1", lib.execute(2, new Object[] { d(0.1) })[0]);
		// One third is cut to 14 significant digits.
		assertEquals("0.33333333333333", lib.execute(2, new Object[] { d(1.0 / 3) })[0]);
		assertEquals("1e+20", lib.execute(2, new Object[] { d(1e20) })[0]);
		assertEquals("nil", lib.execute(2, null)[0]);
		// Surrounding spaces are trimmed and a 0x prefix is read as hex; a second argument is the
		// base, and trailing garbage gives LuaNil.nil.
		assertEquals(d(12.5), lib.execute(3, new Object[] { " 12.5 " })[0]);
		assertEquals(d(16), lib.execute(3, new Object[] { "0x10" })[0]);
		assertEquals(d(255), lib.execute(3, new Object[] { "ff", d(16) })[0]);
		assertSame(LuaNil.nil, lib.execute(3, new Object[] { "12abc" })[0]);
	}

	@Test
	public void pcallCatchesError() throws Exception {
		// Function 7 is wrapped as a callable Function so that function 8 can run it with "boom"
		// and catch what it raises.
		Function error = new Function(new LibraryInvoker(lib, 7), false);
		Object[] r = lib.execute(8, new Object[] { error, "boom" });
		assertEquals(Boolean.FALSE, r[0]);
		assertEquals("boom", r[1]);
	}
}
