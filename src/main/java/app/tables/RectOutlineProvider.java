package app.tables;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A rectangle's outline inside the optional insets, its corners rounded by radius (0: square
 * corners), as OutlineProviders makes it for its rectangle shapes.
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
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        if (insets != null) {
            rect.set(insets.left, insets.top, rect.right - insets.right, rect.bottom - insets.bottom);
        }
        outline.setRoundRect(rect, radius);
    }
}
