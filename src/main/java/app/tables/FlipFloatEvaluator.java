package app.tables;

import android.animation.FloatEvaluator;
import android.util.Log;
import android.view.View;

/**
 * Flips the target view around its Y axis: the first half of the animation
 * rotates it from 0 to 90 degrees, the second half from -90 back to 0.
 * In each half the view's Y scale follows that half's progress, but never
 * goes below minScale.
 */
public class FlipFloatEvaluator extends FloatEvaluator{
    
    public int rotationOffset = 0;

    public int baseAngle;
    
    public int rotationRange;
    
    public int flipIndex;
    
    private View targetView;
    
    // Smallest Y scale applied to the target view
    private float minScale;
    
    public FlipFloatEvaluator (View dView, int in, float minScale)
    {
        targetView = dView;
        this.minScale = minScale;
        flipIndex = in;
        this.baseAngle = 0;
        this.rotationRange = 90;
        this.rotationOffset = 0;
    }
    
    public Float evaluate(float mainFraction, Number startNumber, Number endNumber)
    {        
    	Log.d("FlipObjectAnimator","Fraction is "+ mainFraction);
        float modifierFraction;
        // At exactly 0.5 the first half applies, giving 90 degrees and full scale; just past 0.5
        // the view jumps to -90 and the scale restarts from minScale.
        if (mainFraction > 0.5f)
        {
            // Changes a public field on every call, so the evaluator holds state and should serve
            // one animator at a time.
            rotationOffset = -rotationRange;
            // Maps 0.5..1 onto 0..1, e.g. 0.75 gives 0.5 and -90+90*0.5 = -45 degrees.
            modifierFraction = (mainFraction-0.5f)*2;
            if (modifierFraction > minScale)
            {
                targetView.setScaleY(modifierFraction);
            }
            else
            {
                targetView.setScaleY(minScale);
            }
        }
        else
        {
            rotationOffset = 0;
            // Maps 0..0.5 onto 0..1, e.g. 0.25 gives 45 degrees.
            modifierFraction = 2*mainFraction;
            if (modifierFraction > minScale)
            {
                targetView.setScaleY(modifierFraction);
            }
            else
            {
                targetView.setScaleY(minScale);
            }
        }
        
        float degrees = rotationOffset+rotationRange*modifierFraction;
        Log.d("FlipObjectAnimator","Degress is "+ degrees);
        targetView.setRotationY(degrees);
        // Returns the half's progress, not the degrees, as the animated value.
        return modifierFraction;
    }
}
