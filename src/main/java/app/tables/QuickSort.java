/*
 * Sorts Object arrays in place with recursive quicksort under three orderings: plain Double or
 * String order, a per-element key field, or a script comparator Function. sort and sortWith
 * shuffle the array first, then each level partitions around the last element a[right] and
 * recurses on the two sides, leaving the pivot index fixed. Comparator failures during
 * partitioning are turned into LuaError.
 */
package app.tables;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Random;

/**
 * QuickSort algorithm
 */
public class QuickSort {

	private static final String QUICK_SORT_NAME = "QuickSort";

	/**
	 * Sort Object Array
	 */
	public static void sort(Object[] arr) {
		// Shuffling first makes sorted or nearly sorted input unlikely to hit the quadratic case
		// that comes from always choosing the last element as pivot.
		shuffle(arr);
		quickSort(arr, 0, arr.length - 1);
	}
	
	/**
	 * Sort Object Array
	 */
	public static void sortByKey(Object[] arr,String key) {
		// Unlike sort and sortWith, no shuffle happens here, so the array is partitioned in the
		// order given.
		quickSortByKey(arr, 0, arr.length - 1,key);
	}

	public static void quickSort(Object[] a, int left, int right) {
		// Ranges of zero or one element are already sorted; an empty array gives right = -1 and
		// stops here.
		if (right <= left)
			return;
		int i = partition(a, left, right);
		quickSort(a, left, i - 1);
		quickSort(a, i + 1, right);
	}

	/**
	 * For [3, 1, 2] the pivot is 2: i stops at 0, j stops at 1, swapping gives [1, 3, 2]; then i
	 * stops at 1 and j at 0, so the pivot swaps to index 1, giving [1, 2, 3].
	 */
	private static int partition(Object[] a, int left, int right) {
		int i = left - 1;
		int j = right;
		while (true) {
			// The upward scan needs no bound check because comparing the pivot with itself is
			// never less, so it stops at right at the latest.
			while (isLess(a[++i], a[right]))
				// find item on left to swap
				;
			// a[right] acts as sentinel
			while (isLess(a[right], a[--j]))
				// find item on right to swap
				if (j == left)
					break;
			// don't go out-of-bounds
			if (i >= j)
				break;
			// check if pointers cross
			swap(a, i, j);
			// swap two elements into place
		}
		// Everything left of i is not greater than the pivot and everything right of it not less,
		// so index i is final.
		swap(a, i, right);
		// swap with partition element
		return i;
	}

	public static void sortWith(Object[] arr, Function comparator) {
		shuffle(arr);
		QuickSort.quickSortWith(arr, comparator, 0, arr.length - 1);
	}

	public static void quickSortByKey(Object[] a, int left, int right,String key) {

		if (right <= left)
			return;
		int i = partitionByKey(a, left, right,key);
		quickSortByKey(a, left, i - 1,key);
		quickSortByKey(a, i + 1, right,key);
	}

	
	private static int partitionByKey(Object[] a, int left, int right,String key) {
		int i = left - 1;
		int j = right;
		while (true) {
			while (lessByKey(a[++i], a[right],key))
				;
			while (lessByKey(a[right], a[--j],key))
				if (j == left)
					break;
			if (i >= j)
				break;
			swap(a, i, j);
		}
		swap(a, i, right);
		return i;
	}
	public static void quickSortWith(Object[] a, Function comparator,
			int left, int right) {

		if (right <= left)
			return;
		int i = partitionWith(a, comparator, left, right);
		quickSortWith(a, comparator, left, i - 1);
		quickSortWith(a, comparator, i + 1, right);
	}

	private static int partitionWith(Object[] a, Function comparator, int left,
			int right) {

		int i = left - 1;
		int j = right;
		try {

			while (true) {
				// The comparator gets (element, pivot); a truthy first result means the element
				// sorts before the pivot.
				while (tables.camera.isTruthy(DefaultLibrary.arg(comparator.execute(new Object[] { a[++i],
						a[right] }), 0)))
					;
				while (tables.camera.isTruthy(DefaultLibrary.arg(comparator.execute(new Object[] {
						a[right], a[--j] }), 0)))
					if (j == left)
						break;
				if (i >= j)
					break;
				swap(a, i, j);
			}

			swap(a, i, right);
		} catch (IndexOutOfBoundsException e) {
			// a comparator that is not a strict order runs an index off the array
			throw new LuaError(101, "Error", "invalid order function for sorting");
		} catch (Exception e) {
			// a failing comparator's error reaches the caller
			throw tables.camera.toLuaError(e);
		}

		return i;
	}

	private static boolean lessByKey(Object a, Object b,String key) {
		boolean res = false;
		// Two Doubles compare numerically; two LuaTables compare their key fields, numerically
		// when both are Doubles and otherwise by toString text; any other pairing is never less.
		if(a instanceof Double && b instanceof Double)
			res = ((Double)a) < ((Double)b);
		else if(a instanceof LuaTable && b instanceof LuaTable){
			res = false;
			Object x = ((LuaTable)a).getTable(key), y = ((LuaTable)b).getTable(key);
			if(x instanceof Double && y instanceof Double)
				res = ((Double)x) < ((Double)y);
			else if(x.toString().compareTo(y.toString())<0)
				res = true;
		}
		return res;
	}
	
	// is a < b ?
	private static boolean isLess(Object a, Object b) {
		boolean res = false;
		if(a instanceof Double)
			res = ((Double)a) < ((Double)b);
		else if(a instanceof String){
			res = false;
			if((((String)a).compareTo(((String)b))<0))
				res = true;
		}
		return res;

	}

	private static void swap(Object[] a, int i, int j) {
		// swap a[i] and a[j]
		Object swap = a[i];
		a[i] = a[j];
		a[j] = swap;
	}

	private static void shuffle(Object[] a) {
		Random random = new Random();
		int n = a.length;
		for (int i = 0; i < n; i++) {
			// swap with a random index between 0 and n-1
			swap(a, i, random.nextInt(n));
		}
	}
}
