/*
 * Builds a drawable from the indicator's style, framed by its border when one exists, and releases
 * held drawables. getDrawable returns cachedDrawable when it is set and otherwise builds a new
 * drawable on each call. release detaches and clears both the cached drawable and the overlay.
 */
package app.tables;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class ComposedDrawable
{
    public boolean dirty;
    public CellStyle indicator;
    public ImageCell overlay;
    public Drawable cachedDrawable;
    
    public Drawable getDrawable()
    {
        if(cachedDrawable != null)
        {
            return cachedDrawable;
        }
        if(indicator != null)
        {
            Drawable composedDrawable = null;
            if(indicator.getBackgroundColor() == 0)
            {
                // temporarily use a light gray color while the primary drawable is created
                indicator.setBackgroundColor(Color.LTGRAY);
                composedDrawable = indicator.createPrimaryDrawable();
                // Resetting to 0 afterwards leaves the indicator's stored color as it was, so only
                // the created drawable carries the gray.
                indicator.setBackgroundColor(0);
            }
            else
            {
                composedDrawable = indicator.createPrimaryDrawable();
            }
            Drawable borderDrawable = indicator.createBorderDrawable();
            if(borderDrawable != null && composedDrawable != null)
            {
                LayerDrawable borderWrapperDrawable = new LayerDrawable(new Drawable[] { borderDrawable, composedDrawable });
                int borderPadding = indicator.getBorderWidth();
                // Layer 1, the primary drawable, is inset by the border width on every side so the
                // border layer shows around it; a width of 3 leaves a 3-pixel ring.
                borderWrapperDrawable.setLayerInset(1, borderPadding, borderPadding, borderPadding, borderPadding);
                return borderWrapperDrawable;
            }
            // Without a border or a primary drawable, the primary drawable is returned alone,
            // which may be null.
            return composedDrawable;
        }
        return null;
    }
    
    public void release()
    {
        if(cachedDrawable != null)
        {
            cachedDrawable.setCallback(null);
        }
        cachedDrawable = null;
        if(overlay != null)
        {
            overlay.release();
        }
        overlay = null;
    }
}
