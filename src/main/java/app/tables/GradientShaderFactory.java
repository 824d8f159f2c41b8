/*
 * Supplies a ShapeDrawable with a shader made by the wrapped gradient factory.
 */
package app.tables;

import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public class GradientShaderFactory
  extends ShapeDrawable.ShaderFactory
{
  private GradientFactory gradient;
  private Shader shader;
  
  public GradientShaderFactory(GradientFactory paramGradientFactory)
  {
    this.gradient = paramGradientFactory;
  }
  
  public Shader resize(int paramInt1, int paramInt2)
  {
    // The shader is built only on the first call. Later resizes return that same shader, sized to
    // the first width and height.
    if (this.shader == null) {
      this.shader = this.gradient.createShader(paramInt1, paramInt2);
    }
    return this.shader;
  }
}
