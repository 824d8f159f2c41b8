package com.solvavo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import java.time.Duration;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start under Robolectric, the host here: launches KonyMain, lets the main looper
 * run for about three seconds, prints the view tree and writes the screen as a PNG (system
 * property start.png, default target/screen.png). start.clicks names, comma-separated, the texts of
 * views to click one after the other, as a user would (in the dialog that shows, else on the screen);
 * the view tree is printed after each. "<back>" among them presses Back: an activity that finishes is
 * destroyed, as the host would.
 * The web engine: a WebView (Robolectric's shadow loads nothing) loads the http page it was last
 * given as a browser would: it fetches it with the cookies of the CookieManager, keeps the cookies
 * that the server sets there, adds the page to its history and calls its client's onPageStarted,
 * doUpdateVisitedHistory and onPageFinished. Among the
 * clicks, "<link URL>" is the user following a link in the shown page (the client is asked first,
 * then the page loads), "<call NAME.METHOD ARG…>" the page calling a JavaScript interface of the
 * WebView, and "<cookies URL>" prints the CookieManager's cookies of the URL.
 * Run with: mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        ActivityController<KonyMain> controller = Robolectric.buildActivity(KonyMain.class).setup();
        activity = controller.get();
        settle();
        View root = activity.getWindow().getDecorView();
        print(root, 0);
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
                if (activity.isFinishing()) {
                    controller.pause().stop().destroy();
                }
                settle();
                System.out.println("back: " + (activity.isDestroyed() ? "the activity is destroyed" : "the activity stays"));
                continue;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            View target = find(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : root, text);
            target = target != null ? target : find(root, text);
            System.out.println("click \"" + text + "\": " + (target != null && target.performClick()));
            settle();
            dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog:");
                print(dialog.getWindow().getDecorView(), 1);
            }
            print(root, 0);
        }

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        if (root.getWidth() == 0 || root.getHeight() == 0 || root.isLayoutRequested()) {
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));

        File png = new File(System.getProperty("start.png", "target/screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getPath());
    }

    /** Lets the main looper and the app's threads run for about three seconds. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
        }
        for (int ms = 0; ms < 3000; ms += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (activity != null) {
                loadPages(activity.getWindow().getDecorView());
            }
        }
    }

    private static KonyMain activity;
    private static final Map<WebView, String> loaded = new HashMap<WebView, String>();

    /** The web engine: each WebView loads the http page it was given last, once. */
    private static void loadPages(View view) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && url.startsWith("http") && !url.equals(loaded.get(web))) {
                loaded.put(web, url);
                fetch(url);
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

    /** Fetches the page with the browser's cookies and keeps the cookies that the server sets. */
    private static void fetch(String url) {
        CookieHandler appCookies = CookieHandler.getDefault();
        CookieHandler.setDefault(null);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            System.out.println("web: GET " + url + " -> " + c.getResponseCode());
            for (Map.Entry<String, List<String>> header : c.getHeaderFields().entrySet()) {
                for (String value : "Set-Cookie".equalsIgnoreCase(header.getKey()) ? header.getValue() : new ArrayList<String>()) {
                    CookieManager.getInstance().setCookie(url, value);
                }
            }
            c.disconnect();
        } catch (IOException e) {
            System.out.println("web: GET " + url + " failed: " + e);
        } finally {
            CookieHandler.setDefault(appCookies);
        }
    }

    /** The user or the shown page acts on a WebView of the screen. */
    private static void page(View root, String action) throws Exception {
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
                web.loadUrl(words[1]);
            }
        } else {
            String[] target = words[1].split("\\.");
            Object face = shadowOf(web).getJavascriptInterface(target[0]);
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
            String url = String.valueOf(shadowOf(web).getLastLoadedUrl());
            int n = 0;
            while (n < url.length() && n < target.length() && url.charAt(n) == target.charAt(n)) {
                n++;
            }
            if (shadowOf(web).getJavascriptInterface(target.split("\\.")[0]) != null) {
                n = Integer.MAX_VALUE;
            }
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

    /** The shown view under view whose text is text, or null. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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
