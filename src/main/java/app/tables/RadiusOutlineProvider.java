/*
 * Supplies a view outline that is a rounded rectangle centred in the area left after subtracting
 * the insets, drawn at alpha zero so it casts no shadow. getOutline recomputes the outline from
 * the view's current size on every call and reads the public radius field, so a changed radius
 * takes effect on the next outline update.
 */
package app.tables;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public class RadiusOutlineProvider extends ViewOutlineProvider {

    private Rect insets;

    public int radius;

    /**
     * insets may be null for no inset; a radius of 0 means the largest radius that fits.
     */
    public RadiusOutlineProvider(Rect insets, int radius) {
        this.insets = insets;
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int width = view.getWidth();
        int height = view.getHeight();

        int l = 0;
        int t = 0;
        int r = width;
        int b = height;

        if (insets != null) {
            l += insets.left;
            t += insets.top;
            r -= insets.right;
            b -= insets.bottom;
        }

        // size inside the insets
        int fullW = r - l;
        int fullH = b - t;

        // Halves use integer division, so an odd size loses a pixel: an area 101 wide gives insetW
        // 50.
        int insetW = fullW / 2;
        int insetH = fullH / 2;

        // final layout inset
        int l1 = l;
        int t1 = t;
        int r1 = r;
        int b1 = b;

        int min;

        // Portrait gives a circle of diameter 2*min centred at (l + insetW, t + insetH). For
        // 100x200 with no insets and radius 0: rect 0,50,100,150 with radius 50. With radius 20:
        // rect 30,80,70,120.
        if (fullW < fullH) {
            // portrait
            if (radius == 0 || radius > insetW) {
                min = insetW;
            } else {
                min = radius;

                l1 = l + insetW - min;
                r1 = l + insetW + min;
            }

            t1 = t + insetH - min;
            b1 = t + insetH + min;
        } else if (fullW > fullH) {
            // landscape
            if (radius == 0 || radius > insetH) {
                min = insetH;
            } else {
                min = radius;

                t1 = t + insetH - min;
                b1 = t + insetH + min;
            }

            l1 = l + insetW - min;
            r1 = l + insetW + min;
        } else {
            // A square area keeps its full rectangle, and a non-zero radius is used as given,
            // without the clamping the other two branches apply.
            min = radius == 0 ? insetW : radius;
        }

        outline.setRoundRect(l1, t1, r1, b1, min);

        // to hide shadow
        outline.setAlpha(0.0f);
    }
}
