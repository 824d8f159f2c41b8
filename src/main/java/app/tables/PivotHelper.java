package app.tables;

import android.view.View;

/**
 * Places the pivot of a view, the point that its rotation and scale turn around.
 */
public class PivotHelper {

    /**
     * pivotX and pivotY are fractions of the view's measured width and height: 0.5 and 0.5, the
     * defaults of FlexLayoutParams, put the pivot at the centre.
     */
    public static void applyPivot(View view, float pivotX, float pivotY) {
        // This uses measured sizes, so before measuring the pivot is at 0,0. For example, 200×100
        // measured with 0.5, 0.5 puts the pivot at (100, 50).
        view.setPivotX(view.getMeasuredWidth() * pivotX);
        view.setPivotY(view.getMeasuredHeight() * pivotY);
    }
}
