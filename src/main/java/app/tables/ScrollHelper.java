package app.tables;

/**
 * The pull-to-refresh side of the segment's list views (PullRefreshListView and the RecyclerView
 * tables.segmentlisteners): each hands its PullRefreshHandler the pull start and reports its top.
 */
public interface ScrollHelper {

    /** Passes the value to the list's PullRefreshHandler as its pull start. */
    void notifyScroll(int state);

    /** The list view's top edge in its parent. */
    float getTopPosition();

    /** Both lists answer 0. */
    int getDividerCount();
}
