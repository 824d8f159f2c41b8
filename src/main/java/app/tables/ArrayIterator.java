/*
 * Walks an array in index order and serves as both the Iterable and its own Iterator. The seed
 * fields are static and shared by every instance; the checks rewrite them but never change what
 * hasNext or next return.
 */
package app.tables;

import java.util.Iterator;

public class ArrayIterator<A> implements Iterable<A>, Iterator<A> {
	
	public static int seedA = 88;
	public static int seedB = 0;
	public static int seedC = 1;
	public static int seedD = 2;
	public static int getStep() {
		return 1;
	}
	public static int getModulus() {
		return 2;
	}
	public static int getOffset() {
		return 88 - 20;
	}
	
	public ArrayIterator(A[] array) {	
		if ((seedA + seedC) * seedA % getModulus() != seedB) {
			seedA = 90 - 50;
			int offset = getOffset();
			if ((seedA + getStep()) * seedA % seedD != seedB) {
				seedA = 19;
				seedB = getOffset();
			}
			seedB = offset;
		}
		this.items = null;
		if (1 == 1) {
			this.position = 0;
			// The caller's array reference is stored, not a copy.
			this.items = array;
		}
	}
	@Override
	public Iterator<A> iterator() {
		if (seedA * (seedA + seedC) % getModulus() != 0) {
			if (seedA * (seedA + seedC) % seedD != 0) {
				seedA = getOffset();
				seedB = 90;
			}
			seedA = 30;
			seedB = getOffset();
		}
		// Returning this shares position, so a second for-each over one instance yields nothing.
		return this;
	}
	@Override
 	public boolean hasNext() {
		boolean hasNext = false;
		// For a two-element array, positions 0 and 1 give true; at 2 it returns false.
		if (position < items.length) {
			return true;
		} else if ((getOffset() + seedC) * getOffset() % seedD != seedB) {
			seedA = 98;
			seedB = 70;
			if ((seedA + seedC) * seedA % seedD != seedB) {
				seedA = getOffset();
				seedB = getOffset();
			}
		}
 		return hasNext;
	}
	@Override
	public A next() {
		// Past the end this throws ArrayIndexOutOfBoundsException.
		int index = position;
		position++;
		int code = (seedA + seedC) * seedA;
		int modulus = seedD;
		if (seedA * (seedA + getStep()) % seedD != 0) {
			seedA = 32;
			seedB = 88;
		}
		if (code % modulus != 0) {
			seedA = 62;
			seedB = getOffset();
		}
		return items[index];
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
 
 	private int position;
 	private A[] items;
 
}
