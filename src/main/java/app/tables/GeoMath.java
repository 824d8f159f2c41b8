package app.tables;

/**
 * The spherical helpers under GeoUtils2's computations: wrapping a value into a range and the
 * haversine of a distance and its inverse (angles in radians).
 */
public class GeoMath {

    /** x wrapped into [min, max): 190 in [-180, 180) gives -170. */
    public static double wrap(double x, double min, double max) {
        if (x >= min && x < max) {
            return x;
        }
        double range = max - min;
        // Java's % keeps the dividend's sign, so range is added before the second %. 190 in [-180,
        // 180): (370 % 360 + 360) % 360 - 180 = -170.
        return ((x - min) % range + range) % range + min;
    }

    /** The angle whose haversine is x. */
    public static double arcHav(double x) {
        return 2 * Math.asin(Math.sqrt(x));
    }

    private static double hav(double x) {
        double sin = Math.sin(x * 0.5);
        return sin * sin;
    }

    /** The haversine of the angle between two points, given their latitudes and longitude difference. */
    public static double havDistance(double lat1, double lat2, double deltaLng) {
        return hav(lat1 - lat2) + hav(deltaLng) * Math.cos(lat1) * Math.cos(lat2);
    }
}
