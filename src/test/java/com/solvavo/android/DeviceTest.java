/*
 * Drives device features from script code against Robolectric's shadows: permission requests and
 * checks, the camera widget and the accelerometer. Each test builds KonyMain through start and
 * waits for startup output, then evaluates script on the test thread through run, which returns
 * the result as a string. Permission prompts are answered by answer, which waits for a request
 * newer than the last one answered and hands the result back to the activity as the system does.
 * Tests wait through settle for every asynchronous answer before asserting.
 */
package com.solvavo.android;

import static app.tables.AppHarness.find;
import static app.tables.AppHarness.findClass;
import static app.tables.AppHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceView;
import android.view.View;

import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import app.tables.CameraPreview;
import app.tables.EventBus;
import app.tables.SensorBridge;

/** The device jobs from a script, Robolectric's shadows as the device: permissions, camera, sensors. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * The two permissions granted up front so that camera checks and the camera widget find them
     * already held.
     */
    private static final String[] CAMERA_AND_STORAGE = {"android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Set by start; root and answer read it, so start must run first.
     */
    private KonyMain activity;
    /**
     * The shadow keeps returning the last request until a new one arrives, so answer compares
     * against this by identity to avoid answering one request twice.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void aRequestedPermissionReachesTheScriptWithTheResultCode() {
        start();
        // The callback pushes each status, so got.join() lists the answers in arrival order.
        run("var got = []; function ask() { kony.application.requestPermission(1003,"
                + " function (r) { got.push(r.status); }, {isAccessModePublic: true}); } ask();");
        answer(true);
        // A granted request reaches the callback as 50002; the denied one below arrives as 50001.
        settle(() -> "50002".equals(run("got.join()")));
        run("ask();");
        answer(false);
        settle(() -> "50002,50001".equals(run("got.join()")));
        assertEquals("50002,50001", run("got.join()"));
        // An unknown code answers 50000 through the callback, and a missing callback is error 100.
        run("kony.application.requestPermission(5, function (r) { got.push(r.status); });"
                + " try { kony.application.requestPermission(1003); } catch (e) { got.push(e.message); }");
        settle(() -> run("got.join()").endsWith("50000"));
        // The missing-callback error is thrown and caught at once, while code 5 answers later
        // through its callback, so the message comes before 50000.
        assertEquals("50002,50001,com.solvavo.vm.LuaError: 100ErrorInsufficient number of parameters passed to"
                + " kony.application.requestPermission(),50000", run("got.join()"));
    }

    @Test
    public void theOptionsOfTheCameraCodeChooseItsPermissions() {
        start();
        // Granted directly, so checkPermission answers synchronously and no prompt appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AND_STORAGE);
        // Options go with codes by index: {} and isAccessModePublic expect 50002, isVideoCapture
        // expects 50001 despite both listed permissions being granted, and the unknown 9999
        // expects 50000.
        assertEquals("50002 50002 50001 50000", run("var a = kony.application;"
                + " [1003, 1003, 1003, 9999].map(function (code, i) { return a.checkPermission(code,"
                + " [{}, {isAccessModePublic: true}, {isVideoCapture: true}, {}][i]).status; }).join(' ')"));
    }

    @Test
    public void theGrantedPhoneStatePermissionChecksGranted() {
        start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        // String() turns the numeric status into text for the comparison.
        assertEquals("50002", run("String(kony.application.checkPermission(1011).status)"));
    }

    @Test
    public void aCaptureReachesOnCaptureAndNoPermissionIsTheCodesError() {
        start();
        // A back-facing camera registered at index 0 gives the widget a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Posted, not run: creating the widget waits for the permission answer, and run would
        // block the test thread that must call answer.
        onVmThread("var got = []; function camera() { try { return Camera({id: 'cam', text: 'Capture',"
                + " onCapture: function (c, r) { got.push(c.id + ' ' + r); }}); } catch (e) { got.push(e.message); } }"
                + " camera();");
        answer(false);
        settle(() -> !"".equals(run("got.join()")));
        // With the permission denied, the widget constructor throws and the catch pushes its
        // message.
        assertEquals("com.solvavo.vm.LuaError: 2300PermissionErrordenied", run("got.join()"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AND_STORAGE);
        // Permissions are now granted, so camera() builds the widget without a prompt; it is added
        // to a new form and shown.
        run("got = []; var f = Form({id: 'cf'}); kony.ui.FlexContainer.add(f, camera()); showForm(f);");
        settle(() -> find(root(), "Capture") != null);
        // findClass gives the first SurfaceView in the tree, the widget's preview.
        CameraPreview preview = (CameraPreview) findClass(root(), SurfaceView.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) preview).getFakeSurfaceHolder();
        // The surface callbacks are called by hand with the shadow's fake holder, giving the
        // preview a 288 by 240 surface before capture.
        preview.surfaceCreated(holder);
        preview.surfaceChanged(holder, 0, 288, 240);
        find(root(), "Capture").performClick();
        // The shadow camera calls the autofocus callback only when told; here it reports success,
        // after which onCapture is expected to get the saved image's content URI.
        shadowOf(preview.camera).invokeAutoFocusCallback(true, preview.camera);
        settle(() -> !"".equals(run("got.join()")));
        assertTrue(run("got.join()"), run("got.join()").startsWith("cam content://media/external/images/media/"));
    }

    @Test
    public void theAccelerometerStopsAtItsHiddenServiceNameAndReadsAtItsRateBeyondIt() throws Exception {
        // The sensor is added before start so it exists when the app looks it up.
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        start();
        run("var n = 0; function monitor() { try { accelerometer.configure(function () { n++; },"
                + " function () {}, {}); return 'started'; } catch (e) { return e.message; } }");
        // EventBus asks for the sensor manager by a hidden name (""): there is none.
        assertTrue(run("monitor()").contains("\"this.sensorManager\" is null"));

        // Given a sensor manager under the name asked for, readings come at most one per 200 ms, to the
        // latest callback alone when configure is called twice.
        shadowOf(app).setSystemService("", sensors);
        assertEquals("started", run("monitor()"));
        // Configuring again replaces the callback, so both calls still count as one listener's
        // work below.
        assertEquals("started", run("monitor()"));
        // Five readings in one burst leave n at 1: not 5, and not 2 despite two configure calls.
        for (int i = 0; i < 5; i++) {
            read(sensors);
        }
        settle(() -> !"0".equals(run("String(n)")));
        assertEquals("1", run("String(n)"));
        // 250 ms of real time passes the 200 ms gap, so the next reading counts.
        Thread.sleep(250);
        read(sensors);
        settle(() -> !"1".equals(run("String(n)")));
        assertEquals("2", run("String(n)"));
        run("accelerometer.unregister();");
        // unregister removes the app's listener from the sensor manager.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        Thread.sleep(250);
        read(sensors);
        // n is expected to stay at 2, so the shorter limit keeps the wait brief.
        settle(() -> !"2".equals(run("String(n)")), 100);
        assertEquals("2", run("String(n)"));
        // Shake keys given twice and cleared release the sensor.
        run("accelerometer.applyProperties({shake: monitor}); accelerometer.applyProperties({shake: monitor});"
                + " accelerometer.clearKeys(['shake']);");
        // Even after the shake key was applied twice, one clearKeys leaves no listener.
        assertTrue("a forwarding listener still listens", shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void aOneReadingCallbackBesideReadingsAsTheyComeLeavesThemTheReadingAndNoError() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The hidden-name service is set before start, so the app finds the sensor manager from
        // the outset.
        shadowOf(app).setSystemService("", sensors);
        start();
        run("var got = []; accelerometer.registerCallback(function () { got.push('one'); },"
                + " function () { got.push('one error'); });"
                + " accelerometer.configure(function () { got.push('each'); }, function () { got.push('each error'); }, {});");
        // The one-reading callback takes its reading and leaves the listeners as they come.
        read(sensors);
        settle(() -> run("String(got.length)").equals("2"));
        assertEquals("one,each", run("got.join()"));
        run("accelerometer.unregister();");
    }

    /** The sensor bridge's callback configured twice and its shake keys loaded twice each stop at once. */
    @Test
    public void theSensorBridgesCallbackConfiguredTwiceAndShakeKeysLoadedTwiceStopAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(app).setSystemService("", sensors);
        start();
        // The bridge is driven from Java directly, without script.
        SensorBridge bridge = SensorBridge.getInstance();
        bridge.configure("onReading", "onError", null);
        bridge.configure("onReading", "onError", null);
        bridge.stop();
        // Read right after stop, before the relay below registers again.
        boolean callbackStopped = shadowOf(sensors).getListeners().isEmpty();
        LuaTable extras = new LuaTable();
        extras.setTable("shake", "onShake");
        bridge.loadExtras(extras);
        bridge.loadExtras(extras);
        LuaTable keys = new LuaTable();
        keys.add("shake");
        bridge.removeExtras(keys);
        boolean relayStopped = shadowOf(sensors).getListeners().isEmpty();
        // The sensor bus is made once for the process: the other tests start without one.
        ReflectionHelpers.setStaticField(EventBus.class, "instance", null);
        // The asserts follow the reset, since a failing assert would skip it.
        assertTrue("a callback still listens to the sensor", callbackStopped);
        assertTrue("a relay still listens to the sensor", relayStopped);
    }

    private static void read(SensorManager sensors) {
        // Sends one accelerometer event with fixed values and timestamp 1 to every listener
        // registered with the shadow manager.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {0.5f, 9.8f, 0.1f}).setTimestamp(1).build());
    }

    private void start() {
        activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        // The worker's reply shows the startup scripts have run.
        settle(() -> find(root(), "worker: pingping") != null);
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    private static String run(String script) {
        return String.valueOf(KonyJSVM.evaluate(script, "device.js"));
    }

    /** Runs the script on the VM thread, as the app's own scripts run (a permission asked blocks it). */
    private static void onVmThread(String script) {
        // The result of run is dropped; the script's effects are read later through run.
        KonyMain.getVmHandler().post(() -> run(script));
    }

    /** The user answers the permission request that comes next, as the system hands answers back. */
    private void answer(boolean grant) {
        // Waits until a request exists and is not the one answered last.
        settle(() -> shadowOf(activity).getLastRequestedPermission() != null
                && shadowOf(activity).getLastRequestedPermission() != answered);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        answered = request;
        // One result per requested permission: 0 is granted and -1 denied, as PackageManager
        // defines them.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? 0 : -1);
        if (grant) {
            // Granting on the application too makes later checks agree with the answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The "@android:requestPermissions:" who makes Activity route the result to its
        // permission-result callback with the names and results from data.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, data);
    }
}
