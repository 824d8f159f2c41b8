package app.tables;

import android.view.View;

/**
 * Contract for views whose scroll position, range and paging can be driven and observed from
 * outside.
 */
public interface ScrollableView extends ScrollBase {
    View getScrollView();
    void setMaxScroll(int maxScroll);
    void fillLocation(int[] locationOnScreen);
    void fillOffset(int[] currentOffset);
    void setScrollRange(CellStyle range, CellStyle rangeCount, CellStyle rangeVar);
    void setBouncing(boolean on);
    void setDuration(int autoScroll);
    void onScrollStart();
    void onScrollEnd();
    void setSmoothEnabled(boolean enable);
    void setNestedEnabled(boolean on);

    void scrollToAnchor(String id, int smooth);
    void setScrollTag(String tag);

    void stopScroll();

    void flingScroll();

    /**
     * Offsets are exchanged as int arrays; getScrollOffsets and setScrollOffsets are expected to
     * use the same layout.
     */
    int[] getScrollOffsets();
    void setScrollOffsets(int[] offsets);

    void setScrollPosition(int y);

    void setScrollFactor(float factor);

    void resetScroll();

    /**
     * Reports page scroll progress and scroll state transitions.
     */
    interface ScrollObserver {
        void onPageScrolled(PagedContent.Page page);
        void onPageScrollStateChanged(int state);
    }

    /**
     * manualTouch tells page changes caused by a user gesture apart from programmatic ones.
     */
    interface PageListener {
        void onPageChanged(PagedContent.Page page, boolean manualTouch);
        void onPageSelected(int pos);
    }

    interface ItemView {

         boolean isReady();

        void refresh();

        View getItemView();

    }

}
