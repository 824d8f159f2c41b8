/*
 * Adds the InterpolatedAnimation contract to Android's ScaleAnimation. A forward interpolator is
 * paired with a reverse one chosen from its type, and the start delay is stored as the animation's
 * start offset. getReverseInterpolator returns null until setForwardInterpolator has run.
 */
package app.tables;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

public class InterpolatedScaleAnimation extends ScaleAnimation implements
		InterpolatedAnimation {

	public InterpolatedScaleAnimation(float fromX, float toX, float fromY,
			float toY, float pivotX, float pivotY) {
		super(fromX, toX, fromY, toY, pivotX, pivotY);

	}

	private Interpolator baseInterpolator;
	private Interpolator inverseInterpolator;

	@Override
	public Interpolator getForwardInterpolator() {
		return this.baseInterpolator;
	}

	
	@Override
	public Interpolator getReverseInterpolator() {
		return this.inverseInterpolator;
	}

	@Override
	public void setForwardInterpolator(Interpolator interpolator) {

		// Only the reference is kept; this does not call setInterpolator, so the Animation's own
		// interpolator is unchanged.
		this.baseInterpolator = interpolator;

		if (this.baseInterpolator instanceof LinearInterpolator) {

			inverseInterpolator = new ReverseInterpolator();
		} else if (this.baseInterpolator instanceof AccelerateInterpolator) {

			inverseInterpolator = new DecelerateInterpolator();
		} else if (this.baseInterpolator instanceof DecelerateInterpolator) {

			inverseInterpolator = new AccelerateInterpolator();
		} else if (this.baseInterpolator instanceof ReverseInterpolator) {

			inverseInterpolator = new LinearInterpolator();
		} else if (this.baseInterpolator instanceof AccelerateDecelerateInterpolator  ) {
			inverseInterpolator = new AccelerateDecelerateInterpolatorCompat();
		}else {

			// Null or any unlisted type gets a ReverseInterpolator, the same as
			// LinearInterpolator; with null the forward getter then returns null.
			inverseInterpolator = new ReverseInterpolator();
		}
	}

	
	@Override
	public long getStartDelay() {

		return this.getStartOffset();
	}

	@Override
	public Animation asAnimation() {

		// The object already is an Animation, so callers get it back under that type.
		return this;
	}

	@Override
	public void setStartDelay(long startDelay) {

		this.setStartOffset(startDelay);

	}
}
