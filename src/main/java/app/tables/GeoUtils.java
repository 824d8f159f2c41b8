package app.tables;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Point-in-shape tests on the sphere for kony.map.containsLocation (MapApi). A shape's edges are
 * great circles when geodesic is true, otherwise rhumb lines (straight on a Mercator map).
 * Distances are in meters, on the mean Earth radius that GeoUtils2 uses.
 */
public class GeoUtils {

    /**
     * Mean Earth radius in meters; every distance here is an angle scaled by it.
     */
    private static final double EARTH_RADIUS = 6.371009E06;
    // A point this close to an edge is on it (rounding of the spherical math).
    private static final double ON_EDGE_TOLERANCE = 1.0E-03;
    // The distance within which isNearEdge takes a point to be near an edge.
    private static final double DEFAULT_TOLERANCE = 0.1;

    private GeoUtils() {
    }

    /**
     * Whether point lies inside the polygon; the polygon is closed implicitly (its last point joins
     * its first). A ray from the point to the north pole is crossed an odd number of times by the
     * edges when the point is inside.
     */
    public static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
        int size = polygon.size();
        // An empty polygon contains nothing; size() is read first, so polygon must not be null.
        if (point == null || size == 0) {
            return false;
        }
        double lat = Math.toRadians(point.latitude);
        double lng = Math.toRadians(point.longitude);
        // Starting from the last point closes the ring: the first edge runs from the last point to
        // the first.
        LatLng previous = polygon.get(size - 1);
        int crossings = 0;
        for (LatLng current : polygon) {
            // An edge with a null end is skipped, and the ring goes on from the current point.
            if (previous == null || current == null) {
                previous = current;
                continue;
            }
            double lat1 = Math.toRadians(previous.latitude);
            double lat2 = Math.toRadians(current.latitude);
            // Longitudes relative to the point's meridian, in -PI..PI.
            double x1 = wrap(Math.toRadians(previous.longitude) - lng);
            double x2 = wrap(Math.toRadians(current.longitude) - lng);
            // The edge crosses the point's meridian (and not the opposite one) once.
            if ((x1 > 0) != (x2 > 0) && Math.abs(x2 - x1) < Math.PI) {
                // The ray runs north, so only edges that meet the meridian above the point count.
                if (edgeLatitudeAtMeridian(lat1, x1, lat2, x2, geodesic) > lat) {
                    crossings++;
                }
            }
            previous = current;
        }
        return (crossings & 1) != 0;
    }

    /** Whether point lies inside the polygon or within tolerance meters of its edges. */
    public static boolean containsLocationWithTolerance(LatLng point, List<LatLng> polygon, boolean geodesic,
            Double tolerance) {
        if (containsLocation(point, polygon, geodesic)) {
            return true;
        }
        // tolerance is unboxed and must not be null; the margin is measured to the closed ring.
        return distanceToEdges(point, polygon, geodesic, true) <= tolerance.doubleValue();
    }

    /** Whether point lies on the polyline (its points joined in order). */
    public static boolean isOnEdge(LatLng point, List<LatLng> polyline, boolean geodesic) {
        // One millimeter: closer than this the gap is taken as rounding.
        return distanceToEdges(point, polyline, geodesic, false) <= ON_EDGE_TOLERANCE;
    }

    /** Whether point lies within 0.1 meters of the polyline. */
    public static boolean isNearEdge(LatLng point, List<LatLng> polyline, boolean geodesic) {
        return distanceToEdges(point, polyline, geodesic, false) <= DEFAULT_TOLERANCE;
    }

    /** Whether point lies within tolerance meters of the polyline. */
    public static boolean isNearEdgeWithTolerance(LatLng point, List<LatLng> polyline, boolean geodesic,
            Double tolerance) {
        return distanceToEdges(point, polyline, geodesic, false) <= tolerance.doubleValue();
    }

    // The latitude (radians) at the point's meridian of the edge from (lat1, x1) to (lat2, x2),
    // whose longitudes x are relative to that meridian.
    private static double edgeLatitudeAtMeridian(double lat1, double x1, double lat2, double x2, boolean geodesic) {
        if (geodesic) {
            // On a great circle tan(lat) varies with the sines of the longitude differences.
            double tanLat = (Math.tan(lat1) * Math.sin(x2) - Math.tan(lat2) * Math.sin(x1)) / Math.sin(x2 - x1);
            return Math.atan(tanLat);
        }
        // A rhumb line is straight on the Mercator map.
        double y1 = mercator(lat1);
        double y2 = mercator(lat2);
        // Linear interpolation at x = 0; x1 and x2 differ because they lie on opposite sides.
        double y = y1 + (y2 - y1) * (0.0 - x1) / (x2 - x1);
        return inverseMercator(y);
    }

    // The shortest distance in meters from point to the edges of the path (closed when asked),
    // or infinity for an empty path.
    private static double distanceToEdges(LatLng point, List<LatLng> path, boolean geodesic, boolean closed) {
        double best = Double.POSITIVE_INFINITY;
        if (point == null || path == null || path.isEmpty()) {
            return best;
        }
        int size = path.size();
        if (size == 1) {
            // A single point is measured as a point, since it forms no edge.
            return path.get(0) == null ? best : distance(point, path.get(0));
        }
        // A closed path adds the edge from the last point back to the first through the modulo
        // below.
        int edges = closed ? size : size - 1;
        for (int i = 0; i < edges; i++) {
            LatLng from = path.get(i);
            LatLng to = path.get((i + 1) % size);
            if (from == null || to == null) {
                continue;
            }
            double d = geodesic ? distanceToGreatCircleSegment(point, from, to)
                    : distanceToRhumbSegment(point, from, to);
            if (d < best) {
                best = d;
            }
        }
        return best;
    }

    // Cross-track distance to the great-circle segment, or the distance to its nearer end when the
    // foot of the perpendicular falls outside it.
    private static double distanceToGreatCircleSegment(LatLng point, LatLng from, LatLng to) {
        double d13 = angularDistance(from, point);
        double d12 = angularDistance(from, to);
        // A zero-length segment is a point.
        if (d12 == 0.0) {
            return d13 * EARTH_RADIUS;
        }
        double delta = bearing(from, point) - bearing(from, to);
        // Clamping to [-1, 1] keeps rounding from making asin or acos return NaN.
        double crossTrack = Math.asin(Math.max(-1.0, Math.min(1.0, Math.sin(d13) * Math.sin(delta))));
        double cosCross = Math.cos(crossTrack);
        double alongTrack = cosCross == 0.0 ? 0.0
                : Math.acos(Math.max(-1.0, Math.min(1.0, Math.cos(d13) / cosCross)));
        // Along-track distance is negative when the point lies behind the start of the segment.
        if (Math.cos(delta) < 0.0) {
            alongTrack = -alongTrack;
        }
        // Past either end, the nearest point of the segment is that end.
        if (alongTrack < 0.0) {
            return d13 * EARTH_RADIUS;
        }
        if (alongTrack > d12) {
            return angularDistance(to, point) * EARTH_RADIUS;
        }
        return Math.abs(crossTrack) * EARTH_RADIUS;
    }

    // The distance to the nearest point of the rhumb-line segment, found on the Mercator map with
    // the longitudes taken relative to the point.
    private static double distanceToRhumbSegment(LatLng point, LatLng from, LatLng to) {
        double lng = Math.toRadians(point.longitude);
        double py = mercator(Math.toRadians(point.latitude));
        double x1 = wrap(Math.toRadians(from.longitude) - lng);
        double y1 = mercator(Math.toRadians(from.latitude));
        // x2 is x1 plus the wrapped edge span, so an edge across the antimeridian stays continuous
        // instead of jumping by 2*PI.
        double x2 = x1 + wrap(Math.toRadians(to.longitude) - Math.toRadians(from.longitude));
        double y2 = mercator(Math.toRadians(to.latitude));
        double dx = x2 - x1;
        double dy = y2 - y1;
        double lengthSquared = dx * dx + dy * dy;
        double t = 0.0;
        if (lengthSquared > 0.0) {
            t = ((0.0 - x1) * dx + (py - y1) * dy) / lengthSquared;
            // Clamping keeps the nearest point on the segment; a zero-length segment keeps t = 0,
            // its start.
            t = Math.max(0.0, Math.min(1.0, t));
        }
        double nearestLat = Math.toDegrees(inverseMercator(y1 + t * dy));
        double nearestLng = Math.toDegrees(lng + x1 + t * dx);
        return distance(point, new LatLng(nearestLat, nearestLng));
    }

    // Haversine distance in meters.
    private static double distance(LatLng a, LatLng b) {
        return angularDistance(a, b) * EARTH_RADIUS;
    }

    private static double angularDistance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // min(1, ...) keeps rounding near antipodal points from pushing asin past its domain.
        return 2 * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    // Initial great-circle bearing in radians.
    private static double bearing(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        return Math.atan2(Math.sin(dLng) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng));
    }

    private static double mercator(double lat) {
        return Math.log(Math.tan(lat * 0.5 + Math.PI / 4));
    }

    private static double inverseMercator(double y) {
        return 2 * Math.atan(Math.exp(y)) - Math.PI / 2;
    }

    // An angle in radians wrapped to -PI..PI.
    private static double wrap(double angle) {
        if (angle >= -Math.PI && angle < Math.PI) {
            return angle;
        }
        // Same form as GeoMath.wrap over a 2*PI range: 3*PI/2 gives (5*PI/2 % 2*PI + 2*PI) % 2*PI
        // - PI = -PI/2.
        return ((angle + Math.PI) % (2 * Math.PI) + 2 * Math.PI) % (2 * Math.PI) - Math.PI;
    }
}
