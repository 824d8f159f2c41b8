/*
 * Checks MathLibrary by calling execute with a function index and an argument array and reading
 * the returned array. Numbers go in as Doubles, and positions are 1-based as in Lua.
 */
package app.tables;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MathLibraryTest {
	private final MathLibrary lib = new MathLibrary();

	private static Double d(double v) {
		return Double.valueOf(v);
	}

	@Test
	public void subAndFindTakeLuaPositions() {
		// Index 1 slices the string. A negative start counts from the end, so -3 on "hello" keeps
		// the last three characters, and an end before the start gives an empty string.
		assertEquals("llo", lib.execute(1, new Object[] { "hello", d(-3) })[0]);
		assertEquals("el", lib.execute(1, new Object[] { "hello", d(2), d(3) })[0]);
		assertEquals("", lib.execute(1, new Object[] { "hello", d(4), d(2) })[0]);
		// Index 8 searches from position 3 with plain matching (the TRUE flag), so ".b" is found
		// at 5..6 rather than 2..3; a miss returns a lone nil.
		assertArrayEquals(new Object[] { d(5), d(6) }, lib.execute(8, new Object[] { "a.ba.b", ".b", d(3), Boolean.TRUE }));
		assertArrayEquals(new Object[] { LuaNil.nil }, lib.execute(8, new Object[] { "abc", "x" }));
	}

	@Test
	public void formatHandlesCConversions() {
		// %d truncates 7.9 to 7, and %x prints 255 as ff.
		assertEquals("7 x 3.14 ff 100% 2.5",
				lib.execute(9, new Object[] { "%d %s %.2f %x %d%% %s", d(7.9), "x", d(3.14159), d(255), d(100), d(2.5) })[0]);
		assertEquals("  42|ab   ", lib.execute(9, new Object[] { "%4d|%-5s", d(42), "ab" })[0]);
	}

	@Test
	public void givenCharsChecks() {
		LuaTable chars = new LuaTable();
		chars.add("a");
		chars.add("b");
		assertEquals(Boolean.TRUE, lib.execute(15, new Object[] { "xbz", chars })[0]);
		assertEquals(Boolean.FALSE, lib.execute(16, new Object[] { "abz", chars })[0]);
		assertEquals(Boolean.TRUE, lib.execute(16, new Object[] { "abba", chars })[0]);
		assertEquals(Boolean.TRUE, lib.execute(17, new Object[] { "xyz", chars })[0]);
		assertEquals(Boolean.TRUE, lib.execute(20, new Object[] { "a.b@mail.example.com" })[0]);
		assertEquals(Boolean.FALSE, lib.execute(20, new Object[] { "a@b" })[0]);
	}
}
