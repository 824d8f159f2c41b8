/*
 * Draws a solid-colour strip after each visible RecyclerView row in vertical mode, or after each
 * column in horizontal mode, and reserves matching space through item offsets. The orientation
 * picks both the draw routine in onDraw and the edge used in getItemOffsets, so the two always
 * agree. The size from setDividerSize feeds both as well. A colour change swaps in a new
 * ColorDrawable that every later draw uses.
 */
package app.tables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int DEFAULT_DIVIDER_COLOR = Color.GRAY;

    /**
     * By default the strip is gray and, from the next field, one dp thick after conversion to
     * pixels by CellStyle.dpToPx.
     */
    private Drawable divider = new ColorDrawable(DEFAULT_DIVIDER_COLOR);
    private int dividerSize = CellStyle.dpToPx(1);
    /**
     * Starts as HORIZONTAL (0), but the constructor always replaces it through setOrientation.
     */
    private int orientation = 0;
    
    public DividerItemDecoration(Context context, int orientation) {
        setOrientation(orientation);
    }

    /**
     * Only the two constants are accepted, and any other value throws before the field changes, so
     * onDraw and getItemOffsets always see a valid orientation.
     */
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    public void setDividerColor(int color) {
        divider = new ColorDrawable(color);
    }
    
    /**
     * The size is taken in pixels, not dp, with no range check; zero gives strips of no height and
     * reserves no gap.
     */
    public void setDividerSize(int size) {
        dividerSize = size;
    }

    public int getDividerSize() {
        return dividerSize;
    }
    
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Each strip spans the parent's width inside its horizontal padding and starts below the
     * child's bottom margin; for example, a child with bottom 120, bottomMargin 4 and size 1 gets
     * a strip from y=124 to y=125.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        // With no attached children there is nothing to draw.
        if ( childCount == 0)
            return;

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            //skip divider below a zero-height row
            if (  child.getHeight() == 0 )
                continue;

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
             divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // Mirrors drawVertical: the strip spans the parent's height inside its vertical padding
        // and sits right of each child's right margin, and zero-width children are not skipped
        // here.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }
}
