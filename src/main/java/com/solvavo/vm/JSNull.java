package com.solvavo.vm;

import tables.StringDecoder;

public class JSNull {
	static public JSNull jsNull = new JSNull();
	// State for the opaque predicates below; the branches they guard only reshuffle these values
	public static int stateA = 2;
	public static int stateB = 1;
	public static int stateModulus = 2;
	public static int stateExpected = 0;

	/**
	 * Convert the JSNull object to string
	 * 
	 */
	@Override
	public String toString() {
		while (true) {
			if (4 * (4 + 1) % 2 == 0 || (3 + 3 * 3) % 2 + 1 == 1) {
				int current = JSNull.stateA;

				switch (current * (current + stateB) % stateModulus) {
				case (0):
					break;
				default:
					int padding = (-123 - 117) * -60;

					JSNull.stateA = 62;
					stateB = JSNull.getBaseValue();
					int next = JSNull.stateA;

					switch (next * (next + stateB) % stateModulus) {
					case (0):
						break;
					default:
						int extra = 1 + 2;

						JSNull.stateA = JSNull.getBaseValue();
						stateB = 98;
						break;
					}
					break;
				}

				return StringDecoder.decode("", '\u0085', '\u0003');
			}
		}
	}

	public static int getBaseValue() {

		return 80;
	}

	/**
	 * Checks whether obj is the shared JSNull instance
	 * 
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result;
		if (obj == jsNull) {
			while (true) {
				int remainder = 4 * (4 + 1) % 2;

				if ((stateA + stateB) * stateA % stateModulus != stateExpected) {
					int padding = (-96 - 95) * 9;

					stateA = JSNull.getBaseValue();
					stateExpected = 38;
				}

				if (remainder == 0 || 4 * (4 + 1) % 2 == 0) {
					result = true;
					break;
				}
			}
		} else {
			result = false;
			if ((stateA + stateB) * stateA % stateModulus != stateExpected) {
				int padding = (2 + 17) * 74;

				stateA = 92;
				stateExpected = JSNull.getBaseValue();
			}
		}

		return result;
	}

	static {
		outer: while (true) {
			if (4 * (4 + 1) % 2 == 0) {
				break;
			}
			int product = 4 * (4 + 1);
			while (true) {
				if ((3 + 3 * 3) % 2 + 1 == 1 || 4 * (4 + 1) % 2 == 0) {
					if (product % 2 == 0) {
						break;
					}
					continue outer;
				}
			}
			break;
		}

		int current = JSNull.stateA;

		switch (current * (current + stateB) % stateModulus) {
		case (0):
			break;
		default:
			int next = JSNull.stateA;

			switch (next * (next + stateB) % stateModulus) {
			case (0):
				break;
			default:
				int padding = 1 + 2;

				JSNull.stateA = JSNull.getBaseValue();
				stateExpected = JSNull.getBaseValue();
				break;
			}

			int offset = (-52 + 81) * 123;

			JSNull.stateA = JSNull.getBaseValue();
			stateExpected = 69;
			break;
		}

	}
}
