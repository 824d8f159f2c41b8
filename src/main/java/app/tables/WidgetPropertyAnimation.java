/*
 * Animates a widget's opacity linearly between a start value and an end value, writing it straight
 * to the widget on each frame rather than through the Transformation. Like WidgetEndAnimation, it
 * pairs each forward interpolator with a reverse one and stores the start delay as the Animation
 * start offset.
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

public class WidgetPropertyAnimation extends Animation implements InterpolatedAnimation {
    private LuaWidget widget;
    private float startValue;
    private float endValue;
    private Interpolator interpolator;
    private Interpolator inverseInterpolator;

    public WidgetPropertyAnimation(LuaWidget luaWidget, float f, float f2) {
        this.startValue = f;
        this.endValue = f2;
        this.widget = luaWidget;
    }

    public boolean willChangeBounds() {
        return true;
    }

    public void applyTransformation(float f, Transformation transformation) {
        // Opacity is the start value plus progress times the span: going from 0.2 to 1.0 at
        // progress 0.5 gives 0.6.
        this.widget.setViewOpacity((f * (this.endValue - this.startValue)) + this.startValue);
    }

    @Override
	public Interpolator getForwardInterpolator() {
        return this.interpolator;
    }

    @Override
	public Interpolator getReverseInterpolator() {
        return this.inverseInterpolator;
    }

    @Override
	public void setForwardInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        if (this.interpolator instanceof LinearInterpolator) {
            this.inverseInterpolator = new ReverseInterpolator();
        } else if (this.interpolator instanceof AccelerateInterpolator) {
            this.inverseInterpolator = new DecelerateInterpolator();
        } else if (this.interpolator instanceof DecelerateInterpolator) {
            this.inverseInterpolator = new AccelerateInterpolator();
        } else if (this.interpolator instanceof ReverseInterpolator) {
            this.inverseInterpolator = new LinearInterpolator();
        } else if (this.interpolator instanceof AccelerateDecelerateInterpolator) {
            this.inverseInterpolator = new AccelerateDecelerateInterpolatorCompat();
        } else {
            this.inverseInterpolator = new ReverseInterpolator();
        }
    }

    @Override // app.tables.InterpolatedAnimation
    public long getStartDelay() {
        return getStartOffset();
    }

    @Override // app.tables.InterpolatedAnimation
    public Animation asAnimation() {
        return this;
    }

    @Override // app.tables.InterpolatedAnimation
    public void setStartDelay(long j) {
        setStartOffset(j);
    }
}
