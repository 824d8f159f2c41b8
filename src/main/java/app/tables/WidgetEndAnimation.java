/*
 * Animation that draws nothing itself; only at interpolated time 1.0 does it apply targetIndex as
 * the widget's view visibility. Through InterpolatedAnimation it exposes a forward interpolator
 * with a paired reverse one for playing backwards. It also maps the start delay onto the Animation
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

public class WidgetEndAnimation extends Animation implements InterpolatedAnimation
{
    private Interpolator interpolator;
    private Interpolator inverseInterpolator;
    private int targetIndex;
    private LuaWidget widget;

    public WidgetEndAnimation(LuaWidget luaWidget, int targetIndex) {
        this.widget = luaWidget;
        this.targetIndex = targetIndex;
    }

    @Override
	public void applyTransformation(float f, Transformation transformation) {
        // Intermediate frames do nothing; the visibility changes once the interpolated progress
        // reaches exactly 1.0.
        if (f == 1.0f) {
            this.widget.setViewVisibility(this.targetIndex);
        }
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
