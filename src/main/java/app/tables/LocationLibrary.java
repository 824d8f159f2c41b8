package app.tables;

import android.content.Context;

import com.solvavo.libintf.Library;

/**
 * What the location tracker carries out beside geolocation's positions and watches, for Lua apps
 * (namespace "location"): usegps(flag) says whether the tracker that is made next uses the fused
 * provider (Play services) or the platform's; refresh() asks the running tracker for a new position;
 * stop() stops the running tracker's updates.
 */
public class LocationLibrary implements Library {
    public static final String[] METHODS = {"usegps", "refresh", "stop"};

    public LocationLibrary(Context context) {
    }

    public String getNameSpace() {
        return "location";
    }

    public String[] getMethods() {
        return METHODS;
    }

    /**
     * index follows the order of METHODS; every index other than 0 and 1 stops the tracker.
     */
    public Object[] execute(int index, Object[] args) {
        if (index == 0) {
            // A missing argument, or anything but Boolean.TRUE, passes false.
            LocationTracker.setGpsEnabled(args != null && args.length > 0 && Boolean.TRUE.equals(args[0]));
        } else if (index == 1) {
            LocationTracker.refreshInstance();
        } else {
            LocationTracker.stopInstance();
        }
        // No values go back to Lua.
        return null;
    }
}
