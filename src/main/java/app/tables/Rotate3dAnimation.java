/*
 * Rotates a view about the vertical axis from fromDegrees to toDegrees around a pivot point, while
 * the camera moves away along z by a growing share of depth. The view constructor pivots on the
 * view's center with depth 310. The other constructor pivots on the display center and leaves
 * depth at 0, so there is no z movement. The Camera is created in initialize, which must run
 * before applyTransformation.
 */
package app.tables;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.solvavo.android.KonyMain;

public class Rotate3dAnimation extends Animation {
    private Camera camera;
    private float depth;
    public int centerX;
    public int centerY;
    public int fromDegrees;
    public int toDegrees;

    public Rotate3dAnimation(View view, int i, int i2) {
        this.fromDegrees = i;
        this.toDegrees = i2;
        if (view != null) {
            this.centerX = (int) (((float) (view.getWidth() / 2)) + 0.5f);
            this.centerY = (int) (((float) (view.getHeight() / 2)) + 0.5f);
            this.depth = 310.0f;
        }
    }

    public Rotate3dAnimation(int i, int i2) {
        this.fromDegrees = i;
        this.toDegrees = i2;
        KonyMain activityContext = KonyMain.getActContext();
        if (activityContext != null) {
            this.centerX = (int) (activityContext.getDisplayWidth() / 2);
            this.centerY = (int) (activityContext.getDisplayHeight() / 2);
        }
    }

    @Override // android.view.animation.Animation
    public void initialize(int i, int i2, int i3, int i4) {
        super.initialize(i, i2, i3, i4);
        this.camera = new Camera();
    }

    @Override // android.view.animation.Animation
    public void applyTransformation(float f, Transformation transformation) {
        float f2 = (float) this.fromDegrees;
        // The angle is a linear blend: from 0 to 90 at progress 0.5 gives 45 degrees, and a z
        // shift of 155 when depth is 310.
        float f3 = f2 + ((((float) this.toDegrees) - f2) * f);
        float f4 = (float) this.centerX;
        float f5 = (float) this.centerY;
        float f6 = this.depth * f;
        Matrix matrix = transformation.getMatrix();
        this.camera.save();
        this.camera.translate(0.0f, 0.0f, f6);
        this.camera.rotateY(f3);
        this.camera.getMatrix(matrix);
        this.camera.restore();
        // Shifting by the pivot before the rotation and back after it makes the rotation turn
        // about the pivot instead of the origin.
        matrix.preTranslate(-f4, -f5);
        matrix.postTranslate(f4, f5);
    }
}
