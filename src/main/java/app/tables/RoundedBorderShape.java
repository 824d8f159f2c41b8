/*
 * Builds and draws a rectangle, optionally with rounded corners and a border, sized to whatever
 * onResize receives. onResize derives three rectangles from the size and stroke width (stroke
 * centreline, fill area, inner bounds) and rebuilds a path from each; the setters either rebuild
 * paths directly or call onResize again with the last known size. draw fills with the caller's
 * paint, drawStroke paints the border with the shape's own paint, and getOutline and
 * getOutlinePath expose the geometry for view outlines and clipping.
 */
package app.tables;

import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.shapes.Shape;

/**
 * This shape class is used to configure and draw rounded border for any view.
 */
public class RoundedBorderShape extends Shape {

    /* used for stroke if any */
    private Path strokePath;
    /* paint used for stroke */
    private Paint strokePaint;
    /* used for fill */
    private Path fillPath = new Path();
    /* outline path, inset by the stroke width */
    private Path outlinePath = new Path();
    /* shape for stroke */
    private RectF strokeRect;
    /* shape for fill */
    private RectF fillRect;
    /* view bounds inset by the stroke width, used for the outline path */
    private RectF boundsRect;

    /**
     * Radii in the form Path.addRoundRect reads them (x/y pairs per corner); null means square
     * corners.
     */
    private float[] cornerRadii;
    /**
     * Zero means no border; the setters only ever store positive widths.
     */
    private int strokeWidth;
    /**
     * When set, onResize replaces the stroke paint's shader on every resize.
     */
    private GradientFactory shaderProvider;

    /**
     * Created lazily, so a null strokePath doubles as the sign that no stroke setter has run yet.
     */
    private void initPaint() {
        strokePath = new Path();
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
    }



    /**
     * Before the first onResize both path updates return early because the rectangles are still
     * null; the outline path keeps its old corners until the next onResize.
     */
    public void setCornerRadii(float[] cornerRadii) {
        this.cornerRadii = cornerRadii;
        updateStrokePath();
        updateFillPath();
    }

    /**
     * Non-positive widths are ignored, leaving any earlier stroke in place.
     */
    public void setStroke(int strokeWidth, int strokeColor) {
        if (strokeWidth <= 0) {
            return;
        }
        if (strokePath == null) {
            initPaint();
        }
        this.strokeWidth = strokeWidth;
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        // fillRect is only non-null after onResize has run, so the last size from
        // getWidth/getHeight is meaningful here.
        if (fillRect != null) {
            onResize(getWidth(), getHeight());
        }
    }

    /**
     * Same as setStroke, but the border is coloured by a shader that needs a size to be built.
     */
    public void setStrokeShader(int strokeWidth, GradientFactory shaderProvider) {
        if (strokeWidth <= 0) {
            return;
        }
        if (strokePath == null) {
            initPaint();
        }
        this.strokeWidth = strokeWidth;
        strokePaint.setStrokeWidth(strokeWidth);
        this.shaderProvider = shaderProvider;
        // Without a provider or a size there is nothing to build yet; the shader is created on the
        // next onResize.
        if (shaderProvider == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        onResize(getWidth(), getHeight());
    }

    /**
     * strokeRect sits half a stroke width inside the bounds, so a stroke centred on this path ends
     * exactly at the edges.
     */
    private void updateStrokePath() {
        if (strokeRect == null || strokePath == null) {
            return;
        }
        strokePath.reset();
        if (cornerRadii != null) {
            strokePath.addRoundRect(strokeRect, cornerRadii, Path.Direction.CCW);
        } else {
            strokePath.addRect(strokeRect, Path.Direction.CCW);
        }
    }

    private void updateFillPath() {
        if(fillRect == null){
            return;
        }
        fillPath.reset();
        if (cornerRadii != null) {
            fillPath.addRoundRect(fillRect, cornerRadii, Path.Direction.CCW);
        } else {
            fillPath.addRect(fillRect, Path.Direction.CCW);
        }
    }
    
    /**
     * boundsRect is inset by the full stroke width, so this path lies along the inner edge of the
     * border.
     */
    private void updateOutlinePath() {
        outlinePath.reset();
        if (cornerRadii != null) {
        	outlinePath.addRoundRect(boundsRect, cornerRadii, Path.Direction.CCW);
        } else {
        	outlinePath.addRect(boundsRect, Path.Direction.CCW);
        }
    }

    @Override
    public void onResize(float width, float height) {
        super.onResize(width, height);
        // For a 100x50 shape with stroke width 4: offset 2, strokeRect (2,2,98,48), boundsRect
        // (4,4,96,46).
        float offset = strokeWidth / 2.0f;
        int left = 0;
        int top = 0;
        
        if (boundsRect == null) {
        	boundsRect = new RectF();
        }
        boundsRect.left = left + strokeWidth;
        boundsRect.top = top + strokeWidth;
        boundsRect.right = width - strokeWidth;
        boundsRect.bottom = height - strokeWidth;
        
        if (strokeWidth > 0) {
            if (strokeRect == null) {
                strokeRect = new RectF();
            }
            strokeRect.left = left + offset;
            strokeRect.top = top + offset;
            strokeRect.right = width - offset;
            strokeRect.bottom = height - offset;
            // With rounded corners the fill follows the stroke centreline so it cannot show past
            // the curved border; square fills can span the full bounds because the border covers
            // their edges.
            if(cornerRadii != null){
                if (fillRect == null) {
                    fillRect = new RectF();
                }
                fillRect.left = strokeRect.left;
                fillRect.top = strokeRect.top;
                fillRect.right = strokeRect.right;
                fillRect.bottom = strokeRect.bottom;
            }else{
                if (fillRect == null) {
                    fillRect = new RectF();
                }
                fillRect.left = left;
                fillRect.top = top;
                fillRect.right = width;
                fillRect.bottom = height;
            }
        } else {
            // No border: fill and inner bounds both equal the full size.
            if (fillRect == null) {
                fillRect = new RectF();
            }
            fillRect.left = left;
            fillRect.top = top;
            fillRect.right = width;
            fillRect.bottom = height;
        }

        // Paths are rebuilt only after all rectangles are updated, since each path reads its
        // rectangle.
        updateStrokePath();
        updateFillPath();
        updateOutlinePath();

        // strokePaint is non-null here because shaderProvider is only stored after initPaint has
        // run.
        if (shaderProvider != null) {
            Shader shader = shaderProvider.createShader(width, height);
            strokePaint.setShader(shader);
        }
    }

    /**
     * Changes the style and width of the caller's paint; with a border, FILL_AND_STROKE widens the
     * fill by half the stroke width, reaching the border's outer edge.
     */
    public void draw(Canvas canvas, Paint paint) {
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(strokeWidth);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
        canvas.drawPath(fillPath, paint);
    }
    
    /**
     * Kept separate from draw so the border can be painted over the fill; draws nothing until a
     * stroke setter has run.
     */
    public void drawStroke(Canvas canvas) {
        if (strokePath != null) {
            canvas.drawPath(strokePath, strokePaint);
        }
    }
    
    /**
     * Returns the shared path instance, which later onResize or getOffsetPath calls overwrite.
     */
    public Path getOutlinePath() {
        return outlinePath;
    }
    
    /**
     * Overwrites outlinePath, so getOutlinePath returns this offset shape until the next onResize;
     * before any resize the rectangle is empty and lands at (xDelta, yDelta).
     */
    public Path getOffsetPath(int xDelta, int yDelta) {
    	outlinePath.reset();
    	
    	// Create a new temp offsetted rect from view bounds
    	RectF offsettedRect = new RectF();
        if (boundsRect != null) {
        	offsettedRect.left = boundsRect.left;
        	offsettedRect.top = boundsRect.top;
        	offsettedRect.bottom = boundsRect.bottom;
        	offsettedRect.right = boundsRect.right;
        }
        offsettedRect.left += xDelta;
        offsettedRect.top += yDelta;
        offsettedRect.bottom += yDelta;
        offsettedRect.right += xDelta;
    	
        if (cornerRadii != null) {
        	outlinePath.addRoundRect(offsettedRect, cornerRadii, Path.Direction.CCW);
        } else {
        	outlinePath.addRect(offsettedRect, Path.Direction.CCW);
        }
    	
    	return outlinePath;
    }
    
    /**
     * Prefers the stroke rectangle when a border exists; only the first corner radius is used, and
     * coordinates are truncated, e.g. 2.5 becomes 2.
     */
    @Override
    public void getOutline(Outline outline) {
        if (strokeRect != null) {
            if (cornerRadii != null) {
                outline.setRoundRect(
                        (int) strokeRect.left,
                        (int) strokeRect.top,
                        (int) strokeRect.right,
                        (int) strokeRect.bottom,
                        cornerRadii[0]);
            } else {
                outline.setRect(
                        (int) strokeRect.left,
                        (int) strokeRect.top,
                        (int) strokeRect.right,
                        (int) strokeRect.bottom);
            }
        } else if (fillRect != null) {
            if (cornerRadii != null) {
                outline.setRoundRect(
                        (int) fillRect.left,
                        (int) fillRect.top,
                        (int) fillRect.right,
                        (int) fillRect.bottom,
                        cornerRadii[0]);
            } else {
                outline.setRect(
                        (int) fillRect.left,
                        (int) fillRect.top,
                        (int) fillRect.right,
                        (int) fillRect.bottom);
            }
        }
        super.getOutline(outline);
    }
}
