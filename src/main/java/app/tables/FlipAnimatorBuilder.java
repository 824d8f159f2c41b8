package app.tables;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * This class creates Flip animations for layouts. 
 */
public class FlipAnimatorBuilder {

	/**
	 * Creates an animation set that flips the target view. 
	 * 
	 * @param targetView The view that will be flipped.
	 * @param flipIndex Passed on to the evaluator.
	 * @param minScale The smallest Y scale applied to the view while flipping.
	 * @return The flipAnimator that can be passed to layout animators.
	 */
	public static AnimatorSet createFlipAnimator(View targetView, int flipIndex, float minScale) {
		
		ValueAnimator flipAnimator;
		FlipFloatEvaluator flipEvaluator = new FlipFloatEvaluator(targetView, flipIndex, minScale);
		
		// The evaluator rotates and scales the target view on each frame
		flipAnimator = ValueAnimator.ofObject(flipEvaluator, new Object[] {0, 90});
		
		AnimatorSet resultingAnimator = new AnimatorSet();
		// A set with one animator, so callers get the AnimatorSet type that layout animators take.
		resultingAnimator.playTogether(new Animator[] {flipAnimator});
		
		return resultingAnimator;
	}
	
}
