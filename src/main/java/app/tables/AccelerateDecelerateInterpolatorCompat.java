package app.tables;

import android.view.animation.Interpolator;

/**
 * The ease-in-out curve (slow at both ends, fastest in the middle) that the widget animations pair
 * with AccelerateDecelerateInterpolator when they play backwards: the curve is symmetric, so it
 * is the same one, cos((t + 1) * pi) / 2 + 0.5.
 */
public class AccelerateDecelerateInterpolatorCompat implements Interpolator {

	public float getInterpolation(float input) {
		// Worked values: t = 0 gives cos(pi)/2 + 0.5 = 0, t = 0.5 gives 0.5, and t = 1 gives 1.
		return (float) (Math.cos((input + 1) * Math.PI) / 2.0) + 0.5f;
	}
}
