/*
 * Exposes location functions to Lua scripts under the "geolocation" namespace, and execute routes
 * each call by its index in methodNames. The position calls take a success callback, an optional
 * error callback and an optional options table. They check permission 192 and pass these to
 * LocationTracker either at once or after an asynchronous permission request. If that request is
 * refused, they report permissionDeniedCode through the error callback. The geofence calls check
 * that GpsLocationTracker is available and delegate to GeofenceManager.
 */
package app.tables;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class GeoLocationLibrary implements Library {
    /**
     * The order must match the case numbers in execute, because a script's call is sent as its
     * position in this array, so "watchposition" is index 1.
     */
    public static final String[] methodNames = {"getcurrentposition", "watchposition", "clearwatch",
            "creategeofences", "clearallgeofences", "setgeofencescallback"};

    /**
     * Only watchposition returns a value to the script; an index outside 0 to 5 falls through to
     * null.
     */
    public Object[] execute(int methodIndex, Object[] params) {
        switch (methodIndex) {
            case 0:
                getCurrentPosition(params);
                return null;
            case 1:
                return watchPosition(params);
            case 2:
                clearWatch(params);
                return null;
            case 3:
            	createGeofences(params);
            	return null;
			case 4:
				clearAllGeofences();
				return null;
	        case 5:
	        	setGeofencesCallback(params);
	        	return null;
        }
		return null;
    }

    public String[] getMethods() {
        return methodNames;
    }

    public String getNameSpace() {
        return "geolocation";
    }

    public void getCurrentPosition(Object[] params) {
        // Without a success callback the call does nothing, and no error is reported.
        if (params == null || params.length <= 0 || params[0] == null || params[0] == LuaNil.nil) {
            return;
        }
        final Object success = params[0];
        Object error = null;
        LuaTable gps = null;
        if (params.length > 1 && params[1] != null && params[1] != LuaNil.nil) {
            error = params[1];
        }
        if (params.length > 2 && params[2] != null && params[2] != LuaNil.nil) {
            // The third argument must be a Lua table, or the cast throws.
            gps = (LuaTable) params[2];
        }
        // Final copies are needed so the anonymous permission callback can capture the optional
        // values.
        final Object errorCopy = error;
        final LuaTable gpsCopy = gps;
        int permCode = 192;
        if (RuntimePermissions.checkPermission(permCode) == 50002) {
            LocationTracker.getInstance().dispatchEvent(success, error, gps);
            return;
        }
        RuntimePermissions.requestPermissionAsync(permCode, new RuntimePermissions.PermissionCallback() {
            public void onResult(int response) {
                if (response == 50002) {
                    LocationTracker.getInstance().dispatchEvent(success, errorCopy, gpsCopy);
                } else {
                    LocationTracker.getInstance().sendStatus(errorCopy, LocationTracker.permissionDeniedCode, LocationTracker.permissionDeniedMessage);
                }
            }
        });
    }

    public Object[] watchPosition(Object[] params) {
        if (params != null && params.length > 0) {
            if (params[0] != null && params[0] != LuaNil.nil) {
                final Object success = params[0];
                Object error = null;
                LuaTable gps = null;
                if (!(params.length <= 1 || params[1] == null || params[1] == LuaNil.nil)) {
                    error = params[1];
                }
                if (!(params.length <= 2 || params[2] == null || params[2] == LuaNil.nil)) {
                    gps = (LuaTable) params[2];
                }
                // The watch id is taken before the permission is known, so the script receives it
                // even while the request is pending or is later refused.
                final long watchId = LocationTracker.nextSequence();
                final Object errorCopy = error;
                final LuaTable gpsCopy = gps;
                int permCode = 192;
                if (RuntimePermissions.checkPermission(permCode) == 50002) {
                    LocationTracker.getInstance().startTracking(success, error, gps, watchId);
                } else {
                    RuntimePermissions.requestPermissionAsync(permCode, new RuntimePermissions.PermissionCallback() {
                        public void onResult(int response) {
                            if (response == 50002) {
                                LocationTracker.getInstance().startTracking(success, errorCopy, gpsCopy, watchId);
                            } else {
                                LocationTracker.getInstance().sendStatus(errorCopy, LocationTracker.permissionDeniedCode, LocationTracker.permissionDeniedMessage);
                            }
                        }
                    });
                }
                // A non-positive sequence value yields no return value, so the script sees nil
                // instead of an id.
                if (watchId > 0) {
                    return new Object[]{Double.valueOf((double) watchId)};
                }
            }
        }
        return null;
    }

    public void clearWatch(Object[] params) {
        if (params != null && params.length > 0 && params[0] != null) {
            if (params[0] != LuaNil.nil) {
                // The id must arrive as a Double, which is the type watchPosition returns, so
                // watch id 3 comes back as 3.0 and becomes 3 here.
                long watchId = ((Double) params[0]).longValue();
                if (LocationTracker.getInstance().isStaleAfter(watchId)) {
                    // This permission check runs only when isStaleAfter accepts the id; otherwise
                    // the call has no effect.
                    RuntimePermissions.ensurePermission(192, "Permission Denied for GeoLocation");
                    LocationTracker.getInstance().setMinimumInterval(watchId);
                }
            }
        }
    }
    
	public void createGeofences(final Object[] params) {
		// Availability is checked before the permission request, so a missing library is reported
		// at once to the caller as a LuaError, even when permission was never asked for.
		if (!GpsLocationTracker.isAvailable()) {
			throw new LuaError(101, "Missing Library", "GooglePlayLocationServices are not bundled");
		}
		
		// Geofences use permission code 64, whereas the position calls use 192.
		int permCode = 64;
		if (RuntimePermissions.checkPermission(permCode) == 50002) {
			GeofenceManager.getInstance().restoreGeofences(params);
		} else {
			RuntimePermissions.requestPermissionAsync(permCode, new RuntimePermissions.PermissionCallback() {
				@Override
				public void onResult(int responseCode) {
					if (responseCode == 50002) {
						// Geofences are restored on the VM thread rather than inside the permission
						// callback: the Play services client may not block the UI thread.
						KonyMain.getVmHandler().post(new Runnable() {
							
							@Override
							public void run() {
								GeofenceManager.getInstance().restoreGeofences(params);
							}
						});
						
					} else {
						// The answer comes after createGeofences has returned: the error is raised on
						// the UI handler, which hands it to the app's uncaught-exception handler.
						KonyMain.getUiHandler().post(new Runnable() {
							
							@Override
							public void run() {
								throw new LuaError(2300, "PermissionError", "Permission Denied for GeoLocation");
							}
						});
					}
				}
			});
		}
	}
	
	public void clearAllGeofences() {
		if (!GpsLocationTracker.isAvailable()) {
			throw new LuaError(101, "Missing Library", "GooglePlayLocationServices are not bundled");
		}
		// No permission check is made here, unlike createGeofences; the removal is called with a
		// null argument.
		GeofenceManager.getInstance().removeGeofences(null);
	}
	
	public void setGeofencesCallback(final Object[] params) {
		// The script arguments are passed through unchecked, and there is no availability test as
		// there is in the other geofence calls.
		GeofenceManager.getInstance().handleTransition(params);
	}
}
