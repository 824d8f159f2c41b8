package app.tables;

import android.view.View;

/**
 * The layout that a Measurable strategy measures; exposes its children by index.
 */
public interface LayoutContainer {
    int getChildCount();
    View getChildAt(int index);

    int[] measureChild(View view, FlexLayout.FlexLayoutParams params);
}
