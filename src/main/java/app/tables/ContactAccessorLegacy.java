/*
 * Reads and writes contacts through the old People, Phones, ContactMethods and Organizations
 * tables, taking and returning the same field maps as ContactAccessorModern and borrowing its
 * text, label, code and entries helpers. The data methods all use the resolver, so
 * setContentResolver or initialize must run first. An insert creates the person row, then
 * addFields adds child rows under that person's uri. An update deletes each phone, email, postal
 * or organization kind present in the input, then reuses addFields, so the given kinds replace
 * rather than add. A read assembles one map from several queries: name, phones, contact methods
 * split by kind, the first organization row and the photo bytes.
 */
package app.tables;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.ContactMethods;
import android.provider.Contacts.Organizations;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Contact access through the pre-level-5 android.provider.Contacts API, with the same keys and shapes as
 * ContactAccessorModern (see there). That API differs in what it can hold: a person has one NAME (so
 * the name parts are joined on input and come back only as DISPLAY_NAME), and a postal address is one
 * free-form text (the parts are joined one per line on input and come back as STREET). The ID of a
 * contact is its People row id.
 */
@SuppressWarnings("deprecation")
public class ContactAccessorLegacy extends ContactAccessor
{
    /**
     * Shared by every data method; null until set or filled in by initialize.
     */
    private ContentResolver resolver;

    @Override
    public Intent getIntent()
    {
        return new Intent(Intent.ACTION_PICK, People.CONTENT_URI);
    }

    @Override
    public ContentResolver getContentResolver()
    {
        return resolver;
    }

    @Override
    public void setContentResolver(ContentResolver contentresolver)
    {
        resolver = contentresolver;
    }

    @Override
    public void initialize(Context context)
    {
        // A resolver already given through setContentResolver is kept in preference to the
        // context's one.
        if(resolver == null && context != null)
            resolver = context.getContentResolver();
    }

    /** Creates a person in My Contacts holding the given fields; returns its id, or null on failure. */
    @Override
    public String insertContact(Hashtable hashtable)
    {
        ContentValues values = new ContentValues();
        // DISPLAY_NAME wins over the parts; for example FIRST_NAME "Ann" and LAST_NAME "Lee" with
        // no DISPLAY_NAME store NAME "Ann Lee".
        String name = fullName(hashtable);
        if(name != null)
            values.put(People.NAME, name);
        try
        {
            // The returned uri's last path segment is the People row id, which is both the result
            // and the PERSON_ID that addFields writes into organization rows.
            Uri person = People.createPersonInMyContactsGroup(resolver, values);
            if(person == null)
                return null;
            // Child rows are added only after the person exists, because they go under its uri; an
            // exception in any insert makes the method return null.
            addFields(person, person.getLastPathSegment(), hashtable);
            return person.getLastPathSegment();
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /** Changes the person named by ID; each kind given replaces what the person had of that kind. */
    @Override
    public boolean updateContact(Hashtable hashtable)
    {
        // ID may be a string or a script number; text turns 42.0 into "42".
        String id = ContactAccessorModern.text(hashtable.get(ID));
        if(id == null)
            return false;
        try
        {
            // A non-numeric id makes parseLong throw, which the catch below turns into false.
            Uri person = ContentUris.withAppendedId(People.CONTENT_URI, Long.parseLong(id));
            String name = fullName(hashtable);
            if(name != null)
            {
                ContentValues values = new ContentValues();
                values.put(People.NAME, name);
                // Zero updated rows means no person has this id, so the child rows are left alone.
                // Without a name in the input, no such existence check happens.
                if(resolver.update(person, values, null, null) == 0)
                    return false;
            }
            // Deleting before addFields makes the given list replace the old one; a PHONE key
            // holding an empty list just clears the phones.
            if(hashtable.containsKey(PHONE))
                resolver.delete(Phones.CONTENT_URI, Phones.PERSON_ID + "=?", new String[] { id });
            if(hashtable.containsKey(EMAIL))
                deleteMethods(id, Contacts.KIND_EMAIL);
            if(hashtable.containsKey(POSTAL))
                deleteMethods(id, Contacts.KIND_POSTAL);
            // Company and title share one row, so either key deletes it and addFields writes a new
            // one from what is given: giving only TITLE leaves the company null.
            if(hashtable.containsKey(COMPANY) || hashtable.containsKey(TITLE))
                resolver.delete(Organizations.CONTENT_URI, Organizations.PERSON_ID + "=?", new String[] { id });
            addFields(person, id, hashtable);
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /** People whose name contains s (all of them when s is null or empty), by name. */
    @Override
    public ArrayList<HashMap<String, String>> queryContacts(String s)
    {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        String selection = null;
        String[] args = null;
        // An empty string is treated like null, so there is no selection and every person is
        // listed.
        if(s != null && s.length() > 0)
        {
            selection = People.NAME + " LIKE ?";
            // Wrapping in % makes a substring match, so "an" matches "Ann" and "Dana"; any % or _
            // inside s also acts as a LIKE wildcard.
            args = new String[] { "%" + s + "%" };
        }
        Cursor c = resolver.query(People.CONTENT_URI, new String[] { People._ID, People.NAME }, selection, args,
                People.DEFAULT_SORT_ORDER);
        if(c == null)
            return list;
        try
        {
            while(c.moveToNext())
            {
                HashMap<String, String> row = new HashMap<String, String>();
                row.put(ID, c.getString(0));
                // A person without a name yields a row holding only ID.
                if(c.getString(1) != null)
                    row.put(DISPLAY_NAME, c.getString(1));
                list.add(row);
            }
        }
        finally
        {
            c.close();
        }
        return list;
    }

    /** All fields of the person with id s, or null when there is no such person. */
    @Override
    public HashMap<String, Object> getContactDetails(String s)
    {
        // A non-numeric s makes parseLong throw NumberFormatException to the caller; nothing here
        // catches it.
        Uri person = ContentUris.withAppendedId(People.CONTENT_URI, Long.parseLong(s));
        HashMap<String, Object> details = new HashMap<String, Object>();
        Cursor c = resolver.query(person, new String[] { People.NAME }, null, null, null);
        if(c == null)
            return null;
        try
        {
            // No row for the uri means there is no such person.
            if(!c.moveToFirst())
                return null;
            if(c.getString(0) != null)
                details.put(DISPLAY_NAME, c.getString(0));
        }
        finally
        {
            c.close();
        }
        // ID is added only once the person is known to exist.
        details.put(ID, s);

        ArrayList<HashMap<String, String>> phones = new ArrayList<HashMap<String, String>>();
        c = resolver.query(Uri.withAppendedPath(person, People.Phones.CONTENT_DIRECTORY),
                new String[] { Phones.TYPE, Phones.NUMBER }, null, null, null);
        if(c != null)
        {
            while(c.moveToNext())
                phones.add(entry(ContactAccessorModern.label(c.getInt(0), Phones.TYPE_HOME, Phones.TYPE_MOBILE,
                        Phones.TYPE_WORK), NUMBER, c.getString(1)));
            c.close();
        }
        if(!phones.isEmpty())
            details.put(PHONE, phones);

        ArrayList<HashMap<String, String>> emails = new ArrayList<HashMap<String, String>>();
        ArrayList<HashMap<String, String>> postals = new ArrayList<HashMap<String, String>>();
        c = resolver.query(Uri.withAppendedPath(person, People.ContactMethods.CONTENT_DIRECTORY),
                new String[] { ContactMethods.KIND, ContactMethods.TYPE, ContactMethods.DATA }, null, null, null);
        if(c != null)
        {
            while(c.moveToNext())
            {
                // Contact methods have no mobile type, so -1 is passed and no code maps to MOBILE.
                String label = ContactAccessorModern.label(c.getInt(1), ContactMethods.TYPE_HOME, -1,
                        ContactMethods.TYPE_WORK);
                if(c.getInt(0) == Contacts.KIND_EMAIL)
                    emails.add(entry(label, EMAIL, c.getString(2)));
                else if(c.getInt(0) == Contacts.KIND_POSTAL)
                    postals.add(entry(label, STREET, c.getString(2)));
            }
            c.close();
        }
        if(!emails.isEmpty())
            details.put(EMAIL, emails);
        if(!postals.isEmpty())
            details.put(POSTAL, postals);

        c = resolver.query(Organizations.CONTENT_URI, new String[] { Organizations.COMPANY, Organizations.TITLE },
                Organizations.PERSON_ID + "=?", new String[] { s }, null);
        if(c != null)
        {
            // Only the first organization row is read, even when the person has several.
            if(c.moveToFirst())
            {
                if(c.getString(0) != null)
                    details.put(COMPANY, c.getString(0));
                if(c.getString(1) != null)
                    details.put(TITLE, c.getString(1));
            }
            c.close();
        }

        InputStream in = People.openContactPhotoInputStream(resolver, person);
        if(in != null)
        {
            try
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // The loop stops at the end-of-stream result of -1, or on a read of 0 bytes.
                for(int n; (n = in.read(buffer)) > 0;)
                    out.write(buffer, 0, n);
                // Put only after the whole stream has been read; a read error leaves out
                // PHOTO_RAW_BYTES but the rest of the details are still returned.
                details.put(PHOTO_RAW_BYTES, out.toByteArray());
            }
            catch(Exception e)
            {
            }
            finally
            {
                try
                {
                    in.close();
                }
                catch(Exception e)
                {
                }
            }
        }
        return details;
    }

    /** The photo of the person the uri names, or null when there is none. */
    @Override
    public Bitmap loadPhoto(Uri uri)
    {
        InputStream in = null;
        try
        {
            in = People.openContactPhotoInputStream(resolver, uri);
            // decodeStream gives null when the bytes are not a decodable image.
            return in == null ? null : BitmapFactory.decodeStream(in);
        }
        catch(Exception e)
        {
            return null;
        }
        finally
        {
            try
            {
                if(in != null)
                    in.close();
            }
            catch(Exception e)
            {
            }
        }
    }

    /** Inserts the phone, email, postal, organization and photo rows for the fields present. */
    private void addFields(Uri person, String id, Hashtable fields)
    {
        Uri phones = Uri.withAppendedPath(person, People.Phones.CONTENT_DIRECTORY);
        // entries yields nothing when PHONE is absent, so no rows are added for a missing kind.
        for(Map e : ContactAccessorModern.entries(fields.get(PHONE)))
        {
            ContentValues v = new ContentValues();
            v.put(Phones.NUMBER, ContactAccessorModern.text(e.get(NUMBER)));
            // A missing or unknown label becomes TYPE_OTHER.
            v.put(Phones.TYPE, ContactAccessorModern.code(ContactAccessorModern.text(e.get(NAME)), Phones.TYPE_HOME,
                    Phones.TYPE_MOBILE, Phones.TYPE_WORK, Phones.TYPE_OTHER));
            resolver.insert(phones, v);
        }
        Uri methods = Uri.withAppendedPath(person, People.ContactMethods.CONTENT_DIRECTORY);
        for(Map e : ContactAccessorModern.entries(fields.get(EMAIL)))
            resolver.insert(methods, method(Contacts.KIND_EMAIL, e, ContactAccessorModern.text(e.get(EMAIL))));
        for(Map e : ContactAccessorModern.entries(fields.get(POSTAL)))
        {
            StringBuilder address = new StringBuilder();
            // Parts are joined in this order, skipping empty ones; for example STREET "1 Main St"
            // and CITY "Springfield" give "1 Main St\nSpringfield". An entry with no parts still
            // inserts a row with empty data.
            for(String key : new String[] { POBOX, STREET, CITY, STATE, ZIPCODE, COUNTRY })
            {
                String part = ContactAccessorModern.text(e.get(key));
                if(part != null && part.length() > 0)
                    address.append(address.length() > 0 ? "\n" : "").append(part);
            }
            resolver.insert(methods, method(Contacts.KIND_POSTAL, e, address.toString()));
        }
        String company = ContactAccessorModern.text(fields.get(COMPANY));
        String title = ContactAccessorModern.text(fields.get(TITLE));
        // One work organization row is written; whichever of company or title is absent is stored
        // as null.
        if(company != null || title != null)
        {
            ContentValues v = new ContentValues();
            v.put(Organizations.PERSON_ID, id);
            v.put(Organizations.COMPANY, company);
            v.put(Organizations.TITLE, title);
            v.put(Organizations.TYPE, Organizations.TYPE_WORK);
            resolver.insert(Organizations.CONTENT_URI, v);
        }
        Object photo = fields.get(PHOTO_RAW_BYTES);
        // The photo is stored only when it is a byte array; any other value is ignored.
        if(photo instanceof byte[])
            People.setPhotoData(resolver, person, (byte[]) photo);
    }

    /**
     * Builds one ContactMethods row. A MOBILE label maps to TYPE_OTHER because contact methods
     * have no mobile type.
     */
    private static ContentValues method(int kind, Map e, String data)
    {
        ContentValues v = new ContentValues();
        v.put(ContactMethods.KIND, kind);
        v.put(ContactMethods.DATA, data);
        v.put(ContactMethods.TYPE, ContactAccessorModern.code(ContactAccessorModern.text(e.get(NAME)),
                ContactMethods.TYPE_HOME, ContactMethods.TYPE_OTHER, ContactMethods.TYPE_WORK, ContactMethods.TYPE_OTHER));
        return v;
    }

    /**
     * Matching on kind as well as person keeps the emails when only the postal addresses are
     * cleared, and the reverse.
     */
    private void deleteMethods(String id, int kind)
    {
        resolver.delete(ContactMethods.CONTENT_URI, ContactMethods.PERSON_ID + "=? AND " + ContactMethods.KIND + "=?",
                new String[] { id, String.valueOf(kind) });
    }

    /** DISPLAY_NAME when given, else the name parts joined with spaces; null when none is given. */
    private static String fullName(Hashtable fields)
    {
        String display = ContactAccessorModern.text(fields.get(DISPLAY_NAME));
        if(display != null)
            return display;
        StringBuilder name = new StringBuilder();
        for(String key : new String[] { FIRST_NAME, MIDDLE_NAME, LAST_NAME })
        {
            String part = ContactAccessorModern.text(fields.get(key));
            if(part != null && part.length() > 0)
                name.append(name.length() > 0 ? " " : "").append(part);
        }
        return name.length() > 0 ? name.toString() : null;
    }

    /**
     * The label is always present; the value key is left out when the value is null.
     */
    private static HashMap<String, String> entry(String label, String key, String value)
    {
        HashMap<String, String> e = new HashMap<String, String>();
        e.put(NAME, label);
        if(value != null)
            e.put(key, value);
        return e;
    }
}
