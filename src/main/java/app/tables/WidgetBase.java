package app.tables;

import android.view.View;

/**
 * Style and item constants are plain numbered values. Their meaning comes from the code that reads
 * them, not from this interface.
 */
public interface WidgetBase {
    int STYLE_1 = 1;
    int STYLE_2 = 2;
    int STYLE_3 = 3;
    /**
     * Date pattern with the day first, then the month, then a four-digit year, separated by
     * slashes.
     */
    String DATE_PATTERN = "dd/MM/yyyy";
    int ITEM_1 = 1;
    int ITEM_2 = 2;
    int ITEM_3 = 3;
    int ITEM_4 = 4;
    int ITEM_5 = 5;
    int ITEM_6 = 6;
    int ITEM_7 = 7;
    int ITEM_8 = 8;
    int ITEM_9 = 9;

    void setChoiceMode(int mode);

    void setSelectionRange(int i, int i1);

    void setRowHeights(int[] heights);

    void setColumnWidths(int[] widths);

    void clearSelection();

    View getListView();

    void setScrollSpeed(float speed);

    void setFastScroll(boolean enabled);

    void setSmoothScroll(boolean enabled);

    void setTopOffset(int position);

    void setBottomOffset(int position);

    void setAdapterHolder(CellStyle adapter);

    void setHeaderView(CellStyle header);

    void notifyDataChanged();

    void setHeaderVisible(boolean visible);

    void setTitle(String title);

    void setHint(String hint);

    void setRefreshing(boolean refreshing);

    int getFirstVisiblePosition();

    int getLastVisiblePosition();

    int getChildCount();

    void invalidateView();

    String getText();

    boolean isFocused();

    void requestLayoutList();

    void scrollTo(int position, int offset, int id);

    void setItemClickListener(EnabledChangeListener listener);

    void setScrollListener(SelectionListener2 scrollListener);

    void setEmptyText(String text);

    void setItemMargins(int left, int top, int right);

    void setItemSpacing(int left, int top, int right);

    void setLabel(String text);

    void setHeight(int height);

    void showProgress();

    void setOnRefreshListener(PropertyCallback listener);

    View getParentView();

    void setOnItemLongClickListener(TouchListener listener);

    void hideProgress();

    void clearAdapter();
}
