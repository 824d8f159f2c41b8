package app.tables;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A rectangular outline inside the optional insets, its corners rounded by radius (0 for square
 * corners). Alpha 0 keeps the outline for clipping but draws no shadow.
 */
public class RectOutlineProvider extends ViewOutlineProvider {

    private Rect insets;

    public int radius;

    public RectOutlineProvider(Rect insets, int radius) {
        this.insets = insets;
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // The outline is recomputed from the view's current size every time it is asked for.
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        // For example, a 100×50 view with 10 on every side gives the rect (10, 10, 90, 40).
        if (insets != null) {
            rect.left += insets.left;
            rect.top += insets.top;
            rect.right -= insets.right;
            rect.bottom -= insets.bottom;
        }
        // A change to radius takes effect the next time the outline is asked for.
        outline.setRoundRect(rect, radius);
        outline.setAlpha(0.0f);
    }
}
