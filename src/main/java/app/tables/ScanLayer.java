package app.tables;

import android.graphics.drawable.Drawable;

/**
 * One of the two layers that a ScanAnimation sweeps across: the drawable it shows and the clip
 * rectangle that the sweep gives it.
 */
public interface ScanLayer {
	Drawable getDrawable();

	void setClipRect(int left, int top, int right, int bottom);
}
