package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in (Play services maps is not served here): turns points of the map into pixels of its view
 * and back, on the Web Mercator plane (256 pixels wide at zoom 0, doubling at each zoom level),
 * with the camera's target at the view's centre.
 */
public final class Projection {
    private final LatLng target;
    private final double size;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        this.size = GoogleMap.WORLD_SIZE * Math.pow(2, zoom);
        this.width = width;
        this.height = height;
    }

    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng point) {
        double dx = x(point.longitude) - x(target.longitude);
        dx -= Math.round(dx);
        return new Point((int) Math.round(width / 2.0 + dx * size),
                (int) Math.round(height / 2.0 + (y(point.latitude) - y(target.latitude)) * size));
    }

    public LatLng fromScreenLocation(Point point) {
        double wx = x(target.longitude) + (point.x - width / 2.0) / size;
        double wy = y(target.latitude) + (point.y - height / 2.0) / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(latitude, wx * 360.0 - 180.0);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)),
                fromScreenLocation(new Point(width, 0))));
    }
}
