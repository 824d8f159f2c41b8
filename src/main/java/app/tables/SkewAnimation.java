/*
 * Skews a view's drawing matrix along one axis, moving the skew factor linearly from startValue to
 * endValue as the animation runs. Android calls applyTransformation each frame with the
 * interpolated time, and the method rewrites the transformation's matrix. setForwardInterpolator
 * keeps a curve and derives a backward counterpart that getReverseInterpolator hands out. The
 * start delay accessors map onto Animation's start offset.
 */
package app.tables;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class SkewAnimation extends Animation implements InterpolatedAnimation {

    public static int AXIS_X     = 0;
    public static int AXIS_Y     = 1;
    public static int AXIS_BOTH  = 2;
    public int axis = AXIS_Y;
    public int startValue;
    public int endValue;
    private int pivotX;
    private int pivotY;
    private Interpolator interpolator;
    private Interpolator inverseInterpolator;

    public SkewAnimation(View targetView, int startValue, int endValue, int pivotX, int pivotY, int axis) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.axis = axis;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }
    
    /**
     * Any axis other than AXIS_X or AXIS_Y, AXIS_BOTH included, matches neither branch and leaves
     * the matrix as the framework passed it.
     */
    public void applyTransformation(float interpretedTime, Transformation t) {
        float animatedValue;
        // Linear blend in float: with start 0, end 2 and time 0.25, the result is 0.5, which goes
        // to setSkew as the skew factor.
        animatedValue = startValue + (endValue - startValue) * interpretedTime;
        // setSkew resets the matrix before applying the skew, so each frame replaces the previous
        // frame's skew instead of stacking on it.
        Matrix matrix = t.getMatrix();
        
        // A pivot of (-1, -1) means no pivot: skew around the origin.
        if (axis == AXIS_Y) {
            if(pivotX == -1 && pivotY == -1) {
                matrix.setSkew(0.0f, animatedValue);
            } else {
                matrix.setSkew(0.0f, animatedValue, pivotX , pivotY);
            }
        } else if (axis == AXIS_X) {
            if(pivotX == -1 && pivotY == -1) {
                matrix.setSkew(animatedValue, 0.0f);
            } else {
                matrix.setSkew(animatedValue, 0.0f, pivotX , pivotY);
            }
        }
    }

    public Interpolator getForwardInterpolator() {
        return interpolator;
    }

    /**
     * Null until setForwardInterpolator has run.
     */
    public Interpolator getReverseInterpolator() {
        return inverseInterpolator;
    }

    // Stores the interpolator and picks one that plays its curve backwards.
    public void setForwardInterpolator(Interpolator _intp) {
        interpolator = _intp;
        
        // A null or unlisted interpolator falls to the last branch. ReverseInterpolator and
        // LinearInterpolator swap with each other, and accelerate and decelerate swap likewise.
        if (interpolator instanceof LinearInterpolator) {
            inverseInterpolator = new ReverseInterpolator();
        } else if (interpolator instanceof AccelerateInterpolator) {
            inverseInterpolator = new DecelerateInterpolator();
        } else if (interpolator instanceof DecelerateInterpolator) {
            inverseInterpolator = new AccelerateInterpolator();
        } else if (interpolator instanceof ReverseInterpolator) {
            inverseInterpolator =  new LinearInterpolator();
        } else if (interpolator instanceof AccelerateDecelerateInterpolator){
            inverseInterpolator = new AccelerateDecelerateInterpolatorCompat();
        } else {
            inverseInterpolator =  new ReverseInterpolator();
        }

    }

    /**
     * Delay in milliseconds, stored as the Animation start offset.
     */
    public long getStartDelay(){
        return getStartOffset();
    }

    public void setStartDelay(long delay){
        setStartOffset(delay);
    }

    public Animation asAnimation() {
        return this;
    }

}
