/*
 * Wipes between two ScanLayers by moving a clip boundary across a frame sized to the larger
 * drawable. configure picks the layers and frame size and registers the animation as its own
 * listener. On each frame, applyTransformation splits the frame at the boundary between
 * visibleView and hiddenView. On each repeat, onAnimationRepeat may change direction and sets the
 * layer roles from forward.
 */
package app.tables;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that sweeps a clip boundary across two layers, revealing one
 * and hiding the other.
 */
public class ScanAnimation extends Animation implements Animation.AnimationListener
{

	
	public static String animationName = "ScanAnimation";
	public static final int MODE_VERTICAL_DOWN = 0;
	public static final int MODE_HORIZONTAL_RIGHT = 1;
	public static final int MODE_VERTICAL_UP = 2;
	public static final int MODE_HORIZONTAL_LEFT = 3;
	/**
	 * In this mode each repeat advances down, right, up, left, then back to down.
	 */
	public static final int MODE_CYCLE = -1;

	public int requestedMode = MODE_VERTICAL_DOWN;
	/**
	 * In cycle mode configure leaves this at MODE_VERTICAL_DOWN, so the first pass runs downward.
	 */
	public int currentMode = requestedMode;

	public ScanLayer visibleView;
	public ScanLayer hiddenView;
	public ScanLayer firstView;
	public ScanLayer secondView;

	public int frameWidth;
	public int frameHeight;

	/**
	 * True makes firstView the visible layer and secondView the hidden one.
	 */
	public boolean forward = true;

	public ScanAnimation(ScanLayer cameraView, ScanLayer matrixView)
	{
		configure(MODE_CYCLE, cameraView, matrixView);

	}

	public ScanAnimation(int mode, ScanLayer cameraView, ScanLayer matrixView)
	{
		configure(mode, cameraView, matrixView);
	}

	public void configure(int mode, ScanLayer cameraView, ScanLayer matrixView)
	{
		this.requestedMode = mode;

		if (requestedMode != MODE_CYCLE)
			currentMode = requestedMode;

		this.firstView = cameraView;
		this.secondView = matrixView;

		// determine max frame size
		Drawable drawable0 = firstView.getDrawable();
		Drawable drawable1 = secondView.getDrawable();
		// Each dimension takes the larger intrinsic size: 640x480 and 800x400 give an 800x480
		// frame.
		frameWidth = Math.max(drawable0.getIntrinsicWidth(), drawable1.getIntrinsicWidth());
		frameHeight = Math.max(drawable0.getIntrinsicHeight(), drawable1.getIntrinsicHeight());

		if (forward)
		{
			visibleView = firstView;
			hiddenView = secondView;
		}
		else
		{
			visibleView = secondView;
			hiddenView = firstView;
		}
		
		// Without this registration onAnimationRepeat never runs, so modes and roles would stay
		// fixed.
		setAnimationListener(this);

	}

	/**
	 * interpolatedTime is from 0 to 1.
	 */
	public void applyTransformation(float interpolatedTime, Transformation t)
	{
		float degrees = interpolatedTime;

		if (currentMode == MODE_VERTICAL_DOWN)
		{
			// At t=0.25 with height 480, the visible layer shows rows 0–120 and the hidden layer
			// shows rows 120–480.
			visibleView.setClipRect(0, 0, frameWidth, (int) (degrees * frameHeight));
			hiddenView.setClipRect(0, (int) (degrees * frameHeight), frameWidth, frameHeight);
		}
		else if (currentMode == MODE_HORIZONTAL_RIGHT)
		{
			visibleView.setClipRect(0, 0, (int) (degrees * frameWidth), frameHeight);
			hiddenView.setClipRect((int) (degrees * frameWidth), 0, frameWidth, frameHeight);
		}
		else if (currentMode == MODE_VERTICAL_UP)
		{
			// Inverting time moves the boundary from the bottom edge to the top, shrinking the
			// visible layer.
			degrees = 1.0f - degrees;
			visibleView.setClipRect(0, 0, frameWidth, (int) (degrees * frameHeight));
			hiddenView.setClipRect(0, (int) (degrees * frameHeight), frameWidth, frameHeight);
		}
		else if (currentMode == MODE_HORIZONTAL_LEFT)
		{
			degrees = 1.0f - degrees;
			visibleView.setClipRect(0, 0, (int) (degrees * frameWidth), frameHeight);
			hiddenView.setClipRect((int) (degrees * frameWidth), 0, frameWidth, frameHeight);
		}
	}

	public void onAnimationStart(Animation animation)
	{
	}

	public void onAnimationRepeat(Animation animation)
	{
		if (requestedMode == MODE_CYCLE)
		{
			if (currentMode == MODE_VERTICAL_DOWN)
			{
				currentMode = MODE_HORIZONTAL_RIGHT;
				// Only the down→right and up→left steps flip forward. The cycle runs true, false,
				// false, true, so roles swap every second repeat.
				forward = !forward;
			}
			else if (currentMode == MODE_HORIZONTAL_RIGHT)
			{
				currentMode = MODE_VERTICAL_UP;
			}
			else if (currentMode == MODE_VERTICAL_UP)
			{
				currentMode = MODE_HORIZONTAL_LEFT;
				forward = !forward;
			}
			else if (currentMode == MODE_HORIZONTAL_LEFT)
			{
				currentMode = MODE_VERTICAL_DOWN;
			}

		}
		else
		{
			// In a fixed mode the roles swap on every repeat.
			forward = !forward;
		}

		// Roles are set again after each repeat so the next pass clips the correct layers.
		if (forward)
		{
			visibleView = firstView;
			hiddenView = secondView;
		}

		else
		{
			visibleView = secondView;
			hiddenView = firstView;
		}
	}

	public void onAnimationEnd(Animation animation)
	{
	}

}
