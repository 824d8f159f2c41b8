/*
 * Hosts web content inside a LinearLayout container and funnels every load, navigation, error and
 * page-to-app callback through one WebView subclass. Callers set the URL, mode, parameters and
 * headers, then call attachToContainer, loadIfNeeded or refresh; loadByMode then either POSTs the
 * parameters or builds a GET URL with a query string or a local file path. The nested
 * KonyWebViewClient decides which navigations leave the app and turns WebView errors into
 * LuaTables for the PageLoadCallback. KonyWebChromeClient runs fullscreen video in a fragment, the
 * geolocation prompt and file choosers with an optional camera capture. The touch handlers decide
 * per gesture whether the scrolling parent may take over.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.tables.AppFiles;
import app.tables.BuildFlags;
import app.tables.CommonUtil;
import app.tables.ConfigReader;
import app.tables.CookieSync;
import app.tables.InsetsHelper;
import app.tables.LocaleStore;
import app.tables.Measurable2;
import app.tables.PropertyCallback;
import app.tables.RuntimePermissions;
import app.tables.ScrollBase;
import app.tables.CellStyle;
import app.tables.VideoFragment;
import app.tables.WebCookieManager;
import app.tables.WebNavigationKeys;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.http.util.EncodingUtils;

public class KonyWeb extends WebView implements ScrollBase, Measurable2
{
	private static final String FAKE_PREFIX = "fake:";

	public static final String TAG = "KonyWeb";

	/**
	 * Load modes: setMode stores ALT_MODE as given and any other value as DEFAULT_MODE, and
	 * loadByMode POSTs only in ALT_MODE; both are non-final statics, so changing them changes what
	 * every instance treats as each mode.
	 */
	public static int DEFAULT_MODE = 1;
	public static int ALT_MODE = 2;
	public static final int MODE_NORMAL = 1;
	private Context context;
	/**
	 * Extra offsets in left, top, right, bottom order, added to the caller's insets by
	 * applyPadding and applyMargin.
	 */
	private int[] padding = { 0, 0, 0, 0 };
	private int[] margin = { 0, 0, 0, 0 };
	/**
	 * The container is what getContainer hands out for layout; containerParams size the container
	 * itself, while fullWidthParams size this view inside it.
	 */
	private LinearLayout container;
	private LinearLayout.LayoutParams containerParams;
	private LinearLayout.LayoutParams fullWidthParams;
	private int mode = DEFAULT_MODE;

	private Hashtable<String, String> postParams;
	private Hashtable<String, String> loadHeaders;

	private String url;

	/**
	 * A nonzero id, outside runtime mode 1, exposes the androidhybrid bridge to page scripts in
	 * the constructor.
	 */
	private int hybridId = 0;
	private boolean telephoneEnabled = true;
	/**
	 * Set by destroyWebView and read by the delayed runnable in loadHtml, so a load queued just
	 * before destruction is dropped.
	 */
	private boolean destroyed = false;

	private static final int STATE_NONE = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_LOADED = 2;

	/**
	 * Touch tracking shared by onTouchEvent and onInterceptTouchEvent; touchInitialized and
	 * touchSlop are set only through initTouchSlop.
	 */
	private boolean touchInitialized = false;
	private float lastY;
	private int touchSlop;
	private float lastX;

	public PropertyCallback navigationListener = null;
	/**
	 * Callbacks waiting for a JavaScript result, keyed by the decimal string of callbackCounter;
	 * evaluateJsWithCallback adds entries and EvalJsInterfaceCallback removes them.
	 */
	public Hashtable<String, WebNavigationKeys.JsCallback> pendingCallbacks = new Hashtable<String, WebNavigationKeys.JsCallback>();
	public int callbackCounter;
	/**
	 * When true, onPageStarted shows the activity's loading screen, which onPageFinished later
	 * dismisses.
	 */
	private boolean pendingLoad = true;
	private boolean fullscreenEnabled = false;
	private FrameLayout customViewContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private View customView;
	/**
	 * Fragment tag shared by onShowCustomView, which adds the video fragment, and dismissFragment,
	 * which finds and removes it.
	 */
	private String customViewTag = "CustomViewScreen";
	private Boolean clearViewOnLoad = true;
	private Boolean blockParentScroll = true;
	/**
	 * Layer type captured at the end of construction so setSoftwareLayer(false) can restore it.
	 */
	private int defaultLayerType;
	/**
	 * Directory for camera captures, created on first use and reused for later picks;
	 * destroyWebView deletes it recursively.
	 */
	private File imageDir = null;
	/**
	 * Target of the pending camera capture; the result handler returns it when the chooser result
	 * carries no data of its own.
	 */
	private Uri cameraUri = null;

	public boolean attached = false;
	private PageLoadCallback loadListener;
	private UrlListener urlListener;
	public String currentUrl;
	/**
	 * Negative means no fixed height has been set; together with touchInitialized it decides
	 * whether onInterceptTouchEvent runs its own logic.
	 */
	private int containerHeight = -1;
	private boolean contentLoaded = false;
	private ProgressListener progressListenerHolder;
	/**
	 * Reset by destroyWebView; the first onPageFinished after that requests one extra layout pass
	 * and sets it again.
	 */
	public boolean pageFinishedNotified = false;
	/**
	 * "NO_URL" is the sentinel for no marked URL. Error handlers set loadingUrl and the SSL
	 * handler also sets pageUrl, so onPageFinished can skip success reports; finishedUrl stops a
	 * second success report for the same URL.
	 */
	private String loadingUrl = "NO_URL";
	private String pageUrl = "NO_URL";
	private String finishedUrl = "NO_URL";
	/**
	 * Kept from the latest HTTP auth request until handleAuthResult proceeds or cancels it.
	 */
	private HttpAuthHandler authHandler;
	private AuthListener authListener;
	/**
	 * Only one chooser request is tracked at a time: the array callback on API 21 and up, the
	 * single callback below that.
	 */
	private ValueCallback<Uri[]> fileCallback;
	private ValueCallback<Uri> singleFileCallback;
	private ActivityResultHandler activityResultHandler;

	public KonyWeb(Context paramContext, int paramInt) {
		super(paramContext);
		this.context = paramContext;
		this.hybridId = paramInt;
		this.container = new LinearLayout(paramContext);
		// -2 is wrap_content and -1 is match_parent, so the container wraps its content while this
		// view fills the container's width.
		this.containerParams = new LinearLayout.LayoutParams(-2, -2);
		this.fullWidthParams = new LinearLayout.LayoutParams(-1, -2);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setAllowFileAccess(true);
		// Caching starts off; setAppCacheEnabled3 is the only method here that switches it back to
		// LOAD_DEFAULT.
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The hybrid bridge is added only for a nonzero hybridId and a runtime mode other than 1.
		if ((KonyMain.getRuntimeMode() != 1) && (paramInt != 0) ){
			addJavascriptInterface(new KonyHybridJSInterface(paramInt), "androidhybrid");
		}
		setWebChromeClient(new KonyWebChromeClient());
		enableDomStorage();
		enableDatabase();
		setWebViewClient(new KonyWebViewClient());
		// Creates the legacy cookie sync singleton before any load, so the cookie handling in
		// setUrl has it available.
		CookieSyncManager.createInstance(this.context);

		// Overrides the built-in zoom controls enabled a few lines above, so a new view starts
		// with zoom off.
		setZoomEnabled(false);
		// Removes any fullscreen video fragment still attached from an earlier view that used the
		// same tag.
		dismissFragment();
		this.defaultLayerType = getLayerType();
	}

	/**
	 * On API 16 and up, true switches to a software layer and false restores the layer type
	 * captured in the constructor; below 16 the call does nothing.
	 */
	public void setSoftwareLayer(Boolean enabled) {
		// do not execute if sdk < 16
		if (KonyMain.apiLevel < 16) {
			return;
		}

		if (enabled) {
			// view needs software layer to support transparency
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} else {
			// set to default value
			setLayerType(this.defaultLayerType, null);
		}
	}

	/**
	 * Must be called before evaluateJsWithCallback, whose injected script calls
	 * window.evalJsInterfaceCallback.setReturnValue.
	 */
	public void addEvalJsInterface () {
		addJavascriptInterface(new EvalJsInterfaceCallback(), "evalJsInterfaceCallback");
	}

	/**
	 * Exposes a KonyJsInterfaceToWebview instance to page scripts as window.kony.
	 */
	public void addKonyJsInterface () {
		addJavascriptInterface(new KonyJsInterfaceToWebview(), "kony");
	}

	// Enabled through reflection; failures are only logged
	private void enableDomStorage() {
		WebSettings webSettings = this.getSettings();
		try {
			Method m = webSettings.getClass().getMethod( "setDomStorageEnabled", new Class[] {boolean.class} );
			m.invoke( webSettings, true );
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	// Database storage lives in the app's private "database" directory
	private void enableDatabase() {
		WebSettings webSettings = this.getSettings();
		try {
			// getDir creates the directory when it is missing, so the path handed to the WebView
			// exists.
			String databasePath = context.getApplicationContext().getDir( "database", Context.MODE_PRIVATE ).getPath();
			Method dpathMethod = webSettings.getClass().getMethod( "setDatabasePath", new Class[] {String.class} );
			dpathMethod.invoke( webSettings, databasePath );
			Method denableMethod = webSettings.getClass().getMethod( "setDatabaseEnabled", new Class[] {boolean.class} );
			denableMethod.invoke( webSettings, true );
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets both the built-in controls and zoom support, so one flag turns pinch zoom and the
	 * controls on or off together.
	 */
	public void setZoomEnabled(boolean enableZoom) {
		getSettings().setBuiltInZoomControls(enableZoom);
		getSettings().setSupportZoom(enableZoom);
	}

	public void onLoadUrlChanged(String paramString) {

	}

	public void setTelephoneEnabled(boolean paramBoolean) {
		this.telephoneEnabled = paramBoolean;
	}

	public void setPendingLoad(boolean load) {
		pendingLoad = load;
	}

	public void setFullscreenEnabled(boolean bool) {
		this.fullscreenEnabled = bool;
	}

	/**
	 * Returns false when no UrlListener is set; otherwise the listener's answer is returned
	 * unchanged.
	 */
	public boolean handleRequest(String paramString) {
		if (urlListener != null) {
			return this.urlListener.shouldOverrideLoad(paramString);
		} else {
			return false;
		}
	}

	/**
	 * Adds the stored margins into the caller's array in place before passing it on; the array
	 * needs at least four entries. Example: {5, 5, 5, 5} with zero margins reaches InsetsHelper as
	 * {5, 5, 5, 5}.
	 */
	public void applyMargin(int[] paramArrayOfInt) {
		for (int i = 0; i < 4; i++) {
			paramArrayOfInt[i] += this.margin[i];
		}
		InsetsHelper.applyInsets(paramArrayOfInt, this.container, this.containerParams);
	}

	/**
	 * Same in-place addition as applyMargin, but the sums become this view's own padding instead
	 * of the container's insets.
	 */
	public void applyPadding(int[] paramArrayOfInt) {
		for (int i = 0; i < 4; i++) {
			paramArrayOfInt[i] += this.padding[i];
		}
		setPadding(paramArrayOfInt[0], paramArrayOfInt[1], paramArrayOfInt[2], paramArrayOfInt[3]);
	}

	/**
	 * Only records the URL; nothing loads until loadByMode runs. Cookies are pushed or flushed
	 * first, depending on the build flag, so the next request sees them.
	 */
	public void setUrl(String paramString) {
		url = paramString;
		if (BuildFlags.USE_COOKIE_SYNC)
			CookieSync.pushCookiesToManager();
		else
			WebCookieManager.flushCookies();
	}

	public void setMode(int m) {
		if (m == ALT_MODE) {
			mode = ALT_MODE;
			return;
		}

		mode = DEFAULT_MODE;
	}

	public void setPostParams(Hashtable paramHashtable) {
		postParams = paramHashtable;
	}

	public void setLoadHeaders(Hashtable paramHashtable) {
		loadHeaders = paramHashtable;
	}

	/**
	 * Makes both the container and this view match the parent's height, and turns on the touch
	 * slop so onInterceptTouchEvent arbitrates scrolling.
	 */
	public void setMatchParentHeight() {
		containerParams.height = -1;
		fullWidthParams.height = -1;
		initTouchSlop();
	}

	/**
	 * Navigates to about:blank first, then loads the data 10 ms later; with a null baseUrl plain
	 * loadData is used instead of loadDataWithBaseURL.
	 */
	public void loadContent(final String data, final String mimeType, final String encoding, final String baseUrl) {
		loadUrl("about:blank");
		postDelayed(new Runnable() {
			public void run() {
				if (baseUrl != null) {
					KonyWeb.this.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null);
				} else {
					KonyWeb.this.loadData(data, mimeType, encoding);
				}
			}
		}, 10L);
	}

	public void setClearViewOnLoad(Boolean clear) {
		clearViewOnLoad = clear;
	}

	/**
	 * A null html hides the view and loads nothing; otherwise the view is made visible straight
	 * away, before the delayed load runs.
	 */
	public void loadHtml(final String html) {
		if (html == null) {
			setVisibility(View.INVISIBLE);
			return;
		}
		// Clears the old page first so it does not show while the new HTML is loading.
		if (clearViewOnLoad) {
			clearView();
		}
		postDelayed(new Runnable() {
			public void run() {
				// the view may have been destroyed before the delayed load runs
				if (!destroyed) {
					KonyWeb.this.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				}
			}
		}, 10L);
		setVisibility(View.VISIBLE);
	}

	/**
	 * When true, onTouchEvent hands vertical drags that this view cannot scroll back to the
	 * parent.
	 */
	public void setBlockParentScroll(boolean block) {
		if (block) {
			blockParentScroll = true;
		} else {
			blockParentScroll = false;
		}
	}

	public void setContainerVisible(boolean visible) {
		container.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setWidgetVisibility(int visibility) {
		setVisibility(visibility);
		container.setVisibility(visibility);
	}

	/**
	 * Width 0 with a weight lets the enclosing LinearLayout share out its spare width by weight.
	 */
	public void setWeight(float weight) {
		containerParams.width = 0;
		containerParams.weight = weight;
	}

	public void setUseWideViewPort(boolean use) {
		getSettings().setUseWideViewPort(use);
	}

	public void setLoadWithOverviewMode(boolean overview) {
		// Below API 7 the setting is skipped.
		if (KonyMain.apiLevel < 7) {
			return;
		}
		getSettings().setLoadWithOverviewMode(overview);
	}

	/**
	 * 0, 1 and 2 choose FAR, MEDIUM and CLOSE; any other value leaves the density as it was, and
	 * below API 7 nothing changes.
	 */
	public void setDefaultZoom(int zoom) {
		if (KonyMain.apiLevel < 7) {
			return;
		}
		WebSettings settings = getSettings();
		switch (zoom) {
		case 0:
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			break;
		case 1:
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			break;
		case 2:
			settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the platform's scaled touch slop; onInterceptTouchEvent claims a vertical move only
	 * when it exceeds this distance.
	 */
	public void initTouchSlop() {
		touchInitialized = true;
		ViewConfiguration localViewConfiguration = ViewConfiguration.get(getContext());
		touchSlop = localViewConfiguration.getScaledTouchSlop();
	}

	/**
	 * Idempotent through the attached flag: the first call puts this view into the container and
	 * starts the first load, and later calls return at once.
	 */
	public void attachToContainer() {
		if (attached)
			return;

		container.setLayoutParams(containerParams);
		container.addView(this, fullWidthParams);
		loadByMode();
		attached = true;
	}

	/**
	 * Actions 0 and 2 are ACTION_DOWN and ACTION_MOVE. A move that is mostly vertical, in a
	 * direction this view cannot scroll, is returned to the parent. Example: finger moves up 30 px
	 * and sideways 4 px while already at the bottom, so canScrollBy(-30) is false and the event is
	 * refused.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		boolean bool = true;
		if (paramMotionEvent.getAction() == 0) {
			lastX = paramMotionEvent.getX();
			lastY = paramMotionEvent.getY();
		} else if ((paramMotionEvent.getAction() == 2) && (getParent() != null)) {
			int i = (int) (paramMotionEvent.getY() - lastY);
			int j = (int) (paramMotionEvent.getX() - lastX);
			lastX = paramMotionEvent.getX();
			lastY = paramMotionEvent.getY();
			if ((blockParentScroll) && (Math.abs(i) > Math.abs(j)) && (!canScrollBy(i))) {
				getParent().requestDisallowInterceptTouchEvent(false);
				bool = false;
				return bool;
			}
		}
		bool = super.onTouchEvent(paramMotionEvent);
		// Focus is taken on every handled touch event, so keyboard input goes to the page after
		// the user taps it.
		requestFocus();
		return bool;
	}

	/**
	 * Encodes postParams as key=value pairs joined by '&', in the Hashtable's enumeration order,
	 * which need not match insertion order. Example: {a: "1 2"} gives "a=1+2". With no parameters
	 * the body is empty.
	 */
	public void postUrlWithParams() {
		StringBuilder stringBuilder = new StringBuilder();
		Object localObject;
		if ((postParams != null) && (postParams.size() > 0)) {
			Enumeration keys = postParams.keys();
			while (keys.hasMoreElements()) {
				localObject = keys.nextElement();
				String str2 = postParams.get(localObject).toString();
				String str1 = URLEncoder.encode(localObject.toString()) + "=" + URLEncoder.encode(str2);
				stringBuilder.append(str1);
				if (keys.hasMoreElements()) {
					stringBuilder.append("&");
				}
			}
		}
		// The encoded string is turned into bytes with the charset name given here before being
		// sent as the POST body.
		byte[] postData = EncodingUtils.getBytes(stringBuilder.toString(), "BASE64");
		// postUrl is called through reflection above API 4; if the lookup or the call throws, the
		// same parameters are sent as a GET query string instead.
		if (KonyMain.apiLevel > 4) {
			try {
				localObject = getClass().getMethod("postUrl", new Class[] { String.class, byte[].class });
				((Method) localObject).invoke(this, new Object[] { url, postData });
			} catch (Exception localException) {
				loadUrlWithParams();
			}
		} else {
			loadUrlWithParams();
		}
	}

	/**
	 * contentLoaded makes this a one-time load; refresh and attachToContainer call loadByMode
	 * directly and do not check or set the flag.
	 */
	public void loadIfNeeded() {
		if (!contentLoaded) {
			loadByMode();
			contentLoaded = true;
		}
	}

	public void loadByMode() {
		if (mode == ALT_MODE) {
			postUrlWithParams();
			return;
		}
		loadUrlWithParams();
	}

	/**
	 * Builds the final URL from url and postParams, then loads it with loadHeaders when there are
	 * any. A null url returns right after clearView, and the visibility is left as it was.
	 */
	public void loadUrlWithParams() {
		if (clearViewOnLoad) {
			clearView();
		}
		// If URL is null, then don't load anything and return
		if(url == null) {
			return;
		}
		StringBuffer urlBuffer = new StringBuffer();
		URI uri = null;
		try {
			// A URL that fails to parse leaves uri null, and the URL is then treated as a local
			// file path below.
			uri = new URI(url);
		} catch (URISyntaxException exp) {
		}

		// URLs with scheme and host get the parameters as a query string, anything else is a local file
		if (uri != null && uri.getScheme() != null && uri.getHost() != null) {
			urlBuffer.append(url);
			if ((postParams != null) && (postParams.size() > 0) ){
				urlBuffer.append('?');
				Iterator iterator = postParams.keySet().iterator();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					urlBuffer.append(URLEncoder.encode(key) + "=");
					urlBuffer.append(URLEncoder.encode(String.valueOf(postParams.get(key))));
					if (iterator.hasNext()) {
						urlBuffer.append('&');
					}
				}
			}
		}
		else {
			if (KonyMain.getAppType() == 3) {
				String basePath = "file:///" + AppFiles.getPathInfo().getRootPath() + "/localfiles/";
				urlBuffer.append(basePath);
			} else if (!url.startsWith("file:///")){
				//append local file path
				String basePath = "file:///android_asset/web/localfiles/";
				urlBuffer.append(basePath);
			}
			urlBuffer.append(url);
		}
		// Headers go only with the two-argument loadUrl, and an empty table counts as no headers.
		if (loadHeaders != null && loadHeaders.size() > 0) {
			loadUrl(urlBuffer.toString(), loadHeaders);
		} else {
			loadUrl(urlBuffer.toString());
		}
		setVisibility(View.VISIBLE);
	}

	public void refresh() {
		loadByMode();
	}

	public View getContainer() {
		return this.container;
	}

	public void setLoadListener(PageLoadCallback listener) {
		loadListener = listener;
	}

	/**
	 * Only runs its own logic once a container height has been set or the touch slop has been set
	 * up; otherwise the default behaviour applies.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if ( (containerHeight < 0) && (!touchInitialized) )
			return super.onInterceptTouchEvent(ev);

		float y = ev.getY();
		float x = ev.getX();
		switch( ev.getAction() ) {

		case MotionEvent.ACTION_DOWN:
			lastY = y;
			lastX = x;
			((ViewGroup)getParent()).requestDisallowInterceptTouchEvent( true );
			break;

		case MotionEvent.ACTION_MOVE:

			// Both deltas are absolute here, so canScrollBy below receives a non-negative value
			// and only its top-edge test can refuse.
			int deltaY = (int)Math.abs(y - lastY);
			int deltaX = (int)Math.abs(x - lastX);

			lastY = y;
			lastX = x;

			// A mostly horizontal move lets the parent intercept the gesture and is not claimed
			// here.
			if(deltaX > deltaY) {
				getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}

			// Example: slop 8, a vertical move of 12 px and a scroll position below the top, so
			// the gesture is claimed; at scroll position 0 canScrollBy refuses and the default
			// handling decides.
			if( (deltaY > touchSlop) && canScrollBy(deltaY) )
				return true;

		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Refuses only at an edge: a negative delta at the bottom, where scrollY plus height equals
	 * the scroll range, or a positive delta at the top; a delta of 0 is always allowed.
	 */
	public boolean canScrollBy(int deltaY) {
		if (deltaY < 0 && (getScrollY() + getMeasuredHeight()) == computeVerticalScrollRange())
			return false;
		if (deltaY > 0 && getScrollY() == 0)
			return false;

		return true;
	}

	/**
	 * The layout request is posted, so it runs after the current message on the UI thread rather
	 * than inside the caller's pass.
	 */
	public void setContainerHeight(int h) {
		containerHeight = h;
		containerParams.height = h;
		post(new Runnable() {

			public void run() {
				requestLayout();
			}
		});
	}

	public void setContainerWidth(int w) {
		containerParams.width = w;

	}

	public void setProgressListener(ProgressListener pListener) {
		progressListenerHolder = pListener;
	}

	public void setAuthListener(AuthListener aListener) {
		authListener = aListener;
	}

	/**
	 * arguments[1] equal to 1 means the user submitted: the handler proceeds only when
	 * arguments[2] is a table whose username and password are both Strings, and cancels otherwise.
	 * Any other arguments[1] cancels the request. Example: {_, 1, {username="u"}} cancels, because
	 * password is not a String.
	 */
	public void handleAuthResult(Object[] arguments) {
		if (arguments.length > 1 &&
				arguments[1] instanceof Integer &&
				((Integer) arguments[1]).intValue() == 1) {
			// With a submit result but no stored handler, or no credential table, nothing is
			// called.
			if (authHandler != null && arguments.length > 2 && arguments[2] instanceof LuaTable) {
				LuaTable cred = (LuaTable) arguments[2];
				Object username = cred.getTable("username");
				Object password = cred.getTable("password");
				if (username instanceof String && password instanceof String) {
					authHandler.proceed(username.toString(), password.toString());
				} else {
					//invalid credentials
					authHandler.cancel();
				}
			}
		} else if (authHandler != null) {
			// dismissed: the request is cancelled, so the page finishes loading
			authHandler.cancel();
		}
	}

	public void destroyWebView() {
		// The flag is set before anything else so a loadHtml runnable still queued sees it and
		// skips its load.
		this.destroyed = true;
		// destroy() is posted with zero delay through a Handler on the calling thread's looper, so
		// it runs after the current message finishes instead of inside it.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			public void run() {
				KonyWeb.this.destroy();
			}
		}, 0);
		pageFinishedNotified = false;
		progressListenerHolder = null;
		if (KonyMain.getActivityContext() != null) {
			// Clears the back key function, which onShowCustomView may have set for closing
			// fullscreen video.
			KonyMain.getActivityContext().setBackKeyFunction(null);
		}
		dismissFragment();
		
		// Removes the camera capture directory and any images taken into it.
		if (imageDir != null) {
			CommonUtil.deleteFileRecursively(imageDir);
		}
	}

	public void setUrlListener(UrlListener urlListener) {
		this.urlListener = urlListener;
	}

	/**
	 * Result code -1 is the platform's success code. On success the URIs come from ClipData for
	 * several files, otherwise from the data string, otherwise from cameraUri when the camera
	 * wrote to its own target. Any other code sends null so the page's pending request ends.
	 */
	public void initActivityResultHandler() {
		activityResultHandler = new ActivityResultHandler() {
			@Override
			public void onActivityResult(Intent data, int resultCode) {
				if (KonyMain.apiLevel >= 21) {
					/* Array callback, one or more files */
					if (resultCode == -1) {
						if (data != null) {
							// Example: two picked files give a ClipData with two items, so the
							// page receives a two-element array.
							if (data.getClipData() != null) {
								int count = data.getClipData().getItemCount();
								Uri[] result = new Uri[count];
								for (int i = 0; i < count; i++) {
									Uri mFileUri = data.getClipData().getItemAt(i).getUri();
									result[i] = mFileUri;
								}
								fileCallback.onReceiveValue(result);
							} else if (data.getDataString() != null) {
								String dataString = data.getDataString();
								Uri mFileUris[] = new Uri[]{Uri.parse(dataString)};
								fileCallback.onReceiveValue(mFileUris);
							} else if (cameraUri != null) {
								Uri[] results = new Uri[]{cameraUri};
								fileCallback.onReceiveValue(results);
								cameraUri = null;
							}
						} else if (cameraUri != null) {
							Uri[] results = new Uri[]{cameraUri};
							fileCallback.onReceiveValue(results);
							cameraUri = null;
						}
					} else {
						// A cancel clears the callback and the camera target, so a later pick
						// cannot deliver a stale file.
						fileCallback.onReceiveValue(null);
						fileCallback = null;
						cameraUri = null;
					}
				} else {/* Single file */
					if (resultCode == -1) {
						if (data != null && data.getData() != null) {

							Uri mFileUri = data.getData();
							singleFileCallback.onReceiveValue(mFileUri);
						} else if (cameraUri != null) {
							singleFileCallback.onReceiveValue(cameraUri);
							cameraUri = null;
						}
					} else {
						singleFileCallback.onReceiveValue(null);
						singleFileCallback = null;
						cameraUri = null;
					}
				}
			}
		};
	}

	public void setAppCacheEnabled3(boolean enable) {
		if (KonyMain.getActivityContext() != null) {
			WebSettings settings = this.getSettings();
			// Caching is switched to LOAD_DEFAULT whether enable is true or false; nothing is
			// changed when no activity context exists.
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
			settings.setAppCacheEnabled(enable);
			settings.setAppCachePath(KonyMain.getActivityContext().getCacheDir().getAbsolutePath());
		}
	}

	/**
	 * Pushes the current back and forward state at once, so a new listener does not wait for the
	 * next navigation.
	 */
	public void setNavigationListener(PropertyCallback cb) {
        this.navigationListener = cb;
        if (this.navigationListener != null) {
	        this.navigationListener.onPropertySet(WebNavigationKeys.CAN_GO_FORWARD, this.canGoForward());
	        this.navigationListener.onPropertySet(WebNavigationKeys.CAN_GO_BACK, this.canGoBack());
        }
    }

	/**
	 * Width and height are read from configuration under BrowserWidth and BrowserHeight.
	 */
	public long getWidthValue() {
		return ConfigReader.getLong("BrowserWidth");
	}

	public long getHeightValue() {
		return ConfigReader.getLong("BrowserHeight");
	}

	@Override
	public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
		super.evaluateJavascript(script, resultCallback);
	}


	/**
	 * Needs addEvalJsInterface first. Example: with callbackCounter at 0 the callback is stored
	 * under "1", and the page runs eval on the quoted script and passes 1 and the result back to
	 * setReturnValue.
	 */
	public void evaluateJsWithCallback(String script, WebNavigationKeys.JsCallback callback) {
		callbackCounter++;
        pendingCallbacks.put(String.valueOf(callbackCounter), callback);
       	// JSONObject.quote escapes the script into a JavaScript string literal, so quotes and
       	// newlines in it cannot end the eval argument early.
       	loadUrl("javascript:window.evalJsInterfaceCallback.setReturnValue(" + String.valueOf(callbackCounter) + ", eval(" + JSONObject.quote(script) + "))");
	}

	/**
	 * Looks up the fragment with customViewTag and removes it; commitAllowingStateLoss lets the
	 * removal go through even after the activity has saved its state.
	 */
	public void dismissFragment()
	{
		if (KonyMain.getActContext() != null)
		{
			FragmentManager fm = KonyMain.getActContext().getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			Fragment tempFargment = fm.findFragmentByTag(customViewTag);
			if(tempFargment != null)
			{
				transaction.remove(tempFargment).commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Each key is applied only when present (not LuaNil.nil) and when its coerced value is not
	 * null, so absent or unconvertible entries keep the current setting.
	 */
	public void applySettings(LuaTable webSettings) {
		Object webSetting;
		webSetting = webSettings.getTable(WebNavigationKeys.JAVASCRIPT_ENABLED);
		if (webSetting != LuaNil.nil) {
			webSetting = CommonUtil.coerceBoolean(webSetting);
			if (webSetting != null) {
				getSettings().setJavaScriptEnabled((Boolean) webSetting);
			}
		}

		webSetting = webSettings.getTable(WebNavigationKeys.USER_AGENT);
		if (webSetting != LuaNil.nil) {
			// Coercion with 2 yields a value whose toString becomes the user agent.
			webSetting = CommonUtil.coerceValue(webSetting, 2);
			if (webSetting != null) {
				getSettings().setUserAgentString(webSetting.toString()) ;
			}
		}

		webSetting = webSettings.getTable(WebNavigationKeys.ALLOW_FILE_ACCESS);
		if (webSetting != LuaNil.nil) {
			webSetting = CommonUtil.coerceBoolean(webSetting);
			if (webSetting != null) {
				getSettings().setAllowFileAccess((Boolean) webSetting);
			}
		}
		webSetting = webSettings.getTable(WebNavigationKeys.MIN_FONT_SIZE);
		if (webSetting != LuaNil.nil) {
			webSetting = CommonUtil.coerceValue(webSetting, 1);
			if (webSetting != null) {
				// The cast expects coercion with 1 to yield a Double; its value is truncated to an
				// int font size.
				getSettings().setMinimumFontSize(((Double)webSetting).intValue()) ;
			}
		}
	}

	public String getUserAgent() {
		return getSettings().getUserAgentString();
	}

	/**
	 * Each fixed English string is used only when LocaleStore returns no value, or an empty one,
	 * for the matching localization key.
	 */
	public final class KonyWebChromeClient extends WebChromeClient {
		private final String titleText = "Location";
		private final String messageText = " wants to know your location";
		private final String rememberText = " Remember Preference";
		private final String acceptText = "Show Location";
		private final String declineText = "Decline";
		private AlertDialog geoDialog = null;
		/**
		 * Installed as the activity's back key function while a fullscreen custom view is shown,
		 * so Back closes the video.
		 */
		public Function hideCustomViewFunction;

		public KonyWebChromeClient() {
			hideCustomViewFunction = new Function() {
				@Override
				public synchronized Object[] execute(Object[] args) throws Exception {
					KonyWebChromeClient.this.onHideCustomView();
					return null;
				}
			};
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			if (progressListenerHolder != null) {
				progressListenerHolder.onProgressChanged(progress);
			}
			super.onProgressChanged(view, progress);
		}

		/**
		 * Grants the full estimated size, so the database can always grow to what it asks for.
		 */
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
				long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota,
					quotaUpdater);
			quotaUpdater.updateQuota(estimatedDatabaseSize);
		}

		@Override
		public View getVideoLoadingProgressView() {
			if (customView == null) {
				// Created once and kept in customView, so later calls return the same
				// indeterminate spinner.
				customView = new ProgressBar(context, null, 16842874);
				((ProgressBar) customView).setIndeterminate(true);
				customView.setVisibility(View.VISIBLE);
			}
			return customView;
		}

		/**
		 * Without fullscreenEnabled the default behaviour applies. Otherwise any earlier custom
		 * view is told it is hidden, its fragment is removed, and the new view is wrapped in a
		 * full-size frame inside a VideoFragment over the activity content. A null view or no
		 * activity context does nothing.
		 */
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			if (!fullscreenEnabled) {
				super.onShowCustomView(view, callback);
				return;
			}
			if (view != null && KonyMain.getActivityContext() != null) {
				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
				}
				KonyWeb.this.dismissFragment();
				KonyMain.getActivityContext().setBackKeyFunction(hideCustomViewFunction);
				customViewContainer = new FrameLayout(context);
				customViewContainer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
				customViewContainer.setBackgroundColor(-16777216);
				// A clickable frame takes touches, so they do not reach the views underneath the
				// video.
				customViewContainer.setClickable(true);
				customViewContainer.addView(view);
				customViewCallback = callback;
				VideoFragment videoFragment = new VideoFragment();
				videoFragment.setCustomView(customViewContainer);
				videoFragment.setCustomViewCallback(customViewCallback);
				FragmentTransaction transaction = KonyMain.getActivityContext().getSupportFragmentManager()
						.beginTransaction();
				// Adding under customViewTag is what lets dismissFragment find and remove this
				// fragment later.
				transaction.add(android.R.id.content, videoFragment, customViewTag);
				transaction.commitAllowingStateLoss();
			}
		}

		/**
		 * Runs from the back key function or from the WebView; the callback is cleared after use,
		 * so a second call does not notify it again.
		 */
		@Override
		public void onHideCustomView() {
			if (KonyMain.getActivityContext() != null) {
				KonyMain.getActivityContext().setBackKeyFunction(null);
			}
			KonyWeb.this.dismissFragment();
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			}
			super.onHideCustomView();
		}

		private View createTitleView() {
			TextView view = new TextView(context);
			int padding = CellStyle.dpToPx(10);
			view.setPadding(padding, padding, padding, padding);
			view.setTypeface(view.getTypeface(), 1);
			view.setGravity(17);
			if (Build.VERSION.SDK_INT < 23) {
				view.setTextAppearance(context, 16973890);
			} else {
				view.setTextAppearance(16973890);
			}
			// The localized title is trimmed before use; a missing or empty value falls back to
			// the default.
			String title = (String) LocaleStore.getInstance(KonyMain.getAppContext())
					.getString(new Object[]{"platform.web.geolocation.alert.title"});
			if (title != null && title.length() > 0) {
				view.setText(title.trim());
			} else {
				view.setText(titleText);
			}
			return view;
		}

		/**
		 * Returns null without an activity context. The checkbox feeds the remember choice into
		 * the same listener that later answers the request.
		 */
		private View createMessageView(String origin, GeolocationPromptListener listener) {
			if (KonyMain.getActivityContext() == null) {
				return null;
			}
			LinearLayout layout = new LinearLayout(KonyMain.getActivityContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(params);
			TextView view = new TextView(context);
			int padding = CellStyle.dpToPx(10);
			view.setPadding(padding, padding, padding, padding);
			String description = (String) LocaleStore.getInstance(KonyMain.getAppContext())
					.getString(new Object[]{"platform.web.geolocation.alert.description"});
			if (description != null && description.length() > 0) {
				view.setText(origin + " " + description.trim());
			} else {
				view.setText(origin + messageText);
			}
			CheckBox box = new CheckBox(context);
			String remember = (String) LocaleStore.getInstance(KonyMain.getAppContext())
					.getString(new Object[]{"platform.web.geolocation.alert.remember"});
			if (remember != null && remember.length() > 0) {
				box.setText(remember.trim());
			} else {
				box.setText(rememberText);
			}
			// Ticking the box only sets the listener's remember flag; it is read when a button is
			// pressed.
			box.setOnCheckedChangeListener(listener);
			layout.addView(view);
			layout.addView(box);
			return layout;
		}

		/**
		 * Closes the open prompt, if any, when the WebView withdraws the request.
		 */
		@Override
		public void onGeolocationPermissionsHidePrompt() {
			super.onGeolocationPermissionsHidePrompt();
			if (geoDialog != null) {
				geoDialog.cancel();
				geoDialog = null;
			}
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			if (KonyMain.getActivityContext() == null) {
				return;
			}
			// One listener serves both buttons, the cancel action and the checkbox, so the
			// remember flag set by the box reaches the button answer.
			GeolocationPromptListener listener = new GeolocationPromptListener(origin, callback);
			AlertDialog.Builder builder = new AlertDialog.Builder(KonyMain.getActivityContext());
			builder.setCustomTitle(createTitleView());
			builder.setView(createMessageView(origin, listener));
			String accept = (String) LocaleStore.getInstance(KonyMain.getAppContext())
					.getString(new Object[]{"platform.web.geolocation.alert.accept"});
			if (accept != null && accept.length() > 0) {
				builder.setPositiveButton(accept.trim(), listener);
			} else {
				builder.setPositiveButton(acceptText, listener);
			}
			String decline = (String) LocaleStore.getInstance(KonyMain.getAppContext())
					.getString(new Object[]{"platform.web.geolocation.alert.decline"});
			if (decline != null && decline.length() > 0) {
				builder.setNegativeButton(decline.trim(), listener);
			} else {
				builder.setNegativeButton(declineText, listener);
			}
			// Dismissing the dialog any other way denies the request without remembering.
			builder.setOnCancelListener(listener);
			geoDialog = builder.create();
			geoDialog.show();
		}

		// Adds a camera capture option to the chooser once the camera permission is available
		private void launchWithCamera(final Intent chooserIntent) {
			File filesDir = KonyMain.getAppContext().getFilesDir();
			long currentTimeMillis = System.currentTimeMillis();
			// The directory is made once per view; later picks reuse it even though each image
			// name carries a new timestamp.
			if (imageDir == null) {
				String subPath = ConfigReader.getDataSubPath();
				String dirName;
				// Example: sub path "/" and time 1000 give filesDir/1000; sub path "data" gives
				// filesDir/data/1000, and the image is IMG_1000.jpg inside it.
				if (subPath.equals("/")) {
					dirName = Long.toString(currentTimeMillis);
				} else {
					dirName = subPath + File.separator + currentTimeMillis;
				}
				imageDir = new File(filesDir + File.separator + dirName);
				imageDir.mkdirs();
			}
			File file = new File(imageDir + File.separator + "IMG_" + currentTimeMillis + ".jpg");
			// The content URI comes from a FileProvider whose authority is the package name, so
			// the camera app can write to the private file.
			cameraUri = FileProvider.getUriForFile(KonyMain.getAppContext(),
					KonyMain.getAppContext().getPackageName(), file);
			final Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
			captureIntent.putExtra("output", cameraUri);
			int permission = 4;
			// When the permission check returns 50002 the capture intent joins the chooser at
			// once; otherwise permission is requested first.
			if (RuntimePermissions.checkPermission(permission) == 50002) {
				chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", new Parcelable[]{captureIntent});
				KonyMain.launchActivityForResult(chooserIntent, activityResultHandler);
			} else {
				// The chooser is launched whatever the request returns; the camera option is added
				// only when the result is 50002.
				RuntimePermissions.requestPermissionAsync(permission, new RuntimePermissions.PermissionCallback() {
					public void onResult(int result) {
						if (result == 50002) {
							chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS",
									new Parcelable[]{captureIntent});
						}
						KonyMain.launchActivityForResult(chooserIntent, activityResultHandler);
					}
				});
			}
		}

		@Override
		public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
				WebChromeClient.FileChooserParams params) {
			fileCallback = callback;
			Intent intent = new Intent("android.intent.action.GET_CONTENT");
			intent.addCategory("android.intent.category.OPENABLE");
			String[] acceptTypes = params.getAcceptTypes();
			String types = "";
			for (int i = 0; i < acceptTypes.length; i++) {
				if (acceptTypes[i] != null && acceptTypes[i].length() != 0) {
					types = types + acceptTypes[i] + ";";
				}
			}
			if (types.length() == 0) {
				types = "*/*";
			}
			intent.setType(types);
			// Mode 1 lets the user pick several files, which the result handler then reads from
			// ClipData.
			if (params.getMode() == 1) {
				intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
			}
			Intent chooserIntent = Intent.createChooser(intent, "Choose File");
			// The result handler is created lazily on first use and then shared by every later
			// chooser.
			if (activityResultHandler == null) {
				KonyWeb.this.initActivityResultHandler();
			}
			// The camera route is taken only when the types mention image and either capture is
			// enabled or the types also mention camera.
			if (types.contains("image") && (params.isCaptureEnabled() || types.contains("camera"))) {
				launchWithCamera(chooserIntent);
			} else {
				KonyMain.launchActivityForResult(chooserIntent, activityResultHandler);
			}
			return true;
		}

		/**
		 * On the single-file path a camera option is added only for image types with external
		 * storage mounted, using a file URI in the app's external pictures folder.
		 */
		public void showSingleFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
			singleFileCallback = callback;
			Intent intent = new Intent("android.intent.action.GET_CONTENT");
			intent.addCategory("android.intent.category.OPENABLE");
			if (acceptType == null || acceptType.trim().length() == 0) {
				acceptType = "*/*";
			}
			intent.setType(acceptType);
			if (activityResultHandler == null) {
				KonyWeb.this.initActivityResultHandler();
			}
			Intent chooserIntent = Intent.createChooser(intent, "Choose File");
			if (acceptType.contains("image") && Environment.getExternalStorageState().equals("mounted")) {
				File externalFilesDir = KonyMain.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				long currentTimeMillis = System.currentTimeMillis();
				if (imageDir == null) {
					imageDir = new File(externalFilesDir + File.separator + currentTimeMillis);
					imageDir.mkdirs();
				}
				File file = new File(imageDir + File.separator + "IMG_" + currentTimeMillis + ".jpg");
				cameraUri = Uri.fromFile(file);
				Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				captureIntent.putExtra("output", cameraUri);
				chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", new Parcelable[]{captureIntent});
			}
			KonyMain.launchActivityForResult(chooserIntent, activityResultHandler);
		}

		public void showSingleFileChooser(ValueCallback<Uri> callback) {
			showSingleFileChooser(callback, "", "");
		}

		public void showSingleFileChooser(ValueCallback<Uri> callback, String acceptType) {
			showSingleFileChooser(callback, "", "");
		}

		/**
		 * Converts the dialog's button, cancel and checkbox events into one answer for the
		 * geolocation callback.
		 */
		private class GeolocationPromptListener implements DialogInterface.OnClickListener,
				DialogInterface.OnCancelListener, CompoundButton.OnCheckedChangeListener {
			private String origin;
			private GeolocationPermissions.Callback callback;
			private boolean remember = false;

			public GeolocationPromptListener(String origin, GeolocationPermissions.Callback callback) {
				this.origin = origin;
				this.callback = callback;
			}

			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// The positive button grants; any other button denies. Both pass on the
					// remember flag as the checkbox last left it.
					callback.invoke(origin, true, remember);
				} else {
					callback.invoke(origin, false, remember);
				}
			}

			public void onCancel(DialogInterface dialog) {
				callback.invoke(origin, false, false);
			}

			public void onCheckedChanged(CompoundButton button, boolean checked) {
				this.remember = checked;
			}
		}
	}

	public interface ActivityResultHandler {
		void onActivityResult(Intent data, int resultCode);
	}

	public interface UrlListener {
		boolean shouldOverrideLoad(String url);

		void onPageStarted(String url);

		void onPageFinished(String url);
	}

	public interface AuthListener {
		void onAuthRequired(int type);
	}

	/**
	 * Keeps the URL markers described on the fields, reports load results and navigation state,
	 * and chooses which URLs are handed to other apps.
	 */
	public class KonyWebViewClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		/**
		 * Always dismisses the loading screen. Success goes to the load listener only when this
		 * URL was neither marked failed nor already reported. Example: an error for X sets
		 * loadingUrl to X, so the later finish for X reports nothing and clears nothing.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			if (KonyMain.getActContext() != null) {
				KonyMain.getActContext().dismissLoadingScreen();
			}
			if (loadListener != null && !loadingUrl.equals(url) && !finishedUrl.equals(url)) {
				loadListener.onPageLoaded(true, url, null, null);
				loadingUrl = "NO_URL";
				finishedUrl = url;
			}
			super.onPageFinished(view, url);
			// The first finish after creation or destruction forces one layout pass, so the
			// container can size itself to the loaded page.
			if (!KonyWeb.this.pageFinishedNotified) {
				KonyWeb.this.requestLayout();
				KonyWeb.this.pageFinishedNotified = true;
			}
			if (KonyWeb.this.navigationListener != null) {
				KonyWeb.this.navigationListener.onPropertySet(WebNavigationKeys.CAN_GO_FORWARD,
						KonyWeb.this.canGoForward());
				KonyWeb.this.navigationListener.onPropertySet(WebNavigationKeys.CAN_GO_BACK,
						KonyWeb.this.canGoBack());
			}
			// The SSL handler marks its URL in pageUrl; for that URL the listener is not told, and
			// any other URL is reported and clears the mark.
			if (urlListener != null && !pageUrl.equals(url)) {
				urlListener.onPageFinished(url);
				pageUrl = "NO_URL";
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each new page clears both markers, so an earlier failure or success cannot block
			// reporting for this load.
			loadingUrl = "NO_URL";
			finishedUrl = "NO_URL";
			if (pendingLoad && KonyMain.getActContext() != null) {
				KonyMain.getActContext().showLoadingScreen();
			}
			super.onPageStarted(view, url, favicon);
			if (urlListener != null) {
				urlListener.onPageStarted(url);
			}
		}

		/**
		 * This older callback reports errors for every URL it receives; the newer overload below
		 * filters to the main frame.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			loadingUrl = failingUrl;
			LuaTable table = webErrorTable(errorCode);
			if (loadListener != null) {
				loadListener.onPageLoaded(false, failingUrl, description, table);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Errors for sub-resources such as images or scripts are ignored, so only a failed
			// page is reported.
			if (!request.isForMainFrame()) {
				return;
			}
			int errorCode = error.getErrorCode();
			String failingUrl = request.getUrl().toString();
			loadingUrl = failingUrl;
			LuaTable table = webErrorTable(errorCode);
			if (loadListener != null) {
				loadListener.onPageLoaded(false, failingUrl, error.getDescription().toString(), table);
			}
			super.onReceivedError(view, request, error);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Primary SSL errors use codes 0 to 6, which is why webErrorTable maps those values to
			// SSL names.
			LuaTable table = webErrorTable(error.getPrimaryError());
			String errorUrl = error.getUrl();
			// Marking both URLs keeps onPageFinished from reporting success or calling the
			// UrlListener for the failed page.
			pageUrl = errorUrl;
			loadingUrl = errorUrl;
			if (loadListener != null) {
				loadListener.onPageLoaded(false, errorUrl, null, table);
			}
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
			// As with the newer error callback, only main-frame responses are reported.
			if (!request.isForMainFrame()) {
				return;
			}
			LuaTable table = httpErrorTable(response.getStatusCode());
			loadingUrl = request.getUrl().toString();
			if (loadListener != null) {
				loadListener.onPageLoaded(false, loadingUrl, null, table);
			}
		}

		/**
		 * Maps an HTTP status to a category code with a message and a detail; every branch also
		 * records the raw status. Example: 404 gives 1016 with "Not Found", and an unlisted status
		 * such as 418 gives 1000 with "ERROR_UNKNOWN".
		 */
		private LuaTable httpErrorTable(int statusCode) {
			LuaTable table = new LuaTable();
			switch (statusCode) {
			case 400:
				table.setTable("errorCode", 1008);
				table.setTable("errorMessage", "Request failed");
				table.setTable("errorDetails", "Bad Request");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 401:
				table.setTable("errorCode", 1003);
				table.setTable("errorMessage", "Permission Related");
				table.setTable("errorDetails", "Unauthorized");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 402:
				table.setTable("errorCode", 1003);
				table.setTable("errorMessage", "Permission Related");
				table.setTable("errorDetails", "Payment Required");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 403:
				table.setTable("errorCode", 1003);
				table.setTable("errorMessage", "Permission Related");
				table.setTable("errorDetails", "Forbidden");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 404:
				table.setTable("errorCode", 1016);
				table.setTable("errorMessage", "Resource related Errors");
				table.setTable("errorDetails", "Not Found");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 405:
				table.setTable("errorCode", 1005);
				table.setTable("errorMessage", "Invalid method provided");
				table.setTable("errorDetails", "Method Not Allowed");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 406:
				table.setTable("errorCode", 1016);
				table.setTable("errorMessage", "Resource related Errors");
				table.setTable("errorDetails", "Not Acceptable");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 407:
				table.setTable("errorCode", 1003);
				table.setTable("errorMessage", "Permission Related");
				table.setTable("errorDetails", "Proxy Authentication");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 408:
				table.setTable("errorCode", 1010);
				table.setTable("errorMessage", "Request timed out");
				table.setTable("errorDetails", "Request Timed Out");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 409:
				table.setTable("errorCode", 1008);
				table.setTable("errorMessage", "Request failed");
				table.setTable("errorDetails", "Conflict");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 410:
				table.setTable("errorCode", 1016);
				table.setTable("errorMessage", "Resource related Errors");
				table.setTable("errorDetails", "Gone");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 411:
				table.setTable("errorCode", 1016);
				table.setTable("errorMessage", "Resource related Errors");
				table.setTable("errorDetails", "Length Required");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 412:
				table.setTable("errorCode", 1008);
				table.setTable("errorMessage", "Request failed");
				table.setTable("errorDetails", "Precondition Failed");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 413:
				table.setTable("errorCode", 1004);
				table.setTable("errorMessage", "Invalid input url");
				table.setTable("errorDetails", "Payload Too Large");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 414:
				table.setTable("errorCode", 1004);
				table.setTable("errorMessage", "Invalid input url");
				table.setTable("errorDetails", "Uri Too Long");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 415:
				table.setTable("errorCode", 1016);
				table.setTable("errorMessage", "Resource related Errors");
				table.setTable("errorDetails", "Unsupported Media Type");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 416:
				table.setTable("errorCode", 1016);
				table.setTable("errorMessage", "Resource related Errors");
				table.setTable("errorDetails", "Payment Required");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 417:
				table.setTable("errorCode", 1008);
				table.setTable("errorMessage", "Request failed");
				table.setTable("errorDetails", "Expectation Failed");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 421:
				table.setTable("errorCode", 1012);
				table.setTable("errorMessage", "Redirection related Errors");
				table.setTable("errorDetails", "Misdirected Request");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 422:
				table.setTable("errorCode", 1004);
				table.setTable("errorMessage", "Invlaid input url");
				table.setTable("errorDetails", "Unprocessable Entity");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 423:
				table.setTable("errorCode", 1016);
				table.setTable("errorMessage", "Resource related Errors");
				table.setTable("errorDetails", "Locked");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 424:
				table.setTable("errorCode", 1008);
				table.setTable("errorMessage", "Request failed");
				table.setTable("errorDetails", "Failed Dependency");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 426:
				table.setTable("errorCode", 1018);
				table.setTable("errorMessage", "SSL related error");
				table.setTable("errorDetails", "Upgrade Required");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 428:
				table.setTable("errorCode", 1008);
				table.setTable("errorMessage", "Request failed");
				table.setTable("errorDetails", "Precondition Required");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 429:
				table.setTable("errorCode", 1013);
				table.setTable("errorMessage", "Too many rrequests during this load");
				table.setTable("errorDetails", "Too Many Requests");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 431:
				table.setTable("errorCode", 1004);
				table.setTable("errorMessage", "Invalid input url");
				table.setTable("errorDetails", "Request Header Fields Too Large");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 500:
				table.setTable("errorCode", 1017);
				table.setTable("errorMessage", "Server Side Errors");
				table.setTable("errorDetails", "Internal Server Error");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 501:
				table.setTable("errorCode", 1005);
				table.setTable("errorMessage", "Invalid method provided");
				table.setTable("errorDetails", "Not Implemented");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 502:
				table.setTable("errorCode", 1017);
				table.setTable("errorMessage", "Server Side Errors");
				table.setTable("errorDetails", "Bad Gateway");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 503:
				table.setTable("errorCode", 1001);
				table.setTable("errorMessage", "Cannot connect to host");
				table.setTable("errorDetails", "Service Unavailable");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 504:
				table.setTable("errorCode", 1017);
				table.setTable("errorMessage", "Server Side Errors");
				table.setTable("errorDetails", "Gateway Time-out");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 505:
				table.setTable("errorCode", 1017);
				table.setTable("errorMessage", "Server Side Errors");
				table.setTable("errorDetails", "HTTP Version Not Supported");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 506:
				table.setTable("errorCode", 1012);
				table.setTable("errorMessage", "Redirection related Errors");
				table.setTable("errorDetails", "Variant Also Negotiates");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 507:
				table.setTable("errorCode", 1017);
				table.setTable("errorMessage", "Server Side Errors");
				table.setTable("errorDetails", "Insufficient Storage");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 508:
				table.setTable("errorCode", 1012);
				table.setTable("errorMessage", "Redirection related Errors");
				table.setTable("errorDetails", "Loop Detected");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 510:
				table.setTable("errorCode", 1017);
				table.setTable("errorMessage", "Server Side Errors");
				table.setTable("errorDetails", "Not Extended");
				table.setTable("httpStatusCode", statusCode);
				break;
			case 511:
				table.setTable("errorCode", 1003);
				table.setTable("errorMessage", "Permission Related");
				table.setTable("errorDetails", "Network Authentication Required");
				table.setTable("httpStatusCode", statusCode);
				break;
			default:
				table.setTable("errorCode", 1000);
				table.setTable("errorMessage", "Unknown error while connecting");
				table.setTable("errorDetails", "ERROR_UNKNOWN");
				table.setTable("httpStatusCode", statusCode);
				break;
			}
			return table;
		}

		/**
		 * One switch covers both negative WebView error codes and SSL primary error codes 0 to 6.
		 * Example: -8 gives 1010 with "ERROR_TIMEOUT", and an unlisted -16 gives 1000 with
		 * "ERROR_UNKNOWN -16".
		 */
		private LuaTable webErrorTable(int errorCode) {
			LuaTable table = new LuaTable();
			switch (errorCode) {
			case -15:
				table.setTable("errorCode", 1013);
				table.setTable("errorMessage", "Too many requests during this load");
				table.setTable("errorDetails", "ERROR_TOO_MANY_REQUESTS");
				break;
			case -14:
				table.setTable("errorCode", 1006);
				table.setTable("errorMessage", "File Errors");
				table.setTable("errorDetails", "ERROR_FILE_NOT_FOUND");
				break;
			case -13:
				table.setTable("errorCode", 1006);
				table.setTable("errorMessage", "File Errors");
				table.setTable("errorDetails", "ERROR_FILE");
				break;
			case -12:
				table.setTable("errorCode", 1004);
				table.setTable("errorMessage", "Invalid input url");
				table.setTable("errorDetails", "ERROR_BAD_URL");
				break;
			case -11:
				table.setTable("errorCode", 1018);
				table.setTable("errorMessage", "SSL related error");
				table.setTable("errorDetails", "ERROR_FAILED_SSL_HANDSHAKE");
				break;
			case -10:
				table.setTable("errorCode", 1004);
				table.setTable("errorMessage", "Invalid input url");
				table.setTable("errorDetails", "ERROR_UNSUPPORTED_SCHEME");
				break;
			case -9:
				table.setTable("errorCode", 1012);
				table.setTable("errorMessage", "Redirection related Errors");
				table.setTable("errorDetails", "ERROR_REDIRECT_LOOP");
				break;
			case -8:
				table.setTable("errorCode", 1010);
				table.setTable("errorMessage", "Request timed out");
				table.setTable("errorDetails", "ERROR_TIMEOUT");
				break;
			case -7:
				table.setTable("errorCode", 1002);
				table.setTable("errorMessage", "Input Stream Related Errors");
				table.setTable("errorDetails", "ERROR_IO");
				break;
			case -6:
				table.setTable("errorCode", 1001);
				table.setTable("errorMessage", "Cannot connect to host");
				table.setTable("errorDetails", "ERROR_CONNECT");
				break;
			case -5:
				table.setTable("errorCode", 1003);
				table.setTable("errorMessage", "Permission Related");
				table.setTable("errorDetails", "ERROR_PROXY_AUTHENTICATION");
				break;
			case -4:
				table.setTable("errorCode", 1003);
				table.setTable("errorMessage", "Permission Related");
				table.setTable("errorDetails", "ERROR_AUTHENTICATION");
				break;
			case -3:
				table.setTable("errorCode", 1003);
				table.setTable("errorMessage", "Permission Related");
				table.setTable("errorDetails", "ERROR_UNSUPPORTED_AUTH_SCHEME");
				break;
			case -2:
				table.setTable("errorCode", 1001);
				table.setTable("errorMessage", "Cannot connect to host");
				table.setTable("errorDetails", "ERROR_HOST_LOOKUP");
				break;
			case -1:
				table.setTable("errorCode", 1000);
				table.setTable("errorMessage", "Unknown error while connecting");
				table.setTable("errorDetails", "ERROR_UNKNOWN");
				break;
			case 0:
				table.setTable("errorCode", 1018);
				table.setTable("errorMessage", "SSL related error");
				table.setTable("errorDetails", "SSL_NOTYETVALID");
				break;
			case 1:
				table.setTable("errorCode", 1018);
				table.setTable("errorMessage", "SSL related error");
				table.setTable("errorDetails", "SSL_EXPIRED");
				break;
			case 2:
				table.setTable("errorCode", 1018);
				table.setTable("errorMessage", "SSL related error");
				table.setTable("errorDetails", "SSL_IDMISMATCH");
				break;
			case 3:
				table.setTable("errorCode", 1018);
				table.setTable("errorMessage", "SSL related error");
				table.setTable("errorDetails", "SSL_UNTRUSTED");
				break;
			case 4:
				table.setTable("errorCode", 1018);
				table.setTable("errorMessage", "SSL related error");
				table.setTable("errorDetails", "SSL_DATE_INVALID");
				break;
			case 5:
				table.setTable("errorCode", 1018);
				table.setTable("errorMessage", "SSL related error");
				table.setTable("errorDetails", "SSL_INVALID");
				break;
			case 6:
				table.setTable("errorCode", 1018);
				table.setTable("errorMessage", "SSL related error");
				table.setTable("errorDetails", "SSL_MAX_ERROR");
				break;
			default:
				table.setTable("errorCode", 1000);
				table.setTable("errorMessage", "Unknown error while connecting");
				table.setTable("errorDetails", "ERROR_UNKNOWN " + errorCode);
				break;
			}
			// These tables always carry -1 as the HTTP status, because no HTTP response exists for
			// these errors.
			table.setTable("httpStatusCode", -1);
			return table;
		}

		/**
		 * Starts an ACTION_VIEW for the URL. It returns true even when no activity context exists
		 * and nothing is started, and false only when no app can handle the URL.
		 */
		private boolean openExternally(String url) {
			try {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				// An ActivityNotFoundException from startActivity is what turns the result into
				// false.
				if (KonyMain.getActContext() != null) {
					KonyMain.getActContext().startActivity(intent);
				}
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}

		/**
		 * Checks run in a fixed order: about:blank, maps and market links, video files, tel:,
		 * mailto:, then app-call URLs and the UrlListener. A URL that fails to parse gets a null
		 * path and skips the video test.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String path = null;
			try {
				path = new URI(url).getPath();
			} catch (URISyntaxException e) {
			}
			// Returning true for about:blank stops the WebView itself from navigating there.
			if (url.equals("about:blank")) {
				return true;
			}
			// URLs starting with geo:0,0?q= or market always go to an external app.
			if (!url.startsWith("geo:0,0?q=") && !url.startsWith("market")) {
				if (path != null && (path.endsWith("mp4") || path.endsWith("3gp"))) {
					return openExternally(url);
				}
				// With telephone links disabled this returns false, which leaves the tel: URL to
				// the WebView.
				if (url.startsWith("tel:")) {
					return telephoneEnabled ? openExternally(url) : false;
				}
				// Builds a plain-text SEND intent from the mailto fields; each field that is
				// absent is left out, and the link counts as handled even without an activity
				// context.
				if (url.startsWith("mailto:")) {
					MailTo mailTo = MailTo.parse(url);
					Intent intent = new Intent("android.intent.action.SEND");
					intent.setType("text/plain");
					String to = mailTo.getTo();
					if (to != null) {
						intent.putExtra("android.intent.extra.EMAIL", new String[]{to});
					}
					String subject = mailTo.getSubject();
					if (subject != null) {
						intent.putExtra("android.intent.extra.SUBJECT", subject);
					}
					String cc = mailTo.getCc();
					if (cc != null) {
						intent.putExtra("android.intent.extra.CC", new String[]{cc});
					}
					String body = mailTo.getBody();
					if (body != null) {
						intent.putExtra("android.intent.extra.TEXT", body);
					}
					// MailTo has no bcc getter, so bcc is read from the parsed headers map.
					String bcc = (String) mailTo.getHeaders().get("bcc");
					if (bcc != null) {
						intent.putExtra("android.intent.extra.BCC", new String[]{bcc});
					}
					if (KonyMain.getActContext() != null) {
						KonyMain.getActContext().startActivity(intent);
					}
					return true;
				}
				if (!url.contains("KonyCall") && !url.contains("khparams")) {
					if (urlListener != null) {
						return urlListener.shouldOverrideLoad(url);
					}
					if (!url.startsWith("http") && !url.startsWith("javascript") && !url.startsWith("inline")
							&& !url.startsWith("file:///")) {
						return openExternally(url);
					}
				} else if (urlListener != null) {
					// URLs with KonyCall or khparams are decided by the UrlListener alone; with no
					// listener they fall through to the default below.
					return urlListener.shouldOverrideLoad(url);
				}
				// Reached for web, javascript, inline and local file URLs when no listener is set,
				// and for app-call URLs without a listener.
				return super.shouldOverrideUrlLoading(view, url);
			}
			return openExternally(url);
		}

		/**
		 * Back and forward state can change without a page finishing, for example when a page
		 * changes its history, so it is refreshed here too.
		 */
		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			if (KonyWeb.this.navigationListener != null) {
				KonyWeb.this.navigationListener.onPropertySet(WebNavigationKeys.CAN_GO_FORWARD,
						KonyWeb.this.canGoForward());
				KonyWeb.this.navigationListener.onPropertySet(WebNavigationKeys.CAN_GO_BACK,
						KonyWeb.this.canGoBack());
			}
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			// The handler is kept for handleAuthResult; the listener is told auth type 1, and
			// without a listener the default handling applies.
			authHandler = handler;
			if (authListener != null) {
				authListener.onAuthRequired(1);
			} else {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		}
	}

	public interface ProgressListener {
		void onProgressChanged(int progress);
	}

	public interface PageLoadCallback {
		void onPageLoaded(boolean success, String url, String description, LuaTable error);
	}

	/**
	 * Receives eval results from the page through the bridge added by addEvalJsInterface.
	 */
	public class EvalJsInterfaceCallback {
		@JavascriptInterface
		public void setReturnValue(String id, String value) {
			// The text "undefined", in any letter case, becomes null, so a script with no result
			// reaches the callback as null.
			if (value != null && value.equalsIgnoreCase("undefined")) {
				value = null;
			}
			// The id has to match an entry stored by evaluateJsWithCallback; the entry is used
			// once and then removed.
			KonyWeb.this.pendingCallbacks.get(id).onReturnValue(value);
			KonyWeb.this.pendingCallbacks.remove(id);
		}
	}
}
