package com.google.android.gms.maps.model;

/** Stand-in (Play services maps is not served here): the part of the map that the view shows. */
public final class VisibleRegion {
    /**
     * Only the bounds, unlike the library's four corner points.
     */
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
