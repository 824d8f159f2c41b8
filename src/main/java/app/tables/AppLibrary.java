/*
 * Publishes two singleton registries as named constants under the "app" namespace and offers no
 * callable methods, so execute always returns null and getMethods returns the shared empty array.
 */
package app.tables;

import com.solvavo.libintf.LibraryWithConstants;

import java.util.Hashtable;

public class AppLibrary implements LibraryWithConstants {
    public static final String[] EMPTY_METHODS = new String[]{};

    public AppLibrary() {
    }

    @Override
    public Hashtable<String, Object> getConstants() {
        // Capacity 2 with load factor 1.0 holds both entries without a rehash.
        Hashtable<String, Object> h = new Hashtable<String, Object>(2, 1.0f);

        h.put("headers", ObjectRegistry.getInstance());
        h.put("footers", WidgetRegistry.getInstance());

        return h;
    }

    @Override
    public Object[] execute(int methodId, Object[] params) {
        return null;
    }

    @Override
    public String[] getMethods() {
        return EMPTY_METHODS;
    }

    @Override
    public String getNameSpace() {
        return "app";
    }

}
