package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in (Play services maps is not served here): an area that the map holds; nothing draws it. */
public final class Polygon {
    private final List<Polygon> owner;
    public final PolygonOptions options;

    public Polygon(List<Polygon> owner, PolygonOptions options) {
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
