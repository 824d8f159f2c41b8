package app.tables;

import android.view.View;

/**
 * The contract of a tab pane's views (TabBarView, TabContainer, TabPager), as they implement it:
 * the view to show, the tabs' removal, the selected tabs, their styles, the view's visibility,
 * margins, padding, weight and fixed height, and the listener of its selection events.
 */
public interface ScrollableView extends ScrollBase {
    /** The view to add to the parent (the tab view itself, or a scroll wrapper around it). */
    View getScrollView();
    /** Removes the tab at the index. */
    void setMaxScroll(int index);
    /** The padding, {left, top, right, bottom}. */
    void fillLocation(int[] padding);
    /** Selects the tabs of the indices. */
    void fillOffset(int[] selected);
    /** The styles of the selected, the unselected and the pressed tab. */
    void setScrollRange(CellStyle selected, CellStyle unselected, CellStyle pressed);
    void setBouncing(boolean on);
    /** A fixed height, in pixels. */
    void setDuration(int height);
    /** Moves the focus to the view. */
    void onScrollStart();
    void onScrollEnd();
    void setSmoothEnabled(boolean enable);
    /** Shows (VISIBLE) or hides (GONE) the view. */
    void setNestedEnabled(boolean visible);
    /** Sets the title of the tab at the index. */
    void scrollToAnchor(String title, int index);
    /** Removes the tab of the key. */
    void setScrollTag(String key);
    /** Lets the content scroll (wraps it in a scroll container). */
    void stopScroll();
    /** Applies the view's layout parameters. */
    void flingScroll();

    /** The indices of the selected tabs. */
    int[] getScrollOffsets();
    /** The margins, {left, top, right, bottom}. */
    void setScrollOffsets(int[] margins);

    void setScrollFactor(float weight);

    /** Releases the tabs' views and drawables. */
    void resetScroll();

    /** Sets the view's visibility (View.VISIBLE, INVISIBLE or GONE). */
    void applyVisibility(int visibility);

    /** The listener of the selection events (EventType2's keys, with the selected indices). */
    void setTabListener(PropertyCallback listener);
}
