package com.google.android.gms.maps.model;

/**
 * Stand-in: Google Play services maps is not served here, so this is the one class of its model
 * that the map services (MapApi, GeoUtils, GeoUtils2) use: a point in degrees, the latitude
 * clamped to -90..90 and the longitude wrapped to -180..180, as the maps library does.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        if (-180.0 <= longitude && longitude < 180.0) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
    }

    /**
     * Unlike the library's LatLng, this stub has no equals or hashCode, so equal points compare
     * unequal.
     */
    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
