package app.tables;

import static app.tables.AppHarness.js;
import static app.tables.AppHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;

import com.solvavo.android.KonyMain;
import com.solvavo.notification.KonyLocalNotificationBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Geolocation, geofences and local notifications as an app's script calls them (geolocation,
 * kony.localnotifications), in the program as it starts, the user answering its permission requests.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private static final String CALLBACKS = "var seen = [];"
            + " function ok() { seen.push('ok ' + arguments.length); }"
            + " function failed() { seen.push('error ' + arguments.length); }";

    @Test
    public void aGrantedPositionRequestStopsAtTheHiddenLocationService() {
        KonyMain activity = start();
        js(CALLBACKS + " geolocation.getcurrentposition(ok, failed, {});");
        answer(activity, true);
        settle(() -> js("seen.length").equals(1.0));
        // The location manager is asked for by a hidden name, and the callback's arguments go under
        // hidden keys: the error callback runs, with none.
        assertEquals("error 0", js("seen.join()"));
    }

    @Test
    public void aDeniedPermissionReachesTheErrorCallback() {
        KonyMain activity = start();
        js(CALLBACKS + " geolocation.getcurrentposition(ok, failed);");
        answer(activity, false);
        settle(() -> js("seen.length").equals(1.0));
        assertEquals("error 0", js("seen.join()"));
    }

    @Test
    public void watchIdsCountUpAndAnUnknownIdClearsNothing() {
        start();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        Object first = js(CALLBACKS + " geolocation.watchposition(ok, failed, {});");
        assertEquals((Double) first + 1, js("geolocation.watchposition(ok, failed, {})"));
        js("geolocation.clearwatch(12345); geolocation.clearwatch(" + first + ");");
        assertEquals("undefined", js("typeof geolocation.watchposition()"));
        settle(() -> js("seen.length").equals(2.0));
        assertEquals("error 0,error 0", js("seen.join()"));
    }

    @Test
    public void geofencesAreBuiltOnTheVmThreadOnceThePermissionIsGranted() {
        KonyMain activity = start();
        // The fence keys are hidden strings: an entry's id, latitude, longitude and radius are all
        // its value under "". An entry without it, and one whose id is taken, is reported to the
        // callback.
        js(CALLBACKS + " geolocation.setgeofencescallback(failed);"
                + " geolocation.creategeofences([{'': '45'}, {'': '46'}, {}, {'': '45'}]);");
        answer(activity, true);
        // Play services' client then fails to connect on the VM thread: its work is done when a
        // task posted after it runs.
        boolean[] done = new boolean[1];
        KonyMain.getVmHandler().post(() -> done[0] = true);
        settle(() -> done[0] && js("seen.length").equals(2.0));
        assertEquals("error 0,error 0", js("seen.join()"));
    }

    /** The permission's error reaches the app's uncaught-exception handler, not the user's answer. */
    @Test
    public void aDeniedGeofencePermissionRaisesThePermissionError() {
        KonyMain activity = start();
        js("var caught = []; kony.lang.setUncaughtExceptionHandler(function (e) { caught.push(e.message); });"
                + " geolocation.creategeofences([{'': '45'}]);");
        answer(activity, false);
        settle(() -> js("caught.length").equals(1.0));
        KonyMain.setGlobalHandler(null);
        assertEquals("com.solvavo.vm.LuaError: 2300PermissionErrorPermission Denied for GeoLocation", js("caught.join()"));
    }

    @Test
    public void aNotificationGoesToTheRunningAppAndIsShownOtherwise() {
        ActivityController<KonyMain> controller = Robolectric.buildActivity(KonyMain.class).setup();
        settle(() -> controller.get().getCurrentForm() != null);
        // Its keys are hidden: the app cannot name a date or a name, so create always fails.
        assertEquals("100,101", js("var errors = []; try { kony.localnotifications.create({}); } catch (e) { errors.push(e.message); }"
                + " try { kony.localnotifications.create(); } catch (e) { errors.push(e.message); } errors.join().replace(/[^0-9,]/g, '')"));
        js(CALLBACKS + " kony.localnotifications.setCallbacks({'': ok});");
        Application app = RuntimeEnvironment.getApplication();
        // The alarm's broadcast as AlarmScheduler.setAlarm makes it (its action's suffix and its
        // extras' keys are hidden).
        Intent alarm = new Intent(app.getPackageName()).putExtra("", "n1");
        assertEquals(1, NotificationState.getState());
        try {
            new KonyLocalNotificationBroadcastReceiver().onReceive(app, alarm);
            fail("the app's callback was reached");
        } catch (StringIndexOutOfBoundsException e) {
            // On its way to the app's callback, the alarm's record is deleted from a database
            // whose name is hidden.
        }
        controller.pause().stop().destroy();
        assertEquals(0, NotificationState.getState());
        try {
            new KonyLocalNotificationBroadcastReceiver().onReceive(app, alarm);
            fail("the notification was shown");
        } catch (Resources.NotFoundException e) {
            // Its display setting is a resource of a hidden name.
        }
    }

    private static KonyMain start() {
        AppHarness.start();
        return KonyMain.getActContext();
    }

    /** The user answers the latest permission request, as the system hands the answer back. */
    private static void answer(KonyMain activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        Application app = RuntimeEnvironment.getApplication();
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, data);
    }
}
