package app.tables;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A holder view whose height its parent gives it (setItemSize), as a box gives each child its
 * inner height.
 */
public class ItemSizeable extends FrameLayout {
	private int itemSize = -1;

	public ItemSizeable(Context context) {
		super(context);
	}

	public void setItemSize(int size) {
		itemSize = size;
		// Measures again so that the new height takes effect.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At -1, before setItemSize, the parent's height spec is used. From 0 up the height is
		// exactly itemSize. The width always follows the parent.
		if (itemSize >= 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
