/*
 * Shared string keys for cell ID, latitude and longitude, plus an integer coordinate scale of
 * 100000.
 */
package app.tables;

public class LocationKeys {
    public static final String CELL_ID_KEY = "cellid";
    public static final int COORDINATE_SCALE = 100000;
    public static final String LATITUDE_KEY = "latitude";
    public static final String LONGITUDE_KEY = "longitude";
}
