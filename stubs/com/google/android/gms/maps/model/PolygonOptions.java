package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in (Play services maps is not served here): an area's outline, holes and colours. */
public final class PolygonOptions {
    /**
     * Public fields here take the place of Play services' getters such as getPoints and getHoles,
     * which this stub lacks.
     */
    public final List<LatLng> points = new ArrayList<LatLng>();
    public final List<List<LatLng>> holes = new ArrayList<List<LatLng>>();
    public float strokeWidth = 10;
    public int strokeColor = 0xff000000;
    public int fillColor = 0;

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolygonOptions addHole(Iterable<LatLng> points) {
        List<LatLng> hole = new ArrayList<LatLng>();
        for (LatLng point : points) {
            hole.add(point);
        }
        holes.add(hole);
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }
}
