/*
 * Draws a single straight line used as a table border, hosted inside its own LinearLayout wrapper
 * that callers place into their layout through getContainer. The sizing, weight, fill and gravity
 * setters mostly edit two LayoutParams objects, one for the wrapper and one for the line inside
 * it. attachToContainer or applyLayoutParams has to run afterwards for those edits to reach the
 * views. The Paint carries the color, the dash effect and an optional gradient shader, which is
 * rebuilt whenever the view size changes.
 */
package app.tables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

public class BorderCell extends View implements Measurable2 {
    private Context context;
    /**
     * Set once this view has been added to its wrapper. It stops a second add and decides whether
     * setShader can build the shader right away.
     */
    public boolean attached;
    private LinearLayout container;
    private LinearLayout.LayoutParams containerParams;
    private Paint linePaint;
    private LinearLayout.LayoutParams viewParams;
    private GradientFactory gradient;
    private Rect bounds;
    private int orientation;
    private int thickness;
    private int lineStyle;
    private int solidThickness;
    /**
     * These values are android.view.Gravity bit combinations, e.g. TOP (48) | LEFT (3) = 51 and
     * CENTER_VERTICAL (16) | RIGHT (5) = 21.
     */
    public static final int GRAVITY_TOP_LEFT = 51;
    public static final int GRAVITY_TOP_CENTER = 49;
    public static final int GRAVITY_TOP_RIGHT = 53;
    public static final int GRAVITY_LEFT_CENTER = 19;
    public static final int GRAVITY_CENTER = 17;
    public static final int GRAVITY_RIGHT_CENTER = 21;
    public static final int GRAVITY_BOTTOM_LEFT = 83;
    public static final int GRAVITY_BOTTOM_CENTER = 81;
    public static final int GRAVITY_BOTTOM_RIGHT = 85;
    public static final int ORIENTATION_HORIZONTAL = 1;
    public static final int ORIENTATION_VERTICAL = 2;
    public static final int STYLE_SOLID = 0;
    public static final int STYLE_DASHED = 1;

    public BorderCell(Context context) {
        super(context);
        this.attached = false;
        this.container = null;
        this.containerParams = null;
        this.viewParams = null;
        // Vertical (2) is the default, so until setOrientation is called the line is sized as a
        // column whose width is the thickness.
        this.orientation = 2;
        this.context = context;
        this.container = new LinearLayout(context);
        // -2 is WRAP_CONTENT; the setters below replace these with -1 (MATCH_PARENT), 0 or pixel
        // sizes.
        this.containerParams = new LinearLayout.LayoutParams(-2, -2);
        this.viewParams = new LinearLayout.LayoutParams(-2, -2);
        this.linePaint = new Paint();
        this.linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.linePaint.setDither(true);
        this.linePaint.setAntiAlias(true);
    }

    public void setColor(int color) {
        this.linePaint.setColor(color);
        invalidate();
    }

    public void setShader(GradientFactory gradient) {
        this.gradient = gradient;
        // Before attachment the view has no real size, so the gradient is only stored here and
        // built later in onSizeChanged.
        if (this.attached && this.gradient != null) {
            this.linePaint.setShader(this.gradient.createShader(getWidth(), getHeight()));
            invalidate();
        }
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // Reapplying the current thickness swaps which axis of the params carries the pixel size.
        setThickness(this.thickness);
    }

    public void setLineStyle(int lineStyle) {
        // lineStyle is assigned before setThickness(1), so that call leaves solidThickness alone
        // and a later switch back to style 0 can restore it.
        if (lineStyle == 1) {
            this.lineStyle = lineStyle;
            setThickness(1);
            this.linePaint.setPathEffect(new DashPathEffect(new float[]{2.0f, 2.0f, 2.0f, 2.0f}, 1.0f));
        } else if (lineStyle == 0) {
            int i = 0;
            this.linePaint.setPathEffect(null);
            setThickness(this.solidThickness);
        }
        invalidate();
    }

    /**
     * The thickness is in dp and is converted to pixels for both the stroke and the params.
     * Horizontal (1) lines get that pixel height and full parent width. Any other orientation gets
     * that pixel width and full height, and the wrapper is also fixed to the same width.
     */
    public void setThickness(int thickness) {
        this.thickness = thickness;
        int lineWidth = CellStyle.dpToPx(thickness);
        if (this.lineStyle == 0) {
            this.solidThickness = thickness;
        }
        this.linePaint.setStrokeWidth(lineWidth);
        if (this.orientation == 1) {
            this.viewParams.height = lineWidth;
            this.viewParams.width = -1;
            this.containerParams.width = -1;
            return;
        }
        this.viewParams.width = lineWidth;
        this.viewParams.height = -1;
        this.containerParams.height = -1;
        this.containerParams.width = lineWidth;
    }

    public void setVisible(boolean visible) {
        // 0 is VISIBLE and 8 is GONE. Only the wrapper changes here, unlike applyVisibility, which
        // sets both the line and its wrapper.
        this.container.setVisibility(visible ? 0 : 8);
    }

    public void applyVisibility(int visibility) {
        setVisibility(visibility);
        this.container.setVisibility(visibility);
    }

    public void setWeight(float weight) {
        // A width of 0 plus a weight lets a parent LinearLayout divide spare space between
        // siblings by weight.
        this.containerParams.width = 0;
        this.containerParams.weight = weight;
    }

    public void setFillWidth(boolean fillWidth) {
        this.containerParams.width = fillWidth ? -1 : -2;
        this.viewParams.width = fillWidth ? -1 : -2;
    }

    public void setFillHeight(boolean fillHeight) {
        this.viewParams.height = fillHeight ? -1 : -2;
    }

    public void setGravity(int gravity) {
        this.containerParams.gravity = gravity;
        this.container.setGravity(gravity);
    }

    public void applyMargins(int[] margins) {
        int left = margins[0];
        int top = margins[1];
        int right = margins[2];
        int bottom = margins[3];
        // The array is read in left, top, right, bottom order, and InsetsHelper applies it to the
        // wrapper and its params.
        InsetsHelper.applyInsets(margins, this.container, this.containerParams);
    }

    public void applyLayoutParams() {
        this.container.setLayoutParams(this.containerParams);
    }

    public void attachToContainer() {
        // A view can have only one parent, so repeating addView would throw; the flag makes later
        // calls no-ops.
        if (this.attached) {
            return;
        }
        this.container.setLayoutParams(this.containerParams);
        this.container.addView(this, this.viewParams);
        this.attached = true;
    }

    public View getContainer() {
        return this.container;
    }

    public void clearLine() {
    }

    @Override // android.view.View
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is recreated for each new size so it spans the whole view.
        if (this.gradient != null) {
            this.linePaint.setShader(this.gradient.createShader(w, h));
        }
    }

    @Override // android.view.View
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (this.bounds != null) {
            this.bounds.set(left, top, right, bottom);
        } else {
            this.bounds = new Rect(left, top, right, bottom);
        }
        // The stroke width becomes the full laid-out height, so the line drawn at mid-height
        // covers the view vertically.
        this.linePaint.setStrokeWidth(bottom - top);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        // For a view 40 px tall, the line runs at y = 20 from x = 0 to the measured width.
        canvas.drawLine(0.0f, getMeasuredHeight() / 2.0f, getMeasuredWidth(), getMeasuredHeight() / 2.0f, this.linePaint);
    }

    public void setLineHeight(int lineHeight) {
        // The wrapper height takes the raw number, while setThickness treats the same number as dp
        // for the stroke and the inner params.
        this.containerParams.height = lineHeight;
        setThickness(lineHeight);
    }

    public long getWidthValue() {
        // These values come from ConfigReader keys, not from the view's actual size.
        return ConfigReader.getLong("LineWidth");
    }

    public long getHeightValue() {
        return ConfigReader.getLong("LineHeight");
    }
}
