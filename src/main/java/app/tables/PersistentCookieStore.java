package app.tables;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * The cookie store of the Apache stack (CookieSync): Apache's BasicCookieStore, which keeps the
 * cookies for the life of the program, with the bulk add that CookieSync calls.
 */
public class PersistentCookieStore extends BasicCookieStore {

    /**
     * Adds the cookies one by one, in array order, as BasicCookieStore.addCookies does.
     */
    public void addAllCookies(Cookie[] cookies) {
        addCookies(cookies);
    }
}
