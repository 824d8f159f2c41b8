package com.google.android.gms.maps.model;

/** Stand-in (Play services maps is not served here): what a new marker is made with. */
public final class MarkerOptions {
    public LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
