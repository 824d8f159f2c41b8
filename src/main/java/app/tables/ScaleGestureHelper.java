package app.tables;

import android.view.ScaleGestureDetector;

import com.solvavo.android.KonyMain;

// Обёртка для ScaleGestureDetector.
public class ScaleGestureHelper {

    public ScaleListener listener;
    public ScaleGestureDetector detector;
    public int mode;

    public ScaleGestureHelper(int mode, ScaleListener listener) {
        this.mode = mode;
        this.listener = listener;
        createDetector(listener);
    }

    private void createDetector(ScaleListener listener) {
        detector = new ScaleGestureDetector(KonyMain.getAppContext(), listener);
    }

    public ScaleGestureHelper withOptions(PageItem pageItem) {
        // Builds a new helper with a copied listener for pageItem and leaves this one unchanged.
        ScaleListener newListener = listener.copy(pageItem);
        return new ScaleGestureHelper(mode, newListener);
    }

    public void addListener(ScaleListener.DataProvider dataProvider) {
        listener.setDataProvider(dataProvider);
    }
}
