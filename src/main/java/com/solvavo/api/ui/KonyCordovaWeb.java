/*
 * Hosts a Cordova-backed web view that one app screen embeds, inside a LinearLayout wrapper that
 * other code attaches through getContainer. The constructor parses the Cordova configuration,
 * builds one engine from its preferences, installs the custom client pair on that engine, and
 * initialises Cordova with a CordovaInterface held in a static field that every instance shares.
 * Content is loaded from a stored URL (GET, or POST from postParams), from inline HTML, or through
 * evaluateJs, whose results come back through a JavaScript bridge keyed by a running counter. The
 * clients route special links to other apps, report page results, progress and back/forward state
 * to optional listeners, and show full-screen video in a tagged fragment.
 */
package com.solvavo.api.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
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

import app.tables.BuildFlags;
import app.tables.CommonUtil;
import app.tables.AppFiles;
import app.tables.CookieSync;
import app.tables.VideoFragment;
import app.tables.PropertyCallback;
import app.tables.WebNavigationKeys;
import app.tables.WebCookieManager;
import app.tables.InsetsHelper;
import app.tables.ConfigReader;
import app.tables.ScrollBase;
import app.tables.Measurable2;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class KonyCordovaWeb extends SystemWebView implements ScrollBase, Measurable2
{
	public static final String TAG = "KonyCordovaWeb";
	private static final String FAKE_PREFIX = "fake:";
	public static int MODE_URL = 1;
	public static int MODE_POST = 2;
	private Context context;
	private LinearLayout container;
	private LinearLayout.LayoutParams containerParams;
	private LinearLayout.LayoutParams webViewParams;
	private int[] margins = { 0, 0, 0, 0 };
	private int[] paddings = { 0, 0, 0, 0 };
	private String url;
	private int mode = MODE_URL;
	private Hashtable<String, String> postParams;
	/**
	 * Nonzero values make the constructor add the androidhybrid bridge, unless the runtime mode is
	 * 1.
	 */
	private int interfaceMode = 0;
	private boolean phoneLinksEnabled = true;
	/**
	 * Set by destroyView; the delayed load in loadHtml checks it so no HTML is loaded into a view
	 * that is being destroyed.
	 */
	private boolean destroyed = false;
	private static final int STATE_IDLE = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_DONE = 2;
	/**
	 * When this is true, or fixedHeight is zero or more, onInterceptTouchEvent tracks drags so it
	 * can keep or release the gesture.
	 */
	private boolean touchInitialized = false;
	private float touchStartY;
	private int touchSlop;
	private float touchStartX;

	/**
	 * Gets the current canGoForward and canGoBack values when set, after each finished page and
	 * after each history update.
	 */
	public PropertyCallback navigationListener = null;
	/**
	 * Maps the string form of callbackCounter to the callback waiting for that evaluateJs result;
	 * the bridge removes each entry after its single use.
	 */
	public Hashtable<String, WebNavigationKeys.JsCallback> jsCallbacks = new Hashtable<String, WebNavigationKeys.JsCallback>();
	public int callbackCounter;

	public void addEvalCallbackInterface()
	{
		// Must run before evaluateJs is used, because the generated script calls
		// window.evalJsInterfaceCallback.
		addJavascriptInterface(new JsReturnBridge(), "evalJsInterfaceCallback");
	}

	public class JsReturnBridge
	{
		@JavascriptInterface
		public void setReturnValue(String callbackId, String returnValue)
		{
			// JavaScript's undefined comes across as the text "undefined", so it is turned into
			// null before it reaches the callback.
			if (returnValue != null && returnValue.equalsIgnoreCase("undefined"))
				returnValue = null;
			jsCallbacks.get(callbackId).onReturnValue(returnValue);
			jsCallbacks.remove(callbackId);
		}
	}

	private boolean loadingIndicatorEnabled = true;
	private boolean customViewEnabled = false;
	private FrameLayout customViewContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private View customView;
	private String customViewTag = "CustomViewScreen";
	private Boolean clearOnLoad = true;
	/**
	 * Static, so the first instance creates it from the activity context and later instances reuse
	 * that same object.
	 */
	public static CordovaInterface cordovaInterface = null;
	public boolean attached = false;
	private PageResultListener pageListener;
	private UrlHandler urlHandler;
	public String lastUrl;
	/**
	 * -1 means no fixed height; setFixedHeight stores any value of zero or more, which also turns
	 * on drag handling in onInterceptTouchEvent.
	 */
	private int fixedHeight = -1;
	private boolean urlLoaded = false;
	private ProgressListener progressListener;
	/**
	 * Cleared by destroyView so that the next finished page again forces one requestLayout.
	 */
	public boolean layoutDone = false;

	/**
	 * The wrapper starts at wrap_content, and the web view fills its width while its height wraps
	 * the content. Zoom controls turned on here are turned off again below by
	 * setZoomEnabled(false).
	 */
	public KonyCordovaWeb(Context c, int interfaceMode)
	{
		super(c);
		this.context = c;
		this.interfaceMode = interfaceMode;
		container = new LinearLayout(context);
		containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		webViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (KonyMain.getRuntimeMode() != 1 && interfaceMode != 0)
			addJavascriptInterface(new KonyHybridJSInterface(interfaceMode), "androidhybrid");
		// Cordova 10's clients read the engine's preferences as they are made: the configuration is
		// read first, and the engine made with its preferences.
		ConfigXmlParser cxmlParser = new ConfigXmlParser();
		cxmlParser.parse(KonyMain.getActContext());
		SystemWebViewEngine engine = new SystemWebViewEngine(this, cxmlParser.getPreferences());
		setWebChromeClient(new KonyCordovaWebChromeClient(engine));
		enableDomStorage();
		setupDatabasePath();
		final SystemWebViewClient webViewClient = new KonyWebViewClient(engine);
		this.setWebViewClient(webViewClient);
		// CookieSyncManager must be created before cookie syncing through it can be used.
		CookieSyncManager.createInstance(this.context);
		this.setZoomEnabled(false);
		// Removes any video fragment a previous instance left behind under the shared tag.
		this.removeCustomViewFragment();
		CordovaWebView cWebView = new CordovaWebViewImpl(engine);
		if (cordovaInterface == null)
			cordovaInterface = new CordovaInterfaceImpl(KonyMain.getActContext());
		if (cordovaInterface != null)
		{
			// Initialising the Cordova web view with plugin entries and preferences from the same
			// parser keeps plugins and engine settings in step.
			cWebView.init(cordovaInterface, cxmlParser.getPluginEntries(), cxmlParser.getPreferences());
		}
	}

	public void addKonyInterface()
	{
		addJavascriptInterface(new KonyJsInterfaceToWebview(), "kony");
	}

	@SuppressLint("NewApi")
	private void enableDomStorage()
	{
		WebSettings settings = getSettings();
		try
		{
			// Uses reflection so that a WebSettings that lacks the method only prints a stack
			// trace and does not stop construction.
			Method m = settings.getClass().getMethod("setDomStorageEnabled", Boolean.TYPE);
			m.invoke(settings, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private void setupDatabasePath()
	{
		WebSettings settings = getSettings();
		try
		{
			// getDir creates the app-private "database" directory if it is missing, so the path
			// handed to WebSettings exists.
			File temp_File = this.context.getApplicationContext().getDir("database", Context.MODE_PRIVATE);
			String cWDir = temp_File.getPath();
			Method m = settings.getClass().getMethod("setDatabasePath", String.class);
			m.invoke(settings, cWDir);
			// For DatabaseEnable
			m = settings.getClass().getMethod("setDatabaseEnabled", boolean.class);
			m.invoke(settings, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setZoomEnabled(boolean flag)
	{
		getSettings().setBuiltInZoomControls(flag);
		getSettings().setSupportZoom(flag);
	}

	public void setPhoneLinksEnabled(boolean flag)
	{
		this.phoneLinksEnabled = flag;
	}

	public void setLoadingIndicatorEnabled(boolean enabled)
	{
		this.loadingIndicatorEnabled = enabled;
	}

	public void setCustomViewEnabled(boolean enabled)
	{
		this.customViewEnabled = enabled;
	}

	public void notifyUrlChanged(String url)
	{
	}

	/**
	 * With no UrlHandler set this reports false, meaning "not handled".
	 */
	public boolean handleRequest(String url)
	{
		if (urlHandler != null)
		{
			return urlHandler.handleUrl(url);
		}
		return false;
	}

	public static interface UrlHandler
	{
		public abstract boolean handleUrl(String url);
	}

	public class KonyWebViewClient extends SystemWebViewClient
	{
		/**
		 * Takes the same engine as the chrome client so that Cordova's own URL and page handling
		 * in the superclass keeps working.
		 */
		public KonyWebViewClient(SystemWebViewEngine engine)
		{
			super(engine);
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Ends the loading screen that onPageStarted may have shown; it is dismissed whatever
			// loadingIndicatorEnabled is.
			if (KonyMain.getActContext() != null)
			{
				KonyMain.getActContext().dismissLoadingScreen();
			}
			if (pageListener != null)
			{
				pageListener.onPageResult(true, url, null);
			}
			super.onPageFinished(view, url);

			// Only the first finished page after creation or destroyView asks for a new layout, so
			// a wrap_content height can pick up the page size.
			if (layoutDone == false)
			{
				requestLayout();
				layoutDone = true;
			}

			if (navigationListener != null)
			{
				navigationListener.onPropertySet(WebNavigationKeys.KEY_CAN_GO_FORWARD, Boolean.valueOf(canGoForward()));
				navigationListener.onPropertySet(WebNavigationKeys.KEY_CAN_GO_BACK, Boolean.valueOf(canGoBack()));
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			if (loadingIndicatorEnabled && KonyMain.getActContext() != null)
			{
				KonyMain.getActContext().showLoadingScreen();
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			if (pageListener != null)
			{
				pageListener.onPageResult(false, failingUrl, description);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * Reports true whenever no ActivityNotFoundException occurs, even when there is no
		 * activity context to start the intent from; false lets the WebView try the URL itself.
		 */
		private boolean openExternal(String url)
		{
			try
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				if (KonyMain.getActContext() != null)
				{
					KonyMain.getActContext().startActivity(intent);
				}
				return true;
			}
			catch (ActivityNotFoundException e)
			{
				return false;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			String path = null;
			try
			{
				// An unparsable URL leaves path null, so the video-extension test below is skipped
				// for it.
				path = new URI(url).getPath();
			}
			catch (URISyntaxException e)
			{
			}

			// The checks run in order and the first match wins. For example, "tel:123" matches
			// none of the earlier tests and opens the dialer only when phone links are enabled.
			// Returning true means the WebView does not load the URL itself.
			if (url.equals("about:blank"))
			{
				return true;
			}
			else if (url.startsWith("geo:0,0?q=") || url.startsWith("market"))
			{
				return openExternal(url);
			}
			else if (path != null && (path.endsWith("mp4") || path.endsWith("3gp")))
			{
				return openExternal(url);
			}
			else if (url.startsWith("tel:"))
			{
				if (phoneLinksEnabled)
		        {
					return openExternal(url);
		        }
		        // With phone links turned off the WebView gets the tel: URL back to handle on its
		        // own.
		        return false;
			}
			else if (url.startsWith("mailto:"))
			{
				// Each mailto part that is present becomes the matching email extra; absent parts
				// are left out of the ACTION_SEND intent.
				MailTo mt = MailTo.parse(url);
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				String to = mt.getTo();
				if (to != null)
				{
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { to });
				}
				String subject = mt.getSubject();
				if (subject != null)
				{
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				}
				String cc = mt.getCc();
				if (cc != null)
				{
					emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[] { cc });
				}
				String body = mt.getBody();
				if (body != null)
				{
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
				}
				// MailTo has no bcc getter, so bcc is read from the parsed headers.
				String bcc = mt.getHeaders().get("bcc");
				if (bcc != null)
				{
					emailIntent.putExtra(android.content.Intent.EXTRA_BCC, new String[] { bcc });
				}
				if (KonyMain.getActContext() != null)
				{
					KonyMain.getActContext().startActivity(emailIntent);
				}
				return true;
			}
			else if (url.contains("KonyCall") || url.contains("khparams"))
			{
				if (urlHandler != null)
				{
					return urlHandler.handleUrl(url);
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
			else
			{
				if (urlHandler != null)
				{
					return urlHandler.handleUrl(url);
				}
				else
				{
					// Without a handler, web, javascript, inline and local-file URLs load in
					// place, and any other scheme goes to another app.
					if (url.startsWith("http") || url.startsWith("javascript") || url.startsWith("inline") || url.startsWith("file:///"))
					{
						return super.shouldOverrideUrlLoading(view, url);
					}
					else
					{
						return openExternal(url);
					}
				}
			}
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			if (navigationListener != null)
			{
				navigationListener.onPropertySet(WebNavigationKeys.KEY_CAN_GO_FORWARD, Boolean.valueOf(canGoForward()));
				navigationListener.onPropertySet(WebNavigationKeys.KEY_CAN_GO_BACK, Boolean.valueOf(canGoBack()));
			}
		}
	}

	/**
	 * Adds this view's own margins into the caller's array in place, then applies the sums to the
	 * wrapper; the array needs at least four entries.
	 */
	public void addMargins(int[] margins)
	{
		for (int i = 0; i < 4; i++)
		{
			margins[i] += this.margins[i];
		}
		InsetsHelper.applyInsets(margins, container, containerParams);
	}

	/**
	 * Same in-place sum as addMargins, but the result is applied as this view's own padding, not
	 * the wrapper's.
	 */
	public void addPaddings(int[] paddings)
	{
		for (int i = 0; i < 4; i++)
		{
			paddings[i] += this.paddings[i];
		}

		setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
	}

	public void setUrl(String url)
	{
		this.url = url;
		// Brings cookies up to date before the URL is loaded, by one of two paths picked by a
		// build flag.
		if (BuildFlags.USE_COOKIE_SYNC)
			CookieSync.pushCookiesToManager();
		else
			WebCookieManager.flushCookies();
	}

	public void setMode(int mode)
	{
		// Any value other than MODE_POST falls back to a GET load.
		if (mode == MODE_POST)
		{
			this.mode = KonyCordovaWeb.MODE_POST;
		}
		else
		{
			this.mode = KonyCordovaWeb.MODE_URL;
		}
	}

	public void setPostParams(Hashtable params)
	{
		this.postParams = params;
	}

	public void matchParentHeight()
	{
		// -1 is MATCH_PARENT for both the wrapper and the web view; touch handling is turned on so
		// vertical drags can be claimed in this fixed-size view.
		containerParams.height = -1;
		webViewParams.height = -1;
		initTouch();
	}

	public void loadHtmlData(final String data, final String mime, final String encoding, final String baseUrl)
	{
		// Blanks the page first, then loads the data 10 ms later, after that blank load has been
		// queued.
		loadUrl("about:blank");
		postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (baseUrl != null)
				{
					loadDataWithBaseURL(baseUrl, data, mime, encoding, null);
				}
				else
				{
					loadData(data, mime, encoding);
				}
			}
		}, 10);
	}

	public void setClearOnLoad(Boolean clearOnLoad)
	{
		this.clearOnLoad = clearOnLoad;
	}

	@SuppressWarnings("deprecation")
	public void loadHtml(final String html)
	{
		// A null page hides the view and leaves the current content in place.
		if (html == null)
		{
			setVisibility(View.INVISIBLE);
			return;
		}

		if (clearOnLoad)
		{
			clearView();
		}

		// The 10 ms delay lets clearView take effect first; the destroyed check stops a load after
		// destroyView.
		postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (!destroyed)
					loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			}
		}, 10);

		setVisibility(View.VISIBLE);
	}

	public void setContainerVisible(boolean visible)
	{
		container.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setVisibilityAll(int visibility)
	{
		setVisibility(visibility);
		container.setVisibility(visibility);
	}

	public void setWeight(float weight)
	{
		// A zero width lets the weight decide the wrapper's share of its parent's width.
		containerParams.width = 0;
		containerParams.weight = weight;
	}

	public void setWideViewPort(boolean value)
	{
		getSettings().setUseWideViewPort(value);
	}

	public void setOverviewMode(boolean value)
	{
		// Below API level 7 this setting is skipped.
		if (KonyMain.sdkVersion < 7)
		{
			return;
		}

		this.getSettings().setLoadWithOverviewMode(value);
	}

	public void setDefaultZoomLevel(int value)
	{
		if (KonyMain.sdkVersion < 7)
		{
			return;
		}

		WebSettings ws = this.getSettings();
		// 0 is far, 1 medium and 2 close; any other value leaves the zoom unchanged.
		switch (value)
		{
			case 0:
				ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
				break;

			case 1:
				ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
				break;

			case 2:
				ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
				break;
		}
	}

	/**
	 * Only the first call adds the view to its wrapper and starts the first load; later calls
	 * return at once.
	 */
	public void attachToContainer()
	{
		if (attached)
			return;
		container.setLayoutParams(containerParams);
		container.addView(this, webViewParams);
		loadByMode();
		attached = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean retVal = super.onTouchEvent(event);
		// Takes focus after every touch so typing goes into fields in the page.
		requestFocus();
		return retVal;
	}

	/**
	 * Form-encodes postParams as "k1=v1&k2=v2". Hashtable enumeration order is unspecified, so the
	 * pair order can change. A null or empty table gives an empty body.
	 */
	public void loadPost()
	{
		StringBuilder builder = new StringBuilder();
		if (postParams != null && postParams.size() > 0)
		{
			Enumeration<?> keys = postParams.keys();
			while (keys.hasMoreElements())
			{
				Object key = keys.nextElement();
				Object value = postParams.get(key);
				String v = value.toString();
				builder.append(URLEncoder.encode(key.toString()) + "=" + URLEncoder.encode(v));
				if (keys.hasMoreElements())
				{
					builder.append("&");
				}
			}
		}
		byte[] postData = EncodingUtils.getBytes(builder.toString(), "BASE64");
		if (KonyMain.sdkVersion > 4)
		{
			try
			{
				// postUrl is found by reflection; if it fails, the load falls back to
				// loadUrlInternal, which puts the same pairs on the query string.
				Method m = this.getClass().getMethod("postUrl", String.class, byte[].class);
				m.invoke(this, this.url, postData);
				return;
			}
			catch (Exception ex)
			{
			}
		}
		loadUrlInternal();
	}

	/**
	 * Unlike reloadContent, this loads at most once for the life of the view.
	 */
	public void loadUrlOnce()
	{
		if (urlLoaded)
			return;
		loadByMode();
		urlLoaded = true;
	}

	public void loadByMode()
	{
		if (mode == MODE_POST)
		{
			loadPost();
		}
		else
		{
			loadUrlInternal();
		}
	}

	public void loadUrlInternal()
	{
		if (clearOnLoad)
		{
			clearView();
		}
		if (url != null)
		{
			StringBuffer sb = new StringBuffer();
			URI uri = null;
			try
			{
				uri = new URI(url);
			}
			catch (URISyntaxException ex)
			{
				Log.d(TAG, "URISyntaxException: " + ex.getMessage());
			}
			if (uri == null || uri.getScheme() == null || uri.getHost() == null)
			{
				if (KonyMain.getAppType() == 3)
					sb.append("file:///" + AppFiles.getPathInfo().getRootPath() + "/" + "cordova/www/");
				else if (!url.startsWith("file:///"))
					sb.append("file:///android_asset/" + "www/");

				sb.append(url);
			}
			else
			{
				sb.append(url);
				if (postParams != null && postParams.size() > 0)
				{
					sb.append('?');
					Iterator<String> keys = postParams.keySet().iterator();
					while (keys.hasNext())
					{
						String key = keys.next();
						sb.append(URLEncoder.encode(key) + "=");
						sb.append(URLEncoder.encode(String.valueOf(postParams.get(key))));
						if (keys.hasNext())
						{
							sb.append('&');
						}
					}
				}
			}
            loadUrl(sb.toString());
			setVisibility(VISIBLE);
		}
	}

	public void reloadContent()
	{
		loadByMode();
	}

	public View getContainer()
	{
		return container;
	}

	private class PermissionPromptListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, CompoundButton.OnCheckedChangeListener
	{
		private String origin;
		private GeolocationPermissions.Callback callback;
		private boolean rememberChoice = false;

		public PermissionPromptListener(String origin, GeolocationPermissions.Callback callback)
		{
			this.origin = origin;
			this.callback = callback;
		}

		public void onClick(DialogInterface dialog, int which)
		{
			// The remember flag follows the checkbox state at the moment a button is pressed.
			if(which == AlertDialog.BUTTON_POSITIVE)
			{
				callback.invoke(origin, true, rememberChoice);
			}
			else
			{
				callback.invoke(origin, false, rememberChoice);
			}
		}

		public void onCancel(DialogInterface dialog)
		{
			/* By default cancel action is implicitly a denial of permission. */
			callback.invoke(origin, false, false);
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			rememberChoice = isChecked;
		}
	}

	public static interface PageResultListener
	{
		public void onPageResult(boolean loaded, String url, String error);
	}

	public void setPageListener(PageResultListener listener)
	{
		pageListener = listener;
	}

	public void initTouch()
	{
		touchInitialized = true;
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		touchSlop = vc.getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (fixedHeight >= 0 || touchInitialized)
		{
			float curY = ev.getY();
			float curX = ev.getX();
			switch (ev.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					touchStartY = curY;
					touchStartX = curX;
					ViewGroup parent = (ViewGroup)getParent();
					// Stops parent containers from taking the gesture until the move shows which
					// way it is going.
					parent.requestDisallowInterceptTouchEvent(true);
				}
				break;
				case MotionEvent.ACTION_MOVE:
				{
					int dy = (int)Math.abs(curY - touchStartY);
					int dx = (int)Math.abs(curX - touchStartX);
					if (dx > dy)
					{
						/* Swipe gesture. Stop managing touch inside web component. */
						getParent().requestDisallowInterceptTouchEvent(false);
						return false;
					}
					if (dy > touchSlop)
					{
						return true;
					}
				}
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	public static interface ProgressListener
	{
		public void onProgress(int progress);
	}

	public void setProgressListener(ProgressListener listener)
	{
		progressListener = listener;
	}

	public void destroyView()
	{
		// Set before the teardown so pending delayed loads see it. destroy() is posted, not called
		// here, so it runs after the current message has finished.
		destroyed = true;
		/* Tear down the web view */
		(new Handler()).postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				destroy();
			}
		}, 0);

		layoutDone = false;
		progressListener = null;
		if (KonyMain.getActivityContext() != null)
		{
			/* Clear the back listener of the current activity */
			KonyMain.getActivityContext().setBackKeyFunction(null);
		}
		removeCustomViewFragment();
	}

	public void setUrlHandler(UrlHandler handler)
	{
		urlHandler = handler;
	}

	public final class KonyCordovaWebChromeClient extends SystemWebChromeClient
	{
		public KonyCordovaWebChromeClient(SystemWebViewEngine parentEngine)
		{
			super(parentEngine);
		}

		@Override
		public void onProgressChanged(WebView view, int progress)
		{
			if (progressListener != null)
			{
				progressListener.onProgress(progress);
			}
			super.onProgressChanged(view, progress);
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota,
				WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants the database the size it estimated it needs, so growth of storage is not
			// refused.
			super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
			quotaUpdater.updateQuota(estimatedDatabaseSize);
		}

		/**
		 * Set as the activity's back-key function while a video is shown, so Back hides the video.
		 */
		public Function hideCallback = new HideCustomViewFunction();

		class HideCustomViewFunction extends Function
		{
			@Override
			public synchronized Object[] execute(Object[] arg0) throws Exception
			{
				onHideCustomView();
				return null;
			}
		}

		public View getVideoLoadingProgressView()
		{
			// Created once and kept in the customView field, so each later call returns the same
			// spinner.
			if (customView == null)
			{
				customView = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
				((ProgressBar)customView).setIndeterminate(true);
				customView.setVisibility(View.VISIBLE);
			}
			return customView;
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
			// With custom views off, Cordova's default full-screen handling is used.
			if (!customViewEnabled)
			{
				super.onShowCustomView(view, callback);
				return;
			}
			if (view == null || KonyMain.getActivityContext() == null)
			{
				return;
			}
			// A custom view already on screen is told it is hidden before the new one replaces its
			// fragment.
			if (customViewCallback != null)
			{
				customViewCallback.onCustomViewHidden();
			}
			/* Remove already shown fragment */
			removeCustomViewFragment();
			KonyMain.getActivityContext().setBackKeyFunction(hideCallback);
			customViewContainer = new FrameLayout(context);
			customViewContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			customViewContainer.setBackgroundColor(Color.BLACK);
			customViewContainer.setClickable(true);
			customViewContainer.addView(view);
			customViewCallback = callback;
			/* Display video-view in a new fragment */
			VideoFragment videoFrag = new VideoFragment();
			videoFrag.setCustomView(customViewContainer);
			videoFrag.setCustomViewCallback(customViewCallback);
			FragmentManager manager = KonyMain.getActivityContext().getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			// Added with customViewTag so removeCustomViewFragment can find it and remove it
			// again.
			transaction.add(0x01020002, videoFrag, customViewTag);
			transaction.commitAllowingStateLoss();
		}

		@Override
		public void onHideCustomView()
		{
			if (KonyMain.getActivityContext() != null)
			{
				KonyMain.getActivityContext().setBackKeyFunction(null);
			}
			// Order matters: the back handler and fragment go first, then the web view is told,
			// and the callback is cleared so a later onShowCustomView does not notify it again.
			removeCustomViewFragment();
			if (customViewCallback != null)
			{
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			}
			super.onHideCustomView();
		}

		private final String locationTitle = "Location";
		private final String permissionMessage = " wants to know your location";
		private final String rememberLabel = " Remember Preference";
		private final String positiveLabel = "Show Location";
		private final String negativeLabel = "Decline";
		private AlertDialog permissionDialog = null;

		private View createPermissionView(String origin, PermissionPromptListener listener)
		{
			if (KonyMain.getActivityContext() == null)
				return null;
			LinearLayout permissionView = new LinearLayout(KonyMain.getActivityContext());
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			permissionView.setOrientation(LinearLayout.VERTICAL);
			permissionView.setLayoutParams(lParams);
			TextView messageView = new TextView(context);
			messageView.setText(origin + permissionMessage);
			CheckBox checkbox = new CheckBox(KonyMain.getActivityContext());
			checkbox.setText(rememberLabel);
			checkbox.setOnCheckedChangeListener(listener);
			permissionView.addView(messageView);
			permissionView.addView(checkbox);
			return permissionView;
		}

		@Override
		public void onGeolocationPermissionsHidePrompt()
		{
			super.onGeolocationPermissionsHidePrompt();
			if (permissionDialog != null)
			{
				// Cancelling the dialog fires onCancel, which denies the request without
				// remembering it.
				permissionDialog.cancel();
				permissionDialog = null;
			}
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
		{
			// Returns without a dialog when there is no activity context, and then this method
			// never invokes the callback.
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			if (KonyMain.getActivityContext() == null)
				return;
			PermissionPromptListener listener = new PermissionPromptListener(origin, callback);
			AlertDialog.Builder dlg = new AlertDialog.Builder(KonyMain.getActivityContext());
			dlg.setTitle(locationTitle);
			dlg.setView(createPermissionView(origin, listener));
			dlg.setPositiveButton(positiveLabel, listener);
			dlg.setNegativeButton(negativeLabel, listener);
			dlg.setOnCancelListener(listener);
			permissionDialog = dlg.create();
			permissionDialog.show();
		}
	}

	public void setFixedHeight(int fixedHeight)
	{
		this.fixedHeight = fixedHeight;
		// Posting requestLayout delays it until after the current pass. Any value of zero or more
		// also turns on drag handling in onInterceptTouchEvent.
		containerParams.height = fixedHeight;
		post(new Runnable()
		{
			@Override
			public void run()
			{
				requestLayout();
			}
		});
	}

	public void setWidth(int width)
	{
		containerParams.width = width;
	}

	public void setAppCacheEnabled2(boolean value)
	{
		if (KonyMain.getActivityContext() != null)
		{
			// Turning the app cache on or off also switches caching back to the default mode from
			// the LOAD_NO_CACHE set in the constructor.
			getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			getSettings().setAppCacheEnabled(value);
			getSettings().setAppCachePath(KonyMain.getActivityContext().getCacheDir().getAbsolutePath());
		}
	}

	public void setNavigationListener(PropertyCallback callback)
	{
		navigationListener = callback;
		// Pushes the current state at once so the listener does not wait for the next navigation.
		if (navigationListener != null)
		{
			navigationListener.onPropertySet(WebNavigationKeys.KEY_CAN_GO_FORWARD, Boolean.valueOf(canGoForward()));
			navigationListener.onPropertySet(WebNavigationKeys.KEY_CAN_GO_BACK, Boolean.valueOf(canGoBack()));
		}
	}

	public long getWidthValue()
	{
		return ConfigReader.getLong("BrowserWidth");
	}

	public long getHeightValue()
	{
		return ConfigReader.getLong("BrowserHeight");
	}

	@Override
	public void evaluateJavascript(String script, ValueCallback<String> resultCallback)
	{
		super.evaluateJavascript(script, resultCallback);
	}

	/*
	 * Evaluates the script in the page and hands its result to the given
	 * callback through the evalJsInterfaceCallback bridge.
	 */
	public void evaluateJs(String script, WebNavigationKeys.JsCallback scriptFinished)
	{
		// The counter's decimal text is the key; it is put into the script unquoted, and the
		// quoted script is run through eval, so its last expression's value is sent to
		// setReturnValue.
		callbackCounter++;
		jsCallbacks.put(String.valueOf(callbackCounter), scriptFinished);
		String jsCode = "javascript:window.evalJsInterfaceCallback.setReturnValue(" + String.valueOf(callbackCounter) + ", eval(" + JSONObject.quote(script) + "))";
		this.loadUrl(jsCode);
	}

	public void removeCustomViewFragment()
	{
		if (KonyMain.getActContext() != null)
		{
			FragmentManager manager = KonyMain.getActContext().getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			Fragment videoFrag = manager.findFragmentByTag(customViewTag);
			// Does nothing when no fragment holds the tag; commitAllowingStateLoss still removes
			// the fragment after the activity's state has been saved.
			if (videoFrag != null)
				transaction.remove(videoFrag).commitAllowingStateLoss();
		}
	}

	public void applySettings(LuaTable _props)
	{
		Object js_val = null;
		// Keys the table lacks (LuaNil.nil) leave the setting as it is, and values that cannot be
		// coerced are ignored.
		if ((js_val = _props.getTable(WebNavigationKeys.KEY_JAVASCRIPT_ENABLED)) != LuaNil.nil)
		{
			Object coerced = CommonUtil.coerceBoolean(js_val);
			if (coerced != null)
				getSettings().setJavaScriptEnabled(((Boolean)coerced).booleanValue());
		}
		Object userAgentVal = null;
		if ((userAgentVal = _props.getTable(WebNavigationKeys.KEY_USER_AGENT)) != LuaNil.nil)
		{
			Object uaCoerced = CommonUtil.coerceValue(userAgentVal, 2);
			if (uaCoerced != null)
			{
				getSettings().setUserAgentString(uaCoerced.toString());
			}
		}
	}

	public String getUserAgent()
	{
		return getSettings().getUserAgentString();
	}
}
