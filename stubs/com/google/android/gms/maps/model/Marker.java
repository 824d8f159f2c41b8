package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in (Play services maps is not served here): a pin that the map holds, with its position,
 * anchor, image, visibility and tag. Showing its info window asks the map's InfoWindowAdapter for
 * the window's view; nothing draws the pin or the window.
 */
public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private Object tag;
    private boolean visible = true;
    private boolean infoWindowShown;
    public BitmapDescriptor icon;
    public float anchorU = 0.5f;
    public float anchorV = 1.0f;

    public Marker(GoogleMap map, LatLng position) {
        this.map = map;
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** An invisible marker shows no window. */
    public void showInfoWindow() {
        if (visible && map.markers.contains(this)) {
            infoWindowShown = true;
            map.infoWindowView(this);
        }
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        map.markers.remove(this);
        infoWindowShown = false;
    }
}
