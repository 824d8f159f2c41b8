/*
 * Pairs a GestureListener with a GestureDetector chosen by an integer mode. Events can also go
 * straight to the listener through dispatchEvent, bypassing the detector.
 */
package app.tables;

import android.view.GestureDetector;

public class TouchHandler {
    public GestureListener listener;
    public GestureDetector gestureDetector;
    public int mode;

    public TouchHandler(int mode, GestureListener listener) {
        this.mode = mode;
        this.listener = listener;
        createDetector(listener);
    }

    // Mode 1 uses the platform detector; any other mode uses the compat detector configured with that mode.
    private void createDetector(GestureListener listener) {
        GestureDetector gestureDetector = null;
        if(mode == 1) {
            gestureDetector = new GestureDetector(listener);
        } else {
            gestureDetector = new CompatGestureDetector(listener);
            ((CompatGestureDetector)gestureDetector).setMode(mode);
        }
        this.gestureDetector = gestureDetector;
    }

    /**
     * Returns a new handler and leaves this one unchanged: the listener derives a listener for the
     * source, and the detector is rebuilt with the same mode.
     */
    public TouchHandler withTouchSource(PageItem source) {
        GestureListener newListener = listener.createListener(source);
        return new TouchHandler(mode, newListener);
    }

    public void dispatchEvent(GestureListener.GestureCallback event) {
        listener.handleEvent(event);
    }

}
