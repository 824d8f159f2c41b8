/*
 * Declares a control that holds indexed items and also receives item events through ItemListener.
 * Items arrive as int arrays and CellStyle objects for model, renderer and binder, and the control
 * reports selected indices, child views and a count. STATE_* give visibility states, and the
 * nested listeners report a boolean state change and a page direction.
 */
package app.tables;

import android.view.View;

public abstract interface ViewControl extends ItemListener
{
	public static final int STATE_HIDDEN = 0;
	public static final int STATE_VISIBLE = 1;
	public static final int STATE_INVISIBLE = 2;
	/**
	 * Boxed constants, usable wherever a Boolean object is needed.
	 */
	public static final Boolean FLAG_ENABLED = Boolean.valueOf(true);
	public static final Boolean FLAG_DISABLED = Boolean.valueOf(false);





	public abstract void setBooleanCallback(StateListener callback);

	public abstract void setFlags(boolean first, boolean second);

	public abstract void setItems(int[] items);

	public abstract void setModel(CellStyle style);

	public abstract void setRenderer(CellStyle style);

	public abstract void setBinder(CellStyle style);

	public abstract View getActiveView();


	public abstract void reset();







	public abstract void setLooping(boolean looping);


	public abstract void start();


	public abstract void setTitle(String title);

	public abstract void setLabel(String label);

	public abstract int[] getSelectedIndices();

	public abstract View[] getChildViews();

	public abstract int getCount2();

	public abstract void setOrder(int[] order);

	public abstract void clearSelection();


	public abstract void refresh();

	public static abstract interface StateListener
	{
		public abstract void onStateChanged(final boolean value);
	}

	/**
	 * Receives the direction of a page change.
	 */
	public static abstract interface SegmentListener
	{
		public abstract void onDirectionChanged(int direction);
	}
}
