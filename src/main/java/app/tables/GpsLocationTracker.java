/*
 * Serves location to scripts through the fused location provider. dispatchEvent reads the last
 * known location once, while startTracking registers a LocationCallback for repeated updates. The
 * watches map is the only shared state: it ties each watch id to its callback so that
 * setMinimumInterval, isStaleAfter and releaseResources can find, test and unregister it.
 */
package app.tables;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The location tracker over Google Play services' fused location provider, which LocationTracker
 * chooses while GPS is enabled and Play services location is bundled.
 */
public class GpsLocationTracker extends LocationTracker {
    /**
     * Keyed by watch id; unregistering needs the same callback instance that was registered.
     */
    private final Hashtable<Long, LocationCallback> watches = new Hashtable<Long, LocationCallback>();

    /** Whether the app bundles Google Play services location. */
    public static boolean isAvailable() {
        try {
            // Loading by name tests whether the class is present; any Throwable, such as
            // NoClassDefFoundError, counts as absent.
            Class.forName("com.google.android.gms.location.LocationServices");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private FusedLocationProviderClient client() {
        // A provider client is fetched on every call, always from the app context.
        return LocationServices.getFusedLocationProviderClient(KonyMain.getAppContext());
    }

    @Override
    public void dispatchEvent(final Object callback, final Object errorCallback, LuaTable options) {
        client().getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            public void onComplete(Task<Location> task) {
                // A failed task and a successful one with no cached location both go to the error
                // callback.
                Location location = task.isSuccessful() ? task.getResult() : null;
                if (location != null) {
                    sendLocationUpdate(callback, location);
                } else {
                    sendStatus(errorCallback, kindTwo, valueForKindTwo);
                }
            }
        });
    }

    @Override
    public long startTracking(final Object callback, Object errorCallback, LuaTable options, long id) {
        LocationCallback updates = new LocationCallback() {
            public void onLocationResult(LocationResult result) {
                // Only the newest location of each delivered batch is forwarded.
                sendLocationUpdate(callback, result.getLastLocation());
            }
        };
        // Stored before the request so that setMinimumInterval can find it by id.
        watches.put(id, updates);
        // Callbacks run on the main looper, with timeoutMillis as the interval and
        // defaultMinDistance as the minimum move.
        client().requestLocationUpdates(new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, timeoutMillis)
                .setMinUpdateDistanceMeters(defaultMinDistance).build(), updates, Looper.getMainLooper());
        return id;
    }

    @Override
    public void setMinimumInterval(long id) {
        // Removing the entry first makes a repeated call with the same id do nothing.
        LocationCallback updates = watches.remove(id);
        if (updates != null) {
            client().removeLocationUpdates(updates);
        }
    }

    @Override
    public boolean isStaleAfter(long id) {
        return watches.containsKey(id);
    }

    @Override
    public void refreshLocation() {
    }

    @Override
    public void releaseResources() {
        // The keys are copied because setMinimumInterval removes entries while the loop runs.
        for (Long id : new ArrayList<Long>(watches.keySet())) {
            setMinimumInterval(id);
        }
    }
}
