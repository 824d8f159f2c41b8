package app.tables;

import java.util.ArrayList;

/**
 * Keeps objects for reuse: release clears an object and keeps it, acquire hands a kept one out
 * again, or null when none is kept.
 */
public class ObjectPool {

	private final ArrayList<Poolable> kept = new ArrayList<Poolable>();

	/**
	 * Hands out the most recently released object first; an empty pool gives null, and the caller
	 * makes a new one.
	 */
	public synchronized Poolable acquire() {
		return kept.isEmpty() ? null : kept.remove(kept.size() - 1);
	}

	/**
	 * The object is cleared before it is kept. Releasing the same object twice keeps it twice, so
	 * two acquires would both get it.
	 */
	public synchronized void release(Poolable item) {
		item.clear();
		kept.add(item);
	}

	/** An object that a pool keeps; clear drops what it held. */
	public abstract static class Poolable {
		public abstract void clear();
	}
}
