/*
 * Turns a script's animation table, which maps places 0 to 100 to step tables, into one of two
 * things: a View animation set that plays once on the widget's view, or a split handler whose
 * 0-to-100 animator moves through the same set frame by frame. build is the shared core. It sorts
 * the steps by place, then for each of opacity, width, height, left and top it chains one segment
 * for each pair of steps that give that property, each timed as a share of the duration after the
 * delay. play starts the set on the view, and animate posts play to the UI thread. split drives
 * the set from a handler's animator, and startAnimation, startAnimations and cancelAnimations run
 * or stop handlers' animators.
 */
package app.tables;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

/**
 * Makes the animations that scripts define (JSUILibrary's createAnimation). An animation is the
 * table of its steps that the script gave; widgets read it when they animate.
 */
public class AnimationFactory {

    /**
     * The script's own table is returned as the animation, not a copy, so a step the script
     * changes later shows in the next animation that reads it.
     */
    public static Object createAnimation(LuaTable definition) {
        return definition;
    }

    /** Plays a handler's animator with the config's duration (seconds); returns the animator. */
    public static Object startAnimation(Object config, BaseSplitHandler handler) {
        // A handler whose frames were never placed has no animator yet; then nothing plays and the
        // caller gets null.
        ValueAnimator animator = (ValueAnimator) handler.getAnimator();
        if (animator == null) {
            return null;
        }
        // Only a Double duration counts, and it is read without conversion, so a missing or other
        // value keeps the animator's current duration. Seconds become milliseconds: 0.5 gives 500.
        Object duration = config instanceof LuaTable ? ((LuaTable) config).getTable(LuaWidget.KEY_DURATION) : null;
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

    /**
     * cancel stops each animator where it is rather than jumping to its end; null handlers and
     * handlers without an animator are passed over.
     */
    public static void cancelAnimations(BaseSplitHandler[] handlers) {
        for (BaseSplitHandler handler : handlers) {
            if (handler != null && handler.getAnimator() != null) {
                ((ValueAnimator) handler.getAnimator()).cancel();
            }
        }
    }

    /* The widget's own animation (animate): the steps of its definition played on its view. */

    /**
     * A step's properties: opacity (0 to 1), width and height, and the place of the widget's left
     * and top edges in its parent (a move), in dp.
     */
    public static final String KEY_OPACITY = "opacity";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_LEFT = "left";
    public static final String KEY_TOP = "top";
    /**
     * This order is the index p used in build: it selects the start value and the kind of segment,
     * and indices 3 and 4 are the end values the end listener writes back.
     */
    private static final String[] STEP_KEYS = {KEY_OPACITY, KEY_WIDTH, KEY_HEIGHT, KEY_LEFT, KEY_TOP};
    /** The callbacks that run with the widget as the animation starts and as it ends. */
    public static final String KEY_ANIMATION_START = "animationStart";
    public static final String KEY_ANIMATION_END = "animationEnd";

    /**
     * Plays the definition on the widget's view, on the UI thread. The definition's entries are its
     * steps, keyed by their place in the animation (0 to 100; a JavaScript app's number keys reach
     * the table one higher, as its list indices do); each property goes from step to step that
     * gives it, from the view's own value when the first of them is after 0. The config gives the
     * duration and the delay, in seconds (1 and 0 by default). The widget keeps the last step's
     * state; the callbacks' animationStart and animationEnd run with the widget.
     */
    public static void animate(final LuaWidget widget, final Object definition, final Object config, final Object callbacks) {
        // Any other definition does nothing. The work is posted because the view's values are read
        // and its animation started, which belongs on the UI thread.
        if (definition instanceof LuaTable) {
            KonyMain.postToUi(new Runnable() {
                public void run() {
                    play(widget, (LuaTable) definition, config, callbacks);
                }
            });
        }
    }

    /** Starts the animation of the definition on the widget's view; null when it shows none. */
    static AnimationSet play(LuaWidget widget, LuaTable definition, Object config, Object callbacks) {
        AnimationSet set = build(widget, definition, config, callbacks);
        if (set != null) {
            widget.getWidget().startAnimation(set);
        }
        return set;
    }

    /**
     * The widget's split handler of the definition (a segment row's animation, see RowAnimator):
     * its animator plays the place in the animation, 0 to 100, and the view follows it through the
     * definition's animations (the moves as the view's translation); null when the view is none.
     */
    public static BaseSplitHandler split(LuaWidget widget, LuaTable definition, Object config, Object callbacks) {
        final AnimationSet set = build(widget, definition, config, callbacks);
        if (set == null) {
            return null;
        }
        final View view = widget.getWidget();
        SplitAnimationHandler handler = new SplitAnimationHandler(widget);
        // Places no frames, but makes the handler's animator running forward from 0 to 100, which
        // the listener below maps to time.
        handler.applyFrames(null, 0, 100);
        // The set's total time, the longest of its segments' delay plus duration; with a 1 second
        // duration and a 0.5 second delay this is 1500.
        final float length = set.computeDurationHint();
        final Transformation shown = new Transformation();
        final float[] values = new float[9];
        // Fixing the start at 0 makes getTransformation's time argument an offset into the set
        // rather than a clock time.
        set.setStartTime(0);
        ((ValueAnimator) handler.getAnimator()).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animator) {
                // Maps the animator's place to a time in the set: place 25 of a 1500 ms set is 375
                // ms. Only the translation part of the result is applied to the view.
                set.getTransformation((long) ((Float) animator.getAnimatedValue() * length / 100), shown);
                shown.getMatrix().getValues(values);
                view.setTranslationX(values[Matrix.MTRANS_X]);
                view.setTranslationY(values[Matrix.MTRANS_Y]);
            }
        });
        return handler;
    }

    /** The animation of the definition on the widget's view, not started; null when it shows none. */
    private static AnimationSet build(final LuaWidget widget, LuaTable definition, Object config, final Object callbacks) {
        final View view = widget.getWidget();
        if (view == null) {
            return null;
        }
        // Seconds from the config, turned into milliseconds; with no config these are 1000 and 0.
        float duration = seconds(config, LuaWidget.KEY_DURATION, 1f) * 1000;
        float delay = seconds(config, LuaWidget.KEY_DELAY, 0f) * 1000;
        TreeMap<Float, LuaTable> steps = new TreeMap<Float, LuaTable>();
        for (Enumeration keys = definition.keys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            Object step = definition.getTable(key);
            // Only number keys with table values are steps; other entries are ignored. In a
            // zero-based app, a script's key 50 arrives as 51 and is stored at place 50. Two keys
            // that land on one place keep only the one put last.
            if (key instanceof Double && step instanceof LuaTable) {
                steps.put(((Double) key).floatValue() - (KonyMain.isOneBasedIndexing() ? 0 : 1), (LuaTable) step);
            }
        }
        // Start values in pixels (alpha 0 to 1) as the view shows now; a property's first segment
        // starts from here unless a step at place 0 gives the property.
        final float[] start = {view.getAlpha(), view.getWidth(), view.getHeight(), view.getX(), view.getY()};
        // end begins as a copy, so a property that no step gives ends where it started.
        final float[] end = start.clone();
        AnimationSet set = new AnimationSet(false);
        for (int p = 0; p < STEP_KEYS.length; p++) {
            float fromPlace = 0;
            float from = start[p];
            InterpolatedAnimation previous = null;
            for (Map.Entry<Float, LuaTable> step : steps.entrySet()) {
                // A step without this property, or with a value that is not a number after
                // conversion, is skipped, so each property chains only the steps that give it.
                Object value = CommonUtil.coerceValue(step.getValue().getTable(STEP_KEYS[p]), CommonUtil.TYPE_NUMBER);
                if (!(value instanceof Double)) {
                    continue;
                }
                // Opacity is used as given. The others are dp truncated to a whole number and then
                // converted to pixels, so 10.7 acts as 10 dp.
                float to = p == 0 ? ((Double) value).floatValue() : CellStyle.dpToPx(((Double) value).intValue());
                // A step at place 0 or earlier makes no segment; it only sets the value the next
                // segment starts from. With duration 2000 and delay 0, steps at 0, 50 and 100 give
                // two 1000 ms segments, starting at 0 and at 1000.
                if (step.getKey() > fromPlace) {
                    InterpolatedAnimation segment = p == 0 ? new WidgetPropertyAnimation(widget, from, to)
                            : p == 1 ? new ResizeAnimation(widget, 0, from, 0, to)
                            : p == 2 ? new ResizeAnimation(widget, from, 0, to, 0)
                            : p == 3 ? new InterpolatingTranslateAnimation(from - start[3], to - start[3], 0, 0)
                            : new InterpolatingTranslateAnimation(0, 0, from - start[4], to - start[4]);
                    segment.setStartDelay((long) (delay + fromPlace * duration / 100));
                    segment.setForwardInterpolator(new LinearInterpolator());
                    Animation animation = segment.asAnimation();
                    animation.setDuration((long) ((step.getKey() - fromPlace) * duration / 100));
                    animation.setInterpolator(segment.getForwardInterpolator());
                    // Each segment shows only in its own time: the first one before it, the last after.
                    animation.setFillEnabled(true);
                    animation.setFillBefore(previous == null);
                    if (previous != null) {
                        // The previous segment stops holding its end value, since the new segment
                        // starts from that value and takes over.
                        previous.asAnimation().setFillAfter(false);
                    }
                    animation.setFillAfter(true);
                    set.addAnimation(animation);
                    previous = segment;
                }
                // Advances even when no segment was made, so the next segment starts at this
                // step's place and value.
                fromPlace = step.getKey();
                from = to;
                end[p] = to;
            }
        }
        set.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                runCallback(callbacks, KEY_ANIMATION_START, widget);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            /** The move becomes the view's own, as the set's drawing of it ends. */
            public void onAnimationEnd(Animation animation) {
                // Writes the final move into the view's own X and Y so the view keeps the moved
                // place; opacity and sizes are not written here.
                view.setX(end[3]);
                view.setY(end[4]);
                runCallback(callbacks, KEY_ANIMATION_END, widget);
            }
        });
        // Its moves are in pixels, so the sizes it is initialized with do not change them.
        set.initialize(view.getWidth(), view.getHeight(), view.getWidth(), view.getHeight());
        return set;
    }

    /** The number of seconds that the table gives under the key, else the default. */
    private static float seconds(Object table, String key, float otherwise) {
        // Reads a number in seconds under the key, so duration 2 gives 2.0. A non-table config, or
        // a missing or non-number value, gives the default.
        Object value = table instanceof LuaTable ? CommonUtil.coerceValue(((LuaTable) table).getTable(key), CommonUtil.TYPE_NUMBER) : null;
        return value instanceof Double ? ((Double) value).floatValue() : otherwise;
    }

    /** Runs the callbacks' Function of the key with the widget, as the widgets post their events. */
    private static void runCallback(Object callbacks, String key, LuaWidget widget) {
        // A callbacks value that is not a table passes null to postEvent.
        widget.postEvent(callbacks instanceof LuaTable ? ((LuaTable) callbacks).getTable(key) : null);
    }
}
