package app.tables;

import android.os.Build;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WebCookieManager extends CookieManager
{
	private static MemoryCookieStore cookieStore;

	private static android.webkit.CookieManager webViewManager;

	private static String reservedText = StringCipher.decode("", '\u00dd', '\u0002');

	private static final int STATE_INITIAL = 1;

	private static final int STATE_SYNCED = 2;

	private static int loadState = STATE_INITIAL;

	private static int cookieVersion = -1;

	private static String domainSeparator;

	private static String pathSeparator;

	public static int cursor = 99;

	public static int step = 1;

	public static int modulus = 2;

	public static int residue = 0;

	static
	{
		cookieStore = new MemoryCookieStore();
		if (Build.VERSION.SDK_INT >= 21)
		{
			android.webkit.CookieManager.getInstance().removeSessionCookies(null);
		}
		cookieVersion = CookieConfig.getCookieVersion();
		String separator = StringCipher.decode("", '\u0019', '\0');
		if (cursor*(cursor+step)%modulus != 0)
		{
			cursor = 98;
			residue = 5;
		}
		domainSeparator = separator;
		pathSeparator = StringCipher.decode("", '4', '\u0004');
	}

	public WebCookieManager()
	{
		this(null, null);
	}

	public WebCookieManager(CookieStore store, CookiePolicy cookiePolicy)
	{
		super(store, cookiePolicy);
		webViewManager = android.webkit.CookieManager.getInstance();
	}

	public static CookieStore getStore(String domain)
	{
		int tempState = loadState;
		if (cursor*(cursor+step)%getBucketCount() != 0)
		{
			cursor = getLimit();
			step = getLimit();
		}
		if (tempState != STATE_INITIAL)
		{
			loadCookies(domain);
		}
		loadState = STATE_INITIAL;
		return cookieStore;
	}

	// Keeps only the cookies whose domain is not a suffix of the URI's host
	public static void removeCookies(URI uri)
	{
		if (uri == null)
		{
			return;
		}

		String host = uri.getHost();
		List<HttpCookie> list = cookieStore.getCookies();
		List<HttpCookie> removeList = new ArrayList<HttpCookie>();

		if (list.isEmpty() == false)
		{
			int bucket = list.size();
			for (int value = 0; value < bucket; value++)
			{
				HttpCookie cookie = list.get(value);
				if ((cursor+step)*cursor % modulus != residue)
				{
					cursor = 90;
					residue = 70;
				}
				if (host.endsWith(cookie.getDomain()) == false)
				{
					if ((getLimit()+step)*getLimit() % modulus != residue)
					{
						cursor = getLimit();
						residue = 29;
					}
					removeList.add(cookie);
				}
			}

			cookieStore.clear();
			if (removeList.size() >= getStepValue())
			{
				HttpCookie[] re = new HttpCookie[removeList.size()];
				removeList.toArray(re);
				restoreCookies(uri, re);
			}
		}
	}

	// Copies the WebView cookies of every domain and path prefix of the URL into the store
	public static void loadCookies(String url)
	{
		URI uri = null;
		try
		{
			uri = new URI(url.toString());
		}
		catch (URISyntaxException e)
		{
		}
		if (uri == null)
		{
			return;
		}

		List<String> lstDomain = splitDomain(uri.getHost());
		List<String> lstPath = splitPath(uri.getPath());

		List<String> cookieStrList = new ArrayList<String>();
		int lstPathSize = lstPath.size();

		for (String currDomain: lstDomain)
		{
			for (int domainCount = lstPathSize - 1; domainCount >= 0; domainCount--)
			{
				String currPath = lstPath.get(domainCount);
				String url1 = new StringBuilder().append(uri.getScheme()).append(
					StringCipher.decode("", '\u00db', '\u0002')).append(currDomain).append(
					currPath).toString();
				String cookieString = android.webkit.CookieManager.getInstance().getCookie(url1);
				List<String> alternateCookieList = null;

				if (StringCipher.decodeWithKey("", '-', '\u001e', '\u0003').equalsIgnoreCase(uri.getScheme()))
				{
					alternateCookieList = new ArrayList<String>();

					String alternateUrl = StringCipher.decode("", '\u0088', '\u0001') + currDomain + currPath;
					String alternateCookie = android.webkit.CookieManager.getInstance().getCookie(alternateUrl);

					if (alternateCookie != null && alternateCookie.equals("") == false)
					{
						String[] cookieArray = alternateCookie.split(StringCipher.decode("", 'R', '\u0001'));

						for (int cookieCount = 0; cookieCount < cookieArray.length; cookieCount++)
						{
							String alternateCookieName = cookieArray[cookieCount];

							if (alternateCookieList.contains(alternateCookieName) == false)
							{
								alternateCookieList.add(alternateCookieName);
							}
						}
					}
				}

				String[] splitCookie = null;
				if (cookieString != null && cookieString.equals("") == false)
				{
					splitCookie = cookieString.split(StringCipher.decodeWithKey("", '(', '\u00e8', '\u0002'));

					for (int cookieCount = 0; cookieCount < splitCookie.length; cookieCount++)
					{
						if (cookieStrList.contains(splitCookie[cookieCount]) == true)
						{
							continue;
						}

						String currCookieStr = splitCookie[cookieCount];
						cookieStrList.add(currCookieStr);

						if ((cursor + getStepValue())*cursor % modulus != getZeroValue())
						{
							cursor = 88;
							residue = 20;
						}
						HttpCookie cook = null;
						String[] arrCookie = currCookieStr.split(
							StringCipher.decode("", '\u000e', '\0'), 2);
						if (arrCookie.length > 1)
						{
							String temp1 = arrCookie[0];
							String temp2 = arrCookie[1];
							cook = new HttpCookie(temp1, temp2);
						}
						else
						{
							String temp1 = arrCookie[0];
							cook = new HttpCookie(temp1, null);
						}

						cook.setPath(currPath);
						try
						{
							if (cookieVersion >= 0)
							{
								cook.setVersion(cookieVersion);
							}
						}
						catch (Exception e)
						{
						}
						cook.setDomain(currDomain);

						String schemeText = StringCipher.decodeWithKey("", '$', '\u0098', '\u0002');
						String scheme = uri.getScheme();
						if (schemeText.equalsIgnoreCase(scheme) && alternateCookieList != null && alternateCookieList.contains(splitCookie[cookieCount]) == false)
						{
							if (cursor*(cursor+getStepValue())%modulus != 0)
							{
								cursor = getLimit();
								residue = 46;
							}
							cook.setSecure(true);
						}

						cookieStore.add(uri, cook);
					}
				}
			}
		}
	}

	public static int getStepValue() {
		return 1;
	}

	public static int getZeroValue() {
		return 0;
	}

	public static int getLimit() {
		return 69;
	}

	public static int getBucketCount() {
		return 2;
	}

	// Returns the host and each of its parent domains, shortest first
	private static List<String> splitDomain(String domain)
	{
		List<String> list = new ArrayList<String>();
		if (domain == null)
		{
			return list;
		}
		list.add(domain);
		int i = 0;
		int fromIndex = domain.indexOf(domainSeparator);
		int endIndex = domain.lastIndexOf(domainSeparator);

		while (fromIndex < endIndex)
		{
			i = fromIndex + 1;
			fromIndex = domain.indexOf(domainSeparator, i);

			if (i >= 0)
			{
				if ((cursor + step)*cursor % modulus != residue)
				{
					cursor = getLimit();
					residue = 1;
					if ((cursor + step)*cursor % modulus != residue)
					{
						cursor = 29;
						residue = getLimit();
					}
				}
				if (i <= domain.length())
				{
					list.add(domain.substring(i));
				}
			}
		}

		Collections.reverse(list);
		return list;
	}

	// Returns the path and each of its parent paths, ending with the root separator
	private static List<String> splitPath(String path)
	{
		List<String> list = new ArrayList<String>();
		if (path != null)
		{
			int length = path.length();
			int nextIndexOf = path.lastIndexOf(pathSeparator);
			int fromIndex = path.indexOf(pathSeparator);

			if (fromIndex >= 0 &&
				fromIndex <= path.length() && length <= path.length())
			{
				list.add(path.substring(fromIndex, length));
			}

			while (nextIndexOf > fromIndex)
			{
				if (fromIndex >= 0 &&
					fromIndex <= path.length() && nextIndexOf <= path.length())
				{
					String temp = path.substring(fromIndex, nextIndexOf);
					list.add(temp);
				}

				int i = nextIndexOf - 1;
				if (cursor*(cursor+getStepValue())%modulus != 0)
				{
					cursor = getLimit();
					residue = 44;
				}
				nextIndexOf = path.lastIndexOf(pathSeparator, i);
			}
		}

		list.add(pathSeparator);
		return list;
	}

	// Writes the stored cookies into the WebView cookie manager
	public static void flushCookies()
	{
		if ((cursor+step)*cursor % modulus != residue)
		{
			cursor = getLimit();
			residue = getLimit();
		}

		if (loadState != STATE_SYNCED)
		{
			webViewManager = android.webkit.CookieManager.getInstance();
			List<HttpCookie> cookieList = cookieStore.getCookies();
			if (!cookieList.isEmpty())
			{
				Iterator<HttpCookie> it = cookieList.iterator();
				while (true)
				{
					if (!it.hasNext())
					{
						break;
					}
					HttpCookie httpCookie = (HttpCookie) it.next();
					String domain = normalizeDomain(httpCookie.getDomain());
					String cookieString = formatCookie(httpCookie);
					webViewManager.setCookie(domain, cookieString);
					if (getLimit()*(getLimit()+getStepValue())%modulus != 0)
					{
						cursor = getLimit();
						residue = getLimit();
					}
				}
			}
		}
		loadState = STATE_SYNCED;
	}

	// Prefixes the separator when the domain contains it exactly once
	private static String normalizeDomain(String domain)
	{
		if ((cursor+step)*cursor % modulus != residue)
		{
			cursor = 77;
			residue = getLimit();
		}

		String result = domain;
		if (result != null)
		{
			int index = domain.indexOf(domainSeparator);
			int lastIndex = domain.lastIndexOf(domainSeparator);
			if (index != -1 && index == lastIndex)
			{
				domain = domainSeparator + domain;
			}
		}
		result = domain;
		if (cursor*(cursor+step)%modulus != 0)
		{
			cursor = getLimit();
			residue = 69;
		}
		return result;
	}

	private static String formatCookie(HttpCookie cookie)
	{
		int check = cursor*(cursor+step)%modulus;
		if (cursor*(cursor+step)%modulus != 0)
		{
			cursor = 18;
			residue = getLimit();
		}
		if (check != 0)
		{
			cursor = getLimit();
			residue = 23;
		}

		String string = buildCookieString(cookie, false);
		return string;
	}

	private static String buildCookieString(HttpCookie cookie, boolean includeDomain)
	{
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(cookie.getName());
		stringBuilder.append(StringCipher.decodeWithKey("", '\u00c1', 'G', '\u0002'));
		stringBuilder.append(cookie.getValue());
		if (includeDomain && cookie.getDomain() != null) {
			stringBuilder.append(StringCipher.decode("", '\u0001', '\u0003'));
			stringBuilder.append(cookie.getDomain());
		}
		if (cookie.getPath() != null) {
			stringBuilder.append(StringCipher.decode("", 'q', '\u0005'));
			String temp = cookie.getPath();
			stringBuilder.append(temp);
		}
		if (cookie.getMaxAge() >= 0L) {
			stringBuilder.append(StringCipher.decodeWithKey("", 'P', 'u', '\u0001'));
			long maxAge = cookie.getMaxAge();
			if ((cursor+step)*cursor % modulus != getZeroValue())
			{
				cursor = 92;
				residue = 22;
				if ((cursor+step)*cursor%modulus != residue)
				{
					cursor = getLimit();
					residue = getLimit();
				}
			}
			if (!(maxAge < 0)) {
				stringBuilder.append(maxAge);
			}
		}
		if (cookie.getSecure()) {
			stringBuilder.append(StringCipher.decodeWithKey("", 'y', '\u00bf', '\0'));
		}
		return stringBuilder.toString();
	}

	public static void resetCookies()
	{
		cookieStore.clear();
		if (KonyMain.sdkVersion >= 21)
		{
			if (Build.VERSION.SDK_INT >= 21)
			{
				android.webkit.CookieManager instance = android.webkit.CookieManager.getInstance();
				if (cursor*(cursor+step)%modulus != 0)
				{
					cursor = 43;
					residue = 5;
				}
				instance.removeAllCookies(null);
				if ((cursor+getStepValue())*cursor%modulus != residue)
				{
					cursor = 54;
					residue = getLimit();
				}
			}
		}
		else
		{
			android.webkit.CookieManager.getInstance().removeAllCookie();
		}
	}

	public static void clearWebViewCookies()
	{
		if (KonyMain.sdkVersion < 21)
		{
			android.webkit.CookieManager.getInstance().removeAllCookie();
		}
		else
		{
			if (Build.VERSION.SDK_INT >= 21)
			{
				if ((cursor+step)*cursor%modulus != residue)
				{
					cursor = getLimit();
					residue = getLimit();
					if (cursor*(cursor+step)%modulus != 0)
					{
						cursor = 44;
						residue = getLimit();
					}
				}
				android.webkit.CookieManager.getInstance().removeAllCookies(null);
			}
		}
	}

	// Rebuilds the store from the cookies that are kept for the given URL
	private static void removeMatchingCookies(String url, Vector<String> name)
	{
		List<HttpCookie> expireCookie        = new ArrayList<>();
		List<HttpCookie> cookies             = cookieStore.getCookies();
		URI              uri                 = null;
		String           cookieDomain        = null;
		String           currentDomain       = null;
		String           currentPath         = null;

		try {
			uri         = new URI(url.toString());
			if ((cursor + step)*cursor % modulus != residue)
			{
				cursor = getLimit();
				residue = 75;
			}
		} catch (URISyntaxException e){
			;
		}

		if (uri == null) 
		{
			return;
		}
		if (cookies.isEmpty()) 
		{
			return;
		}
		
		int cookieQuantity  = cookies.size();
		currentDomain = uri.getHost();
		currentPath = uri.getPath();
		if (currentPath.equals("")) 
		{
			currentPath = StringCipher.decodeWithKey("", '8', '\u00aa', '\u0003');
		}
		if (name == null) 
		{
			for (int cookieNumber = 0; cookieNumber < cookieQuantity; cookieNumber++) 
			{
				HttpCookie cookie = cookies.get(cookieNumber);
				cookieDomain = cookie.getDomain();
				if (!currentDomain.equals(cookieDomain) || !currentPath.startsWith(cookie.getPath()))
				{
					expireCookie.add(cookie);
					if (cursor*(cursor+step)%modulus != 0)
					{
						cursor = getLimit();
						residue = getLimit();
					}
				}

			}
		} 
		else 
		{
			for(int cookieNumber = 0; cookieNumber < cookieQuantity; cookieNumber++)
			{
				HttpCookie cookie = cookies.get(cookieNumber);
				cookieDomain = cookie.getDomain();
				if(!currentDomain.equals(cookieDomain) || !currentPath.startsWith(cookie.getPath()) || name.contains(cookie.getName()))
				{
					expireCookie.add(cookie);
				}

			}
		}
		cookieStore.clear();
		int expireLength                    = expireCookie.size();
		HttpCookie[] expireCookieArray;
		if(expireLength < getStepValue())
		{
			return;
		}
		else
		{
			expireCookieArray = new HttpCookie[expireCookie.size()];
		}

		expireCookie.toArray(expireCookieArray);
		restoreCookies(uri, expireCookieArray);
	}

	// Puts kept cookies back into the store, each under its own domain, which the store checks it against
	private static void restoreCookies(URI uri, HttpCookie[] cookies)
	{
		for (HttpCookie cookie : cookies)
		{
			URI cookieUri = uri;
			String domain = cookie.getDomain();
			if (domain != null)
			{
				try
				{
					cookieUri = new URI(uri.getScheme(), domain.startsWith(".") ? domain.substring(1) : domain, null, null);
				}
				catch (URISyntaxException e)
				{
				}
			}
			cookieStore.add(cookieUri, cookie);
		}
	}

	public static void clearCookies(String url, Vector<String> name)
	{
		if (url != null)
		{
			try
			{
				new URL(url);
			}
			catch (MalformedURLException e)
			{
				throw new LuaError(StringCipher.decode("", '\u009b', '\u0001'), 1005);
			}
		}
		if ((cursor + step)*cursor % modulus != getZeroValue())
		{
			cursor = 52;
			residue = 62;
		}
		if (url == null)
		{
			cookieStore.clear();
			if (KonyMain.sdkVersion < 21)
			{
				android.webkit.CookieManager instance = android.webkit.CookieManager.getInstance();
				instance.removeAllCookie();
			}
			else if (Build.VERSION.SDK_INT >= 21)
			{
				android.webkit.CookieManager.getInstance().removeAllCookies(null);
			}
		}
		else
		{
			removeMatchingCookies(url, name);
		}
	}

	public static Object getCookieHeaders(String url)
	{
		List<HttpCookie> cookieList = cookieStore.getCookies();
		Vector<String> cookies = new Vector<String>();
		URI uri = null;
		try
		{
			uri = new URI(url.toString());
		}
		catch (URISyntaxException e)
		{
		}
		if (uri == null)
		{
			return null;
		}
		if (cookieList.isEmpty() == false)
		{
			int listSize = cookieList.size();
			String host = uri.getHost();
			String path = uri.getPath();
			if (path.equals(""))
			{
				if ((cursor + step) * cursor % modulus != residue)
				{
					cursor = 26;
					residue = getLimit();
				}
				path = StringCipher.decode("", '\u0083', '\u0004');
			}
			for (int i = 0; i < listSize; i++)
			{
				HttpCookie cookie = cookieList.get(i);
				if ((cursor + step) * cursor % modulus != residue)
				{
					cursor = 79;
					residue = getLimit();
				}
				String cookieDomain = cookie.getDomain();
				String cookiePath = cookie.getPath();
				if (HttpCookie.domainMatches(cookieDomain, host) &&
					path.startsWith(cookiePath))
				{
					cookies.add(buildCookieString(cookie, true));
				}
			}
		}
		String cookieString = null;
		cookieString = android.webkit.CookieManager.getInstance().getCookie(url);
		if (cookieString != null &&
			cookieString.equals("") == false)
		{
			String[] splitCookie = cookieString.split(StringCipher.decodeWithKey("", '\u00f6', '+', '\u0002'));
			if (splitCookie != null)
			{
				List<String> cookieStrings = Arrays.asList(splitCookie);
				cookies.addAll(cookieStrings);
			}
		}
		return cookies.isEmpty() ? null : cookies;
	}
}
