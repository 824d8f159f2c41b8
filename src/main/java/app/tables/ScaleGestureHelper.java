/*
 * Wraps an Android ScaleGestureDetector, built on the application context, around a scale-gesture
 * listener and keeps an integer mode beside them. A data provider set later reaches the detector
 * through that shared listener object.
 */
package app.tables;

import android.view.ScaleGestureDetector;

import com.solvavo.android.KonyMain;

// Обёртка для ScaleGestureDetector.
public class ScaleGestureHelper {

    public ScaleGestureHandler listener;
    public ScaleGestureDetector detector;
    public int mode;

    public ScaleGestureHelper(int mode, ScaleGestureHandler listener) {
        this.mode = mode;
        this.listener = listener;
        createDetector(listener);
    }

    private void createDetector(ScaleGestureHandler listener) {
        detector = new ScaleGestureDetector(KonyMain.getAppContext(), listener);
    }

    /**
     * Builds a new helper with a fresh detector over a listener copy for the page item, and leaves
     * this helper unchanged.
     */
    public ScaleGestureHelper withOptions(PageItem pageItem) {
        ScaleGestureHandler newListener = listener.copy(pageItem);
        return new ScaleGestureHelper(mode, newListener);
    }

    public void addListener(ScaleGestureHandler.DataProvider dataProvider) {
        listener.setDataProvider(dataProvider);
    }
}
