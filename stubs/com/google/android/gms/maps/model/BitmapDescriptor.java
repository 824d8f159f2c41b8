package com.google.android.gms.maps.model;

/**
 * Stand-in (Play services maps is not served here): a marker's image, kept as where it comes from
 * (a bitmap, a resource, a file, or a default pin's hue); nothing draws it.
 */
public final class BitmapDescriptor {
    public final Object source;

    BitmapDescriptor(Object source) {
        this.source = source;
    }
}
