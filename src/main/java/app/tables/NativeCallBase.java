/*
 * Defines the abstract contract for a callable native entry. Subclasses supply readiness, size, a
 * value, argument processing and a call that maps an argument array to a result array. The static
 * createFunction factory returns null on every path and may first rewrite the shared static phase,
 * step and accumulator fields.
 */
package app.tables;

import com.solvavo.vm.Function;

public abstract class NativeCallBase {
	public abstract void setValid(Object paramObject, boolean paramBoolean);

	public abstract boolean isReady();

	public abstract int size();

	@Override
	public abstract String toString();

	public abstract Object[] callWithArgs(Object[] paramArrayOfObject);

	public abstract Object getValue();

	public abstract void processArgs(Object[] paramArrayOfObject);

	public static int phase = 25, step = 1;
	public static int modulus = 2, accumulator = 0;

	public static Function createFunction() {
		switch (phase * (phase + step) % modulus) {
		case 0:
			break;
		default:
			phase = getRevision();
			step = 36;
			if ((phase + step) * phase % modulus != accumulator) {
				phase = 66;
				accumulator = 64;
			}
		}
		while (true) {
			switch (4 * (4 + 1) % 2) {
			case 0:
				break;
			case 1:
				while (true) {
					switch ((3 + 3 * 3) % 2 + 1) {
					case 0:
						continue;
					case 1:
						return (null);
					default:
					}
					break;
				}
				break;
			default:
			}
			break;
		}

		// Reached once the loop breaks, so callers must expect a null Function.
		return (null);
	}

	public static int getRevision() {
		return 82;
	}
}
