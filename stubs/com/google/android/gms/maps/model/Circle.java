package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in (Play services maps is not served here): a circle that the map holds; nothing draws it. */
public final class Circle {
    private final List<Circle> owner;
    public final CircleOptions options;

    public Circle(List<Circle> owner, CircleOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public double getRadius() {
        return options.radius;
    }

    public void remove() {
        owner.remove(this);
    }
}
