package app.tables;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpHost;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CookieSync {
	private static PersistentCookieStore cookieStore;
	private static CookieManager cookieManager;
	private static String reservedText = StringCipher.decode("",
			'\u00b6', '\u0005');
	private static int loadState;
	private static final int stateReady = 1;
	private static final int stateComplete = 2;
	private static String domainSeparator;
	private static String pathSeparator;
	public static int stateCounter = 48;
	public static int step = 1;
	public static int modulus = 2;
	public static int expectedRemainder = 0;

	static {
		cookieStore = new PersistentCookieStore();
		CookieSyncManager.createInstance(KonyMain.getAppContext());
		CookieManager.getInstance().removeSessionCookie();
		domainSeparator = StringCipher.decodeExtended("", '#', '\u00e4', '\0');
		pathSeparator = StringCipher.decodeExtended("", '\u00e6', '\u00e9', '\0');
	}

	public static CookieStore getCookieStore(String url) {
		if (loadState != stateReady) {
			syncCookiesFromUrl(url);
		}
		loadState = stateReady;
		return cookieStore;
	}

	public static int getSeventyFour() {
		return 74;
	}

	public static int getTwo() {
		return 2;
	}

	public static void retainCookiesForHost(HttpHost targetHttpHost) {
		List<Cookie> cookies = cookieStore.getCookies();
		ArrayList<Cookie> filtered = new ArrayList<Cookie>();
		if (!cookies.isEmpty()) {
			int cookieCount = cookies.size();
			String host = targetHttpHost.getHostName();
			for (int i = 0; i < cookieCount; i++) {
				Cookie cookie = cookies.get(i);
				if (host.endsWith(cookie.getDomain())) {
					filtered.add(cookie);
				}
			}
		}
		cookieStore.clear();
		if (filtered.size() >= 1) {
			Cookie[] cookies2 = new Cookie[filtered.size()];
			filtered.toArray(cookies2);
			cookieStore.addAllCookies(cookies2);
		}
	}

	public static void syncCookiesFromUrl(String url) {
		URI urlObj = null;
		try
        {
            urlObj = new URI(url.toString());
        }
        catch(URISyntaxException e)
        { }
		if(urlObj == null) {
			return;
		}
		List<String> hosts = splitHostDomains(urlObj.getHost());
		List<String> paths = splitPathPrefixes(urlObj.getPath());
		List<String> cookieKeys = new ArrayList<String>();
		List<String> newSecureKeys = null;
		for (String host : hosts) {
			for (int i = paths.size() - 1; i >= 0; i--) {
				String path = paths.get(i);
				String requestUrl = urlObj.getScheme()
						+ StringCipher.decode("", '\u009e', '\u0001') + host + path;
				String newCookie = CookieManager.getInstance().getCookie(
						requestUrl);
				if (StringCipher.decode("", '\u0095', '\u0003')
						.equalsIgnoreCase(urlObj.getScheme())) {
					newSecureKeys = new ArrayList<String>();
					String alternateRequestUrl = StringCipher
							.decode("", '\u00e8', '\u0004')
							+ host + path;
					String alternateCookie = CookieManager.getInstance()
							.getCookie(alternateRequestUrl);
					if (alternateCookie != null && !alternateCookie.equals("")) {
						String[] split = alternateCookie
								.split(StringCipher
										.decodeExtended("", '\u008b', '\u00b0', '\u0003'));
						for (int j = 0; j < split.length; j++) {
							if (!newSecureKeys.contains(split[j])) {
								newSecureKeys.add(split[j]);
							}
						}
					}
				}
				if (newCookie != null && !newCookie.equals("")) {
					String[] split2 = newCookie
							.split(StringCipher.decode("", '^', '\u0005'));
					for (int j2 = 0; j2 < split2.length; j2++) {
						if (cookieKeys.contains(split2[j2])) {
						} else {
							cookieKeys.add(split2[j2]);
							String[] keyvalue = split2[j2].split(
									StringCipher.decode("", '\u0016', '\u0005'), 2);
							BasicClientCookie newClientCookie = null;
							if (keyvalue.length > 1) {
								newClientCookie = new BasicClientCookie(
										keyvalue[0], keyvalue[1]);
							} else {
								newClientCookie = new BasicClientCookie(
										keyvalue[0], null);
							}
							newClientCookie.setPath(path);
							newClientCookie.setDomain(host);
							// keys that were not returned for the alternate request are marked secure
							if (StringCipher.decodeExtended("", '9', '\u00b4', '\u0003')
									.equalsIgnoreCase(urlObj.getScheme())
									&& newSecureKeys != null) {
								if (newSecureKeys.contains(split2[j2])) {
								} else {
									newClientCookie.setSecure(true);
								}
							}
							cookieStore.addCookie(newClientCookie);
						}
					}
				}
			}
		}
	}

	private static List<String> splitHostDomains(String domain) {
		List<String> ret = new ArrayList<String>();
		if (domain != null) {
			ret.add(domain);
			int currentPos = domain.indexOf(domainSeparator);
			int domainEnd = domain.lastIndexOf(domainSeparator);
			while (currentPos < domainEnd) {
				int nextPos = currentPos + 1;
				currentPos = domain.indexOf(domainSeparator, nextPos);
				if (nextPos < 0 || nextPos > domain.length()) {
				} else {
					String part = domain.substring(nextPos);
					ret.add(part);
				}
			}
		}
		Collections.reverse(ret);
		return ret;
	}

	private static List<String> splitPathPrefixes(String path) {
		List<String> ret = new ArrayList<String>();
		if (path != null) {
			String currentPrefix = path;
			int pos2 = currentPrefix.length();
			int pos1 = currentPrefix.lastIndexOf(pathSeparator);
			int pos0 = currentPrefix.indexOf(pathSeparator);
			String part;
			if (pos0 >= 0 && pos0 <= currentPrefix.length() && pos2 <= currentPrefix.length()) {
				part = currentPrefix.substring(pos0, pos2);
				ret.add(part);
			}
			while (pos1 > pos0) {
				if (pos0 < 0 || pos0 > currentPrefix.length() || pos1 > currentPrefix.length()) {
				} else {
					part = currentPrefix.substring(pos0, pos1);
					ret.add(part);
				}
				pos1 = currentPrefix.lastIndexOf(pathSeparator, pos1 - 1);
			}
		}
		ret.add(pathSeparator);
		return ret;
	}

	public static void pushCookiesToManager() {
		if (loadState != stateComplete) {
			cookieManager = CookieManager.getInstance();
			List<Cookie> cookies = cookieStore.getCookies();
			if (!cookies.isEmpty()) {
				for (Cookie cookie : cookies) {
					String domain = normalizeDomain(cookie
							.getDomain());
					cookieManager.setCookie(domain,
							toCookieString(cookie));
				}
			}
		}
		loadState = stateComplete;
	}

	// Prefixes the separator to a domain that contains exactly one separator.
	private static String normalizeDomain(String domain) {
		if (domain != null) {
			int first = domain.indexOf(domainSeparator);
			int last = domain.lastIndexOf(domainSeparator);
			if (first != -1) {
				if (first == last) {
					StringBuilder sb = new StringBuilder();
					String dot = domainSeparator;
					sb.append(dot);
					sb.append(domain);
					domain = sb.toString();
				}
			}
		}
		return domain;
	}

	public static int getOne() {
		return 1;
	}

	private static String toCookieString(Cookie cookie) {
		return buildCookieString(cookie, false);
	}

	public static int getZero() {
		return 0;
	}

	private static String buildCookieString(Cookie cookie, boolean withDomain) {
		StringBuilder buf = new StringBuilder();
		buf.append(cookie.getName());
		buf.append(StringCipher.decode("", '\u00c4', '\u0003'));
		buf.append(cookie.getValue());
		if (!withDomain || cookie.getDomain() == null) {
		} else {
			buf.append(StringCipher.decode("", '\u008e', '\u0004'));
			buf.append(cookie.getDomain());
		}
		if (cookie.getPath() == null) {
		} else {
			buf.append(StringCipher.decode("", '\u0015', '\0'));
			buf.append(cookie.getPath());
		}
		if (cookie.getExpiryDate() == null) {
		} else {
			buf.append(StringCipher.decode("", '\u00ec', '\u0004'));
			Date expDate = cookie.getExpiryDate();
			if (expDate != null) {
				buf.append(expDate.toString());
			}
		}
		if (cookie.isSecure()) {
			buf.append(StringCipher.decode("", '\u0018', '\u0001'));
		}
		return buf.toString();
	}

	public static void clearAllCookies() {
		cookieStore.clear();
		CookieManager.getInstance().removeAllCookie();
	}

	public static void removeSessionCookies() {
		CookieManager.getInstance().removeSessionCookie();
	}

	public static Object getCookiesForUrl(String url) {
		List<Cookie> cookies = cookieStore.getCookies();
		Vector<String> allCookies = new Vector<String>();
		URI urlObj = null;
		try
        {
            urlObj = new URI(url.toString());
        }
        catch(URISyntaxException e)
        { }
		if(urlObj == null)
		{
			return null;
		}
		if(!(cookies.isEmpty()))
		{
			int size = cookies.size();
			String host = urlObj.getHost();
			String path = urlObj.getPath();
			if(path.equals(""))
			{
				path = StringCipher.decodeExtended("", '\u00fb', '\u00e2', '\u0002');
			}

			for(int index = 0;index < size;++index)
			{
				Cookie currentCookie = cookies.get(index);
				String currentDomain = currentCookie.getDomain();
				if(KonyMain.sdkVersion >= 9)
				{
					if(HttpCookie.domainMatches(currentDomain,host) && (path.startsWith(currentCookie.getPath())))
					{
						allCookies.add(buildCookieString(currentCookie,true));
					}
				}
				else if(host.equals(currentDomain) && path.startsWith(currentCookie.getPath()))
				{
					allCookies.add(buildCookieString(currentCookie,true));
				}
			}
		}
		String genericCookieStr = CookieManager.getInstance().getCookie(url);
		if((genericCookieStr != null) && (!(genericCookieStr.equals("")))){
			String[] genericCookies = genericCookieStr.split(
					StringCipher.decodeExtended("", 'Q', '\u00ec', '\u0003'));
			if(genericCookies !=null){
				allCookies.addAll(Arrays.asList(genericCookies));
			}
		}
		if(allCookies.isEmpty())
		{
			return null;
		}
		return allCookies;
	}

	private static void filterCookiesForUrl(String url, Vector<String> exceptionCookies) {
		// get all cookies
		List<Cookie> cookies = cookieStore.getCookies();
		ArrayList<Cookie> filteredCookies = new ArrayList<Cookie>();
		URI urlObj = null;
		try
        {
            urlObj = new URI(url.toString());
        }
        catch(URISyntaxException e)
        { }
		if(urlObj == null) {
			return;
		}
		if (cookies.isEmpty()) {
			return;
		}
		int cookieCount = cookies.size();
		String host = urlObj.getHost();
		String path = urlObj.getPath();
		if (path.equals("")) {
			path = StringCipher.decode("", '\u0003', '\u0002');
		}
		for (int i = 0; i < cookieCount; i++) {
			Cookie cookie = cookies.get(i);
			String currentDomain = cookie.getDomain();
			if (exceptionCookies == null) {
				// cookies matching the URL's host and path are dropped
				if (host.equals(currentDomain) && path.startsWith(cookie.getPath())) {
					continue;
				}
				filteredCookies.add(cookie);
			} else {
				// cookies matching the URL are dropped, but for those named in the list
				if (host.equals(currentDomain)) {
					if (path.startsWith(cookie.getPath()) && !exceptionCookies.contains(cookie
							.getName())) {
						continue;
					}
				}
				filteredCookies.add(cookie);
			}
		}
		// remove ALL cookies
		cookieStore.clear();
		int numberOfCookiesToRestore = filteredCookies.size();
		if (numberOfCookiesToRestore >= 1) {
			Cookie[] cookies2 = new Cookie[filteredCookies.size()];
			filteredCookies.toArray(cookies2);
			cookieStore.addAllCookies(cookies2);
		}
	}

	public static void clearCookies(String url, Vector<String> exceptionCookies) {
		// just check if the URL has a valid format, then we will handle it
		// later.
		try {
			if (url != null) {
				new URL(url);
			}
		} catch (MalformedURLException e) {
			throw new LuaError(StringCipher.decodeExtended("",
					'\u00b6', 'j', '\u0001'), 1005);
		}
		if (url == null) {
			cookieStore.clear();
			CookieManager.getInstance().removeAllCookie();
		} else {
			filterCookiesForUrl(url, exceptionCookies);
		}
	}
}
