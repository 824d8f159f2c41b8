package app.tables;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flips a view edge-on and back, turning it 90 degrees about the vertical axis in each half of the
 * animation.
 */
public class FlipAnimation extends Animation {
	public View fromView;
	public int fromDeg, toDeg;
	public int centerX, centerY;
	public float interpolation;
	
	public FlipAnimation(View viewGroup) {
		fromDeg = 0;
		toDeg = 90;
		this.fromView = viewGroup;
		// The pivot comes from the measured size when the animation is built, so the view must
		// have been measured already.
		centerX = (int)(fromView.getMeasuredWidth()/2 + 0.5f);
		centerY = (int)(fromView.getMeasuredHeight()/2 + 0.5f);
	}
	
	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {
		int adjDeg;
		float progress, translation;
		if (interpolatedTime > 0.5f) {
			adjDeg = -toDeg;
			progress = 2.0f * (interpolatedTime - 0.5f);
			// Depth rises to centerX at the midpoint and falls back to 0, e.g. centerX 100 at time
			// 0.75 gives 50.
			translation = centerX - centerX * progress;
		} else {
			adjDeg = 0;
			progress = 2.0f * interpolatedTime;
			translation = centerX * progress;
		}
		// First half turns from 0 to toDeg, second half from -toDeg back to 0.
		float rotation = adjDeg + toDeg * progress;
		
		Camera camera = new Camera();
		final Matrix matrix = t.getMatrix();
		camera.translate(0, 0, translation);//Push the view away along z, farthest at the midpoint
		camera.save();
		camera.rotateY(rotation);
		camera.getMatrix(matrix);
		camera.restore();
		
		// Moving to the origin before the camera matrix and back afterwards makes the rotation
		// pivot at the view's center.
		matrix.preTranslate(-centerX, -centerY);//Rotate around the center of the view
		matrix.postTranslate(centerX, centerY);
	}
}
