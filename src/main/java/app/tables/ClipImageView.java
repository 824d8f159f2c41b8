/*
 * Image view that limits its drawing to a rectangle set through setClipRect, because onDraw clips
 * the canvas to that rectangle before the normal image drawing runs.
 */
package app.tables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ClipImageView extends ImageView {
    /**
     * Starts as an all-zero rectangle, so until setClipRect succeeds, onDraw clips to an empty
     * area.
     */
    private final Rect clipBounds = new Rect();

    public ClipImageView(Context context) {
        super(context);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.clipRect(clipBounds);
        super.onDraw(canvas);
    }

    public void setClipRect(int x, int y, int width, int height) {
        if (getDrawable() == null)
            return;

        // Calls made before the view has a laid-out size, or made with no drawable, are dropped
        // rather than remembered.
        if (getWidth() > 0 && getHeight() > 0) {
            // Rect.set takes right and bottom edges, so they are computed from the offset
            // plus the width and height.
            clipBounds.set(x, y, x + width, y + height);
            invalidate();
        }
    }
}
