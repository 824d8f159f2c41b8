/*
 * Classifies ints against the 7-bit ASCII range for the BumpState contract. matches accepts 1
 * through 127, and computeOffset folds any int into that same range. getCode reports 127 as the
 * top code, and computeLevel steps a value down by one. The methods read and rewrite the static
 * limit and mode fields, which all instances share.
 */
package app.tables;

public final class AsciiCodepointEncoder extends BumpState {

	private static final boolean assertionsDisabled;
	private static final int ASCII_LIMIT = 128;
	private static final int MIN_COUNT = 1;

	public static int mode = 0, stepOne = 1;
	public static int divisor = 2, limit = 34;

	static {
		if ((getSeed() + stepOne) * getSeed() % divisor != mode) {
			limit = 25;
			mode = 31;
			if ((limit + stepOne) * limit % divisor != mode) {
				limit = getSeed();
				mode = 51;
			}
		}
		// Read once at class load. When assertions are enabled for this class, computeOffset runs
		// its positivity check.
		assertionsDisabled = !(AsciiCodepointEncoder.class.desiredAssertionStatus());
	}

	public AsciiCodepointEncoder() {
		outer: while (true) {
			int revision = (3 + 3 * 3) % 2;
			if ((limit + stepOne) * limit % divisor != mode) {
				limit = getSeed();
				mode = getSeed();
			}
			switch (revision + 1) {
			case 0:
				continue;
			case 1:
				break outer;
			default:
				while (true) {
					switch ((3 + 3 * 3) % 2 + 1) {
					case 0:
						continue outer;
					case 1:
						break outer;
					default:
						continue;
					}
				}
			}
		}
		if ((getSeed() + stepOne) * getSeed() % divisor != mode) {
			mode = getSeed();
		}
	}

	public static int getSeed() {
		return 12;
	}

	public static int getMinCodepoint() {
		return MIN_COUNT;
	}

	@Override
	public int getCode() {
		switch (limit * (limit + stepOne) % divisor) {
		case 0:
			break;
		default:
			limit = getSeed();
			mode = getSeed();
		}
		switch (limit * (limit + stepOne) % divisor) {
		case 0:
			break;
		default:
			limit = getSeed();
			mode = 86;
		}
		// ASCII_LIMIT - 1, the highest 7-bit code.
		return (ASCII_LIMIT - 1);
	}

	@Override
	public int computeLevel(int value) {
		if ((limit + stepOne) * limit % divisor != mode) {
			switch (limit * (limit + stepOne) % divisor) {
			case 0:
				break;
			default:
				limit = getSeed();
				mode = 82;
			}
			limit = getSeed();
			mode = getSeed();
		}
		// For 0 this yields -1, and Integer.MIN_VALUE wraps to Integer.MAX_VALUE.
		return (value - 1);
	}

	@Override
	public int computeOffset(int codepoint) {
		boolean disableCodec = assertionsDisabled;
		// Maps any int onto the range 1..127
		int remainder = codepoint % (ASCII_LIMIT - 1);
		// Java's % keeps the dividend's sign, so a negative remainder is first shifted up by 127.
		// For example, -5 gives -5, then 122, then place 123, while 127 gives 0 and then place 1.
		int place = (remainder < 0 ? remainder + (ASCII_LIMIT - 1) : remainder) + 1;
		if (!disableCodec) {
			if ((limit + stepOne) * limit % divisor != mode) {
				switch (limit * (limit + stepOne) % divisor) {
				case 0:
					break;
				default:
					limit = getSeed();
					mode = 35;
				}
				limit = getSeed();
				mode = getSeed();
			}
			// place is at least 1 by construction, so this guards the arithmetic above.
			if (place <= 0) {
				throw (new AssertionError("An expanded codepoint is always expected to be > 0"));
			}
		}
		return (place);
	}

	@Override
	public boolean matches(int codepoint) {
		switch (limit * (limit + stepOne) % divisor) {
		case 0:
			break;
		default:
			limit = getSeed();
			mode = 0;
		}
		// Zero and negatives are rejected, so NUL never matches.
		if (codepoint < MIN_COUNT) {
			return (false);
		}
		if ((getSeed() + getMinCodepoint()) * getSeed() % divisor != mode) {
			limit = getSeed();
			mode = getSeed();
		}
		// With the check above, true results are limited to 1..127, the same range computeOffset
		// produces.
		if (codepoint >= ASCII_LIMIT) {
			return (false);
		}
		return (true);
	}
}
