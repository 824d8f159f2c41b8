/*
 * Wraps a seek bar's layered drawable, optionally swaps its progress and background layers, and
 * draws it with each layer inset vertically to a fixed thickness. The constructor finds a
 * LayerDrawable in a LayerDrawable, in another SeekBarDrawable, or as the first LayerDrawable
 * child of a StateListDrawable. Bounds, level and drawing calls are then forwarded to it, and
 * running it as a Runnable only requests a redraw.
 */
package app.tables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

public class SeekBarDrawable extends Drawable implements Runnable{

    private static final String TAG = "CustomSeekBarDrawable";
    private Drawable content;
    /**
     * Target height in pixels of every layer's visible band, applied in onBoundsChange.
     */
    private int inset;

    public SeekBarDrawable(Drawable drawable, Drawable uncompletedDrawable, Drawable value, int thickness){
        this.inset = thickness;
        LayerDrawable content = null;
        if(drawable instanceof LayerDrawable){
            content = (LayerDrawable)drawable;
        }else if(drawable instanceof SeekBarDrawable){
            // Takes the other wrapper's layer drawable by reference, so both wrappers share and
            // mutate one LayerDrawable.
            content = (LayerDrawable)((SeekBarDrawable)drawable).content;
        }else if(drawable instanceof StateListDrawable){
            StateListDrawable stateListDrawable = (StateListDrawable)drawable;
            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState)stateListDrawable.getConstantState();
            // Only the first LayerDrawable among the state children is used; layers for other
            // states are ignored.
            Drawable[] children = drawableContainerState.getChildren();
            if(children != null && children.length > 0){
                for(int i = 0 ; i < children.length; i++){
                    if(children[i] instanceof LayerDrawable) {
                        content =  (LayerDrawable) children[i];
                        break;
                    }
                }
            }
        }
        if(content == null){
            return;
        }
        // Past this point content is always a LayerDrawable; the other methods skip their work
        // when no layered drawable was found.
        this.content = content;

        //Progress
        if(uncompletedDrawable != null){
            Drawable progressDrawable = content.findDrawableByLayerId(android.R.id.progress);
            Rect localRect = progressDrawable.getBounds();
            // Draws a left-anchored share of the drawable's width in proportion to the level (0 to
            // 10000), e.g. level 2500 shows the left quarter.
            ClipDrawable localClipDrawable = new ClipDrawable(uncompletedDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            localClipDrawable.setBounds(localRect);
            content.setDrawableByLayerId(android.R.id.progress, localClipDrawable);
            // The same ClipDrawable instance fills both slots, so both layers show the uncompleted
            // drawable clipped to one level.
            content.setDrawableByLayerId(android.R.id.secondaryProgress, localClipDrawable);
        }

        //Background
        if(value != null){
            Drawable backgroundDrawable = content.findDrawableByLayerId(android.R.id.background);
            Rect localRect = backgroundDrawable.getBounds();
            // Copies the old background's bounds so the new layer keeps its place until the next
            // bounds change.
            value.setBounds(localRect);
            content.setDrawableByLayerId(android.R.id.background, value);
        }
    }



    @Override
    public void onBoundsChange(Rect bounds) {
        if (this.content == null) {
            return;
        }
        LayerDrawable content = (LayerDrawable) this.content;
        int childNodes = content.getNumberOfLayers();
        for (int i = 0; i < childNodes; i++) {
            int id = content.getId(i);
            Drawable drawable = content.findDrawableByLayerId(id);
            int leftAndRight = 0;
            // Center each layer vertically at the configured thickness
            int topAndBottom = (Math.abs(bounds.height()) - inset) / 2;
            content.setLayerInset(i, leftAndRight, topAndBottom, leftAndRight, topAndBottom);
        }
        // Insets are set before the bounds so the layer drawable lays out its children with the
        // new insets.
        this.content.setBounds(bounds);
    }

    @Override
    public boolean onStateChange(int[] state) {
        // Asks for a redraw on any state change but reports no change of its own.
        invalidateSelf();
        return false;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public boolean onLevelChange(int level) {
        // The layer drawable passes the level to its layers, which sets the clip width; a true
        // result makes the view redraw.
        return content != null && content.setLevel(level);
    }

    @Override
    public void draw(Canvas canvas) {
        if (content != null) {
            content.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void run() {
        // Posting this drawable as a Runnable thus schedules a redraw.
        invalidateSelf();
    }
}
