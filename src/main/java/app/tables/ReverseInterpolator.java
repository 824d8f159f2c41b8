/*
 * Maps animation progress t to |t − 1|, after first passing t through an optional delegate
 * interpolator.
 */
package app.tables;

import android.view.animation.Interpolator;

public class ReverseInterpolator implements Interpolator {

    private Interpolator delegate;

    public ReverseInterpolator() {

    }

    public ReverseInterpolator(Interpolator intr) {
        delegate = intr;
    }

    public float getInterpolation(float input) {
        float realinput = input;
        if (delegate != null) {
            realinput = delegate.getInterpolation(input);
        }
        // Without a delegate, 0.25 gives 0.75 and 1.0 gives 0.
        return Math.abs(realinput - 1);
    }

}
