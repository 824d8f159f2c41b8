/*
 * Slides a LuaWidget along one axis by calling its scroll methods on every frame with the negated
 * interpolated position, rather than changing the Transformation. The constructor fixes the axis
 * and applyTransformation moves along it. The interpolator pairing and start delay work as in
 * InterpolatedScaleAnimation.
 */
package app.tables;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

public class SlideAnimation extends Animation implements InterpolatedAnimation {
	private int fromX;
	private int fromY;
	private int toX;
	private int toY;
	/**
	 * -1 means no axis, and applyTransformation then moves nothing.
	 */
	private int axis = -1;
	private static int AXIS_X = 0;
	private static int AXIS_Y = 1;

	private LuaWidget widget;

	public SlideAnimation(LuaWidget w, int fX, int fY, int tX, int tY) {
		super();
		toX = tX;
		toY = tY;
		fromX = fX;
		fromY = fY;

		// The two tests run in order, so all-zero points end as AXIS_X. fX=tX=fY=0 with tY=50
		// gives AXIS_Y, and fX=10, tX=20, fY=tY=5 leaves -1.
		if ((fromX == toX) && (fromX == 0)) {
			axis = AXIS_Y;
		}
		if ((fromY == toY) && (fromY == 0)) {
			axis = AXIS_X;
		}

		widget = w;
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {

		int value = 0;

		if (axis == AXIS_X) {
			// The cast truncates toward zero: fromX 0 and toX 100 at time 0.25 give 25, and the
			// widget is scrolled to -25.
			value = (int) (interpolatedTime * (toX - fromX));
			int newX = fromX + value;
			widget.scrollViewToX((-1) * newX);
		}

		if (axis == AXIS_Y) {
			value = (int) (interpolatedTime * (toY - fromY));

			int newY = fromY + value;
			widget.scrollViewToY((-1) * newY);
		}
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

		// Null or an unlisted type gets a ReverseInterpolator; until this runs, both getters
		// return null.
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

			inverseInterpolator = new ReverseInterpolator();
		}
	}

@Override
	public long getStartDelay() {

		return this.getStartOffset();
	}

	@Override
	public Animation asAnimation() {

		return this;
	}

	@Override
	public void setStartDelay(long startDelay) {

		this.setStartOffset(startDelay);

	}

}
