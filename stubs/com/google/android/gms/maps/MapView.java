/*
 * Unlike Play services' MapView, which renders map tiles and handles pan and zoom gestures, this
 * stub draws no map and gives its GoogleMap only its size and taps.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Stand-in (Play services maps is not served here): the view of a GoogleMap. It gives its map its
 * size as it is laid out and its taps (a touch that ends within a few pixels of where it began);
 * it draws nothing of the map: its area is a plain light green.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();
    private float downX;
    private float downY;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(0xFFD8E8C8);
    }

    /** The lifecycle calls that a host hands on; the stand-in holds nothing to start or stop. */
    public void onCreate(android.os.Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /** The map is handed to callback on the UI thread, after this call. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.setViewSize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float slop = 8 * getResources().getDisplayMetrics().density;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < slop) {
            map.tap(event.getX(), event.getY(), 3 * slop);
        }
        return true;
    }
}
