package app.tables;

import android.view.MotionEvent;

/**
 * Receives the touch events that a view sees, so the widget that owns the view can run its own
 * touch handling on them. Views call it from their touch and intercept handlers; it consumes
 * nothing.
 */
public interface TouchListener {
    /**
     * Returns nothing, so the event is never consumed here; the calling view decides that.
     */
    void onTouch(MotionEvent event);
}
