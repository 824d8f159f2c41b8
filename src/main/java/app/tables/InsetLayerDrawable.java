/*
 * Keeps every layer vertically centred with a fixed visible height whenever the bounds change.
 */
package app.tables;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class InsetLayerDrawable extends LayerDrawable {

	private int inset;

	public InsetLayerDrawable(Drawable[] drawables, int inset) {
		super(drawables);
		this.inset = inset;
	}

	@Override
	public void onBoundsChange(Rect bounds) {
		if(inset >= 0) {
			int count = getNumberOfLayers();
			for(int i = 0; i < count; i++) {
				// With a height of 100 and an inset of 40, padding is 30 at top and bottom,
				// leaving 40 for the layer.
				int padding = ( Math.abs(bounds.height()) - inset ) / 2;
				setLayerInset(i, 0, padding, 0, padding);
			}
		}
		super.onBoundsChange(bounds);
	}
}
