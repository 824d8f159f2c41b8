package app.tables;

import android.view.animation.Animation;
import android.view.animation.Interpolator;

/**
 * The common interface for all animations that supports interpolators. 
 *
 */
public interface InterpolatedAnimation {
	/**
	 * Also derives the matching reverse interpolator, so set this before reading
	 * getReverseInterpolator.
	 */
	public void setForwardInterpolator(Interpolator i);
	public Interpolator getForwardInterpolator();
	public Interpolator getReverseInterpolator();
	public long getStartDelay();
	public void setStartDelay(long startDelay);
	public Animation asAnimation();
}
