package app.tables;

import android.animation.ValueAnimator;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * Makes the animations that scripts define (JSUILibrary's createAnimation). An animation is the
 * table of its steps that the script gave; widgets read it when they animate.
 */
public class AnimationFactory {

    public static Object createAnimation(LuaTable definition) {
        return definition;
    }

    /** Plays a handler's animator with the config's duration (seconds); returns the animator. */
    public static Object startAnimation(Object config, BaseSplitHandler handler) {
        ValueAnimator animator = (ValueAnimator) handler.getAnimator();
        if (animator == null) {
            return null;
        }
        Object duration = config instanceof LuaTable ? ((LuaTable) config).getTable(LuaWidget.bЯЯЯЯ042F042FЯ) : null;
        if (duration instanceof Double) {
            animator.setDuration((long) (((Double) duration) * 1000));
        }
        animator.start();
        return animator;
    }

    /** Plays the handlers' animators together (a null handler is skipped). */
    public static void startAnimations(Object config, BaseSplitHandler[] handlers) {
        for (BaseSplitHandler handler : handlers) {
            if (handler != null) {
                startAnimation(config, handler);
            }
        }
    }

    public static void cancelAnimations(BaseSplitHandler[] handlers) {
        for (BaseSplitHandler handler : handlers) {
            if (handler != null && handler.getAnimator() != null) {
                ((ValueAnimator) handler.getAnimator()).cancel();
            }
        }
    }
}
