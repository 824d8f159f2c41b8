/*
 * Abstract entry point for reading and writing device contacts, with one process-wide instance
 * whose concrete subclass is picked from the platform API level on first use. Callers reach the
 * contact operations through getInstance, and subclasses supply every abstract method. The public
 * String constants give shared names that callers and subclasses can use for contact fields.
 */
package app.tables;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public abstract class ContactAccessor
{
    /**
     * Set only by getInstance, and no code in this class replaces it once it is set.
     */
    private static ContactAccessor instance = null;
    private ContentResolver resolver;
    private Cursor cursor;
    public static final String ID = "id";
    public static final String FIRST_NAME = "firstname";
    public static final String LAST_NAME = "lastname";
    public static final String MIDDLE_NAME = "middleName";
    public static final String PHONE = "phone";
    public static final String POSTAL = "postal";
    public static final String EMAIL = "email";
    public static final String COMPANY = "company";
    public static final String NUMBER = "number";
    public static final String POBOX = "pobox";
    public static final String STREET = "street";
    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String ZIPCODE = "zipcode";
    public static final String COUNTRY = "country";
    public static final String TITLE = "title";
    public static final String DISPLAY_NAME = "displayname";
    public static final String NAME = "name";
    public static final String HOME = "home";
    public static final String MOBILE = "mobile";
    public static final String WORK = "work";
    public static final String OTHER = "other";
    public static final String PHOTO_RAW_BYTES = "photorawbytes";
    public static final String BLACKBERRY = "BlackBerry";

    /**
     * The instance is created lazily on the first call. Build.VERSION.SDK is parsed as an integer,
     * so level 5 or higher creates ContactAccessorModern and 4 or lower creates
     * ContactAccessorLegacy. Later calls return that same object without checking again.
     */
    public static ContactAccessor getInstance()
    {
        if(instance == null)
            if(Integer.parseInt(Build.VERSION.SDK) >= 5)
                instance = new ContactAccessorModern();
            else
                instance = new ContactAccessorLegacy();
        return instance;
    }

    public abstract Intent getIntent();

    public abstract ContentResolver getContentResolver();

    public abstract void setContentResolver(ContentResolver contentresolver);

    public abstract String insertContact(Hashtable hashtable);

    public abstract boolean updateContact(Hashtable hashtable);

    public abstract ArrayList<HashMap<String, String>> queryContacts(String s);

    public abstract HashMap<String, Object> getContactDetails(String s);

    public abstract Bitmap loadPhoto(Uri uri);

    public abstract void initialize(Context context);
}
