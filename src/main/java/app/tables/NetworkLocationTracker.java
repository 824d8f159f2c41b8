package app.tables;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Iterator;

public class NetworkLocationTracker extends LocationTracker{

    private static String tag;
    
    private LocationManager locationManager = null;

    // Single request served by the active request listener
    public LocationRequest activeRequest = null;
    
    // Listener that serves the active request
    private ProviderListener activeRequestListener = null;
    
    // Listener for tracked requests on one particular provider
    private ProviderListener dedicatedProviderListener = null;
    
    // Listener for tracked requests on any other provider
    private ProviderListener sharedProviderListener = null;
    
    // Tracked requests, keyed by request id
    public Hashtable<Long, LocationRequest> requests = null;
    
    // Provider update interval and distance overrides; -1 means use the defaults
    public long minTime = -1;
    public long minDistance = -1;
    
    static {
        tag = StringCipher.decode("", '\u0084', '\0');
    }

    public void initLocationManager() {
        if (locationManager == null) {
            Context activityContext = KonyMain.getActivityContext();
            if (activityContext != null) {
                locationManager = (LocationManager) activityContext.getSystemService(StringCipher.decodeKeyed("",
                        '\u00a1', '\u0099', '\0'));
            }
        }
    }

    @Override
    public Location getLastLocation() {
        long freshnessCutoff = System.currentTimeMillis() - refreshIntervalMillis;
        Location location = getLocationSince(freshnessCutoff);
        return location;
    }

    /**
     * Get the most accurate last known location newer than a given time. While no newer location
     * has been found, the most recent older one is kept instead.
     *
     * @param since Time in ms since epoch to filter locations
     *
     * @return Most accurate location
     */
    public Location getLocationSince(long since) {

        float bestAccuracy = Float.MAX_VALUE;

        Location retLocation = null;

        long bestLocationTime = Long.MIN_VALUE;

        initLocationManager();

        if (locationManager != null) {
            for (String provider : locationManager.getAllProviders()) {
                Location loc = locationManager.getLastKnownLocation(provider);

                if (loc == null) {
                    continue;
                }

                float accuracy = loc.getAccuracy();
                long time = loc.getTime();

                // Basic filtering
                if (time > since) {
                    if (accuracy < bestAccuracy) {
                        retLocation = loc;
                        bestAccuracy = accuracy;
                        bestLocationTime = time;
                        continue;
                    }
                }
                if (time >= since || bestAccuracy != Float.MAX_VALUE || time <= bestLocationTime) {
                    continue;
                }

                retLocation = loc;
                bestLocationTime = time;
            }
        }

        return retLocation;
    }

    public Location getBestLastKnownLocation() {
        Location bestResult = null;
        long bestTime = Long.MIN_VALUE;

        initLocationManager();

        if (locationManager != null) {
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    long time = location.getTime();
                    if (time > bestTime) {
                        bestResult = location;
                        bestTime = time;
                    }
                }
            }
        }

        return bestResult;
    }

    private Location getFreshLocation(long maxAgeMillis) {
        Location result = getBestLastKnownLocation();
        if (maxAgeMillis > 0L) {
            if (result != null) {
                long time = result.getTime();
                long threshold = System.currentTimeMillis() - maxAgeMillis;
                if (time >= threshold) {
                    return result;
                }
            }
            result = null;
        }
        return result;
    }

    @Override
    public void dispatchEvent(Object callbackHandle, Object errorHandle, LuaTable tableheld) {
        boolean isPrimary = false;
        boolean requireFresh = false;
        long intervalMillis = -1;
        minDistance = minTime = -1; //reset provider update intervals and distances
        
        if ((tableheld != null)) {
            Object val = tableheld.getTable(StringCipher.decodeKeyed("", '\u0003', '`', '\0'));
            if (val != LuaNil.nil) {
                long maxAge = ((Double) val).longValue();
                if (maxAge > 0) {
                    Location location = getFreshLocation(maxAge);
                    if (location != null) {
                        sendLocationUpdate(callbackHandle, location);
                        return;
                    }
                }
            }

            val = tableheld.getTable(StringCipher.decode("", '\u001b', '\u0003'));
            if(val!= LuaNil.nil){
                intervalMillis = ((Double) val).longValue();
            }
            if (intervalMillis == 0) {
                sendStatus(errorHandle, kindThree, valueForKindThree);
                return;
            }
            
            val = tableheld.getTable(StringCipher.decode("", '\u0001', '\u0004'));
            if(val != LuaNil.nil){
                isPrimary = ((boolean) val);
            }

            val = tableheld.getTable(StringCipher.decode("", '\u00b7', '\0'));
            if(val != LuaNil.nil){
                requireFresh = ((boolean) val);
            }
        }

        String selectedProvider = selectProvider(isPrimary, requireFresh);

        // We'll only have one request outstanding at a time, so replace any previous request
        if (activeRequest != null) {
            detachListeners();
        }

        if (selectedProvider == null || !requestProviderUpdates(selectedProvider, getActiveRequestListener())) {
            detachListeners();
            sendStatus(errorHandle, kindTwo, valueForKindTwo);
            activeRequest = null;
        } else {
            boolean satisfiedImmediately = false;
            // When requested, supply a known location right away instead of
            // waiting for the first update.
            if (requireFresh) {
                // Use maxage 0 to accept any location found
                Location location = getFreshLocation(0);
                if (location != null) {
                    sendLocationUpdate(callbackHandle, location);
                    satisfiedImmediately = true;
                    intervalMillis = 60000L;  // one minute
                }
            }

            if (activeRequest == null) {
                // one shot request
                activeRequest = new LocationRequest(true);
            }
            activeRequest.configure(callbackHandle, errorHandle, intervalMillis, isPrimary, selectedProvider);
            activeRequest.setPaused(requireFresh);
            activeRequest.postCallback();
            activeRequest.deliveredLast = satisfiedImmediately;
        }
    }

    @Override
    public long startTracking(Object callbackHandle, Object errorHandle, LuaTable tableheld, long id){
        long intervalMillis = -1;
        boolean isPrimary = false;
        minDistance = minTime = -1; //reset provider update intervals and distances
        
        if ((tableheld != null)) {

            Object val = tableheld.getTable(StringCipher.decodeKeyed("", '\u00f1', '\u000b', '\0'));
            if(val != LuaNil.nil){
                int maxAge = ((Double) val).intValue();
                Location loc = getBestLastKnownLocation();
                if(loc != null){
                    if(loc.getTime() >= (System.currentTimeMillis() - maxAge)){
                        sendLocationUpdate(callbackHandle, loc);
                    }
                }
            }

            val = tableheld.getTable(StringCipher.decodeKeyed("", '\u00ee', '\u009c', '\0'));
            if(val != LuaNil.nil){
                intervalMillis = ((Double) val).longValue();
            }
            if (intervalMillis == 0) {
                sendStatus(errorHandle, kindThree, valueForKindThree);
                return 0;
            }

            val = tableheld.getTable(StringCipher.decode("", '\u00f7', '\u0003'));
            if(val != LuaNil.nil){
                isPrimary = ((boolean) val);
            }

            val = tableheld.getTable(StringCipher.decodeKeyed("", '\u0086', '\u00ef', '\u0002'));
            if(val instanceof Double){
                minTime = ((Double) val).longValue();
            }

            val = tableheld.getTable(StringCipher.decode("", '\u0014', '\u0004'));
            if(val instanceof Double){
                minDistance = ((Double) val).longValue();
            }
        }

        String selectedProvider = selectProvider(isPrimary, false);
        if(selectedProvider != null && requestProviderUpdates(selectedProvider, getListenerForProvider(selectedProvider))){
            if(requests == null){
                requests = new Hashtable<Long, LocationRequest>();
            }

            LocationRequest locRequest = new LocationRequest(false);
            locRequest.configure(callbackHandle, errorHandle, intervalMillis, isPrimary, selectedProvider);
            requests.put(id, locRequest);
            if(intervalMillis > 0){
                locRequest.scheduleUpdates();
            }
        }else{
            sendStatus(errorHandle, kindTwo, valueForKindTwo);
            return 0;
        }

        return id;
    }

    @Override
    public void setMinimumInterval(long id){
        if(requests != null && !requests.isEmpty()){
            LocationRequest req = requests.remove(id);
            if(req != null){
                removeRequest(req);
            }
        }
    }

    public boolean requestProviderUpdates(String provider, ProviderListener pl) {
        boolean b = false;
        initLocationManager();
        if (locationManager != null && pl != null && provider != null) {
            try {
                long durationMillis;
                if (minTime > -1) {
                    durationMillis = minTime;
                } else {
                    durationMillis = timeoutMillis;
                }
                long minimumDistance;
                if (minDistance > -1) {
                    minimumDistance = minDistance;
                } else {
                    minimumDistance = defaultMinDistance;
                }
                locationManager.requestLocationUpdates(provider, durationMillis, minimumDistance, pl);

                b = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    private String selectProvider(boolean isPrimary, boolean requireFresh) {
        String provider = null;
        initLocationManager();

        if (locationManager == null) {
            return provider;
        }

        if (requireFresh) {
            provider = locationManager.getBestProvider(new Criteria(), true);
            if (provider == null) {
                if (isPrimary) {
                    provider = StringCipher.decode("", 'c', '\u0002');
                } else {
                    provider = StringCipher.decodeKeyed("", 'f', 'c', '\u0001');
                }
            }
        } else if (isPrimary) {
            if (locationManager.isProviderEnabled(StringCipher.decode("", 'K', '\u0001'))) {
                provider = StringCipher.decode("", 'e', '\u0004');
            } else if (locationManager.isProviderEnabled(StringCipher.decodeKeyed("", ',', '\u001a', '\u0003'))) {
                provider = StringCipher.decodeKeyed("", '\u00f2', '\u00e0', '\u0003');
            }
        } else {
            if (locationManager.isProviderEnabled(StringCipher.decode("", '*', '\u0004'))) {
                provider = StringCipher.decodeKeyed("", '\u00e3', ';', '\u0001');
            }
        }
        return provider;
    }

    @Override
    public void refreshLocation() {
        clearRequests();
    }

    @Override
    public void releaseResources() {
        stopAllUpdates();
    }

    @Override
    public boolean isStaleAfter(long id) {
        if (requests == null) {
            return false;
        }
        return requests.containsKey(id);
    }

    private void stopAllUpdates() {
        if (activeRequest != null) {
            detachListeners();
        }
        stopAllRequests();
    }

    private void stopAllRequests() {
        if (requests == null || requests.isEmpty()) {
            return;
        }
        for (LocationRequest request : requests.values()) {
            removeRequest(request);
        }
    }

    private void detachListeners() {
        if (locationManager != null && activeRequestListener != null) {
            locationManager.removeUpdates(activeRequestListener);
        }

        if (activeRequest != null) {
            activeRequest.unregisterListener();
        }

        if (requests != null && !requests.isEmpty()) {
            return;
        }

        locationManager = null;
    }

    // Stops one tracked request and drops its provider listener when no other active request uses that provider
    private void removeRequest(LocationRequest requestId) {
        if (locationManager != null && requestId != null) {
            int otherFreshRequests = 0;
            if (requests != null && !requests.isEmpty()) {
                for (LocationRequest other : requests.values()) {
                    if (other == requestId || !other.active) {
                        continue;
                    }
                    if (other.provider.equals(requestId.provider)) {
                        ++otherFreshRequests;
                        break;
                    }
                }
            }

            if (otherFreshRequests == 0) {
                if (requestId.provider.equals(StringCipher.decode("", '\u00ff', '\u0003'))) {
                    locationManager.removeUpdates(dedicatedProviderListener);
                } else if (requestId.provider.equals(StringCipher.decode("", '\u00e2', '\u0005'))) {
                    locationManager.removeUpdates(sharedProviderListener);
                }
            }

            if ((requests == null || requests.isEmpty()) && activeRequest == null) {
                locationManager = null;
            }
        }
        if (requestId != null) {
            requestId.unregisterListener();
            requestId.active = false;
        }
    }

    /**
     * Return the listener that serves the active request, creating it if needed.
     */
    private ProviderListener getActiveRequestListener() {
        if (activeRequestListener == null) {
            activeRequestListener = new ProviderListener(true);
        }
        return activeRequestListener;
    }

    /**
     * Return the listener for tracked requests on the given provider, creating it if needed.
     */
    private ProviderListener getListenerForProvider(String provider) {
        if (provider == null) {
            return null;
        }
        if (provider.equals(StringCipher.decodeKeyed("", '\u0082', '\u0004', '\0'))) {
            if (dedicatedProviderListener == null) {
                dedicatedProviderListener = new ProviderListener(false);
            }
            return dedicatedProviderListener;
        }
        if (sharedProviderListener == null) {
            sharedProviderListener = new ProviderListener(false);
        }
        return sharedProviderListener;
    }

    /**
     * Re-selects a provider for the active request; reports an error and drops the request if none can be used.
     */
    private void stopActiveRequest() {

        if (activeRequest != null) {
            activeRequest.unregisterListener();

            String selectedProvider = selectProvider(activeRequest.requireFresh, activeRequest.paused);

            if ((selectedProvider != null) && requestProviderUpdates(selectedProvider, getActiveRequestListener())) {
                activeRequest.scheduleUpdates();
                return;
            }

            if (!activeRequest.deliveredLast) {
                activeRequest.notifyError(kindTwo, valueForKindTwo);
            }

            detachListeners();
            activeRequest = null;
        }
    }

    /**
     * Re-selects a provider for every tracked request; requests without a usable provider get an error and are dropped.
     */
    private void restartRequests() {
        if (requests == null || requests.isEmpty()) {
            return;
        }

        Iterator<LocationRequest> iterator = requests.values().iterator();

        while (iterator.hasNext()) {
            LocationRequest activeRaw = iterator.next();
            activeRaw.unregisterListener();

            String selectedProvider = selectProvider(activeRaw.requireFresh, activeRaw.paused);

            if ((selectedProvider != null) && requestProviderUpdates(selectedProvider, getListenerForProvider(selectedProvider))) {
                activeRaw.active = true;
                activeRaw.scheduleUpdates();
                continue;
            }

            activeRaw.notifyError(kindTwo, valueForKindTwo);

            iterator.remove();

            removeRequest(activeRaw);
        }
    }

    private void clearRequests() {
        stopActiveRequest();
        restartRequests();
    }

    /**
     * Receives provider updates and passes them on to the active request (foreground listener)
     * or to the tracked requests.
     */
    public class ProviderListener implements LocationListener {

        private boolean isForeground = false;

        public ProviderListener(boolean isForeground) {
            this.isForeground = isForeground;
        }

        public void onLocationChanged(Location loc) {
            if (isForeground) {
                if (activeRequest != null && loc != null) {
                    if (!activeRequest.deliveredLast) {
                        activeRequest.deliverLocation(loc);
                    }

                    detachListeners();
                    activeRequest = null;
                }
                return;
            }

            if (requests == null || requests.isEmpty()) {
                return;
            }

            for (LocationRequest request : requests.values()) {
                String realtimeProvider = loc.getProvider();
                // A location without a provider goes to every request
                if (realtimeProvider != null) {
                    if (realtimeProvider.equals(request.provider)) {
                        request.deliverLocation(loc);
                    }
                } else {
                    request.deliverLocation(loc);
                }
                request.postCallback();
            }
        }

        public void onProviderDisabled(String provider) {
            if (locationManager == null) {
                return;
            }

            // Re-select a provider for the active request unless it is paused
            if (activeRequest != null && !activeRequest.paused) {
                detachListeners();
                stopActiveRequest();
            }

            stopAllRequests();
            restartRequests();
        }

        public void onProviderEnabled(String provider) {
            stopAllUpdates();
            clearRequests();
        }

        public void onStatusChanged(String provider, int status, Bundle info) {
            if (status != LocationProvider.OUT_OF_SERVICE && status != LocationProvider.TEMPORARILY_UNAVAILABLE) {
                return;
            }

            if (isForeground) {
                if (activeRequest == null || !activeRequest.provider.equals(provider)) {
                    return;
                }
                if (!activeRequest.deliveredLast) {
                    activeRequest.notifyError(kindTwo, valueForKindTwo);
                }
                detachListeners();
                activeRequest = null;
                return;
            }

            if (requests != null && !requests.isEmpty()) {
                for (LocationRequest request : requests.values()) {
                    request.notifyError(kindTwo, valueForKindTwo);
                    request.postCallback();
                }
            }
        }
    }

    public class LocationRequest implements Runnable {
        private Object callback = null;
        private Object errorCallback = null;
        private long intervalMillis = -1;
        private boolean isPrimary = false;
        private boolean requireFresh = false;
        public String provider = null;
        public boolean active = true; // False if not currently receiving updates
        public boolean paused = false;
        public boolean deliveredLast = false; // True if a location was already delivered when the request started

        public LocationRequest(boolean isPrimary) {
            this.isPrimary = isPrimary;
        }

        public void configure(Object callback, Object errorCallback, long intervalMillis, boolean requireFresh, String provider) {
            this.callback = callback;
            this.errorCallback = errorCallback;
            this.intervalMillis = intervalMillis;
            this.requireFresh = requireFresh;
            this.provider = provider;
        }

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        public void run() {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                // Called on the main thread: hand the work to Kony's handler
                KonyMain.getUiHandler().post(this);
            } else {
                requestOnWorker();
            }
        }

        public void requestOnWorker() {
            if (errorCallback == null) {
                return;
            }

            if (paused && !deliveredLast) {
                Location loc = getFreshLocation(0L);
                if (loc != null && callback != null) {
                    deliverLocation(loc);
                    if (isPrimary) {
                        detachListeners();
                        activeRequest = null;
                        return;
                    }
                }
            }

            if (!deliveredLast) {
                notifyError(kindThree, valueForKindThree);
            }

            if (isPrimary) {
                detachListeners();
                activeRequest = null;
            } else {
                postCallback();
            }
        }

        public void postCallback() {
            KonyMain activityContext = KonyMain.getActivityContext();
            if (activityContext != null) {
                KonyMain.removeFromUi(this, null);
                if (intervalMillis > 0) {
                    KonyMain.postToUiDelayed(this, null, intervalMillis);
                }
            }
        }

        public void scheduleUpdates() {
            KonyMain activityContext = KonyMain.getActivityContext();
            if (activityContext == null || intervalMillis <= 0) {
                return;
            }
            KonyMain.postToUiDelayed(this, null, intervalMillis);
        }

        public void unregisterListener() {
            if (KonyMain.getActivityContext() != null && intervalMillis > 0) {
                KonyMain.removeFromUi(this, null);
            }
        }

        public void deliverLocation(Location loc) {
            sendLocationUpdate(callback, loc);
        }

        public void notifyError(int code, String desc) {
            sendStatus(errorCallback, code, desc);
        }
    }
}
