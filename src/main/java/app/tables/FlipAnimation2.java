/*
 * Rotates a view in 3D around one axis, moving the angle from fromDegrees to toDegrees as the
 * animation runs. Each frame builds the rotation with a Camera, copies it into the
 * transformation's matrix, then shifts that matrix so the turn happens around a pivot instead of
 * the view's top-left corner. The pivot is the screen center, the view's measured center, or a
 * custom point given to the third constructor. The class also stores a forward interpolator, picks
 * a matching reverse one by type, and maps start delay onto the animation's start offset.
 */
package app.tables;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.android.KonyMain;

public class FlipAnimation2 extends Animation implements InterpolatedAnimation
{
    /**
     * Start and end angles in degrees; applyTransformation blends between them by the interpolated
     * time.
     */
    public int fromDegrees;
    public int toDegrees;
    public int pivotX;
    public int pivotY;
    public static int AXIS_X = 0;
    public static int AXIS_Y = 1;
    public static int AXIS_Z = 2;
    public int axis = AXIS_Y;
    /**
     * A value of -1 in both custom pivot fields means no custom pivot, so the computed pivotX and
     * pivotY are used.
     */
    private int customPivotX = -1;
    private int customPivotY = -1;

    private Interpolator interpolator;
    private Interpolator reverseInterpolator;
    
    /**
     * Pivots at the screen center; if no activity context is available, pivotX and pivotY stay 0.
     */
    public FlipAnimation2(int from, int to)
    {
        fromDegrees = from;
        toDegrees = to;
        KonyMain ctx = KonyMain.getActContext();
        if (ctx != null)
        {
        	pivotX = ctx.getScreenWidth() / 2;
        	pivotY = ctx.getScreenHeight() / 2;
        }
    }

    /**
     * Uses integer halves of the measured size, so width 301 gives pivotX 150; an unmeasured view
     * gives 0.
     */
    public FlipAnimation2(View v, int from, int to)
    {
        fromDegrees = from;
        toDegrees = to ;
        if (v != null)
        {
        	// Pivot at the center of the view's measured size
            pivotX = (int) (v.getMeasuredWidth() / 2 + 0.5f);
            pivotY = (int) (v.getMeasuredHeight() / 2 + 0.5f);
        }
        
    }

    /**
     * The custom pivot overrides the measured center unless both values are -1; axis should be
     * AXIS_X, AXIS_Y or AXIS_Z.
     */
    public FlipAnimation2(View v, int from, int to, int customX, int customY, int axis)
    {
        fromDegrees = from;
        toDegrees = to;
        if (v != null)
        {
        	// Pivot at the center of the view's measured size
            pivotX = (int) (v.getMeasuredWidth() / 2 + 0.5f);
            pivotY = (int) (v.getMeasuredHeight() / 2 + 0.5f);
        }        
        this.axis = axis;
        customPivotX = customX;
        customPivotY = customY;
        
    }
    
    @Override
    public void applyTransformation(float interpolatedTime, Transformation t)
    {
        final float startAngle = fromDegrees;
        // For 0 to 180 degrees at interpolated time 0.25, degrees is 0 + 180 × 0.25 = 45.
        float degrees = startAngle + (toDegrees - startAngle) * interpolatedTime;
        final Camera camera = new Camera();
        final Matrix matrix = t.getMatrix();
        camera.save();
        if (axis == AXIS_Y) camera.rotateY(degrees);
        else if (axis == AXIS_X) camera.rotateX(degrees);
        else if (axis == AXIS_Z) camera.rotateZ(degrees);        
        // If axis matches none of the three constants, no rotation is applied and the matrix gets
        // the camera's unrotated state.
        camera.getMatrix(matrix);
        camera.restore();
                
        // If only one custom coordinate is -1, the custom branch is still taken and -1 is used for
        // that coordinate.
        if (customPivotX == -1 && customPivotY == -1)
        {
        	// The pre-translate moves the pivot to the origin before the rotation and the
        	// post-translate moves it back, so the view turns about the pivot.
        	matrix.preTranslate(-pivotX, -pivotY);
        	matrix.postTranslate(pivotX, pivotY);
        }
        else
        {
        	matrix.preTranslate(-customPivotX, -customPivotY);
        	matrix.postTranslate(customPivotX, customPivotY);
        }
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
		// The checks run in order and the first matching type wins; null or an unknown type gets a
		// ReverseInterpolator. Both are only stored here and are never set on the animation
		// itself.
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
	public Animation asAnimation() {
		return this;
	}
	@Override
	public void setStartDelay(long startDelay) {
		// The start delay is kept as the Animation start offset, so the getter and setter always
		// agree.
		this.setStartOffset(startDelay);
	}
	@Override
	public long getStartDelay() {
		return getStartOffset();
	}
}
