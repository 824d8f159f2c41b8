package app.tables;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A GestureDetector for gestures made with a set number of fingers (the mode; TouchHandler uses
 * the platform detector for one finger). It passes a touch sequence on only while exactly that
 * many pointers are down: reaching the count is the gesture's down event, lifting a finger its up
 * event, and a further finger cancels it.
 */
public class CompatGestureDetector extends GestureDetector {
    private int mode = 1;
    private boolean tracking = false;

    public CompatGestureDetector(GestureDetector.OnGestureListener listener) {
        super(listener);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (!this.tracking) {
            // Tracking starts only when the pointer count reaches exactly mode, by the first
            // finger or a later one. Until then the sequence is ignored.
            if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
                    && event.getPointerCount() == this.mode) {
                this.tracking = true;
                return relay(event, MotionEvent.ACTION_DOWN);
            }
            return false;
        }
        switch (action) {
            // Lifting any finger ends the gesture, relayed as a single-pointer up.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                this.tracking = false;
                return relay(event, MotionEvent.ACTION_UP);
            // A finger beyond mode cancels, so the detector never sees the count change
            // mid-gesture.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                this.tracking = false;
                return relay(event, MotionEvent.ACTION_CANCEL);
            default:
                return super.onTouchEvent(event);
        }
    }

    // Hands the platform detector a copy of the event as the given single-pointer action.
    private boolean relay(MotionEvent event, int action) {
        // A copy is changed, so event stays as it was for other handlers. The copy is recycled
        // after use.
        MotionEvent copy = MotionEvent.obtain(event);
        copy.setAction(action);
        try {
            return super.onTouchEvent(copy);
        } finally {
            copy.recycle();
        }
    }
}
