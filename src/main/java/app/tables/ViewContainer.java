package app.tables;

import android.view.View;
import android.view.ViewGroup;

/**
 * Container that holds child views in a scrollable content root, with layout, animation and
 * refresh controls.
 */
public abstract interface ViewContainer
{
	public abstract void setOrientation(final int orientation);

	public abstract ViewGroup getContentRoot();

	public abstract void clearViews();

	public abstract void resetLayout();

	public abstract void setSize(final int width, final int height);

	/**
	 * start and end are long values; flag is passed straight to the implementation.
	 */
	public abstract void animate(final long start, final long end, final boolean flag);

	public abstract ViewGroup getScrollContainer();

	public abstract void setScrollable(boolean scrollable);

	/**
	 * Listener types come from ItemSizeable; a container takes one scroll listener and one touch
	 * listener separately.
	 */
	public abstract void setScrollListener(ItemSizeable.ScrollListener listener);

	public abstract void addChildView(View view);

	public abstract void addViewAt(View view, int index);

	public abstract void addViewWithParams(View view, ViewGroup.LayoutParams params);

	public abstract void setContentLayoutMode(int mode);

	public abstract void setContentGravity(int gravity);

	public abstract void setContentClickable(boolean clickable);

	public abstract void setContentFocusable(boolean focusable);

	public abstract void setContentEnabled(boolean enabled);

	public abstract void setTouchListener(ItemSizeable.ScrollChangeListener listener);

	public abstract void setAdapter(PropertyCallback callback);

	public abstract void addViewAtWithParams(View view, int index, ViewGroup.LayoutParams params);
	
	public abstract void setDuration(long duration);

	public abstract void setAnimated(boolean animated);

	public abstract void removeChildView(View view);

	public abstract void setRefreshing(boolean refreshing);
	
}
