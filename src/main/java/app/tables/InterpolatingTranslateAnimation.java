/*
 * Wraps TranslateAnimation so it fits the InterpolatedAnimation interface. It stores a forward
 * interpolator and derives a reverse one from its type, using the same mapping as the flip
 * animation. Start delay is read and written through the animation's start offset, and asAnimation
 * returns this same object.
 */
package app.tables;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * A TranslateAnimation that also keeps a forward and a matching reverse interpolator. 
 *
 */
public class InterpolatingTranslateAnimation extends TranslateAnimation implements InterpolatedAnimation {

	private Interpolator interpolator;
	private Interpolator reverseInterpolator;
	
	/**
	 * Passes the from and to values straight to TranslateAnimation, which treats them as absolute
	 * pixel offsets.
	 */
	public InterpolatingTranslateAnimation(float xFrom, float xTo, float yFrom,
			float yTo) {
		super(xFrom, xTo, yFrom, yTo);
	}
	@Override
	public Interpolator getForwardInterpolator() {
		return interpolator;
	}
	@Override
	public Interpolator getReverseInterpolator() {
		return reverseInterpolator;
	}
	@Override
	public void setForwardInterpolator(Interpolator i) {
		// The first type that matches wins, and null or any other type falls back to
		// ReverseInterpolator. The forward interpolator is stored but never passed to
		// setInterpolator here.
		interpolator = i;
		// calculate the reverse interpolator from the ones we do know
		if (interpolator instanceof LinearInterpolator) {
			reverseInterpolator = new ReverseInterpolator();
		} else if (interpolator instanceof AccelerateInterpolator) {
			reverseInterpolator = new DecelerateInterpolator();
		} else if (interpolator instanceof DecelerateInterpolator) {
			reverseInterpolator = new AccelerateInterpolator();
		} else if (interpolator instanceof ReverseInterpolator) {
			reverseInterpolator = new LinearInterpolator();
		} else if (interpolator instanceof AccelerateDecelerateInterpolator) {
			reverseInterpolator = new AccelerateDecelerateInterpolatorCompat();
		} else {
			reverseInterpolator = new ReverseInterpolator();
		}
	}
	@Override
	public long getStartDelay() {
		// This reads the same start offset value that setStartDelay writes.
		return getStartOffset();
	}
	@Override
	public void setStartDelay(long startDelay) {
		this.setStartOffset(startDelay);
	}
	@Override
	public Animation asAnimation() {
		return this;
	}
	
	

}
