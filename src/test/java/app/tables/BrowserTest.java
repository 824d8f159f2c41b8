/*
 * Robolectric tests that build the browser widgets from script, through the app's JavaScript VM,
 * and then act as the WebView would by calling its client and its JavaScript interfaces through
 * Robolectric shadows. Most tests call start() to launch the app and use browser() to make a
 * widget named b, add it to the form first and wait for its WebView. settle() waits for work that
 * finishes later, such as loads, callbacks and evaluated scripts. The assertions cover the URL or
 * HTML each browser is given, POST bodies, script callbacks, the evaluate-script bridge, load and
 * sign-in errors, the hybrid interface's arguments, and how cookies are kept, handed to web views
 * and cleared.
 */
package app.tables;

import static app.tables.AppHarness.settle;
import static app.tables.AppHarness.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvavo.android.PostingWebView;
import com.solvavo.api.ui.KonyWeb;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.apache.cordova.engine.SystemWebView;
import org.apache.http.HttpHost;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.RobolectricTestRunner;

import support.TableParser;

/** The browser widgets as an app makes them, with the WebView's part played as a WebView would. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * Set only by the cookie test that runs a local HTTP server; in every other test it stays
     * null.
     */
    private HttpServer http;

    @After
    public void stop() {
        // The server is stopped after each test, with no delay, so its socket is released even
        // when an assertion fails.
        if (http != null) {
            http.stop(0);
        }
    }

    @Test
    public void aBrowserIsHandedTheUrlOrTheHtmlAsTheCodeDecides() {
        start();
        // With a GET, params become the query string: {q: '1'} gives ?q=1 after the URL.
        assertEquals("http://127.0.0.1:9/x?q=1", shadowOf(browser("WebWidget({id: 'b', url: 'http://127.0.0.1:9/x', params: {q: '1'}})")).getLastLoadedUrl());
        String local = shadowOf(browser("WebWidget({id: 'b', url: 'help.html'})")).getLastLoadedUrl();
        assertTrue(local, local.startsWith("file:///") && local.endsWith("/localfiles/help.html"));
        // With method 'post', the view records the URL and the body instead of loading a query
        // string; the params become the form body user=ann.
        PostingWebView posted = (PostingWebView) shadowOf(browser("WebWidget({id: 'b', url: 'http://127.0.0.1:9/form',"
                + " method: 'post', params: {user: 'ann'}})"));
        assertEquals("http://127.0.0.1:9/form", posted.postedUrl);
        assertEquals("user=ann", new String(posted.postedData, StandardCharsets.UTF_8));
        // A key or value with a space, an ampersand, an equals sign or a letter beyond ASCII goes URL-encoded.
        for (String constructor : new String[] {"WebWidget", "CordovaWebWidget"}) {
            // Form encoding turns the space into +, the ampersand into %26 and the equals sign
            // into %3D, so the value's own & and = cannot split the pair.
            assertEquals("http://127.0.0.1:9/x?q=caf%C3%A9+%26+t%3D1", shadowOf(browser(constructor
                    + "({id: 'b', url: 'http://127.0.0.1:9/x', params: {q: 'caf\u00e9 & t=1'}})")).getLastLoadedUrl());
            posted = (PostingWebView) shadowOf(browser(constructor + "({id: 'b', url: 'http://127.0.0.1:9/form',"
                    + " method: 'post', params: {'full name': 'Ann & Bo'}})"));
            // The key is encoded as well: 'full name' becomes full+name.
            assertEquals("full+name=Ann+%26+Bo", new String(posted.postedData, StandardCharsets.UTF_8));
        }
        WebView html = browser("WebWidget({id: 'b', htmlString: '<p>hi</p>'})");
        // HTML is loaded through loadDataWithBaseURL, which happens later, so the test waits until
        // the shadow has recorded it.
        settle(() -> shadowOf(html).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>hi</p>", shadowOf(html).getLastLoadDataWithBaseURL().data);
        // WebWidget() with no arguments throws, and the script returns the caught message. The
        // replaceAll removes everything up to the last digit followed by "null", leaving only the
        // widget's own text to compare.
        assertEquals("Invalid parameters specified for widget WebWidget()", KonyJSVM.evaluate(
                "var m; try { WebWidget(); } catch (e) { m = e.message; } m", "t.js").toString().replaceAll(".*[0-9]null", ""));
    }

    @Test
    public void theAppsCallbacksRunWhenTheClientCallsThem() {
        start();
        // log is a global in the app's VM, so the script callbacks below and the later evaluate
        // calls all see the same array.
        KonyJSVM.evaluate("var log = [];", "v.js");
        WebView web = browser("WebWidget({id: 'b', url: 'http://127.0.0.1:9/x',"
                + " onPageFinished: function (w, url) { log.push('finished ' + url); },"
                + " handleRequest: function (w, url) { log.push('asked ' + url); return url.indexOf('/mine') > 0; }})");
        // shouldOverrideUrlLoading returns what handleRequest returns: '/mine' is found at an
        // index above 0, so true.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:9/mine"));
        // For '/other', indexOf gives -1, so false. Boolean values pass from JavaScript to Java
        // unchanged.
        assertEquals(false, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:9/other"));
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:9/other");
        // JavaScript numbers come back as Double, so the length is compared with 3.0. The handler
        // ran twice and onPageFinished once.
        settle(() -> KonyJSVM.evaluate("log.length", "l.js").equals(3.0));
        assertEquals("asked http://127.0.0.1:9/mine,asked http://127.0.0.1:9/other,finished http://127.0.0.1:9/other",
                KonyJSVM.evaluate("log.join()", "l.js"));
    }

    @Test
    public void evaluateJavaScriptReachesTheWebViewAndTheResultTheApp() throws Exception {
        start();
        KonyJSVM.evaluate("var result;", "v.js");
        WebView web = browser("WebWidget({id: 'b', htmlString: '<p>x</p>'})");
        // The first call runs the script with no callback. The async call registers a callback and
        // loads a javascript: URL that sends eval's result back through the bridge.
        KonyJSVM.evaluate("kony.ui.CordovaWebWidget.evaluateJavaScript(b, 'document.title');"
                + " kony.ui.CordovaWebWidget.evaluateJavaScriptAsync(b, '2+2', function (w, v) { result = v; })", "e.js");
        settle(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        assertEquals("document.title", shadowOf(web).getLastEvaluatedJavascript());
        // The 1 in the URL is the callback's id, which the page passes back with the value so the
        // bridge can find the right callback.
        assertEquals("javascript:window.evalJsInterfaceCallback.setReturnValue(1, eval(\"2+2\"))", shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("evalJsInterfaceCallback");
        // The page's part is played by calling the bridge by reflection with the same id "1" and
        // the value "4". The value stays a String, so result is "4", not 4.0.
        bridge.getClass().getMethod("setReturnValue", String.class, String.class).invoke(bridge, "1", "4");
        settle(() -> "4".equals(KonyJSVM.evaluate("result", "r.js")));
        assertEquals("4", KonyJSVM.evaluate("result", "r.js"));
    }

    /** A script with a quote, a backslash and a line break runs in the page as it is, and its result reaches the app, in both browsers. */
    @Test
    public void aScriptWithQuotesAndLineBreaksRunsAndItsResultReachesTheApp() {
        start();
        for (String constructor : new String[] {"WebWidget({id: 'b', htmlString: '<p>x</p>'})", "CordovaWebWidget({id: 'b', url: 'http://127.0.0.1:9/x'})"}) {
            KonyJSVM.evaluate("var result;", "v.js");
            WebView web = browser(constructor);
            // After Java and then JavaScript unescape the literal, the page script is var s =
            // "a\"b"; then a line break, then s. It evaluates to a"b, which contains a quote, a
            // backslash in the source and a line break.
            KonyJSVM.evaluate("kony.ui.CordovaWebWidget.evaluateJavaScriptAsync(b, 'var s = \"a\\\\\"b\";\\ns', function (w, v) { result = v; })", "e.js");
            // The javascript: URL is loaded asynchronously, so the test waits for it before
            // running it in the page.
            settle(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:"));
            // A Rhino scope stands in for the page. It runs the URL's script and delivers the
            // result through evalJsInterfaceCallback, as a real page would.
            runInPage(web);
            settle(() -> "a\"b".equals(KonyJSVM.evaluate("result", "r.js")));
            assertEquals(constructor, "a\"b", KonyJSVM.evaluate("result", "r.js"));
        }
    }

    /** A part of the page that is not found or not reached (an image) fails no load; the page not found fails its load. */
    @Test
    public void onlyThePageNotFoundFailsTheLoad() {
        start();
        KonyWeb web = (KonyWeb) browser("WebWidget({id: 'b', url: 'http://127.0.0.1:9/x'})");
        List<String> failed = new ArrayList<>();
        // Only failures are recorded, so the list ends up holding only the URLs whose load failed.
        web.setLoadListener((loaded, url, description, error) -> {
            if (!loaded) {
                failed.add(url);
            }
        });
        WebResourceResponse notFound = new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null);
        // A 404 for an image, which is a request with mainFrame false, must not fail the page's
        // load.
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, request("http://127.0.0.1:9/logo.png", false), notFound);
        // A host-lookup error for a sub-resource is also not reported as a failed load.
        shadowOf(web).getWebViewClient().onReceivedError(web, request("http://nowhere.invalid/logo.png", false), new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        // The same 404 for the main-frame request of the page itself is the only one that fails,
        // so failed holds just its URL.
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, request("http://127.0.0.1:9/x", true), notFound);
        assertEquals(Arrays.asList("http://127.0.0.1:9/x"), failed);
    }

    @Test
    public void aSignInPromptDismissedCancelsThePagesRequest() {
        start();
        KonyWeb web = (KonyWeb) browser("WebWidget({id: 'b', url: 'http://127.0.0.1:9/x'})");
        List<String> answers = new ArrayList<>();
        // The listener records that the prompt was shown; the handler passed below records its
        // cancel.
        web.setAuthListener(type -> answers.add("asked"));
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            public void cancel() {
                answers.add("cancelled");
            }
        }, "127.0.0.1", "staff");
        // Answering with 0 is the dismissed case, which must call cancel on the handler that the
        // client received, after the prompt was recorded.
        web.handleAuthResult(new Object[] {web, 0});
        assertEquals(Arrays.asList("asked", "cancelled"), answers);
    }

    @Test
    public void aCallThroughTheHybridInterfaceReachesTheAppsFunction() throws Exception {
        start();
        KonyJSVM.evaluate("var called = 0; function onHybrid() { called++; }", "v.js");
        WebView plain = browser("WebWidget({id: 'b', url: 'a.html'})");
        // A plain browser exposes no androidhybrid interface. Only shellType 1, passed in the
        // third constructor argument, adds it.
        assertEquals(null, shadowOf(plain).getJavascriptInterface("androidhybrid"));
        WebView web = browser("WebWidget({id: 'b', url: 'a.html'}, {}, {shellType: 1})");
        Object hybrid = shadowOf(web).getJavascriptInterface("androidhybrid");
        // The page calls the named global function with its arguments as a JSON list. onHybrid
        // ignores them and only counts calls.
        hybrid.getClass().getMethod("executeFunctionInNativeContext", String.class, String.class).invoke(hybrid, "onHybrid", "[\"a\",2]");
        // called is a JavaScript number, so it arrives as the Double 1.0.
        settle(() -> KonyJSVM.evaluate("called", "c.js").equals(1.0));
        assertEquals(1.0, KonyJSVM.evaluate("called", "c.js"));
    }

    @Test
    public void theHybridInterfaceReadsItsArgumentsAsAJsonList() {
        // JSON numbers become Double, booleans become Boolean, and a nested object becomes a
        // LuaTable whose array becomes its list.
        LuaTable args = TableParser.loadTable("[\"a\", 2, true, {\"k\": [1]}]", 1);
        assertEquals(4, args.list.size());
        assertEquals("a", args.list.get(0));
        assertEquals(2.0, args.list.get(1));
        assertEquals(Boolean.TRUE, args.list.get(2));
        assertEquals(1.0, ((LuaTable) ((LuaTable) args.list.get(3)).getTable("k")).list.get(0));
        // A top-level JSON string is one item. Text that is not valid JSON, such as "{", becomes
        // one item as it stands, and null gives null instead of a table.
        assertEquals("one", TableParser.loadTable("\"one\"", 0).list.get(0));
        assertEquals("{", TableParser.loadTable("{", 0).list.get(0));
        assertEquals(null, TableParser.loadTable(null, 0));
    }

    /** Text from a page that is not JSON is one string argument, all of it. */
    @Test
    public void plainTextFromAPageIsOneArgument() {
        assertEquals("hello world", TableParser.loadTable("hello world", 0).list.get(0));
        assertEquals("true story", TableParser.loadTable("true story", 0).list.get(0));
    }

    @Test
    public void cookiesSetByTheServerAreKeptAndHandedToTheBrowsers() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address; getAddress().getPort()
        // reads the port that was chosen.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/directions", exchange -> {
            byte[] body = "{\"status\":\"OK\",\"routes\":[]}".getBytes(StandardCharsets.UTF_8);
            // The cookie that the test later expects to find in both the app's store and the web
            // view's cookies.
            exchange.getResponseHeaders().add("Set-Cookie", "api=xyz789; Path=/");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        String site = "http://127.0.0.1:" + http.getAddress().getPort();
        start();
        // Both the success and the error callback set done, so the test waits for the request to
        // finish whatever the route result is.
        KonyJSVM.evaluate("var done = false; kony.map.searchRoutes({directionServiceUrl: '" + site + "/directions',"
                + " origin: {lat: 1, lon: 2}, destination: {lat: 3, lon: 4}}, function () { done = true; }, function () { done = true; })", "r.js");
        settle(() -> Boolean.TRUE.equals(KonyJSVM.evaluate("done", "d.js")));
        boolean kept = false;
        for (HttpCookie cookie : WebCookieManager.getStore(site).getCookies()) {
            // The loop ORs the matches together, so kept is true if any stored cookie has that
            // name and value.
            kept |= cookie.getName().equals("api") && cookie.getValue().equals("xyz789");
        }
        assertTrue(kept);
        browser("WebWidget({id: 'b', url: '" + site + "/page'})");
        // Making a browser for the same site must have copied the stored cookie into the web
        // view's CookieManager.
        String handed = CookieManager.getInstance().getCookie(site + "/page");
        assertNotNull(handed);
        assertTrue(handed, handed.contains("xyz789"));
    }

    /** The lifetime that a stored cookie was given goes with it when the store's cookies are written out. */
    @Test
    public void aStoredCookiesMaxAgeIsWrittenOutWithIt() {
        // Max-Age=86400 gives the cookie a one-day lifetime, and that number must appear in the
        // headers written out for the same host.
        HttpCookie cookie = HttpCookie.parse("Set-Cookie: kept=abc123; Domain=127.0.0.1; Path=/; Max-Age=86400").get(0);
        WebCookieManager.getStore("http://127.0.0.1:9/").add(URI.create("http://127.0.0.1:9/"), cookie);
        assertTrue(String.valueOf(WebCookieManager.getCookieHeaders("http://127.0.0.1:9/page")).contains("86400"));
    }

    /** In the cookie store a URL without a path is its host's root path, storing a cookie and asking for them. */
    @Test
    public void aUrlWithoutAPathIsItsHostsRootPathInTheCookieStore() {
        MemoryCookieStore store = new MemoryCookieStore();
        // The URL has no path, and the cookie has no Domain or Path, yet it is still found for
        // /page on the same host.
        store.add(URI.create("http://127.0.0.1:9"), new HttpCookie("api", "xyz789"));
        assertEquals("xyz789", store.get(URI.create("http://127.0.0.1:9/page")).get(0).getValue());
        store.add(URI.create("http://127.0.0.1:9/page"), HttpCookie.parse("Set-Cookie: id=1; Domain=127.0.0.1; Path=/").get(0));
        // The second cookie was added under /page but has Path=/, so asking with the bare host URL
        // returns both cookies.
        assertEquals(2, store.get(URI.create("http://127.0.0.1:9")).size());
    }

    /** The store's full list has each cookie once, one under a host's root path among them. */
    @Test
    public void theCookieStoreListsACookieUnderAParentPathOnce() {
        MemoryCookieStore store = new MemoryCookieStore();
        store.add(URI.create("http://127.0.0.1:9/"), HttpCookie.parse("Set-Cookie: id=1; Domain=127.0.0.1; Path=/").get(0));
        store.add(URI.create("http://127.0.0.1:9/app"), HttpCookie.parse("Set-Cookie: tab=2; Domain=127.0.0.1; Path=/app").get(0));
        // The root-path cookie also matches /app, but the full list must hold it once: 2 cookies,
        // not 3.
        assertEquals(2, store.getCookies().size());
    }

    /** Clearing a URL's cookies but for those named keeps the named ones and other hosts'; removing a host's keeps other hosts', and removes its own when they are all there are. */
    @Test
    public void clearingAUrlsCookiesButForNamedOnesOrRemovingAHostsLeavesOtherHosts() {
        // Clears every cookie first, so the counts below see only this test's cookies.
        WebCookieManager.clearCookies(null, null);
        CookieStore store = WebCookieManager.getStore("http://127.0.0.1:9/");
        store.add(URI.create("http://127.0.0.1:9/"), HttpCookie.parse("Set-Cookie: id=1; Domain=127.0.0.1; Path=/").get(0));
        store.add(URI.create("http://127.0.0.1:9/"), HttpCookie.parse("Set-Cookie: tab=2; Domain=127.0.0.1; Path=/").get(0));
        store.add(URI.create("http://localhost:9/"), HttpCookie.parse("Set-Cookie: other=3; Domain=localhost; Path=/").get(0));
        // Only id survives on 127.0.0.1. other belongs to localhost and is untouched, so the
        // sorted names are id and other.
        WebCookieManager.clearCookies("http://127.0.0.1:9/page", new Vector<>(Arrays.asList("id")));
        List<String> left = new ArrayList<>();
        for (HttpCookie cookie : store.getCookies()) {
            left.add(cookie.getName());
        }
        Collections.sort(left);
        assertEquals(Arrays.asList("id", "other"), left);
        WebCookieManager.removeCookies(URI.create("http://127.0.0.1:9/"));
        assertEquals(1, store.getCookies().size());
        assertEquals("other", store.getCookies().get(0).getName());
        WebCookieManager.removeCookies(URI.create("http://localhost:9/"));
        assertEquals(0, store.getCookies().size());
    }

    /** The web views' cookies can be cleared before a browser was given a URL. */
    @Test
    public void theWebViewsCookiesAreClearedBeforeAnyBrowser() {
        start();
        // Max-Age makes this a persistent cookie, so removing session cookies alone would not
        // clear it; clearWebViewCookies must.
        CookieManager.getInstance().setCookie("http://127.0.0.1:9/", "k=1; Max-Age=86400");
        CookieSync.removeSessionCookies();
        WebCookieManager.clearWebViewCookies();
        assertEquals(null, CookieManager.getInstance().getCookie("http://127.0.0.1:9/"));
    }

    /** The same in the Apache stack's cookie store (CookieSync's). */
    @Test
    public void clearingAUrlsCookiesButForNamedOnesLeavesThoseAndOtherHostsInCookieSyncsStore() {
        start();
        // Empties CookieSync's store, so only the three cookies added below are in it.
        CookieSync.clearAllCookies();
        org.apache.http.client.CookieStore store = CookieSync.getCookieStore("http://127.0.0.1:9/");
        for (String[] c : new String[][] {{"id", "127.0.0.1"}, {"tab", "127.0.0.1"}, {"other", "localhost"}}) {
            BasicClientCookie cookie = new BasicClientCookie(c[0], "1");
            cookie.setDomain(c[1]);
            cookie.setPath("/");
            store.addCookie(cookie);
        }
        // The same rule as the web store above: the named id stays, tab on the cleared host goes,
        // and other, from another host, stays.
        CookieSync.clearCookies("http://127.0.0.1:9/page", new Vector<>(Arrays.asList("id")));
        List<String> left = new ArrayList<>();
        for (org.apache.http.cookie.Cookie cookie : store.getCookies()) {
            left.add(cookie.getName());
        }
        Collections.sort(left);
        assertEquals(Arrays.asList("id", "other"), left);
    }

    /** Retaining a host's cookies in CookieSync's store keeps that host's alone, and none when it has none. */
    @Test
    public void retainingAHostsCookiesKeepsThoseAloneInCookieSyncsStore() {
        start();
        CookieSync.clearAllCookies();
        org.apache.http.client.CookieStore store = CookieSync.getCookieStore("http://127.0.0.1:9/");
        // No path is set on these cookies; only their domains matter for keeping them.
        for (String[] c : new String[][] {{"id", "127.0.0.1"}, {"other", "localhost"}}) {
            BasicClientCookie cookie = new BasicClientCookie(c[0], "1");
            cookie.setDomain(c[1]);
            store.addCookie(cookie);
        }
        CookieSync.retainCookiesForHost(new HttpHost("127.0.0.1"));
        assertEquals(1, store.getCookies().size());
        assertEquals("id", store.getCookies().get(0).getName());
        // No localhost cookie is left, so keeping localhost's cookies empties the store.
        CookieSync.retainCookiesForHost(new HttpHost("localhost"));
        assertEquals(0, store.getCookies().size());
    }

    @Test
    public void theCordovaBrowserIsCreatedWithTheConfiguredPlugins() {
        start();
        WebView web = browser("CordovaWebWidget({id: 'b', url: 'http://127.0.0.1:9/x'})");
        assertTrue(web instanceof SystemWebView);
        // _cordovaNative is the bridge Cordova adds to its view, and the allow-list plugin comes
        // from the app's plugin configuration.
        assertNotNull(shadowOf(web).getJavascriptInterface("_cordovaNative"));
        assertNotNull(((SystemWebView) web).getCordovaWebView().getPluginManager().getPlugin("CordovaAllowListPlugin"));
        assertEquals("http://127.0.0.1:9/x", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void canGoBackAndGoBackAnswerFromTheWebViewsHistory() {
        start();
        WebView web = browser("WebWidget({id: 'b', url: 'http://127.0.0.1:9/x'})");
        // A fresh view has no history, so canGoBack is false; the result comes back as a Java
        // Boolean.
        assertEquals(false, KonyJSVM.evaluate("kony.ui.CordovaWebWidget.canGoBack(b)", "g.js"));
        // Two entries in the shadow's history make a previous page available.
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:9/x");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:9/y");
        assertEquals(true, KonyJSVM.evaluate("kony.ui.CordovaWebWidget.canGoBack(b)", "g.js"));
        KonyJSVM.evaluate("kony.ui.CordovaWebWidget.goBack(b)", "g.js");
        // goBack runs later, so the test waits until the shadow has counted one call.
        settle(() -> shadowOf(web).getGoBackInvocations() == 1);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // After going back to the first entry there is nothing earlier, so canGoBack is false
        // again.
        assertEquals(false, KonyJSVM.evaluate("kony.ui.CordovaWebWidget.canGoBack(b)", "g.js"));
    }

    /** Runs the javascript: URL that the view was last given as its page would, with the view's evalJsInterfaceCallback. */
    private static void runInPage(WebView web) {
        // Uses a plain Rhino context, not the app's VM, so the page's globals never mix with the
        // app's.
        Context cx = Context.enter();
        try {
            Scriptable page = cx.initStandardObjects();
            Scriptable window = cx.newObject(page);
            // javaToJS wraps the Java bridge, so the page script can call
            // window.evalJsInterfaceCallback.setReturnValue on it.
            window.put("evalJsInterfaceCallback", window, Context.javaToJS(shadowOf(web).getJavascriptInterface("evalJsInterfaceCallback"), page));
            page.put("window", page, window);
            // The script is the loaded URL with its javascript: prefix removed.
            cx.evaluateString(page, shadowOf(web).getLastLoadedUrl().substring("javascript:".length()), "page", 1, null);
        } finally {
            Context.exit();
        }
    }

    /** A WebView's request for the URL, of the page itself (main frame) or of a part of it. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Each call to getUrl answers with the parsed URL, and every other method call answers
        // with mainFrame, so isForMainFrame tells the client which kind of request it is.
        return (WebResourceRequest) Proxy.newProxyInstance(BrowserTest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    /** The WebView of the browser that the constructor call makes (as b), shown in the app's first form. */
    private static WebView browser(String constructor) {
        // var b makes the widget a global that later scripts use. The returned script object is
        // unwrapped by toJava into the Java widget.
        WebNavigationKeys widget = (WebNavigationKeys) KonyJSVM.evaluate("var b = " + constructor + "; b", "b.js");
        // Adding the widget to the first form is what makes it build its view.
        KonyJSVM.evaluate("kony.ui.FlexContainer.add(first, b)", "a.js");
        // The widget's view is a container created later; the WebView is its first child once it
        // exists.
        settle(() -> widget.getWidget() != null && ((ViewGroup) widget.getWidget()).getChildCount() > 0);
        return (WebView) ((ViewGroup) widget.getWidget()).getChildAt(0);
    }
}
