package com.google.android.gms.maps.model;

/** Stand-in (Play services maps is not served here): where the camera looks, and its zoom. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    /**
     * The real class also holds tilt and bearing.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
