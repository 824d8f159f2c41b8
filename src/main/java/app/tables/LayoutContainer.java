package app.tables;

import android.view.View;

/**
 * Host passed to Measurable.dispatchMeasure and dispatchChild; exposes children by index.
 */
public interface LayoutContainer {
    int getChildCount();
    View getChildAt(int index);
    int getChildLimit();
    int getColumnCount();
    long getFrameTime();
    void removeChild(View view);

    int[] measureChild(View view, FlexLayout.Measure measure);
}
