package app.tables;

import android.content.Context;

import java.util.Locale;

/**
 * The app's locale and its localized strings, looked up by key (such as "platform.calendar.1").
 * One instance serves the whole app.
 */
public class LocaleStore {

    private static LocaleStore instance;

    private final Context context;

    private LocaleStore(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two first calls cannot make two instances.
     */
    public static synchronized LocaleStore getInstance(Context context) {
        // The first caller's context is kept for good; contexts passed later are ignored.
        if (instance == null) {
            instance = new LocaleStore(context);
        }
        return instance;
    }

    /**
     * The current locale's name, language and country joined by "_" ("en_US", or "en" with no
     * country): the locale of the app's resources, else the default locale.
     */
    public String getCurrentLocale() {
        Locale locale = null;
        // With a null context, or a configuration with no locale, Locale.getDefault() is used.
        if (context != null) {
            locale = context.getResources().getConfiguration().locale;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.toString();
    }

    /**
     * The current locale's string for the key in args[0], or null when there is none; callers
     * then show their own text. No localized strings are loaded into the runtime (nothing in the
     * program reads an app's string bundles), so every key gives null.
     */
    public Object getString(Object... args) {
        return null;
    }
}
