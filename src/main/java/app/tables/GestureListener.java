/*
 * Turns the single-pointer callbacks of a GestureDetector into script gesture events. onDown
 * resets the drag state and claims the sequence only when a handler exists. Taps arrive at
 * onSingleTapUp, drags at onScroll and their ending fling at onFling; each builds an event table
 * with newTable and hands it to post. The callbacks and options maps, keyed by the constants
 * below, decide which gestures are reported. moving, tapCount, lastTapTime and velocityTracker
 * carry state from one event to the next within one listener.
 */
package app.tables;

import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Relays the tap, swipe, pan and pinch gestures that a GestureDetector reports to the handlers
 * that PageItem.addGesture registered on it. Handlers and their setup tables are kept under the
 * keys below (a single tap under TAP_SINGLE_KEY, a tap with a "taps" count under TAP_MULTI_KEY).
 * Like ScaleGestureHandler, each gesture posts a message (what 1, obj the handler) whose bundle
 * holds the widget (key0), an event table (key1) and the callback's extra data (key2).
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public static final Integer TAP_SINGLE_KEY = 0;
    public static final Integer TAP_MULTI_KEY = 1;
    public static final Integer SWIPE_KEY = 2;
    public static final Integer PAN_KEY = 3;
    public static final Integer PINCH_KEY = 4;

    /**
     * The gestureState values in pan and pinch tables: the first scroll of a drag, each later
     * scroll, and the fling that ends it.
     */
    private static final int STATE_BEGAN = 1;
    private static final int STATE_CHANGED = 2;
    private static final int STATE_ENDED = 3;

    /** Supplies the extra data that each gesture message carries. */
    public interface GestureCallback {
        Serializable getExtraData();
    }

    /**
     * Both maps are public and filled from outside; a gesture whose key has no handler is not
     * reported at all.
     */
    public HashMap<Integer, Object> callbacks = new HashMap<Integer, Object>();
    public HashMap<Integer, Object> options = new HashMap<Integer, Object>();
    /**
     * Created on the first pinch scroll and reused after that.
     */
    public VelocityTracker velocityTracker;

    /** The number of fingers the gestures are made with. */
    public int fingers;
    private LuaWidget widget;
    private GestureCallback callback;

    // 0 keeps the platform detector's own thresholds: any fling it reports is a swipe.
    private int swipeDistance = 0;
    private int swipeVelocity = 0;

    /**
     * moving is true from the first reported scroll after a down until a fling or the next down;
     * tapCount and lastTapTime track the current multi-tap series.
     */
    private boolean moving;
    private int tapCount;
    private long lastTapTime;

    public GestureListener(int fingers) {
        this.fingers = fingers;
    }

    public void setWidget(LuaWidget widget) {
        this.widget = widget;
    }

    public void setSwipeDistance(int distance) {
        this.swipeDistance = distance;
    }

    public void setSwipeVelocity(int velocity) {
        this.swipeVelocity = velocity;
    }

    /** The data provider whose extra data later gesture messages carry. */
    public void handleEvent(GestureCallback callback) {
        this.callback = callback;
    }

    /**
     * A listener with copies of this one's handler and option maps and swipe thresholds, bound to
     * the given item; later changes to either listener's maps stay independent.
     */
    public GestureListener createListener(PageItem source) {
        // Per-gesture state, the velocity tracker and the data provider are not carried over, so
        // the copy starts idle and posts null extra data until handleEvent is called on it.
        GestureListener target = new GestureListener(this.fingers);
        target.callbacks = new HashMap<Integer, Object>(this.callbacks);
        target.options = new HashMap<Integer, Object>(this.options);
        target.swipeDistance = this.swipeDistance;
        target.swipeVelocity = this.swipeVelocity;
        target.widget = source;
        return target;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        this.moving = false;
        // The detector reports the rest of the sequence only when some gesture is registered.
        return !this.callbacks.isEmpty();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean handled = false;
        // A single-tap handler fires on every tap, independently of the multi-tap series counted
        // below.
        if (this.callbacks.get(TAP_SINGLE_KEY) != null) {
            post(TAP_SINGLE_KEY, newTable(PageItem.TYPE_TAP, TAP_SINGLE_KEY, e));
            handled = true;
        }
        if (this.callbacks.get(TAP_MULTI_KEY) != null) {
            long now = e.getEventTime();
            // Taps count as one series while each follows the last within the double-tap timeout.
            if (this.tapCount > 0 && now - this.lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                this.tapCount++;
            } else {
                this.tapCount = 1;
            }
            this.lastTapTime = now;
            // Example with taps 2: a first tap sets the count to 1, a second within the timeout
            // raises it to 2, which posts and resets it to 0, so a third tap starts a new series.
            // A taps value of 1 or less posts on every tap.
            if (this.tapCount >= requiredTaps()) {
                this.tapCount = 0;
                post(TAP_MULTI_KEY, newTable(PageItem.TYPE_TAP, TAP_MULTI_KEY, e));
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean handled = false;
        // The platform can pass a null first event, and then no swipe is reported.
        if (this.callbacks.get(SWIPE_KEY) != null && e1 != null) {
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            // Ties count as horizontal. Example: dx -120 and dy 30 give a horizontal swipe of
            // distance 120 and direction 1; with the default thresholds of 0 any reported fling
            // passes.
            boolean horizontal = Math.abs(dx) >= Math.abs(dy);
            float distance = horizontal ? Math.abs(dx) : Math.abs(dy);
            float velocity = horizontal ? Math.abs(velocityX) : Math.abs(velocityY);
            if (distance >= this.swipeDistance && velocity >= this.swipeVelocity) {
                LuaTable table = newTable(PageItem.TYPE_SWIPE, SWIPE_KEY, e2);
                // 1 left, 2 right, 3 up, 4 down
                int direction = horizontal ? (dx < 0 ? 1 : 2) : (dy < 0 ? 3 : 4);
                table.setTable("swipeDirection", Double.valueOf((double) direction));
                post(SWIPE_KEY, table);
                handled = true;
            }
        }
        if (this.moving) {
            // A drag that ends in a fling ends the pan and the pinch.
            handled |= reportMove(e1, e2, STATE_ENDED, velocityX, velocityY);
            this.moving = false;
        }
        return handled;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // With neither pan nor pinch registered, scrolls are not claimed and moving stays false,
        // so a later fling ends nothing.
        if (this.callbacks.get(PAN_KEY) == null && this.callbacks.get(PINCH_KEY) == null) {
            return false;
        }
        // The first scroll after onDown is the beginning, every later one a change.
        int state = this.moving ? STATE_CHANGED : STATE_BEGAN;
        this.moving = true;
        float velocityX = 0;
        float velocityY = 0;
        if (this.callbacks.get(PINCH_KEY) != null) {
            // The tracker is cleared at the start of each drag and seeded with the down event, so
            // the velocity is measured from this drag alone.
            if (state == STATE_BEGAN || this.velocityTracker == null) {
                if (this.velocityTracker == null) {
                    this.velocityTracker = VelocityTracker.obtain();
                } else {
                    this.velocityTracker.clear();
                }
                if (e1 != null) {
                    this.velocityTracker.addMovement(e1);
                }
            }
            this.velocityTracker.addMovement(e2);
            // Units of 1000 give pixels per second; only the pinch table carries these velocities.
            this.velocityTracker.computeCurrentVelocity(1000);
            velocityX = this.velocityTracker.getXVelocity();
            velocityY = this.velocityTracker.getYVelocity();
        }
        return reportMove(e1, e2, state, velocityX, velocityY);
    }

    // Pan reports the translation from the down point; pinch adds the velocity.
    private boolean reportMove(MotionEvent e1, MotionEvent e2, int state, float velocityX, float velocityY) {
        boolean handled = false;
        // Translation is cumulative from the down point, not per scroll: a down at (100, 200) and
        // a move to (130, 180) give 30 and -20. Without a first event both are 0.
        float translationX = e1 != null ? e2.getX() - e1.getX() : 0;
        float translationY = e1 != null ? e2.getY() - e1.getY() : 0;
        if (this.callbacks.get(PAN_KEY) != null) {
            LuaTable table = newTable(PageItem.TYPE_PAN, PAN_KEY, e2);
            table.setTable("gestureState", Double.valueOf((double) state));
            table.setTable("translationX", Double.valueOf((double) translationX));
            table.setTable("translationY", Double.valueOf((double) translationY));
            post(PAN_KEY, table);
            handled = true;
        }
        if (this.callbacks.get(PINCH_KEY) != null) {
            LuaTable table = newTable(PageItem.TYPE_PINCH, PINCH_KEY, e2);
            table.setTable("gestureState", Double.valueOf((double) state));
            table.setTable("translationX", Double.valueOf((double) translationX));
            table.setTable("translationY", Double.valueOf((double) translationY));
            table.setTable("velocityX", Double.valueOf((double) velocityX));
            table.setTable("velocityY", Double.valueOf((double) velocityY));
            post(PINCH_KEY, table);
            handled = true;
        }
        return handled;
    }

    // The "taps" entry of the multi-tap setup table; 1 when it is missing.
    private int requiredTaps() {
        // A setup that is not a table, or a taps that is not a number, also gives 1; a fractional
        // count is truncated.
        Object params = this.options.get(TAP_MULTI_KEY);
        if (params instanceof LuaTable) {
            Object taps = ((LuaTable) params).getTable("taps");
            if (taps instanceof Double) {
                return ((Double) taps).intValue();
            }
        }
        return 1;
    }

    private LuaTable newTable(int gestureType, Integer key, MotionEvent e) {
        LuaTable table = new LuaTable();
        table.setTable("gestureType", Double.valueOf((double) gestureType));
        Object setupParams = this.options.get(key);
        // A setup table is only copied in when one is present and is not nil.
        if (setupParams != null && setupParams != LuaNil.nil) {
            table.setTable("gesturesetUpParams", setupParams);
        }
        table.setTable("gestureX", Double.valueOf((double) e.getX()));
        table.setTable("gestureY", Double.valueOf((double) e.getY()));
        // The widget must be set through setWidget or createListener before any gesture arrives.
        View widgetView = this.widget.getWidget();
        table.setTable("widgetWidth", Double.valueOf((double) widgetView.getWidth()));
        table.setTable("widgetHeight", Double.valueOf((double) widgetView.getHeight()));
        return table;
    }

    private void post(Integer key, LuaTable table) {
        // Extra data is taken from the provider at post time, so each message carries its current
        // value; without a provider key2 holds null.
        Serializable extraData = null;
        if (this.callback != null) {
            extraData = this.callback.getExtraData();
        }
        Message message = Message.obtain();
        message.what = 1;
        message.obj = this.callbacks.get(key);
        Bundle args = new Bundle(1);
        args.putSerializable("key0", this.widget);
        args.putSerializable("key1", table);
        args.putSerializable("key2", extraData);
        message.setData(args);
        KonyMain.getUiHandler().sendMessage(message);
    }
}
