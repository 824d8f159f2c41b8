/*
 * Builds and drives an in-app browser view from the widget's property table. buildView picks a
 * plain or a Cordova view, gives it its settings, request and listeners, and returns its
 * container. Later property writes reach showProperty, which reloads or reapplies settings only
 * once a view exists; until then the values wait in the table for buildView. Navigation, data
 * loading and script calls move to the UI thread through onUiThread. cleanup destroys the view and
 * marks it unbuilt, so the next show builds a fresh one. The page's events come back to the app's
 * functions through askHandleRequest and post.
 */
package app.tables;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyCordovaWeb;
import com.solvavo.api.ui.KonyWeb;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The browser widget (WebWidgetLib's WebWidget, HybridForm's web control), whose view is a KonyWeb
 * in its container. Its properties: "url" (loaded as KonyWeb decides: a URL without a scheme and
 * host is a file of the app's web folder; "method" "post" posts "params", else they are the query),
 * "htmlString" (shown when there is no url), the settings that KonyWeb.applySettings reads
 * ("javaScriptEnabled", "userAgent", "allowFileAccess", "minFontSize"), and the app's callbacks
 * "onPageFinished" (widget, url), run through the UI handler when the view's client finishes a
 * page, and "handleRequest" (widget, url), asked when the client is about to load a URL: true
 * keeps the browser from loading it. The view keeps "canGoBack" and "canGoForward" up to date. The
 * platform table's "shellType" (1 a single-page app's shell, 2 a dynamic form's) gives the page the
 * hybrid interface "androidhybrid". The Cordova browser (CordovaWebWidget) is the same widget over
 * a KonyCordovaWeb, whose Cordova web view gets the plugins of res/xml/config.xml. A box that holds
 * a browser keeps its parents from intercepting the touches while the browser takes them
 * (getInterceptTouches).
 */
public class WebNavigationKeys extends LuaWidget {

	public static final String URL = "url";
	public static final String HTML = "htmlString";
	public static final String METHOD = "method";
	public static final String PARAMS = "params";
	public static final String SCREEN_LEVEL_WIDGET = "screenLevelWidget";
	public static final String SHELL_TYPE = "shellType";
	public static final String ON_PAGE_FINISHED = "onPageFinished";
	public static final String HANDLE_REQUEST = "handleRequest";
	public static final String CAN_GO_BACK = "canGoBack";
	public static final String CAN_GO_FORWARD = "canGoForward";
	/**
	 * The KEY_ aliases refer to the same string literals as the plain names, so a key compared by
	 * identity matches either spelling.
	 */
	public static final String KEY_CAN_GO_BACK = CAN_GO_BACK;
	public static final String KEY_CAN_GO_FORWARD = CAN_GO_FORWARD;
	public static final String JAVASCRIPT_ENABLED = "javaScriptEnabled";
	public static final String KEY_JAVASCRIPT_ENABLED = JAVASCRIPT_ENABLED;
	public static final String USER_AGENT = "userAgent";
	public static final String KEY_USER_AGENT = USER_AGENT;
	public static final String ALLOW_FILE_ACCESS = "allowFileAccess";
	public static final String MIN_FONT_SIZE = "minFontSize";

	/** How long evaluateJavaScript waits for the page's answer, in milliseconds. */
	private static final long EVALUATE_WAIT = 2000;

	/** The result of a script evaluated in the page, handed back by the page's bridge. */
	public interface JsCallback {
		void onReturnValue(String value);
	}

	/** Set while the browser takes the touches that move over it. */
	protected boolean interceptTouches;

	/**
	 * Null until buildView makes a plain browser and again after cleanup; it stays null for a
	 * Cordova browser.
	 */
	private transient KonyWeb web;
	/** The view of a Cordova browser, in place of web. */
	private transient KonyCordovaWeb cordovaWeb;
	/** Set for a Cordova browser (CordovaWebWidget). */
	public boolean cordova;
	/**
	 * Kept here so that a listener set before the view exists is handed to the KonyWeb when
	 * buildView runs; a Cordova view never receives it.
	 */
	private transient KonyWeb.PageLoadCallback loadListener;

	/** A browser of the constructor's one table. */
	public WebNavigationKeys(LuaTable main) {
		super(main, null);
	}

	/** A browser of the constructor's main, layout and platform tables. */
	public WebNavigationKeys(LuaTable main, LuaTable layoutTable, LuaTable platform) {
		super(main, layoutTable, platform);
		// Only the screen-level flag and the shell type are copied from the platform table into
		// the widget's own table, where buildView reads them.
		if (platform != null) {
			copyFrom(platform);
		}
	}

	/**
	 * A browser of positional arguments, as HybridForm makes its web controls: the id first, the
	 * weight at 7, the visibility at 8 and the platform table (the user context) at 9.
	 */
	public WebNavigationKeys(Object[] args) {
		super();
		// Each position is used only when the array is long enough and the slot is not null; for
		// example, a three-element array sets just the id.
		if (args.length > 0 && args[0] != null) {
			super.setTable(KEY_ID, args[0]);
		}
		if (args.length > 7 && args[7] != null) {
			super.setTable(KEY_WEIGHT, args[7]);
		}
		if (args.length > 8 && args[8] != null) {
			super.setTable(KEY_IS_VISIBLE, args[8]);
		}
		// Position 9 must hold a LuaTable; any other value there is ignored and nothing is copied
		// from it.
		if (args.length > 9 && args[9] instanceof LuaTable) {
			super.setTable(KEY_PLATFORM_TABLE, args[9]);
			copyFrom((LuaTable) args[9]);
		}
	}

	private void copyFrom(LuaTable platform) {
		for (String key : new String[] {SCREEN_LEVEL_WIDGET, SHELL_TYPE}) {
			Object value = platform.getTable(key);
			// LuaNil.nil marks a key the platform table lacks, so an absent key leaves the
			// widget's own value as it was.
			if (value != LuaNil.nil) {
				super.setTable(key, value);
			}
		}
	}

	/** True while the browser takes the touches that move over it. */
	public boolean getInterceptTouches() {
		return interceptTouches;
	}

	@Override
	protected View buildView(Context context) {
		Object shell = super.getTable(SHELL_TYPE);
		// Script numbers arrive as Double, so 2.0 gives shell type 2; a missing or non-numeric
		// value gives 0.
		int shellType = shell instanceof Double ? ((Double) shell).intValue() : 0;
		if (cordova) {
			return buildCordova(context, shellType);
		}
		web = new KonyWeb(context, shellType);
		web.addEvalJsInterface();
		web.setNavigationListener(new PropertyCallback() {
			public void onPropertySet(String key, Object val) {
				// Calls LuaWidget's setTable rather than this class's override, so the view's
				// reports of canGoBack and canGoForward are stored without going through
				// setTableAndShow.
				WebNavigationKeys.super.setTable(key, val);
			}
		});
		web.setUrlListener(new KonyWeb.UrlListener() {
			public boolean shouldOverrideLoad(String url) {
				return askHandleRequest(url);
			}

			public void onPageStarted(String url) {
			}

			public void onPageFinished(String url) {
				// The onPageFinished property is read again at each finished page, so a callback
				// replaced later is the one that runs.
				post(getTable(ON_PAGE_FINISHED), url);
			}
		});
		// The listener may be null when setLoadListener was never called.
		web.setLoadListener(loadListener);
		web.applySettings(this);
		// Boolean.TRUE.equals is false for nil or any non-boolean value, so only an explicit true
		// makes the view fill its parent's height.
		if (Boolean.TRUE.equals(super.getTable(SCREEN_LEVEL_WIDGET))) {
			web.setMatchParentHeight();
		}
		// applyRequest needs web to be assigned already, since it calls web directly when
		// cordovaWeb is null.
		applyRequest();
		web.attachToContainer();
		Object html = super.getTable(HTML);
		// The HTML string is shown only when url is not a string; when both are set, the url wins.
		if (!(super.getTable(URL) instanceof String) && html instanceof String) {
			web.loadHtml((String) html);
		}
		return web.getContainer();
	}

	private View buildCordova(Context context, int shellType) {
		cordovaWeb = new KonyCordovaWeb(context, shellType);
		cordovaWeb.addEvalCallbackInterface();
		cordovaWeb.setNavigationListener(new PropertyCallback() {
			public void onPropertySet(String key, Object val) {
				WebNavigationKeys.super.setTable(key, val);
			}
		});
		cordovaWeb.setUrlHandler(new KonyCordovaWeb.UrlHandler() {
			public boolean handleUrl(String url) {
				return askHandleRequest(url);
			}
		});
		cordovaWeb.setPageListener(new KonyCordovaWeb.PageResultListener() {
			public void onPageResult(boolean loaded, String url, String error) {
				if (loaded) {
					// A page that failed to load (loaded is false) runs no onPageFinished
					// callback.
					post(getTable(ON_PAGE_FINISHED), url);
				}
			}
		});
		cordovaWeb.applySettings(this);
		if (Boolean.TRUE.equals(super.getTable(SCREEN_LEVEL_WIDGET))) {
			cordovaWeb.matchParentHeight();
		}
		applyRequest();
		cordovaWeb.attachToContainer();
		Object html = super.getTable(HTML);
		if (!(super.getTable(URL) instanceof String) && html instanceof String) {
			cordovaWeb.loadHtml((String) html);
		}
		return cordovaWeb.getContainer();
	}

	/** Asks the app's handleRequest (widget, url): true keeps the browser from loading the URL. */
	private boolean askHandleRequest(String url) {
		// Only a Function value counts; nil or any other value lets every URL load.
		Object handler = getTable(HANDLE_REQUEST);
		if (!(handler instanceof Function)) {
			return false;
		}
		try {
			Object[] result = ((Function) handler).execute(new Object[] {this, url});
			// Only a first result that is exactly Boolean true blocks the load; a returned "true"
			// string, an empty result or an exception thrown by the callback all let it load.
			return result != null && result.length > 0 && Boolean.TRUE.equals(result[0]);
		} catch (Exception e) {
			return false;
		}
	}

	/** The built view, a KonyWeb or a KonyCordovaWeb; null before. */
	private WebView view() {
		// A Cordova view is preferred when present; both view classes are returned as WebView, so
		// the navigation calls below work for either.
		return cordovaWeb != null ? cordovaWeb : web;
	}

	/** Gives the view the URL, the method and the parameters of the widget's properties. */
	private void applyRequest() {
		Object method = super.getTable(METHOD);
		Object params = super.getTable(PARAMS);
		Object url = super.getTable(URL);
		// Runs only after buildView; when cordovaWeb is null, web must be set.
		if (cordovaWeb != null) {
			// The method is matched case-insensitively, so "POST" posts; a missing method becomes
			// the string "null" through String.valueOf and selects the URL mode.
			cordovaWeb.setMode("post".equalsIgnoreCase(String.valueOf(method)) ? KonyCordovaWeb.MODE_POST : KonyCordovaWeb.MODE_URL);
			// Only a table's map part is passed as the parameters; any other value sets them to
			// null.
			cordovaWeb.setPostParams(params instanceof LuaTable ? ((LuaTable) params).map : null);
			// A non-string url leaves the view's previous URL as it was.
			if (url instanceof String) {
				cordovaWeb.setUrl((String) url);
			}
			return;
		}
		web.setMode("post".equalsIgnoreCase(String.valueOf(method)) ? KonyWeb.ALT_MODE : KonyWeb.DEFAULT_MODE);
		web.setPostParams(params instanceof LuaTable ? ((LuaTable) params).map : null);
		if (url instanceof String) {
			web.setUrl((String) url);
		}
	}

	/** Runs the app's callback with the browser and the value, through the UI handler (what 1). */
	private void post(Object callback, Object value) {
		// Values reach the callback as strings; a null value stays null and is not turned into
		// "null".
		postEvent(callback, value == null ? null : value.toString());
	}

	/** Runs r on the UI thread, now when the caller is on it. */
	private static void onUiThread(Runnable r) {
		// On the main thread r runs at once, before onUiThread returns; on any other thread it is
		// queued and the caller does not wait.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			KonyMain.postToUi(r);
		}
	}

	/** The value stored; a built browser loads a changed url, html or request. */
	@Override
	public void setTable(Object key, Object value) {
		setTableAndShow(key, value);
	}

	@Override
	public void showProperty(Object key, Object value) {
		// Before buildView there is no view, so the value only stays in the table for buildView to
		// read.
		if (view() == null || !(key instanceof String)) {
			return;
		}
		// Interning lets the key be compared by identity with the constant names, which are
		// literals and therefore interned too.
		String name = ((String) key).intern();
		if (name == URL || name == METHOD || name == PARAMS) {
			// All three request properties are reread together, so changing only the method
			// reloads the current url in the new mode.
			applyRequest();
			if (cordovaWeb != null) {
				cordovaWeb.loadByMode();
			} else {
				web.loadByMode();
			}
		} else if (name == HTML) {
			// A non-string value loads null HTML.
			String html = value instanceof String ? (String) value : null;
			if (cordovaWeb != null) {
				cordovaWeb.loadHtml(html);
			} else {
				web.loadHtml(html);
			}
		} else if (name == JAVASCRIPT_ENABLED || name == USER_AGENT || name == ALLOW_FILE_ACCESS
				|| name == MIN_FONT_SIZE) {
			if (cordovaWeb != null) {
				// Every setting is reread from the widget, not only the one that changed.
				cordovaWeb.applySettings(this);
			} else {
				web.applySettings(this);
			}
		} else {
			// Any other key falls through to LuaWidget's handling.
			super.showProperty(key, value);
		}
	}

	public void setLoadListener(KonyWeb.PageLoadCallback listener) {
		// Stored for the next buildView and applied at once to a built KonyWeb; a Cordova view
		// does not take it.
		loadListener = listener;
		if (web != null) {
			web.setLoadListener(listener);
		}
	}

	public KonyWeb.PageLoadCallback getLoadListener() {
		return loadListener;
	}

	/** The parameters of the next load (see reload). */
	public void load(LuaTable params) {
		// Goes to LuaWidget's setTable, bypassing this class's override, so nothing reloads now;
		// the next reload sends the parameters with its request.
		super.setTable(PARAMS, params);
	}

	public void reload() {
		onUiThread(new Runnable() {
			public void run() {
				// applyRequest runs first so that a changed url, method or params is part of the
				// reload; before build, nothing happens.
				if (cordovaWeb != null) {
					applyRequest();
					cordovaWeb.reloadContent();
				} else if (web != null) {
					applyRequest();
					web.refresh();
				}
			}
		});
	}

	public void goBack() {
		onUiThread(new Runnable() {
			public void run() {
				// The view is checked inside run, when the task executes, so a view disposed after
				// the task was queued is skipped.
				if (view() != null) {
					view().goBack();
				}
			}
		});
	}

	public void goForward() {
		onUiThread(new Runnable() {
			public void run() {
				if (view() != null) {
					view().goForward();
				}
			}
		});
	}

	public boolean canGoBack() {
		// Read directly on the calling thread; false before the view is built.
		return view() != null && view().canGoBack();
	}

	public boolean canGoForward() {
		return view() != null && view().canGoForward();
	}

	public void clearHistory() {
		onUiThread(new Runnable() {
			public void run() {
				if (view() != null) {
					view().clearHistory();
				}
			}
		});
	}

	/**
	 * Shows data in the browser: a string as it is, an ImageSource's bytes in base64. The options
	 * may give "mimeType" (default text/html), "encoding" (default UTF-8) and "baseURL".
	 */
	public void loadData(Object data, LuaTable options) {
		// Option values that are not strings fall back to the defaults; for example, a numeric
		// mimeType gives text/html.
		final String mime = option(options, "mimeType", "text/html");
		final String baseUrl = option(options, "baseURL", null);
		final String encoding;
		final String content;
		if (data instanceof ImageSource) {
			// Image bytes are sent as base64 text with no line breaks and the encoding "base64",
			// so the encoding option is not read for them.
			content = Base64.encodeToString(readBytes((ImageSource) data), Base64.NO_WRAP);
			encoding = "base64";
		} else {
			// Any other data is sent through toString; null data throws NullPointerException here,
			// on the caller's thread.
			content = data.toString();
			encoding = option(options, "encoding", "UTF-8");
		}
		// The content is prepared on the caller's thread and only the load moves to the UI thread;
		// an unbuilt browser drops it.
		onUiThread(new Runnable() {
			public void run() {
				if (cordovaWeb != null) {
					cordovaWeb.loadHtmlData(content, mime, encoding, baseUrl);
				} else if (web != null) {
					web.loadContent(content, mime, encoding, baseUrl);
				}
			}
		});
	}

	private static byte[] readBytes(ImageSource source) {
		// Reads the stream in 8 KB chunks until read returns 0 or less; a null stream gives an
		// empty array.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = source.openStream();
			byte[] buffer = new byte[8192];
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			CommonUtil.closeQuietly(in);
		} catch (IOException e) {
			// what was read is shown
		}
		return out.toByteArray();
	}

	private static String option(LuaTable options, String key, String otherwise) {
		// A null options table is treated as empty, so every option takes its default.
		Object value = options == null ? LuaNil.nil : options.getTable(key);
		return value instanceof String ? (String) value : otherwise;
	}

	/**
	 * Evaluates the script in the page and gives its result, waiting a while for the page to
	 * answer; null when it does not.
	 */
	public String evaluateJavaScript(final String script) {
		// A one-element array lets the value callback hand its result out of the anonymous
		// classes.
		final String[] result = new String[1];
		// Counted down once, either when no view exists or when the page answers.
		final CountDownLatch answered = new CountDownLatch(1);
		onUiThread(new Runnable() {
			public void run() {
				if (view() == null) {
					answered.countDown();
					return;
				}
				// The answer arrives later through ValueCallback on the UI thread, not inside this
				// call.
				view().evaluateJavascript(script, new ValueCallback<String>() {
					public void onReceiveValue(String value) {
						result[0] = value;
						answered.countDown();
					}
				});
			}
		});
		// Waiting on the main thread would block the thread that delivers the answer, so there the
		// method returns at once with whatever result[0] holds, which is null until the answer
		// arrives.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			try {
				// Waits at most EVALUATE_WAIT, 2000 ms, and result[0] is still null on timeout;
				// the countDown happens before await returns, so a result set before it is visible
				// here.
				answered.await(EVALUATE_WAIT, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller and returns whatever has arrived so
				// far.
				Thread.currentThread().interrupt();
			}
		}
		return result[0];
	}

	/** Evaluates the script in the page; its result goes to the callback (widget, result). */
	public void evaluateJavaScriptAsync(final String script, final Object callback) {
		onUiThread(new Runnable() {
			public void run() {
				// The result goes through post, so the app's function gets this widget and the
				// value as a string.
				JsCallback result = new JsCallback() {
					public void onReturnValue(String value) {
						post(callback, value);
					}
				};
				if (cordovaWeb != null) {
					cordovaWeb.evaluateJs(script, result);
				} else if (web != null) {
					web.evaluateJsWithCallback(script, result);
				}
			}
		});
	}

	/** Runs a javascript: URL in the page (HybridForm's calls into its pages). */
	public void evaluateScript(String script) {
		// Unlike the other calls, this one does not move to the UI thread; it calls loadUrl on the
		// caller's thread.
		if (view() != null) {
			view().loadUrl(script);
		}
	}

	/** The URL of the page shown, else the url property; null when there is none. */
	public String getUrl() {
		String url = view() != null ? view().getUrl() : null;
		Object property = super.getTable(URL);
		// The view's live URL wins over the property, so after navigating inside the page the URL
		// shown is returned; before build, the property is returned.
		return url != null ? url : property instanceof String ? (String) property : null;
	}

	/** Destroys the view; the browser builds a new one when shown again. */
	public void dispose() {
		cleanup();
	}

	@Override
	public void cleanup() {
		// Both views are destroyed if present and their fields cleared, so view() returns null and
		// the navigation calls do nothing.
		if (web != null) {
			web.destroyWebView();
		}
		if (cordovaWeb != null) {
			cordovaWeb.destroyView();
		}
		web = null;
		cordovaWeb = null;
		// Marked not built so that the next show calls buildView again.
		viewState = VIEW_NOT_BUILT;
		super.cleanup();
	}

	@Override
	public String getType() {
		// The type follows the cordova flag, which must be set before buildView for the Cordova
		// view to be built.
		return cordova ? "CordovaWebWidget" : "WebWidget";
	}
}
