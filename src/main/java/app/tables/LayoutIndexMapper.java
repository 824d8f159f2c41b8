/*
 * Converts between section-relative row coordinates and flat positions in a row list, using the
 * row list, the section list and the model's indexed flag. With one section, row indexes pass
 * through directly, shifted by one when the model is indexed. With several sections, each
 * section's header row position anchors its rows. findNextIndex walks forward past section changes
 * and rows whose index is -1, and getItemBounds turns that result back into a section and index
 * pair.
 */
package app.tables;

import java.util.ArrayList;
import java.util.Vector;

public class LayoutIndexMapper {

	private WidgetModel layoutConfig;

	public Vector<SectionAdapter.Row> items;

	public Vector<WidgetModel.WidgetModelSection> groups;

	public LayoutIndexMapper(Vector<SectionAdapter.Row> items, Vector<WidgetModel.WidgetModelSection> groups,
			WidgetModel layoutConfig) {
		this.items = items;
		this.groups = groups;
		this.layoutConfig = layoutConfig;
	}

	/**
	 * Returns the row's sectionIndex, or -1 when the list is null or empty or when index lies past
	 * its end; getEndIndex applies the same checks but returns the row's position.
	 */
	public int getStartIndex(int index) {
		if (items == null) {
			return -1;
		}
		int length = items.size();
		return (length > 0 && index < length) ? items.get(index).sectionIndex
				: -1;
	}

	public int getEndIndex(int index) {
		if (items == null) {
			return -1;
		}
		int length = items.size();
		return (length > 0 && index < length) ? items.get(index).position : -1;
	}

	/**
	 * Example: section 2 whose header row position is 10, with row 3, gives 3 + 10 + 1 - 1 - 2 =
	 * 11. An out-of-range section or row gives -1.
	 */
	public int getFlatPosition(int sectionIndex, int rowIndex) {

		if (groups.isEmpty()) {
			return -1;
		}

		int size = groups.size();

		if (size == 1) {
			return rowIndex;
		}

		if (sectionIndex < 0 || sectionIndex >= size || rowIndex < 0) {
			return -1;
		}

		SectionAdapter.Section section = (SectionAdapter.Section) groups.get(sectionIndex);
		if ((rowIndex) >= section.items.size()) {
			return -1;
		}

		// offset from the end index of the section's first item, less one per preceding section
		return (rowIndex + section.headerRow.position + 1) - 1 - sectionIndex;
	}

	/**
	 * Each requested row is added to the flat position of row 0, so a start of 11 with rows [0, 2]
	 * yields [11, 13]. The entries themselves are not range-checked.
	 */
	public int[] getFlatPositions(int sectionIndex, ArrayList<Integer> rowIndex) {

		if (groups.isEmpty() || rowIndex.isEmpty()) {
			return null;
		}

		if (sectionIndex >= groups.size() || sectionIndex < 0) {
			return null;
		}
		int length = rowIndex.size();

		int[] indexPair = new int[length];

		int startIndex = getFlatPosition(sectionIndex, 0);

		for (int i = 0; i < length; i++) {
			indexPair[i] = startIndex + (int) rowIndex.get(i);
		}

		return indexPair;
	}

	/**
	 * Works like getFlatPosition but without the per-section reduction, so header position 10 with
	 * row 3 gives 14.
	 */
	public int getNextPosition(int sectionIndex, int rowIndex) {

		if (groups.isEmpty()) {
			return -1;
		}

		int size = groups.size();

		if (size == 1) {
			return layoutConfig.indexed ? rowIndex + 1 : rowIndex;
		}

		if (sectionIndex < 0 || sectionIndex >= size || rowIndex < 0) {
			return -1;
		}

		SectionAdapter.Section section = (SectionAdapter.Section) groups.get(sectionIndex);

		return (rowIndex >= section.items.size()) ? -1
				: (rowIndex + section.headerRow.position + 1);
	}

	/**
	 * Writes the next row's sectionIndex and index into the caller's array when one is given, or
	 * into a new two-element array otherwise. Returns null when no next row exists.
	 */
	public int[] getItemBounds(int index, int[] result) {

		int next = findNextIndex(index);

		if (next == -1) {
			return null;
		}

		if (result == null) {
			result = new int[2];
		}

		SectionAdapter.Row item = items.get(next);

		result[0] = item.sectionIndex;
		result[1] = item.index;
		return result;
	}

	public int findNextIndex(int index) {

		int length = items.size();
		if (groups.isEmpty() || index >= length) {
			return -1;
		}

		int size = groups.size();

		if (size == 1) {
			int single = layoutConfig.indexed ? (index + 1) : index;
			return single >= length ? -1 : single;
		}

		SectionAdapter.Row item = items.get(index);

		// Example: index 4 in section 1 gives 6. If row 6 lies in section 2, the section
		// difference of 1 moves the result to 7.
		int next = index + item.sectionIndex + 1;

		// No item remains when the computed index reaches the item count.
		if (next >= length) {
			return -1;
		}

		SectionAdapter.Row nextItem = items.get(next);

		if (nextItem.sectionIndex != item.sectionIndex) {
			next += Math.abs(nextItem.sectionIndex - item.sectionIndex);
			if (next >= length) {
				return -1;
			}
			nextItem = items.get(next);
		}

		// skip items without a span
		while (nextItem.index == -1) {
			if (++next >= length) {
				return -1;
			}
			nextItem = items.get(next);
		}
		return next;
	}
}
