/*
 * Animates a view open or shut by changing its layout height while scrolling its content, using
 * the height measured at construction, so the view must already have been measured.
 */
package app.tables;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandCollapseAnimation extends Animation {
    private int originalHeight;
    private int scrollRange;
    private View view;
    private boolean expanding;
    private int fullHeight;
    private int pendingFlags;

    public ExpandCollapseAnimation(View view, boolean z) {
        this.view = view;
        this.scrollRange = this.view.getMeasuredHeight();
        this.fullHeight = this.scrollRange;
        this.expanding = z;
    }

    public boolean willChangeBounds() {
        return true;
    }

    public void applyTransformation(float f, Transformation transformation) {
        // With height 200 and progress 0.25, expanding gives offset 150 and height 50, while
        // collapsing gives offset 50 and height 150. A finished expand resets the scroll to 0 and
        // the height to wrap-content.
        int scrollOffset = (int) (((float) this.scrollRange) * (this.expanding ? 1.0f - f : f));
        this.view.scrollTo(0, scrollOffset);
        this.view.getLayoutParams().height = this.fullHeight - scrollOffset;
        if (this.expanding && f == 1.0f) {
            this.view.scrollTo(0, 0);
            this.view.getLayoutParams().height = -2;
        }
        this.view.requestLayout();
    }
}
