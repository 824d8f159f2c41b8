/*
 * Draws a skin background as a rounded shape filled with a solid color or a gradient, with an
 * optional stroke drawn over the fill. The fill goes through ShapeDrawable's paint, and gradient
 * shaders are rebuilt for each new size in onBoundsChange. Corner radii, stroke and stroke shader
 * live on the RoundedBorderShape. The stroke width doubles as the inset that getPadding reports
 * when padding is enabled.
 */
package app.tables;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;

public class SkinDrawable
  extends ShapeDrawable
{
  private boolean autoCornerRadius;
  private GradientFactory gradient;
  private boolean hasPadding = false;
  private int insetPadding;
  private Rect paddingRect;
  private RoundedBorderShape pathShape;
  
  public SkinDrawable(int paramInt)
  {
    // Solid fill with no gradient, so onBoundsChange never replaces the shader.
    getPaint().setColor(paramInt);
    initShape();
  }
  
  public SkinDrawable(int paramInt1, int paramInt2)
  {
    // The shader is built later, once the bounds give a width and height.
    this.gradient = GradientFactory.createSimple(paramInt1, paramInt2);
    initShape();
  }
  
  public SkinDrawable(int paramInt, int[] paramArrayOfInt, float[] paramArrayOfFloat)
  {
    this.gradient = GradientFactory.createMultiStop(paramInt, paramArrayOfInt, paramArrayOfFloat);
    initShape();
  }
  
  private void initShape()
  {
    this.pathShape = new RoundedBorderShape();
    setShape(this.pathShape);
  }
  
  public void draw(Canvas paramCanvas)
  {
    super.draw(paramCanvas);
    Rect localRect = getBounds();
    // The stroke path is in shape-local coordinates, so the canvas is moved to the bounds'
    // top-left corner and restored afterwards.
    int i = paramCanvas.save();
    paramCanvas.translate(localRect.left, localRect.top);
    this.pathShape.drawStroke(paramCanvas);
    paramCanvas.restoreToCount(i);
  }
  
  public void enableAutoCornerRadius()
  {
    this.autoCornerRadius = true;
  }
  
  public Path getPath()
  {
    return this.pathShape.getOutlinePath();
  }
  
  public Path getPathForSize(int paramInt1, int paramInt2)
  {
    return this.pathShape.getOffsetPath(paramInt1, paramInt2);
  }
  
  public boolean getPadding(Rect paramRect)
  {
    // Reports padding only when it is enabled and a rect exists; returning false leaves paramRect
    // untouched.
    if ((this.hasPadding) && (this.paddingRect != null))
    {
      paramRect.set(this.paddingRect);
      return true;
    }
    return false;
  }
  
  public void onBoundsChange(Rect paramRect)
  {
    RoundedBorderShape localRoundedBorderShape = (RoundedBorderShape)getShape();
    if (this.autoCornerRadius)
    {
      // Pill shape: every corner radius is half the height
      float f = paramRect.height() / 2.0F;
      // For example, a height of 40 gives 20 for all eight values, one x and one y radius per
      // corner.
      localRoundedBorderShape.setCornerRadii(new float[] { f, f, f, f, f, f, f, f });
    }
    if (this.gradient != null) {
      // A new shader is built for each size so the gradient spans the new width and height.
      getPaint().setShader(this.gradient.createShader(paramRect.width(), paramRect.height()));
    }
    // super runs last so the shape is resized with the radii just set.
    super.onBoundsChange(paramRect);
  }
  
  public void setCornerRadius(float paramFloat)
  {
    float[] arrayOfFloat;
    // A radius of zero or less passes null radii to the shape.
    if (paramFloat > 0.0F) {
      arrayOfFloat = new float[] { paramFloat, paramFloat, paramFloat, paramFloat, paramFloat, paramFloat, paramFloat, paramFloat };
    } else {
      arrayOfFloat = null;
    }
    this.pathShape.setCornerRadii(arrayOfFloat);
  }
  
  public void setCornerRadii(float[] paramArrayOfFloat)
  {
    this.pathShape.setCornerRadii(paramArrayOfFloat);
  }
  
  public void setPaddingOffset(Rect paramRect)
  {
    if (this.paddingRect == null) {
      this.paddingRect = new Rect();
    }
    // Adds the stroke width to each side; for example, width 2 and offsets (4,4,4,4) give
    // (6,6,6,6). The rect is stored even when padding is disabled.
    this.paddingRect.set(this.insetPadding + paramRect.left, this.insetPadding + paramRect.top, this.insetPadding + paramRect.right, this.insetPadding + paramRect.bottom);
  }
  
  public void setStrokeGradient(int paramInt1, int paramInt2, int[] paramArrayOfInt, float[] paramArrayOfFloat)
  {
    // A width of zero or less is ignored entirely, leaving stroke and padding unchanged.
    if (paramInt1 <= 0) {
      return;
    }
    this.insetPadding = paramInt1;
    this.pathShape.setStrokeShader(paramInt1, GradientFactory.createMultiStop(paramInt2, paramArrayOfInt, paramArrayOfFloat));
    if (this.hasPadding)
    {
      if (this.paddingRect == null) {
        this.paddingRect = new Rect();
      }
      // Resets the padding to the stroke width on every side, replacing any offsets set by
      // setPaddingOffset.
      this.paddingRect.set(this.insetPadding, this.insetPadding, this.insetPadding, this.insetPadding);
    }
  }
  
  public void setStrokeInset(int paramInt1, int paramInt2)
  {
    if (paramInt1 <= 0) {
      return;
    }
    this.insetPadding = paramInt1;
    this.pathShape.setStroke(paramInt1, paramInt2);
    if (this.hasPadding)
    {
      if (this.paddingRect == null) {
        this.paddingRect = new Rect();
      }
      this.paddingRect.set(this.insetPadding, this.insetPadding, this.insetPadding, this.insetPadding);
    }
  }
  
  public void setUsePadding(boolean paramBoolean)
  {
    this.hasPadding = paramBoolean;
    // Rebuilds the rect from the stroke width whenever one is set, on both enable and disable;
    // getPadding still checks the flag.
    if (this.insetPadding > 0)
    {
      if (this.paddingRect == null) {
        this.paddingRect = new Rect();
      }
      this.paddingRect.set(this.insetPadding, this.insetPadding, this.insetPadding, this.insetPadding);
    }
  }
}
