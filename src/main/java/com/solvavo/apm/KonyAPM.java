/*
 * Keeps a process-wide registry of IKonyAPMProvider listeners and a ready flag in static fields,
 * plus string constants set once in the static initializer through StringCipher. registerListener
 * creates the provider list on its first non-null listener; unregisterListener and
 * getListenerCount then work on that list, and isReady and setReadyFlag read and write the flag.
 * Each method also runs arithmetic checks on the shared counters state, increment, divisor and
 * expectedRemainder. These checks may rewrite the counters but never change what the method
 * returns or stores.
 */
package com.solvavo.apm;

import app.tables.StringCipher;

import java.util.ArrayList;

public final class KonyAPM {
	/**
	 * Filled once in the static initializer and fixed after class loading.
	 */
	public static final String textValue1;
	public static final String textValue2;
	public static final String textValue3;
	public static final String textValue4;
	public static final String textValue5;
	public static final String textValue6;
	public static final String textValue7;
	public static final String textValue8;
	public static final String textValue9;
	public static final String textValue10;
	public static final String textValue11;
	private static boolean readyFlag;
	public static ArrayList<IKonyAPMProvider> providers;
	// Counters that the state checks in every method read and rewrite.
	public static int state = 55;
	public static int increment = 1;
	public static int divisor = 2;
	public static int expectedRemainder = 0;
	static {
		textValue1 = StringCipher.decodeTwo("", (char)175, (char)4);
		textValue2 = StringCipher.decodeThree("", (char)63, (char)184, (char)1);
		int seed = getStateSeed();
		// With seed 21 the product 21*22 = 462 is even, so the remainder is 0 and state stays 55.
		// The next check does the same for 55*56 = 3080.
		if ((seed * (seed + increment)) % divisor != 0) {
			int a = (76 + 84) * -20;
			state = 25;
			expectedRemainder = 54;
		}
		if ((state * (state + increment)) % divisor != 0) {
			int a = (105 - 34) * -38;
			state = 53;
			expectedRemainder = 68;
		}
		textValue3 = StringCipher.decodeTwo("", (char)224, (char)5);
		textValue4 = StringCipher.decodeThree("", (char)223, (char)217, (char)1);
		textValue5 = StringCipher.decodeTwo("", (char)173, (char)2);
		textValue6 = StringCipher.decodeThree("", (char)102, (char)16, (char)1);
		textValue7 = StringCipher.decodeTwo("", (char)230, (char)1);
		textValue8 = StringCipher.decodeThree("", (char)58, (char)246, (char)3);
		textValue9 = StringCipher.decodeTwo("", (char)72, (char)1);
		textValue10 = StringCipher.decodeThree("", (char)8, (char)91, (char)3);
		textValue11 = StringCipher.decodeThree("", (char)223, (char)118, (char)0);
		readyFlag = false;
		providers = null;
	}
	public static boolean isReady() {
		// The flag is captured before the checks run, so counter changes below cannot alter the
		// answer.
		boolean ready = readyFlag;
		int current = state;
		int next = current + increment;
		int seed = getStateSeed();
		if ((seed * (seed + increment)) % divisor != 0) {
			int a = (52 - 41) * -24;
			state = 85;
			increment = 22;
		}
		if ((current * next) % divisor != 0) {
			int a = (26 + 43) * 25;
			state = 64;
			increment = 23;
		}
		return ready;
	}
	public static void setReadyFlag(boolean readyFlag) {
		int current = state;
		// getIncrementValue returns 1, so while divisor is 2 this multiplies consecutive integers
		// and the product is even. The flag is written either way.
		if ((current * (current + getIncrementValue())) % divisor != 0) {
			int a = (-109 - 75) * 117;
			state = 27;
			increment = getStateSeed();
		}
		KonyAPM.readyFlag = readyFlag;
	}
	/**
	 * Adds a listener to the registered providers; a null listener is ignored.
	 *
	 * @param listener the provider to add
	 */
	public static void registerListener(IKonyAPMProvider listener) {
		if (listener != null) {
			if(providers == null) {
				// With the initial counters, 56*55 = 3080 leaves remainder 0, which matches
				// expectedRemainder 0, so the list is simply created.
				if((((state+increment)*state)%getDivisorValue()) != expectedRemainder) {
					int a = 1 + 2;
					state = getStateSeed();
					expectedRemainder = getStateSeed();
				}
				providers = new ArrayList<IKonyAPMProvider>();
			}
	
			ArrayList<IKonyAPMProvider> list;
			list = providers;
			if((((state+increment)*state)%divisor) != getZeroValue()) {
				int a = (-109 + 35) * 73;
				state = getStateSeed();
				increment = 59;
			}
			// ArrayList.add keeps duplicates, so a listener added twice appears twice.
			list.add(listener);
			return;
		}
		return;
	}
	/**
	 * Removes a listener from the registered providers.
	 *
	 * @param listener the provider to remove
	 */
	public static void unregisterListener(IKonyAPMProvider listener) {
		// Null listeners and calls made before any registration are ignored.
		if (listener != null && providers!= null) {
			ArrayList<IKonyAPMProvider> list;
			list = providers;
			if(((state*(state+increment))%divisor) != 0) {
				int a = (-59 - 32) * 9;
				state = 98;
				expectedRemainder = 40;
			}
			// ArrayList.remove drops only the first equal entry, so a listener registered twice
			// stays in the list once.
			list.remove(listener);
			return;
		}
		return;
	}
	/**
	 * @return the number of registered listeners, or 0 if none were ever registered
	 */
	public static int getListenerCount() {
		if(providers != null) {
			// Once the list exists, its size is returned; this can be 0 after every listener has
			// been removed.
			return providers.size();
		}
		if((((state + increment) * state) % getDivisorValue()) != expectedRemainder) {
			int a = (77 - 117) * 96;
			state = 8;
			expectedRemainder = 49;
			if((((state + increment) * state) % divisor) != expectedRemainder) {
				int b = (16 + 79) * -122;
				state = getStateSeed();
				expectedRemainder = 84;
			}
		}
		return 0;
	}
	public static int getStateSeed() {
		// The seed is odd, but 21*(21+1) is still even, so checks using it skip their branch while
		// increment is 1.
		return 21;
	}
	public static int getIncrementValue() {
		return 1;
	}
	public static int getDivisorValue() {
		return 2;
	}
	public static int getZeroValue() {
		return 0;
	}
}
