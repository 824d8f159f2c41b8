/*
 * Applies a left, top, right, bottom inset array either as view padding or as layout margins,
 * chosen by one global static switch.
 */
package app.tables;

import android.view.View;
import android.view.ViewGroup;

public class InsetsHelper {

	public static boolean usePadding = false;

	public static void applyInsets(int[] insets, View targetView,
			ViewGroup.MarginLayoutParams params) {
		if (InsetsHelper.usePadding) {
			if (targetView != null) {
				targetView.setPadding(insets[0], insets[1], insets[2],
						insets[3]);
			}
		} else {
			if (params != null) {
				params.setMargins(insets[0], insets[1], insets[2], insets[3]);
			}
		}
	}

	/**
	 * In margin mode the vertical insets are removed, so length 100 with insets {0, 8, 0, 12}
	 * gives 80; a null array, or padding mode, returns length unchanged.
	 */
	public static int subtractInsets(int length, int[] insets) {
		if (!InsetsHelper.usePadding) {
			// must reduce height , return length - insets[1] - insets [3]
			return insets != null ? (length - (insets[1] + insets[3])) : length;
		}
		return length;
	}
}
