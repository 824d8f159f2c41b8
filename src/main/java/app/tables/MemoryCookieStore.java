package app.tables;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MemoryCookieStore
    implements CookieStore
{

    private static final String EMPTY = "";
    private ArrayList<HttpCookie> currentCookies;
    private final Comparator<HttpCookie> cookieComparator;
    private Map<URI, ArrayList<HttpCookie>> cookiesByUri;

    /**
     * Orders cookies by name, then domain (ignoring case), then path.
     */
    public class CookieComparator
        implements Comparator
    {

        public int compare(Object o, Object obj)
        {
            return compareCookies((HttpCookie)o, (HttpCookie)obj);
        }

        public int compareCookies(HttpCookie httpcookie, HttpCookie httpcookie1)
        {
            int cmp = httpcookie.getName().compareTo(httpcookie1.getName());
            if(cmp == 0)
            {
                String domain = httpcookie.getDomain();
                if(domain == null)
                {
                    domain = "";
                }
                String s1 = httpcookie1.getDomain();
                if(s1 == null)
                {
                    s1 = "";
                }
                cmp = domain.compareToIgnoreCase(s1);
            }
            if(cmp == 0)
            {
                String path = httpcookie.getPath();
                if(path == null)
                {
                    path = StringDecoder.decodeExtended("", '@', '\u0001', '\u0002');
                }
                String s2 = httpcookie1.getPath();
                if(s2 == null)
                {
                    s2 = StringDecoder.decode("", 'T', '\u0002');
                }
                cmp = path.compareTo(s2);
            }
            return cmp;
        }
    }


    public MemoryCookieStore()
    {
        currentCookies = new ArrayList<>();
        cookiesByUri = new HashMap<>();
        cookieComparator = new CookieComparator();
    }

    public synchronized void add(URI uri, HttpCookie httpcookie)
    {
        if(httpcookie != null)
        {
            if(!isDomainAllowed(uri, httpcookie))
            {
                return;
            }
            uri = buildCookieUri(uri, httpcookie);
            currentCookies = cookiesByUri.get(uri);
            if(currentCookies == null)
            {
                currentCookies = new ArrayList<>();
                cookiesByUri.put(uri, currentCookies);
            }
            HttpCookie httpcookie1;
            // Replace the first stored cookie that matches the new one
            for(Iterator<HttpCookie> iterator = currentCookies.iterator(); iterator.hasNext();)
            {
                httpcookie1 = iterator.next();
                if(cookieComparator.compare(httpcookie, httpcookie1) == 0)
                {
                    iterator.remove();
                    break;
                }
            }

            if (!httpcookie.hasExpired())
            {
                currentCookies.add(httpcookie);
            }
        }
    }

    // A cookie may only name a domain that the request host belongs to
    private static boolean isDomainAllowed(URI uri, HttpCookie cookie)
    {
        String domain = cookie.getDomain();
        if(domain == null)
        {
            return true;
        }
        String host = uri == null ? null : uri.getHost();
        if(host == null)
        {
            return false;
        }
        if(domain.startsWith("."))
        {
            domain = domain.substring(1);
        }
        if(domain.isEmpty())
        {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        String d = domain.toLowerCase(Locale.ROOT);
        return h.equals(d) || h.endsWith("." + d);
    }

    // Builds the storage key from the cookie's domain and path, falling back to the given URI
    private static URI buildCookieUri(URI uri, HttpCookie cookie)
    {
        URI uri1 = uri;
        if (cookie.getDomain() != null)
        {
            String s = cookie.getDomain();
            if(s.charAt(0) == '.')
            {
                s = s.substring(1);
            }
            String s1;
            if(uri.getScheme() != null)
            {
                s1 = uri.getScheme();
            } 
            else
            {
                s1 = StringDecoder.decode("", '\u00BB', '\0');
            }
            String s2;
            if(cookie.getPath() != null)
            {
                s2 = cookie.getPath();
            } else
            {
                s2 = StringDecoder.decode("", '\u00DD', '\003');
            }
            try
            {
                uri1 = new URI(s1, s, s2, null);
            }
            catch(URISyntaxException urisyntaxexception)
            {
                return uri;
            }
        }
        return uri1;
    }

    public void addCookies(URI uri, HttpCookie ahttpcookie[])
    {
        if(ahttpcookie != null)
        {
            HttpCookie ahttpcookie1[] = ahttpcookie;
            int l = ahttpcookie1.length;
            for(int i = 0; i < l; i++)
            {
                add(uri, ahttpcookie1[i]);
            }
        }
    }

    public synchronized List<HttpCookie> get(URI uri)
    {
        return findCookiesFor(uri);
    }

    public synchronized List<HttpCookie> getCookies()
    {
        List<HttpCookie> list = new ArrayList<>();
        for(Iterator<URI> iterator = cookiesByUri.keySet().iterator(); iterator.hasNext();)
        {
            for(HttpCookie httpcookie : cookiesByUri.get(iterator.next()))
            {
                if(!httpcookie.hasExpired())
                {
                    list.add(httpcookie);
                }
            }
        }
        return list;
    }

    public synchronized List<URI> getURIs()
    {
        ArrayList<URI> arraylist;
        arraylist = new ArrayList<>(cookiesByUri.keySet());
        return arraylist;
    }

    public synchronized boolean remove(URI uri, HttpCookie httpcookie)
    {
        Map<URI, ArrayList<HttpCookie>> map = cookiesByUri;

        boolean flag;

        Object obj;
        obj = map.get(uri);
        currentCookies = (ArrayList<HttpCookie>)obj;
        if(currentCookies != null)
        {
            flag = currentCookies.remove(httpcookie);
        } else
        {
            flag = false;
        }
        return flag;
    }

    public synchronized boolean removeAll()
    {
        cookiesByUri.clear();
        return true;
    }

    @Override
    public String toString()
    {
        return cookiesByUri.toString();
    }

    public synchronized void clear()
    {
        cookiesByUri.clear();
    }

    // Collects the unexpired cookies whose stored host and path match the given URI
    private synchronized List<HttpCookie> findCookiesFor(URI uri)
    {
        currentCookies = new ArrayList<>();
        for(Iterator<URI> iterator = cookiesByUri.keySet().iterator(); iterator.hasNext();)
        {
            URI uri1 = iterator.next();
            if (domainMatches(uri1.getHost(), uri.getHost()))
            {
                String s1 = uri1.getPath();
                if (pathMatches(s1, uri.getPath()))
                {
                    currentCookies.addAll(cookiesByUri.get(uri1));
                }
            }
        }
        if(!currentCookies.isEmpty())
        {
            Iterator<HttpCookie> iterator1 = currentCookies.iterator();
            while (iterator1.hasNext())
            {
                if(iterator1.next().hasExpired())
                {
                    iterator1.remove();
                }
            }
        }
        return currentCookies;
    }

    private boolean domainMatches(String s, String s1)
    {
        boolean flag;
        if(s1.equals(s) || s1.endsWith((new StringBuilder()).append(StringDecoder.decodeExtended("", 'S', 'Q', '\003')).append(s).toString()))
        {
            flag = true;
        }
        else
        {
            flag = false;
        }
        return flag;
    }

    private boolean pathMatches(String s, String s1)
    {
        boolean flag;
        if(s1.length() == 0)
        {
            s1 = "/";
        }
        if(s1.equals(s) || s1.startsWith(s) && s.endsWith("/") || s1.startsWith(s) && s1.substring(s.length()).charAt(0) == '/')
        {
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }
}
