package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in (Play services maps is not served here): a line that the map holds; nothing draws it. */
public final class Polyline {
    private final List<Polyline> owner;
    public final PolylineOptions options;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public void remove() {
        owner.remove(this);
    }
}
