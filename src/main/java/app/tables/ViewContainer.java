/*
 * Declares the operations a view container offers to the rest of the UI code: adding and removing
 * child views, with or without index and LayoutParams, scrolling and its direction, layout type
 * and orientation, animation duration and timing, and clickable, focusable and enabled flags. It
 * hands out two ViewGroups, itself and a scroll container. Listeners from FlexLayout and a
 * PropertyCallback are each set through their own setter.
 */
package app.tables;

import android.view.View;
import android.view.ViewGroup;

public abstract interface ViewContainer
{
	public abstract void setOrientation(final int orientation);

	public abstract ViewGroup getViewGroup();

	public abstract void resetScroll();

	public abstract void resetLayout();

	/**
	 * Takes absolute x and y positions; resetScroll and resetLayout are the separate calls for
	 * returning to the initial state.
	 */
	public abstract void scrollContainerTo(final int x, final int y);

	public abstract void animate(final long start, final long end, final boolean flag);

	public abstract ViewGroup getScrollContainer();

	public abstract void setScrollable(boolean scrollable);

	/**
	 * Listener types come from FlexLayout; a container takes one layout listener and one scroll
	 * listener separately.
	 */
	public abstract void setLayoutListener(FlexLayout.LayoutListener listener);

	public abstract void addView3(View view);

	public abstract void addViewAt(View view, int index);

	public abstract void addViewWithParams(View view, ViewGroup.LayoutParams params);

	public abstract void setLayoutType(int mode);

	public abstract void setScrollDirection(int direction);

	public abstract void setClickableState(boolean clickable);

	public abstract void setFocusableState(boolean focusable);

	public abstract void setEnabledState(boolean enabled);

	public abstract void setScrollListener(FlexLayout.ScrollChangeListener listener);

	public abstract void setPropertyCallback(PropertyCallback callback);

	public abstract void addViewAtWithParams(View view, int index, ViewGroup.LayoutParams params);
	
	public abstract void setDuration(long duration);

	public abstract void setAnimated(boolean animated);

	public abstract void removeView3(View view);

	public abstract void setRefreshing(boolean refreshing);
	
}
