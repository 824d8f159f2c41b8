package app.tables;

import android.view.View;

/**
 * Common control surface for selectable, scrollable, animated widgets that hold child views.
 */
public abstract interface ViewControl
{
	/**
	 * Visibility states: 0 hidden, 1 visible, 2 invisible. Implementations should accept only
	 * these three values.
	 */
	public static final int STATE_HIDDEN = 0;
	public static final int STATE_VISIBLE = 1;
	public static final int STATE_INVISIBLE = 2;
	/**
	 * Shared boxed flags, so callers can reuse them instead of boxing each time.
	 */
	public static final Boolean FLAG_ENABLED = Boolean.valueOf(true);
	public static final Boolean FLAG_DISABLED = Boolean.valueOf(false);

	public abstract void setEventHandler(SelectionListener listener);

	public abstract void setAnimationEnabled(boolean enabled);

	public abstract void setDirection(int direction);

	public abstract void setSelectedIndex(int index);

	public abstract void setBooleanCallback(BooleanCallback callback);

	public abstract void setFlags(boolean first, boolean second);

	public abstract void setItems(int[] items);

	public abstract void setModel(CellStyle style);

	public abstract void setRenderer(CellStyle style);

	public abstract void setBinder(CellStyle style);

	public abstract View getActiveView();

	public abstract void insertView(View view, int index, ComposedDrawable drawable);

	/**
	 * Like insertView, but also takes a position alongside the index.
	 */
	public abstract void insertViewAt(View view, int index, int position, ComposedDrawable drawable);

	public abstract void setRange(int start, int end);

	public abstract void reset();

	public abstract void setIndices(int[] indices);

	public abstract View getFocusedView();

	public abstract void setSelectable(boolean selectable);

	public abstract void setReversed(boolean reversed);

	public abstract void scrollToStart();

	public abstract void scrollToEnd();

	public abstract void setLooping(boolean looping);

	public abstract void stop();

	public abstract void start();

	public abstract void setDelay(int delay);

	public abstract void setTitle(String title);

	public abstract void setLabel(String label);

	/**
	 * May hold several indices when the control allows more than one selection.
	 */
	public abstract int[] getSelectedIndices();

	public abstract View[] getChildViews();

	public abstract int getItemCount();

	public abstract void setOrder(int[] order);

	public abstract void clearSelection();

	public abstract void removeChild(View view);

	public abstract void refresh();

	/**
	 * Receives one boolean each time the control toggles.
	 */
	public static abstract interface BooleanCallback
	{
		public abstract void onToggle(final boolean value);
	}

	public static abstract interface IndexCallback
	{
		public abstract void onIndex(int index);
	}
}
