/*
 * Implements the Lua base functions as globals. execute dispatches on the position of a name in
 * methodNames, plus one hidden index for the iterator that ipairs hands back. Every argument is
 * read through arg, so a missing or null argument is LuaNil.nil, and a null result array means no
 * values. Numbers are always Double, and integer table keys are Doubles too. pairs gives each call
 * a fresh Keys iterator, while ipairs shares one Function that calls back into this library.
 */
package app.tables;

import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The Lua base functions, registered as globals.
 */
public class DefaultLibrary implements Library {

	/**
	 * Each name's position is the methodIndex that execute receives, so the order must match the
	 * switch cases and IPAIRS_STEP must equal the array's length.
	 */
	public static final String[] methodNames = { "print", "type", "tostring",
			"tonumber", "pairs", "ipairs", "next", "error", "pcall", "assert",
			"select", "unpack" };

	// Not a global: the iterator that ipairs returns (the index after methodNames).
	private static final int IPAIRS_STEP = 12;

	/**
	 * DECIMAL accepts forms such as "3", "3.", ".5" and "-1e3", and HEX accepts "0x1A" with an
	 * optional sign.
	 */
	private static final Pattern DECIMAL = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	private static final Pattern HEX = Pattern.compile("[-+]?0[xX][0-9a-fA-F]+");

	// Libraries that a worker VM registers once it has started.
	private static final ArrayList pendingLibraries = new ArrayList();

	/**
	 * One Function serves every ipairs loop, since the table and index arrive as arguments on each
	 * step.
	 */
	private final Function ipairsStep = new Function(new LibraryInvoker(this, IPAIRS_STEP), false);

	public static ArrayList getPendingLibraries() {
		return pendingLibraries;
	}

	public String getNameSpace() {
		return null;
	}

	public String[] getMethods() {
		return methodNames;
	}

	public Object[] execute(int methodIndex, Object[] args) {
		// A null argument array is treated as no arguments, so arg, pcall and select see a length
		// of 0.
		if (args == null) {
			args = new Object[0];
		}
		Object a0 = arg(args, 0);
		switch (methodIndex) {
		case 0: {
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < args.length; i++) {
				line.append(i > 0 ? "\t" : "").append(tostring(arg(args, i)));
			}
			System.out.println(line);
			return null;
		}
		case 1:
			return one(type(a0));
		case 2:
			return one(tostring(a0));
		case 3:
			return one(tonumber(a0, arg(args, 1)));
		case 4:
			// The Keys iterator ignores the table and control arguments it receives, because it
			// walks its own snapshot of keys.
			return new Object[] { new Function(new LibraryInvoker(new Keys(table(a0, "pairs")), 0), false), a0, LuaNil.nil };
		case 5:
			return new Object[] { ipairsStep, table(a0, "ipairs"), new Double(0) };
		case 6:
			return next(table(a0, "next"), arg(args, 1));
		case 7:
			// error(nil) passes a null message, which pcall then reports as nil.
			throw new LuaError(100, "Error", a0 == LuaNil.nil ? null : tostring(a0));
		case 8:
			return pcall(args);
		case 9:
			if (!tables.camera.isTruthy(a0)) {
				Object message = arg(args, 1);
				throw new LuaError(100, "Error", message == LuaNil.nil ? "assertion failed!" : tostring(message));
			}
			// When the first argument is truthy, assert returns all of its arguments unchanged.
			return args;
		case 10:
			return select(args);
		case 11: {
			LuaTable t = table(a0, "unpack");
			// i defaults to 1 and j to the list size, so unpack({10,20,30}, 2) gives 20, 30, and i
			// > j gives no values.
			int i = arg(args, 1) == LuaNil.nil ? 1 : integer(args, 1, "unpack");
			int j = arg(args, 2) == LuaNil.nil ? t.size() : integer(args, 2, "unpack");
			if (i > j) {
				return null;
			}
			Object[] values = new Object[j - i + 1];
			for (int k = i; k <= j; k++) {
				values[k - i] = t.getTable(new Double(k));
			}
			return values;
		}
		case IPAIRS_STEP: {
			// args[1] is the previous index, so after 2 this reads key 3, and a nil there returns
			// null to end the loop.
			Double n = new Double(((Double) args[1]).doubleValue() + 1);
			Object v = ((LuaTable) a0).getTable(n);
			return v == LuaNil.nil ? null : new Object[] { n, v };
		}
		}
		return null;
	}

	/** The argument at i, nil when it is missing. */
	public static Object arg(Object[] args, int i) {
		return args != null && i < args.length && args[i] != null ? args[i] : LuaNil.nil;
	}

	private static Object[] one(Object value) {
		return new Object[] { value };
	}

	private static LuaTable table(Object value, String name) {
		if (!(value instanceof LuaTable)) {
			throw new LuaError(101, "Error", "bad argument #1 to '" + name + "' (table expected, got " + type(value) + ")");
		}
		return (LuaTable) value;
	}

	private static int integer(Object[] args, int i, String name) {
		Object value = arg(args, i);
		if (!(value instanceof Double)) {
			throw new LuaError(101, "Error", "bad argument #" + (i + 1) + " to '" + name + "' (number expected, got " + type(value) + ")");
		}
		// The number is truncated toward zero, so 2.7 gives 2 and -2.7 gives -2.
		return (int) ((Double) value).doubleValue();
	}

	public static String type(Object value) {
		if (value == null || value == LuaNil.nil) {
			return "nil";
		}
		if (value instanceof Double) {
			return "number";
		}
		if (value instanceof String) {
			return "string";
		}
		if (value instanceof Boolean) {
			return "boolean";
		}
		if (value instanceof LuaTable) {
			return "table";
		}
		return value instanceof Function ? "function" : "userdata";
	}

	/** The value as Lua prints it; numbers as %.14g, whole numbers without ".0". */
	public static String tostring(Object value) {
		if (value instanceof Double) {
			double d = ((Double) value).doubleValue();
			// Whole numbers below 1e15 print as integers, so 3.0 gives "3". The number 1e15
			// instead takes the rounding path below and gives "1e+15".
			if (d == (long) d && Math.abs(d) < 1e15) {
				return Long.toString((long) d);
			}
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				return Double.isNaN(d) ? "nan" : d > 0 ? "inf" : "-inf";
			}
			BigDecimal b = new BigDecimal(d).round(new MathContext(14)).stripTrailingZeros();
			// exp is the decimal exponent of the first significant digit. For 0.1 the unscaled
			// value is 1 with scale 1 and precision 1, so exp is -1 and the number prints plainly.
			// For 1.5e-5, exp is -5 and it prints as "1.5e-05".
			int exp = b.precision() - b.scale() - 1;
			if (exp >= -4 && exp < 14) {
				return b.toPlainString();
			}
			int e = Math.abs(exp);
			return b.movePointLeft(exp).toPlainString() + (exp < 0 ? "e-" : "e+") + (e < 10 ? "0" : "") + e;
		}
		String type = type(value);
		if (type.equals("table") || type.equals("function") || type.equals("userdata")) {
			return type + ": " + Integer.toHexString(System.identityHashCode(value));
		}
		return type.equals("nil") ? "nil" : value.toString();
	}

	private static Object tonumber(Object value, Object base) {
		if (base == LuaNil.nil || (base instanceof Double && ((Double) base).doubleValue() == 10)) {
			if (value instanceof Double) {
				return value;
			}
			if (value instanceof String) {
				String s = ((String) value).trim();
				if (DECIMAL.matcher(s).matches()) {
					return new Double(Double.parseDouble(s));
				}
				if (HEX.matcher(s).matches()) {
					// The replaceFirst call strips both the sign and the prefix, so "-0x1A" parses
					// "1A" as 26 and is then negated to -26.
					double n = new BigInteger(s.replaceFirst("[-+]?0[xX]", ""), 16).doubleValue();
					return new Double(s.startsWith("-") ? -n : n);
				}
			}
			return LuaNil.nil;
		}
		// value and base are packed into an array so that integer checks the base as argument #2.
		int radix = integer(new Object[] { value, base }, 1, "tonumber");
		if (radix < 2 || radix > 36) {
			throw new LuaError(101, "Error", "bad argument #2 to 'tonumber' (base out of range)");
		}
		try {
			// The value is converted to text first, so tonumber(10, 2) parses "10" in base 2 and
			// gives 2. Text such as "ff" in base 16 gives 255, and unparsable text gives nil.
			return new Double(Long.parseLong(tostring(value).trim(), radix));
		} catch (NumberFormatException e) {
			return LuaNil.nil;
		}
	}

	private static Object[] next(LuaTable t, Object key) {
		int size = t.size();
		double d = key instanceof Double ? ((Double) key).doubleValue() : 0;
		int i = 0;
		Enumeration keys = t.map.keys();
		// A whole key from 1 to size lies in the list part, and its successor sits at the 0-based
		// list index d. A nil key starts at 0.
		if (d >= 1 && d <= size && d == (int) d) {
			i = (int) d;
		} else if (key != LuaNil.nil) {
			// a map key: the next one is the map's key after it
			i = size;
			do {
				if (!keys.hasMoreElements()) {
					throw new LuaError(101, "Error", "invalid key to 'next'");
				}
			} while (!keys.nextElement().equals(key));
		}
		if (i < size) {
			// i is a 0-based list index, so the key returned is i + 1.
			return new Object[] { new Double(i + 1), t.list.elementAt(i) };
		}
		if (keys.hasMoreElements()) {
			Object k = keys.nextElement();
			return new Object[] { k, t.map.get(k) };
		}
		return null;
	}

	private static Object[] pcall(Object[] args) {
		Object f = arg(args, 0);
		if (!(f instanceof Function)) {
			return new Object[] { Boolean.FALSE, "attempt to call a " + type(f) + " value" };
		}
		// When args is empty, f is nil and the method has already returned, so the copied length
		// is never negative.
		Object[] rest = new Object[args.length - 1];
		System.arraycopy(args, 1, rest, 0, rest.length);
		Object[] results;
		try {
			results = ((Function) f).execute(rest);
		} catch (LuaError e) {
			return new Object[] { Boolean.FALSE, e.getErrorMessage() == null ? LuaNil.nil : e.getErrorMessage() };
		} catch (Exception e) {
			return new Object[] { Boolean.FALSE, e.getMessage() == null ? e.toString() : e.getMessage() };
		}
		// A null result counts as zero values, and the output is true followed by the function's
		// results.
		int n = results == null ? 0 : results.length;
		Object[] out = new Object[n + 1];
		out[0] = Boolean.TRUE;
		for (int i = 0; i < n; i++) {
			out[i + 1] = results[i];
		}
		return out;
	}

	private static Object[] select(Object[] args) {
		int top = args.length;
		if ("#".equals(arg(args, 0))) {
			// The count excludes the "#" argument itself, so select("#", a, b) gives 2.
			return one(new Double(top - 1));
		}
		int n = integer(args, 0, "select");
		// top includes the index argument. With n, a, b, the value -1 becomes 2 and yields b, and
		// any n above top is clamped so that it returns no values.
		if (n < 0) {
			n = top + n;
		} else if (n > top) {
			n = top;
		}
		if (n < 1) {
			throw new LuaError(101, "Error", "bad argument #1 to 'select' (index out of range)");
		}
		if (n == top) {
			return null;
		}
		// select(2, a, b, c) has top 4 and copies args[2..3], giving b and c.
		Object[] out = new Object[top - n];
		System.arraycopy(args, n, out, 0, out.length);
		return out;
	}

	/** The iterator that pairs returns: it walks the keys the table had at the call, skipping cleared ones. */
	private static class Keys implements Library {
		private final LuaTable table;
		private final Vector keys = new Vector();
		private int index = 0;

		Keys(LuaTable t) {
			table = t;
			// The key snapshot holds list indexes as Doubles, then the map keys. Keys added later
			// are not visited, and keys whose value is now nil are skipped.
			for (int i = 1; i <= t.size(); i++) {
				keys.addElement(new Double(i));
			}
			keys.addAll(t.map.keySet());
		}

		public String getNameSpace() {
			return null;
		}

		public String[] getMethods() {
			return new String[] { "next" };
		}

		public Object[] execute(int methodIndex, Object[] args) {
			while (index < keys.size()) {
				// index persists across calls, so each call resumes after the entry returned last.
				Object k = keys.elementAt(index++);
				Object v = table.getTable(k);
				if (v != LuaNil.nil) {
					return new Object[] { k, v };
				}
			}
			return null;
		}
	}
}
