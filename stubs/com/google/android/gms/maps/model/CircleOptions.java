package com.google.android.gms.maps.model;

/** Stand-in (Play services maps is not served here): a circle's centre, radius in meters and colours. */
public final class CircleOptions {
    public LatLng center;
    public double radius;
    public float strokeWidth = 10;
    public int strokeColor = 0xff000000;
    public int fillColor = 0;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }
}
