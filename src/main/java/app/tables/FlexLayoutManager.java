package app.tables;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * The layout manager of a segment whose height follows its rows (autogrowMode): a vertical list
 * that measures itself from its rows. With a pull-to-refresh header at its top it lays its rows out
 * from the end, so that the header stays above the rows and out of view.
 */
public class FlexLayoutManager extends LinearLayoutManager {
    private final RecyclerView list;

    public FlexLayoutManager(RecyclerView list) {
        super(list.getContext());
        this.list = list;
        // Auto-measure lets a wrap-content list take its height from its rows, which autogrowMode
        // depends on.
        setAutoMeasureEnabled(true);
    }

    /**
     * Both setters drive the same stack-from-end flag, so the later call of either wins.
     */
    public void setStickyEnabled(boolean enabled) {
        setStackFromEnd(enabled);
    }

    public void setAnchorFromBottom(boolean enabled) {
        setStackFromEnd(enabled);
    }

    /** Lays the rows out again, so that positions read next reflect the current rows. */
    public void refreshLayoutCache() {
        list.requestLayout();
    }
}
