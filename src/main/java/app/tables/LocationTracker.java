/*
 * Abstract base for location providers. A lazily created singleton picks a GPS-backed or
 * network-backed subclass, and the subclass does the tracking, refreshing and cleanup. Results
 * reach script callbacks by packing a Location or a status code into LuaTables, putting them in a
 * Bundle, and posting a Message with what 7 and the callback as obj to the app's UI handler. The
 * ConfigReader-derived settings and the sequence counter are process-wide static state.
 * setGpsEnabled only affects the choice if it is called before the first getInstance.
 */
package app.tables;

import android.location.Location;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

public abstract class LocationTracker {
    /**
     * Minutes to milliseconds, e.g. 5 minutes gives 5 * 60 * 1000 = 300000 ms; the long literals
     * keep the multiplication in long arithmetic.
     */
    public static long refreshIntervalMillis = ConfigReader.getRefreshIntervalMinutes() * 60L * 1000L;
    /**
     * Seconds to milliseconds, e.g. 30 gives 30000.
     */
    public static long timeoutMillis = ConfigReader.getTimeoutSeconds() * 1000L;
    public static long defaultMinDistance = ConfigReader.getLastFixTime();
    public static long sequenceNumber = (long)0;
    public static boolean gpsEnabled = false;
    public static int stateCounter     =          3;
    public static int stateStep        =          1;
    public static int stateModulus     =          2;
    public static int stateRemainder   =          0;
    public static int getStateOne() { return           1; }
    public static int getStateTwo() { return          2; }
    public static int nextStateValue() { return             74; }
    public static byte kindOne = (byte)1;
    public static byte kindTwo = (byte)2;
    public static byte kindThree = (byte)3;
    private static String unusedLabel = StringDecoder.decodeTriple("",(char)243,(char)185,(char)2);
    public static String valueForKindOne = StringDecoder.decodePair("",(char)142,(char)0);
    public static String valueForKindTwo = StringDecoder.decodeTriple("",(char)190,(char)106,(char)0);
    public static String valueForKindThree = StringDecoder.decodePair("",(char)243,(char)1);
    /** What a denied location permission reports to the error callback (as ensurePermission raises it). */
    public static int permissionDeniedCode = RuntimePermissions.PERMISSION_ERROR_CODE;
    public static String permissionDeniedMessage = "Permission Denied for GeoLocation";
    private static LocationTracker instance = null;  
    public static void setGpsEnabled(boolean enabled) {
        try { gpsEnabled = enabled;
        } catch (Exception ignored) {}
    } 
    /**
     * The subclass is chosen once, on the first call, and no method here resets instance, so later
     * calls to setGpsEnabled do not switch it.
     */
    public static LocationTracker getInstance() {
        if (instance == null) {
            if (gpsEnabled && GpsLocationTracker.isAvailable()) {
                instance = new GpsLocationTracker();
            } else {
                instance = new NetworkLocationTracker();
            }
        }
        return instance;
    } 
    /**
     * Always asks a fresh NetworkLocationTracker, whichever subclass the singleton is.
     */
    public Location getLastLocation() {
        return new NetworkLocationTracker().getLastLocation();
    }
    public abstract long startTracking(Object callback, Object options, LuaTable table, long interval);
    public abstract void refreshLocation();
    public abstract void setMinimumInterval(long interval);
    public abstract boolean isStaleAfter(long millis);
    public abstract void dispatchEvent(Object callback, Object options, LuaTable table);
    public abstract void releaseResources();
    /**
     * Increments before returning, so the first call returns 1.
     */
    public static long nextSequence() {
        long next = sequenceNumber + 1L;
        sequenceNumber = next;
        return next;
    }

    /**
     * A null callback returns before any table or message is built.
     */
    public void sendLocationUpdate(Object callback, Location loc) {
        if (callback == null) return;
        LuaTable loctable = new LuaTable();
        // The inner table holds six fields from the fix, each boxed as a Double.
        loctable.setTable(StringDecoder.decodePair("",(char)186,(char)3), new Double(loc.getLatitude()));
        loctable.setTable(StringDecoder.decodePair("",(char)209,(char)4), new Double(loc.getLongitude()));
        loctable.setTable(StringDecoder.decodePair("",(char)229,(char)0), new Double(loc.getAccuracy()));
        loctable.setTable(StringDecoder.decodePair("",(char)116,(char)4), new Double(loc.getAltitude()));
        loctable.setTable(StringDecoder.decodeTriple("",(char)202,(char)110,(char)2), new Double(loc.getBearing()));
        loctable.setTable(StringDecoder.decodeTriple("",(char)10,(char)151,(char)1), new Double(loc.getSpeed()));
        // The outer envelope wraps the coordinate table together with the fix time in
        // milliseconds.
        LuaTable envelope = new LuaTable();
        envelope.setTable(StringDecoder.decodePair("",(char)166,(char)5), loctable);
        envelope.setTable(StringDecoder.decodePair("",(char)243,(char)4), new Double(loc.getTime()));
        // The callback travels in obj so the UI-thread handler knows whom to invoke; what 7 is
        // shared with sendStatus.
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = callback;
        Bundle dataBundle = new Bundle();
        dataBundle.putSerializable(StringDecoder.decodePair("",(char)114,(char)5), envelope);
        dataBundle.putSerializable(StringDecoder.decodePair("",(char)211,(char)1), true);
        msg.setData(dataBundle);
        KonyMain.getUiHandler().sendMessage(msg);
    }

    /**
     * Status codes 1, 2 and 3 get their fixed message and ignore extra; any other status stores
     * the caller's extra string instead. For example, status 2 stores valueForKindTwo.
     */
    public void sendStatus(Object callback, int status, String extra) {
        if (callback == null) return;
        LuaTable statustable = new LuaTable();
        statustable.setTable(StringDecoder.decodePair("",(char)197,(char)1), new Double(status));
        // The int status is compared with the byte after widening, so only exact values 1, 2 or 3
        // match.
        if (status == kindOne) {
            statustable.setTable(StringDecoder.decodePair("",(char)94,(char)3), valueForKindOne);
        } else if (status == kindTwo) {
            statustable.setTable(StringDecoder.decodePair("",(char)251,(char)2), valueForKindTwo);
        } else if (status == kindThree) {
            statustable.setTable(StringDecoder.decodePair("",(char)77,(char)2), valueForKindThree);
        } else {
            statustable.setTable(StringDecoder.decodePair("",(char)137,(char)3), extra);
        }
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = callback;
        Bundle dataBundle = new Bundle();
        dataBundle.putSerializable(StringDecoder.decodePair("",(char)157,(char)2), statustable);
        dataBundle.putSerializable(StringDecoder.decodeTriple("",(char)177,(char)194,(char)2), true);
        msg.setData(dataBundle);
        KonyMain.getUiHandler().sendMessage(msg);
    }
    /**
     * Releases the singleton's resources but keeps the reference, so getInstance afterwards
     * returns the same object.
     */
    public static void stopInstance() {
        LocationTracker current = instance;
        if (current != null) {
            instance.releaseResources();
        }
    }
    /**
     * Does nothing if getInstance has never been called.
     */
    public static void refreshInstance() {
        if (instance != null) {
            instance.refreshLocation();
        }
    }
}
