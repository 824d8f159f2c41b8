/*
 * The Lua "string" library. execute picks a function by its index in methodNames, and the switch
 * cases follow that order. The helpers str, number, integer and position read and convert each
 * argument. On a wrong type they throw LuaError, naming the argument number and the Lua function.
 * format reads its format string from left to right and takes arguments in that order. Java's
 * Formatter renders each conversion.
 */
package app.tables;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The script string library: the Lua 5.1 string functions (find matches plain text only, no
 * patterns) and the runtime's extras that StringLibrary forwards to by name.
 */
public class MathLibrary implements Library {

	/**
	 * Each function's index here must equal its case number in execute, so reordering or inserting
	 * a name maps calls to the wrong function.
	 */
	public static final String[] methodNames = { "len", "sub", "upper", "lower",
			"rep", "reverse", "byte", "char", "find", "format", "trim",
			"equalsignorecase", "startswith", "endswith", "isnumeric",
			"containschars", "containsonlygivenchars", "containsnogivenchars",
			"isasciialpha", "isasciialphanumeric", "isvalidemail" };

	/**
	 * Matches an optional sign, then digits with an optional point and fraction, or a point and
	 * digits: "12.", "-.5" and "+3" match; "1e5", "." and "" do not.
	 */
	private static final Pattern NUMERIC = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)");
	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

	public String getNameSpace() {
		return "string";
	}

	public String[] getMethods() {
		return methodNames;
	}

	public Object[] execute(int methodIndex, Object[] args) {
		// name is used only in error messages; an index past the list gets "" and falls through
		// the switch to return null.
		String name = methodIndex < methodNames.length ? methodNames[methodIndex] : "";
		switch (methodIndex) {
		case 0:
			return one(new Double(str(args, 0, name).length()));
		case 1: {
			String s = str(args, 0, name);
			// For s = "hello", sub(s, -3) gives i = 3 and j = position(-1, 5) = 5, so substring(2,
			// 5) = "llo"; a start below 1 is raised to 1 and an end past the length is cut.
			int i = position(integer(args, 1, 1, name), s.length());
			int j = position(integer(args, 2, -1, name), s.length());
			i = Math.max(i, 1);
			j = Math.min(j, s.length());
			return one(i <= j ? s.substring(i - 1, j) : "");
		}
		case 2:
			return one(str(args, 0, name).toUpperCase(Locale.ROOT));
		case 3:
			return one(str(args, 0, name).toLowerCase(Locale.ROOT));
		case 4: {
			String s = str(args, 0, name);
			StringBuilder out = new StringBuilder();
			// A nil, zero or negative count gives the empty string.
			for (int n = integer(args, 1, 0, name); n > 0; n--) {
				out.append(s);
			}
			return one(out.toString());
		}
		case 5:
			return one(new StringBuilder(str(args, 0, name)).reverse().toString());
		case 6: {
			String s = str(args, 0, name);
			int i = position(integer(args, 1, 1, name), s.length());
			// The end defaults to the start, so byte(s, i) gives one value; each value is the
			// UTF-16 code unit at that position, and an empty range returns null (no results).
			int j = Math.min(position(integer(args, 2, i, name), s.length()), s.length());
			i = Math.max(i, 1);
			if (i > j) {
				return null;
			}
			Object[] codes = new Object[j - i + 1];
			for (int k = i; k <= j; k++) {
				codes[k - i] = new Double(s.charAt(k - 1));
			}
			return codes;
		}
		case 7: {
			StringBuilder out = new StringBuilder();
			for (int i = 0; args != null && i < args.length; i++) {
				// The cast drops any fraction and wraps values outside the char range.
				out.append((char) number(args, i, name));
			}
			return one(out.toString());
		}
		case 8: {
			String s = str(args, 0, name);
			String p = str(args, 1, name);
			// Converts the 1-based init to a 0-based index and clamps it to 0..length so indexOf
			// cannot fail: find("abcabc", "c", 4) searches from index 3, finds index 5 and returns
			// 6, 6.
			int init = position(integer(args, 2, 1, name), s.length()) - 1;
			int at = s.indexOf(p, Math.min(Math.max(init, 0), s.length()));
			if (at < 0) {
				return one(LuaNil.nil);
			}
			return new Object[] { new Double(at + 1), new Double(at + p.length()) };
		}
		case 9:
			return one(format(args));
		case 10:
			return one(str(args, 0, name).trim());
		case 11:
			return one(Boolean.valueOf(str(args, 0, name).equalsIgnoreCase(str(args, 1, name))));
		case 12:
		case 13: {
			// an optional third argument true compares ignoring case
			String s = str(args, 0, name);
			String part = str(args, 1, name);
			if (Boolean.TRUE.equals(DefaultLibrary.arg(args, 2))) {
				s = s.toLowerCase(Locale.ROOT);
				part = part.toLowerCase(Locale.ROOT);
			}
			return one(Boolean.valueOf(methodIndex == 12 ? s.startsWith(part) : s.endsWith(part)));
		}
		case 14:
			return one(Boolean.valueOf(NUMERIC.matcher(str(args, 0, name)).matches()));
		case 15:
		case 16:
		case 17: {
			String s = str(args, 0, name);
			String chars = chars(args, name);
			// Counts the characters of s that occur in chars; for an empty s,
			// containsonlygivenchars and containsnogivenchars are true and containschars is false.
			int found = 0;
			for (int i = 0; i < s.length(); i++) {
				found += chars.indexOf(s.charAt(i)) >= 0 ? 1 : 0;
			}
			// any given char in s; only given chars in s; no given char in s
			return one(Boolean.valueOf(methodIndex == 15 ? found > 0 : methodIndex == 16 ? found == s.length() : found == 0));
		}
		case 18:
			return one(Boolean.valueOf(str(args, 0, name).matches("[A-Za-z]+")));
		case 19:
			return one(Boolean.valueOf(str(args, 0, name).matches("[A-Za-z0-9]+")));
		case 20:
			return one(Boolean.valueOf(EMAIL.matcher(str(args, 0, name)).matches()));
		}
		return null;
	}

	private static Object[] one(Object value) {
		return new Object[] { value };
	}

	// A string argument; numbers are turned into their Lua text.
	private static String str(Object[] args, int i, String name) {
		Object value = DefaultLibrary.arg(args, i);
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof Double) {
			return DefaultLibrary.tostring(value);
		}
		throw new LuaError(101, "Error", "bad argument #" + (i + 1) + " to '" + name + "' (string expected, got " + DefaultLibrary.type(value) + ")");
	}

	private static double number(Object[] args, int i, String name) {
		Object value = DefaultLibrary.arg(args, i);
		if (!(value instanceof Double)) {
			throw new LuaError(101, "Error", "bad argument #" + (i + 1) + " to '" + name + "' (number expected, got " + DefaultLibrary.type(value) + ")");
		}
		return ((Double) value).doubleValue();
	}

	// An integer argument, def when it is nil.
	private static int integer(Object[] args, int i, int def, String name) {
		// A non-nil value that is not a number raises the type error; a fraction is truncated
		// toward zero.
		return DefaultLibrary.arg(args, i) == LuaNil.nil ? def : (int) number(args, i, name);
	}

	// A negative position counts from the end of a string of length len.
	private static int position(int pos, int len) {
		// With len 5, -1 gives 5 and -2 gives 4; -7 gives -1, which is raised to 0.
		pos = pos < 0 ? len + pos + 1 : pos;
		return Math.max(pos, 0);
	}

	// The chars of the table given as second argument, each of its values one or more chars.
	private static String chars(Object[] args, String name) {
		Object value = DefaultLibrary.arg(args, 1);
		if (!(value instanceof LuaTable)) {
			throw new LuaError(101, "Error", "bad argument #2 to '" + name + "' (table expected, got " + DefaultLibrary.type(value) + ")");
		}
		// Only the table's list part is read, so keyed entries are ignored; numbers in it count as
		// their text.
		Object[] values = ((LuaTable) value).list.toArray();
		StringBuilder chars = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			chars.append(str(values, i, name));
		}
		return chars.toString();
	}

	// %d %i %c %x %X %o %e %E %f %s %% with C flags, width and precision.
	private static String format(Object[] args) {
		String f = str(args, 0, "format");
		StringBuilder out = new StringBuilder();
		// Argument 0 is the format string, so values start at argument 1 and n moves on with each
		// conversion that consumes one.
		int n = 1;
		for (int i = 0; i < f.length(); i++) {
			char c = f.charAt(i);
			if (c != '%') {
				out.append(c);
				continue;
			}
			int start = i++;
			// Skips flags, width and precision; spec keeps the leading '%' and these characters,
			// but not the conversion letter.
			while (i < f.length() && "-+ #0123456789.".indexOf(f.charAt(i)) >= 0) {
				i++;
			}
			// A '%' at the very end reads as '%' with i past the end, which the check below
			// rejects.
			char conv = i < f.length() ? f.charAt(i) : '%';
			String spec = f.substring(start, Math.min(i, f.length()));
			Object value;
			switch (conv) {
			case '%':
				// Only a bare "%%" is accepted; "%5%" or a trailing lone '%' is an error.
				if (spec.length() > 1 || i >= f.length()) {
					throw new LuaError(101, "Error", "invalid option '" + spec + "' to 'format'");
				}
				out.append('%');
				continue;
			case 'd':
			case 'i':
				// Java's Formatter has no %i, so it is written as %d.
				conv = 'd';
				value = Long.valueOf((long) number(args, n++, "format"));
				break;
			case 'x':
			case 'X':
			case 'o':
				value = Long.valueOf((long) number(args, n++, "format"));
				break;
			case 'c':
				value = Character.valueOf((char) number(args, n++, "format"));
				break;
			case 'e':
			case 'E':
			case 'f':
				value = Double.valueOf(number(args, n++, "format"));
				break;
			case 's':
				value = str(args, n++, "format");
				break;
			default:
				throw new LuaError(101, "Error", "invalid option '" + spec + conv + "' to 'format'");
			}
			try {
				// A flag combination that Formatter rejects, such as "%#d", raises
				// IllegalFormatException, which becomes the Lua error below.
				out.append(String.format(Locale.ROOT, spec + conv, value));
			} catch (IllegalFormatException e) {
				throw new LuaError(101, "Error", "invalid format '" + spec + conv + "' to 'format'");
			}
		}
		return out.toString();
	}
}
