/*
 * Animates a widget's width or height between a start and an end value, and pairs its forward
 * interpolator with one used to play it backward. The constructor picks one axis from whichever
 * dimension is zero at both ends. applyTransformation then interpolates that dimension linearly on
 * each frame and pushes it to the widget. The start delay is stored as the Animation start offset.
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

public class ResizeAnimation extends Animation implements InterpolatedAnimation {
	private float startWidth;
	private float startHeight;
	private float endWidth;
	private float endHeight;
	private LuaWidget widget;

	/**
	 * Stays -1 when neither dimension is zero at both ends, and then applyTransformation changes
	 * nothing.
	 */
	private int axis =- 1;
	private static int AXIS_HEIGHT = 0;
	private static int AXIS_WIDTH = 1;
	private Interpolator sourceInterpolator;
	private Interpolator reversedInterpolator;;

	
	/**
	 * Arguments give height before width, for both start and end. If all four are zero, both
	 * checks pass and width wins because it is tested last.
	 */
	public ResizeAnimation(LuaWidget View, float startH, float startW, float endH, float endW) {
		endWidth = endW;
		endHeight = endH;
		startWidth = startW;
		startHeight = startH;
		if (startWidth == endWidth && startWidth == 0) {
			axis = AXIS_HEIGHT;
		}
		if (startHeight == endHeight && startHeight == 0) {
			axis = AXIS_WIDTH;
		}
		widget = View;
	}

	/**
	 * True because every frame resizes the widget's view.
	 */
	@Override
	public boolean willChangeBounds() {
		return true;
	}
	
	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {
		if(axis == AXIS_WIDTH){
			// Example: start 100, end 300 and interpolatedTime 0.5 give 200*0.5+100 = 200; the int
			// cast truncates toward zero.
			float width =  (endWidth - startWidth) * interpolatedTime + startWidth;
			widget.setViewWidth((int)width);
	    }
	    if(axis == AXIS_HEIGHT){
			float height =  (endHeight - startHeight) * interpolatedTime + startHeight;
			widget.setViewHeight((int)height);
	    }
	  }

	/* (non-Javadoc)
	 * @see app.tables.InterpolatedAnimation#getForwardInterpolator()
	 */
	@Override
	public Interpolator getForwardInterpolator() {
		return sourceInterpolator;
	}

	/* (non-Javadoc)
	 * @see app.tables.InterpolatedAnimation#getReverseInterpolator()
	 */
	@Override
	public Interpolator getReverseInterpolator() {
		return reversedInterpolator;
	}

	/* (non-Javadoc)
	 * @see app.tables.InterpolatedAnimation#setForwardInterpolator(android.view.animation.Interpolator)
	 */
	@Override
	public void setForwardInterpolator(Interpolator sourceInterpolator) {
		// The reverse counterpart is chosen by runtime type: linear and ReverseInterpolator swap,
		// accelerate and decelerate swap, and accelerate-decelerate maps to the compat class. Any
		// other type, including null, falls back to a new ReverseInterpolator.
		this.sourceInterpolator = sourceInterpolator;
		if (this.sourceInterpolator instanceof LinearInterpolator) {
			reversedInterpolator = new ReverseInterpolator();
		} else if (this.sourceInterpolator instanceof AccelerateInterpolator) {
			reversedInterpolator = new DecelerateInterpolator();
		} else if (this.sourceInterpolator instanceof DecelerateInterpolator) {
			reversedInterpolator = new AccelerateInterpolator();
		} else if (this.sourceInterpolator instanceof ReverseInterpolator) {
			reversedInterpolator = new LinearInterpolator();
		} else if (this.sourceInterpolator instanceof AccelerateDecelerateInterpolator) {
			reversedInterpolator = new AccelerateDecelerateInterpolatorCompat();
		} else {
			reversedInterpolator = new ReverseInterpolator();
		}
	}

	/* (non-Javadoc)
	 * @see app.tables.InterpolatedAnimation#getStartDelay()
	 */
	@Override
	public long getStartDelay() {
		// Delay and start offset are one value, so a change made through either API shows in both.
		return getStartOffset();
	}

	/* (non-Javadoc)
	 * @see app.tables.InterpolatedAnimation#setStartDelay(long)
	 */
	@Override
	public void setStartDelay(long delay) {
		setStartOffset(delay);
	}

	/* (non-Javadoc)
	 * @see app.tables.InterpolatedAnimation#asAnimation()
	 */
	@Override
	public Animation asAnimation() {
		return this;
	}
	
	
}
