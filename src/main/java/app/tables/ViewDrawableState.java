package app.tables;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

public class ViewDrawableState {

	public Drawable cachedDrawable;
	public CellStyle config;
	public View view;

	public boolean visible;

	/**
	 * Returns cachedDrawable when one is set; this method never fills that cache, so each call
	 * without it builds new drawables from config.
	 */
	public Drawable getDrawable() {
		if(cachedDrawable != null) {
			return cachedDrawable;
		}

		if(config != null) {
			Drawable finalDrawable = null;

			// A zero colour is swapped for light grey only while the primary drawable is built,
			// then reset to Color.TRANSPARENT, which is also zero, leaving config unchanged.
			if(config.getBackgroundColor() == 0) {
				config.setBackgroundColor(Color.LTGRAY);
				finalDrawable = config.createPrimaryDrawable();
				config.setBackgroundColor(Color.TRANSPARENT);
			} else {
				finalDrawable = config.createPrimaryDrawable();
			}

			Drawable borderDrawable = config.createBorderDrawable();


			if(borderDrawable != null && finalDrawable != null) {
				LayerDrawable ld = new LayerDrawable(new Drawable[] {borderDrawable, finalDrawable});
				int inset = config.getBorderWidth();
				// Layer 1, the primary drawable, is inset by the border width on all sides so the
				// border layer behind it shows around the edge.
				ld.setLayerInset(1, inset, inset, inset, inset);
				finalDrawable = ld;
			}
			return finalDrawable;
		}
		return null;
	}

	public void release() {
		// Clearing the callback detaches the drawable from whatever view it last invalidated
		// before the reference is dropped.
		if(cachedDrawable != null)
			cachedDrawable.setCallback(null);
		cachedDrawable = null;
		if(view != null) {
			// An ImageCell is released and an ImageWidgetA has its resources released; other view
			// types (an Image widget's container) are left as they are.
			if(view instanceof ImageCell) {
				((ImageCell) view).release();
			} else if(view instanceof ImageWidgetA) {
				((ImageWidgetA) view).releaseResources();
			}
		}
		view = null;
	}
}
