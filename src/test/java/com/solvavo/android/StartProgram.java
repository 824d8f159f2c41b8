package com.solvavo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import app.tables.CameraPreview;
import app.tables.VideoCameraView;

/**
 * The program's start under Robolectric, the host here: launches KonyMain, lets the main looper
 * run for about three seconds, prints the view tree and writes the screen as a PNG (system
 * property start.png, default target/screen.png). start.clicks names, comma-separated, the texts of
 * views to click one after the other, as a user would (in the dialog that shows, else on the screen);
 * the view tree is printed after each. "<back>" among them presses Back: an activity that finishes is
 * destroyed, as the host would. A text that is a link's in a view's text clicks that link.
 * Before the clicks, start.type names, comma-separated, FIELD=TEXT: TEXT is typed into the text
 * field that shows FIELD (its text or its hint), as a keyboard types it, and the keyboard's action
 * (done) is pressed. A toast that the app shows is printed.
 * An entry @X:Y taps the point X, Y (pixels) of the screen as the PNG shows it: a dialog that
 * shows is drawn, and tapped, in the middle of the screen.
 * The device: a back camera (the camera shadow, with a camcorder profile) whose surfaces are made as views show, whose
 * autofocus succeeds and whose recorder writes into its file; a media player that plays any source as
 * a sound of two seconds; an accelerometer (the sensor manager's shadow) that gets the reading
 * start.sensor ("x;y;z") at each settle; and a user who answers the permission requests in the order
 * of start.permissions ("grant" or "deny" each, comma-separated).
 * The web engine: a WebView (Robolectric's shadow loads nothing) loads the http page it was last
 * given, or posts the body that it was posted with (PostingWebView), as a browser would: it fetches
 * it with the cookies of the CookieManager, keeps the cookies
 * that the server sets there, adds the page to its history and calls its client's onPageStarted,
 * doUpdateVisitedHistory and onPageFinished. Among the
 * clicks, "<link URL>" is the user following a link in the shown page (the client is asked first,
 * then the page loads), "<call NAME.METHOD ARG…>" the page calling a JavaScript interface of the
 * WebView, and "<cookies URL>" prints the CookieManager's cookies of the URL.
 * The device also has a location manager whose GPS and network providers hold the fix
 * start.location ("lat;lon") and report it at each settle, and an alarm manager that fires each
 * alarm whose time has come.
 * Run with: mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    private static KonyMain activity;
    private static final List<String> answers = new ArrayList<String>();
    /**
     * The last request answered, kept so that a later settle does not answer it again.
     */
    private static ShadowActivity.PermissionsRequest answered;
    /**
     * Callbacks already told of a surface; never cleared, so no callback hears of one twice.
     */
    private static final Set<SurfaceHolder.Callback> surfaced = new HashSet<SurfaceHolder.Callback>();
    private static long sensorTime;
    private static int sensorListeners;

    private static Location fix;

    @Test
    public void start() throws Exception {
        run(null);
    }

    /**
     * The start, then what the user does; started, when given, runs on the main thread as soon as
     * KonyMain is launched (RunLua's script).
     */
    public static void run(Runnable started) throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Set before KonyMain is built, so the app finds the back camera at its start.
        ShadowCamera.addCameraInfo(0, back);
        // Every source reports a length of 2000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_HIGH, 2, 2, 2000000, 30, 1280, 720, 3, 96000, 44100, 1));
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // remove takes out one empty string only: "" gives no answers, while "grant,,,deny" keeps
        // one empty answer, which denies.
        answers.addAll(Arrays.asList(System.getProperty("start.permissions", "").split(",")));
        answers.remove("");
        // Without exactly two fields the device has no fix, and its providers are left as they
        // are.
        String[] latLon = System.getProperty("start.location", "").split(";");
        if (latLon.length == 2) {
            fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(latLon[0]));
            fix.setLongitude(Double.parseDouble(latLon[1]));
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                shadowOf(locations).setProviderEnabled(provider, true);
                shadowOf(locations).setLastKnownLocation(provider, fix);
            }
        }
        // setup() takes the activity through create, start and resume before started runs.
        ActivityController<KonyMain> controller = Robolectric.buildActivity(KonyMain.class).setup();
        activity = controller.get();
        if (started != null) {
            started.run();
        }
        settle();
        View root = activity.getWindow().getDecorView();
        print(root, 0);
        for (String item : System.getProperty("start.type", "").split(",")) {
            // Split at the first '=', so TEXT may hold '=' ("Name=a=b" types "a=b") and FIELD may
            // not; an entry without '=' is skipped.
            int eq = item.indexOf('=');
            if (eq < 0) {
                continue;
            }
            View field = find(root, item.substring(0, eq));
            // The field must take focus before it is typed into; a view that is no EditText is
            // neither focused nor typed into.
            boolean typed = field instanceof EditText && field.requestFocus();
            if (typed) {
                EditorInfo info = new EditorInfo();
                InputConnection input = field.onCreateInputConnection(info);
                input.commitText(item.substring(eq + 1), 1);
                // The field's own action is pressed; unspecified (0) and none (1) both fall back
                // to done.
                int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
                input.performEditorAction(action > EditorInfo.IME_ACTION_NONE ? action : EditorInfo.IME_ACTION_DONE);
            }
            System.out.println("type \"" + item.substring(eq + 1) + "\" into \"" + item.substring(0, eq) + "\": " + typed);
            settle();
            print(root, 0);
        }
        // A comma splits only when no '>' follows it before the next '<', so commas inside <...>
        // stay: "<call kony.run a,b>,OK" gives "<call kony.run a,b>" and "OK".
        for (String text : System.getProperty("start.clicks", "").split(",(?![^<]*>)")) {
            if (text.isEmpty()) {
                continue;
            }
            if (text.startsWith("<link ") || text.startsWith("<call ") || text.startsWith("<cookies ")) {
                page(root, text.substring(1, text.length() - 1));
                settle();
                print(root, 0);
                continue;
            }
            if (text.equals("<back>")) {
                activity.onBackPressed();
                // A finishing activity is taken through pause, stop and destroy here; later
                // entries still act on that same activity.
                if (activity.isFinishing()) {
                    controller.pause().stop().destroy();
                }
                settle();
                System.out.println("back: " + (activity.isDestroyed() ? "the activity is destroyed" : "the activity stays"));
                continue;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (text.startsWith("@")) {
                String[] xy = text.substring(1).split(":");
                System.out.println("tap " + text + ": " + tap(root, Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
            } else {
                // The dialog that shows is searched first, then the whole screen; a link is sought
                // only in the first of them.
                View shown = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : root;
                View target = find(shown, text);
                target = target != null ? target : find(root, text);
                System.out.println("click \"" + text + "\": " + (target != null ? click(target) : clickLink(shown, text)));
            }
            settle();
            dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog:");
                print(dialog.getWindow().getDecorView(), 1);
            }
            print(root, 0);
        }

        // start.drags names, comma-separated, NAME:DX:DY: a finger is put on the middle of the shown
        // view whose text is NAME (in the dialog that shows, else on the screen), or else whose
        // class is NAME as the tree prints it, moved by DX, DY pixels and lifted (0:0 is a tap).
        for (String drag : System.getProperty("start.drags", "").split(",")) {
            String[] parts = drag.split(":");
            // split drops trailing empty fields, so "Save:1:" has two parts and is skipped like an
            // entry without coordinates.
            if (parts.length < 3) {
                continue;
            }
            // NAME is all but the last two fields and their two colons, so it may hold colons:
            // "Save:as:10:-20" keeps its first 14 - 3 - 2 - 2 = 7 characters, "Save:as".
            String name = drag.substring(0, drag.length() - parts[parts.length - 1].length() - parts[parts.length - 2].length() - 2);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View window = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : root;
            View target = find(window, name);
            if (target == null) {
                // The class search covers the whole screen, and window becomes root with it, so
                // the touches go through the window that holds the target.
                target = findClass(window = root, name);
            }
            if (target != null) {
                drag(window, target, Float.parseFloat(parts[parts.length - 2]), Float.parseFloat(parts[parts.length - 1]));
            }
            System.out.println("drag \"" + drag + "\": " + (target != null));
            settle();
            print(root, 0);
        }

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Laid out at the display's size when it never was or has a layout pending, so the PNG
        // gets a real size.
        if (root.getWidth() == 0 || root.getHeight() == 0 || root.isLayoutRequested()) {
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        // State animations (a box's tick, a radio button's dot) drawn as they end.
        root.jumpDrawablesToCurrentState();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        View shown = shownDialog(root);
        if (shown != null) {
            // Translucent black over the screen, under the dialog, as a dialog's dim shows.
            canvas.drawColor(0x99000000);
            // Centred with integer halves; tap subtracts the same offsets, so a point read off the
            // PNG reaches the same pixel of the dialog.
            canvas.translate((root.getWidth() - shown.getWidth()) / 2, (root.getHeight() - shown.getHeight()) / 2);
            shown.draw(canvas);
        }

        // The absolute path has a parent even for a bare file name, so mkdirs can make its folder.
        File png = new File(System.getProperty("start.png", "target/screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getPath());
    }

    /**
     * Lets the main looper and the app's threads run for about three seconds, the device answering
     * and the screen drawn every 100 ms as a display does (layout animations move as they are drawn);
     * prints a new toast.
     */
    private static void settle() throws InterruptedException {
        // Runs what is queued now, and what that queues, before the clock moves.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
        }
        String reading = System.getProperty("start.sensor", "");
        for (int ms = 0; ms < 3000; ms += 100) {
            // Real time for the app's own threads: thirty steps sleep about 0.6 s in all while the
            // looper's clock moves 3 s.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (activity != null) {
                loadPages(activity.getWindow().getDecorView());
            }
            answerPermission();
            fireAlarms();
            device(activity.getWindow().getDecorView());
            // A reading at 0, 500, ..., 2500 ms: six per settle, 0.5 s apart, as feed's timestamps
            // count.
            if (!reading.isEmpty() && ms % 500 == 0) {
                feed(reading);
            }
            View screen = activity.getWindow().getDecorView();
            // Skipped until the window is attached and laid out, since a bitmap needs a width and
            // height above zero.
            if (screen.isAttachedToWindow() && screen.getWidth() > 0 && screen.getHeight() > 0) {
                // A frame's drawing time, which the display's draw would set: the animations' clock.
                ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                // The bitmap is thrown away; the draw is made for what it sets going, such as
                // animations.
                screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
        List<Intent> intents = new ArrayList<Intent>();
        // Each started activity is taken out once, so it prints once; putting each at the front
        // reverses the order in which they are handed out.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            intents.add(0, i);
        }
        for (Intent intent : intents) {
            StringBuilder extras = new StringBuilder();
            for (String key : intent.getExtras() != null ? intent.getExtras().keySet() : new HashSet<String>()) {
                extras.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
            System.out.println("intent: " + intent.getAction() + (intent.getData() == null ? ""
                    : " " + intent.getScheme() + ":" + intent.getData().getSchemeSpecificPart()) + extras);
        }
        if (fix != null) {
            LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            // The fix gets the current time at each settle, so it reads as fresh; the extra 100 ms
            // lets the listeners' callbacks run.
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Only the newest toast prints: of two toasts within one settle, only the later text
        // shows.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    /**
     * Per WebView, the last URL fetched, so a plain load of the same URL is fetched only once.
     */
    private static final Map<WebView, String> loaded = new HashMap<WebView, String>();

    /** The web engine: each WebView loads the http page it was given last, once, or posts what it was given. */
    private static void loadPages(View view) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            PostingWebView shadow = (PostingWebView) shadowOf(web);
            // A post takes the place of the last loaded URL, and both post fields are cleared
            // before the fetch, so a post plays once.
            String url = shadow.postedUrl != null ? shadow.postedUrl : shadow.getLastLoadedUrl();
            byte[] body = shadow.postedData;
            shadow.postedUrl = null;
            shadow.postedData = null;
            // Only http and https pages load. A post always plays, even to the URL already shown;
            // a plain load plays only when its URL differs from the last one this view fetched.
            if (url != null && url.startsWith("http") && (body != null || !url.equals(loaded.get(web)))) {
                loaded.put(web, url);
                fetch(url, body);
                // The history and the client hear of the page once the fetch has ended, whether it
                // succeeded or failed.
                shadowOf(web).pushEntryToHistory(url);
                WebViewClient client = shadowOf(web).getWebViewClient();
                client.onPageStarted(web, url, null);
                client.doUpdateVisitedHistory(web, url, false);
                client.onPageFinished(web, url);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                loadPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Fetches the page with the browser's cookies (posting the body as a form's, when there is one)
     * and keeps the cookies that the server sets.
     */
    private static void fetch(String url, byte[] body) {
        String method = body != null ? "POST" : "GET";
        CookieHandler appCookies = CookieHandler.getDefault();
        // With no default handler, HttpURLConnection neither sends nor keeps cookies of its own;
        // only the CookieManager's count. The finally block puts the handler back even when the
        // fetch fails.
        CookieHandler.setDefault(null);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(body);
            }
            System.out.println("web: " + method + " " + url + (body != null ? " " + new String(body) : "") + " -> " + c.getResponseCode());
            for (Map.Entry<String, List<String>> header : c.getHeaderFields().entrySet()) {
                for (String value : "Set-Cookie".equalsIgnoreCase(header.getKey()) ? header.getValue() : new ArrayList<String>()) {
                    CookieManager.getInstance().setCookie(url, value);
                }
            }
            c.disconnect();
        } catch (IOException e) {
            System.out.println("web: " + method + " " + url + " failed: " + e);
        } finally {
            CookieHandler.setDefault(appCookies);
        }
    }

    /** The user or the shown page acts on a WebView of the screen. */
    private static void page(View root, String action) throws Exception {
        // At most three words: the verb, the URL or NAME.METHOD, and all the rest kept whole as
        // arguments.
        String[] words = action.split(" ", 3);
        WebView web = findWeb(root, words[1]);
        if (words[0].equals("cookies")) {
            System.out.println("cookies of " + words[1] + ": " + CookieManager.getInstance().getCookie(words[1]));
        } else if (web == null) {
            System.out.println(action + ": no web view");
        } else if (words[0].equals("link")) {
            boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, words[1]);
            System.out.println("link " + words[1] + ": the client " + (handled ? "handles it" : "lets it load"));
            if (!handled) {
                // loadUrl only records the URL; loadPages fetches it at the next settle.
                web.loadUrl(words[1]);
            }
        } else {
            String[] target = words[1].split("\\.");
            Object face = shadowOf(web).getJavascriptInterface(target[0]);
            // The rest splits into at most two strings: "<call kony.run a b c>" passes "a" and "b
            // c". Only a method with that many parameters that take strings fits.
            Object[] args = words.length > 2 ? words[2].split(" ", 2) : new Object[0];
            for (java.lang.reflect.Method m : face == null ? new java.lang.reflect.Method[0] : face.getClass().getMethods()) {
                if (m.getName().equals(target[1]) && m.getParameterCount() == args.length) {
                    m.invoke(face, args);
                    System.out.println("page calls " + words[1] + " " + Arrays.toString(args));
                    return;
                }
            }
            System.out.println("page calls " + words[1] + ": no such interface method");
        }
    }

    /** The WebView whose page's URL shares the longest start with the link, or that has the interface. */
    private static WebView findWeb(View view, String target) {
        WebView best = null;
        int bestLength = 0;
        for (WebView web : webViews(view, new ArrayList<WebView>())) {
            // A view with no URL compares as the text "null".
            String url = String.valueOf(shadowOf(web).getLastLoadedUrl());
            int n = 0;
            while (n < url.length() && n < target.length() && url.charAt(n) == target.charAt(n)) {
                n++;
            }
            // An interface named by the part before the first dot wins over any shared URL start.
            if (shadowOf(web).getJavascriptInterface(target.split("\\.")[0]) != null) {
                n = Integer.MAX_VALUE;
            }
            // Strictly greater: on a tie the first in tree order stays, and a view that shares
            // nothing with the target is never chosen.
            if (n > bestLength) {
                best = web;
                bestLength = n;
            }
        }
        return best;
    }

    private static List<WebView> webViews(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            webViews(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** What a WebView was given: its last URL, data and script, and its JavaScript interfaces. */
    private static String describe(WebView web) {
        StringBuilder text = new StringBuilder(" url=").append(shadowOf(web).getLastLoadedUrl());
        if (shadowOf(web).getLastLoadDataWithBaseURL() != null) {
            text.append(" data=").append(shadowOf(web).getLastLoadDataWithBaseURL().data);
        } else if (shadowOf(web).getLastLoadData() != null) {
            text.append(" data=").append(shadowOf(web).getLastLoadData().data);
        }
        if (shadowOf(web).getLastEvaluatedJavascript() != null) {
            text.append(" evaluated=").append(shadowOf(web).getLastEvaluatedJavascript());
        }
        if (web instanceof SystemWebView) {
            ConfigXmlParser config = new ConfigXmlParser();
            config.parse(web.getContext());
            text.append(" plugins=");
            for (PluginEntry entry : config.getPluginEntries()) {
                boolean made = ((SystemWebView) web).getCordovaWebView().getPluginManager().getPlugin(entry.service) != null;
                text.append(entry.service).append(made ? "(made) " : "(not made) ");
            }
        }
        text.append(" interfaces=");
        for (String name : new String[] {"androidhybrid", "evalJsInterfaceCallback", "kony", "_cordovaNative"}) {
            if (shadowOf(web).getJavascriptInterface(name) != null) {
                text.append(name).append(' ');
            }
        }
        return " " + text.toString().trim();
    }

    /**
     * Clicks the view as a tap on it does: a row of a list as the list's item, else the view or, when
     * it takes no clicks, the first of its parents that does.
     */
    private static boolean click(View view) {
        // A row is clicked through its list, as an item click at its position, not through the row
        // itself.
        if (view.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) view.getParent();
            int position = list.getPositionForView(view);
            return list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        // Climbs until a view takes clicks or the parent is no view; performClick then runs on the
        // last view reached.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view.performClick();
    }

    /** A finger's touches through the window's root: down on the target's middle, moves, up. */
    private static void drag(View window, View target, float dx, float dy) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Coordinates within the window, the frame in which the window's root dispatches touches.
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 50 ms apart, each a tenth of the way: dx = 100 moves to 10, 20, ..., 100, and
        // the finger lifts at 600 ms.
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 50, MotionEvent.ACTION_MOVE,
                    x + dx * step / 10, y + dy * step / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The shown view under view whose class is name (its simple name), or null. */
    private static View findClass(View view, String name) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getClass().getSimpleName().equals(name)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findClass(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user answers the latest permission request with the next answer of start.permissions. */
    private static void answerPermission() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A request is answered once; when the answers run out, later requests stay unanswered.
        if (request == null || request == answered || answers.isEmpty()) {
            return;
        }
        answered = request;
        String answer = answers.remove(0);
        // Any answer other than "grant", an empty one too, denies.
        if (answer.equals("grant")) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
        }
        // Read back after the change, so each result is the permission's state as granted or
        // denied.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        System.out.println("permission request " + Arrays.toString(request.requestedPermissions) + ": " + answer);
        // As the system hands the answer back to the activity that asked.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The who prefix by which Activity routes the result to onRequestPermissionsResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, data);
    }

    /** Surfaces are made for the surface views that show; a camera's autofocus succeeds. */
    private static void device(View view) {
        // Only a shown, laid-out surface view gets a surface, of the view's size and with format
        // 0.
        if (view instanceof SurfaceView && view.isShown() && view.getWidth() > 0) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // A copy, since a callback may add or remove callbacks while it runs; each callback
            // hears of its surface once and never of its end.
            for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                if (surfaced.add(callback)) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
                }
            }
            Camera camera = view instanceof CameraPreview ? ((CameraPreview) view).camera : null;
            if (camera != null && shadowOf(camera).hasRequestedAutoFocus()) {
                shadowOf(camera).invokeAutoFocusCallback(true, camera);
            }
            if (view instanceof VideoCameraView && ((VideoCameraView) view).isRecording()) {
                record((VideoCameraView) view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                device(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The recorder writes what it records (a frame's bytes) into the file that it was given. */
    private static void record(VideoCameraView view) {
        try {
            Field field = VideoCameraView.class.getDeclaredField("recorder");
            field.setAccessible(true);
            try (OutputStream out = new FileOutputStream(shadowOf((MediaRecorder) field.get(view)).getOutputPath(), true)) {
                // Appended, not overwritten: four bytes at every step while recording, 120 bytes
                // over a settle's thirty steps.
                out.write(new byte[] {0, 0, 0, 24});
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The accelerometer reads x;y;z: the sensor manager hands it to its listeners. */
    private static void feed(String reading) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        String[] xyz = reading.split(";");
        float[] values = {Float.parseFloat(xyz[0]), Float.parseFloat(xyz[1]), Float.parseFloat(xyz[2])};
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Timestamps are nanoseconds and only grow: 500000000 ns is the 500 ms between readings,
        // carried across settles.
        sensorTime += 500000000L;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(sensorTime).build());
        // Printed only when the number of listeners changes.
        int listeners = shadowOf(sensors).getListeners().size();
        if (listeners != sensorListeners) {
            System.out.println("sensor: " + reading + " now reaches " + listeners + " listeners");
            sensorListeners = listeners;
        }
    }

    /** The window of the dialog that shows, laid out within the screen, or null. */
    private static View shownDialog(View root) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        View decor = dialog.getWindow().getDecorView();
        // Measured at most the screen's size and laid out at its own origin; tap and the PNG place
        // it in the middle.
        if (decor.getWidth() == 0 || decor.isLayoutRequested()) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        }
        return decor;
    }

    /** A finger's tap (down, then up) at x, y of the screen, in the dialog that shows if any. */
    private static boolean tap(View root, float x, float y) {
        View window = shownDialog(root);
        if (window != null) {
            // A 1080-wide screen and an 800-wide dialog give an offset of 140, so x = 500 reaches
            // the dialog at 360.
            x -= (root.getWidth() - window.getWidth()) / 2;
            y -= (root.getHeight() - window.getHeight()) / 2;
        } else {
            window = root;
        }
        long now = SystemClock.uptimeMillis();
        boolean down = window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        boolean up = window.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        // True only when both the down and the up were handled.
        return down && up;
    }

    /**
     * The number of toasts already printed; settle prints only when the count grows past it.
     */
    private static int toasts;

    /** The alarm manager fires each alarm whose time has come. */
    private static void fireAlarms() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The wall clock, not the looper's, decides which alarms are due.
            if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                System.out.println("alarm fires");
                shadowOf(alarms).fireAlarm(alarm);
            }
        }
    }

    /** Clicks the link (a ClickableSpan) under view whose text is text, as a tap on it does. */
    private static boolean clickLink(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned shown = (Spanned) ((TextView) view).getText();
            for (ClickableSpan link : shown.getSpans(0, shown.length(), ClickableSpan.class)) {
                // The text that the link covers must equal the entry exactly.
                if (text.contentEquals(shown.subSequence(shown.getSpanStart(link), shown.getSpanEnd(link)))) {
                    link.onClick(view);
                    return true;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickLink(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The shown view under view whose text is text (or, while it has none, whose hint is), or null. */
    private static View find(View view, String text) {
        // A hidden view hides its whole subtree, even a child marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The hint counts only while the field's text is empty.
        if (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || ((TextView) view).length() == 0 && ((TextView) view).getHint() != null && text.contentEquals(((TextView) view).getHint()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(View view, int depth) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                // An id made at run time has no resource name; its number prints instead.
                line.append(" #").append(view.getId());
            }
        }
        if (view.getVisibility() == View.INVISIBLE) {
            line.append(" INVISIBLE");
        } else if (view.getVisibility() == View.GONE) {
            line.append(" GONE");
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
            if (((TextView) view).length() == 0 && ((TextView) view).getHint() != null) {
                line.append(" hint \"").append(((TextView) view).getHint()).append('"');
            }
        }
        if (view instanceof WebView) {
            line.append(describe((WebView) view));
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }
}
