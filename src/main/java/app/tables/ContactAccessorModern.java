/*
 * Reads and writes contacts through ContactsContract, converting between the field maps described
 * in the class comment and Data rows picked out by mime type. Writes go through addFields, which
 * only collects ContentProviderOperations so that one applyBatch does the work. For a new contact
 * the first operation inserts the raw contact and later rows back-reference its id; for an update
 * every row targets the raw contact found for the contact id. A read fetches all Data rows of the
 * contact in one query and dispatches on mime type. The static helpers label, code, text and
 * entries convert type codes and script values and are also used by ContactAccessorLegacy.
 */
package app.tables;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Contact access through android.provider.ContactsContract (API level 5 and up).
 *
 * Fields use ContactAccessor's keys. FIRST_NAME, MIDDLE_NAME, LAST_NAME, DISPLAY_NAME, COMPANY and
 * TITLE are strings; PHOTO_RAW_BYTES is a byte[]; PHONE, EMAIL and POSTAL are lists of entries, each
 * entry a map whose NAME is the type label (HOME, MOBILE, WORK or OTHER) and which holds NUMBER (phone),
 * EMAIL (address) or POBOX, STREET, CITY, STATE, ZIPCODE, COUNTRY (postal). On input a list may be a
 * script table (its list part, or its map part as one entry), a java.util.List or a single Map. The ID
 * of a contact is its ContactsContract.Contacts row id.
 */
public class ContactAccessorModern extends ContactAccessor
{
    /**
     * Shared by every data method; null until set or filled in by initialize.
     */
    private ContentResolver resolver;

    @Override
    public Intent getIntent()
    {
        return new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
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

    /** Creates a raw contact holding the given fields; returns the new contact's id, or null on failure. */
    @Override
    public String insertContact(Hashtable hashtable)
    {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Must stay ops[0]: insertRow back-references operation 0 for the raw contact id, and
        // results[0] is read below. Null account type and name give a raw contact with no account.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());
        // -1 tells addFields that the raw contact is the one ops[0] inserts.
        addFields(ops, hashtable, -1);
        try
        {
            ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            // results[0] belongs to the raw contact insert because it was the first operation
            // added.
            long rawId = ContentUris.parseId(results[0].uri);
            // Callers use the aggregated Contacts id, not the raw contact id, so it is looked up
            // through CONTACT_ID.
            Cursor c = resolver.query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId),
                    new String[] { RawContacts.CONTACT_ID }, null, null, null);
            if(c == null)
                return null;
            try
            {
                return c.moveToFirst() ? c.getString(0) : null;
            }
            finally
            {
                c.close();
            }
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Changes the contact named by ID: the name and organization columns given are updated, and each
     * of PHONE, EMAIL, POSTAL and PHOTO_RAW_BYTES given replaces what the contact had of that kind.
     */
    @Override
    public boolean updateContact(Hashtable hashtable)
    {
        String id = text(hashtable.get(ID));
        if(id == null)
            return false;
        long rawId = -1;
        // Only the first raw contact found is changed; a contact aggregated from several raw
        // contacts keeps the others' rows.
        Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
                RawContacts.CONTACT_ID + "=?", new String[] { id }, null);
        if(c != null)
        {
            if(c.moveToFirst())
                rawId = c.getLong(0);
            c.close();
        }
        // No raw contact for the id means there is nothing to update.
        if(rawId < 0)
            return false;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // addFields may query the resolver while building operations, for the name and
        // organization rows, before the batch runs.
        addFields(ops, hashtable, rawId);
        try
        {
            // With no fields given there is nothing to apply, and the update still counts as done.
            if(!ops.isEmpty())
                resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /** Contacts whose display name contains s (all of them when s is null or empty), by name. */
    @Override
    public ArrayList<HashMap<String, String>> queryContacts(String s)
    {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        String selection = null;
        String[] args = null;
        // An empty string is treated like null, so every contact is listed.
        if(s != null && s.length() > 0)
        {
            selection = Contacts.DISPLAY_NAME + " LIKE ?";
            // Wrapping in % makes a substring match, so "an" matches "Ann" and "Dana"; % or _
            // inside s also act as LIKE wildcards.
            args = new String[] { "%" + s + "%" };
        }
        Cursor c = resolver.query(Contacts.CONTENT_URI, new String[] { Contacts._ID, Contacts.DISPLAY_NAME },
                selection, args, Contacts.DISPLAY_NAME + " ASC");
        if(c == null)
            return list;
        try
        {
            while(c.moveToNext())
            {
                HashMap<String, String> row = new HashMap<String, String>();
                row.put(ID, c.getString(0));
                // A contact without a display name yields a row holding only ID.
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

    /** All fields of the contact with id s, or null when it has no data rows. */
    @Override
    public HashMap<String, Object> getContactDetails(String s)
    {
        // The kind-specific column names read below, such as GIVEN_NAME or Phone.NUMBER, are
        // aliases of these generic DATA columns, and Photo.PHOTO is DATA15, so getColumnIndex
        // finds them in this projection.
        Cursor c = resolver.query(Data.CONTENT_URI,
                new String[] { Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5,
                        Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10, Data.DATA15 },
                Data.CONTACT_ID + "=?", new String[] { s }, null);
        if(c == null)
            return null;
        HashMap<String, Object> details = new HashMap<String, Object>();
        ArrayList<HashMap<String, String>> phones = new ArrayList<HashMap<String, String>>();
        ArrayList<HashMap<String, String>> emails = new ArrayList<HashMap<String, String>>();
        ArrayList<HashMap<String, String>> postals = new ArrayList<HashMap<String, String>>();
        try
        {
            // With no Data rows at all the contact is reported as missing.
            if(c.getCount() == 0)
                return null;
            while(c.moveToNext())
            {
                String mime = c.getString(0);
                // Name and organization are single-valued in the result; if several such rows
                // exist, later rows overwrite earlier ones.
                if(StructuredName.CONTENT_ITEM_TYPE.equals(mime))
                {
                    put(details, FIRST_NAME, col(c, StructuredName.GIVEN_NAME));
                    put(details, MIDDLE_NAME, col(c, StructuredName.MIDDLE_NAME));
                    put(details, LAST_NAME, col(c, StructuredName.FAMILY_NAME));
                    put(details, DISPLAY_NAME, col(c, StructuredName.DISPLAY_NAME));
                }
                else if(Organization.CONTENT_ITEM_TYPE.equals(mime))
                {
                    put(details, COMPANY, col(c, Organization.COMPANY));
                    put(details, TITLE, col(c, Organization.TITLE));
                }
                else if(Phone.CONTENT_ITEM_TYPE.equals(mime))
                {
                    HashMap<String, String> e = entry(label(c.getInt(c.getColumnIndex(Phone.TYPE)),
                            Phone.TYPE_HOME, Phone.TYPE_MOBILE, Phone.TYPE_WORK));
                    put(e, NUMBER, col(c, Phone.NUMBER));
                    phones.add(e);
                }
                else if(Email.CONTENT_ITEM_TYPE.equals(mime))
                {
                    HashMap<String, String> e = entry(label(c.getInt(c.getColumnIndex(Email.TYPE)),
                            Email.TYPE_HOME, Email.TYPE_MOBILE, Email.TYPE_WORK));
                    put(e, EMAIL, col(c, Email.ADDRESS));
                    emails.add(e);
                }
                else if(StructuredPostal.CONTENT_ITEM_TYPE.equals(mime))
                {
                    // Postal addresses have no mobile type, so -1 is passed and no code maps to
                    // MOBILE.
                    HashMap<String, String> e = entry(label(c.getInt(c.getColumnIndex(StructuredPostal.TYPE)),
                            StructuredPostal.TYPE_HOME, -1, StructuredPostal.TYPE_WORK));
                    put(e, POBOX, col(c, StructuredPostal.POBOX));
                    put(e, STREET, col(c, StructuredPostal.STREET));
                    put(e, CITY, col(c, StructuredPostal.CITY));
                    // REGION and POSTCODE are returned under this class's STATE and ZIPCODE keys.
                    put(e, STATE, col(c, StructuredPostal.REGION));
                    put(e, ZIPCODE, col(c, StructuredPostal.POSTCODE));
                    put(e, COUNTRY, col(c, StructuredPostal.COUNTRY));
                    postals.add(e);
                }
                else if(Photo.CONTENT_ITEM_TYPE.equals(mime))
                {
                    byte[] photo = c.getBlob(c.getColumnIndex(Photo.PHOTO));
                    if(photo != null)
                        details.put(PHOTO_RAW_BYTES, photo);
                }
            }
        }
        finally
        {
            c.close();
        }
        // The lists are attached only when non-empty, so an absent key means the contact has none
        // of that kind.
        details.put(ID, s);
        if(!phones.isEmpty())
            details.put(PHONE, phones);
        if(!emails.isEmpty())
            details.put(EMAIL, emails);
        if(!postals.isEmpty())
            details.put(POSTAL, postals);
        return details;
    }

    /** The photo of the contact the uri names; a uri that is not a contact's is read as the image itself. */
    @Override
    public Bitmap loadPhoto(Uri uri)
    {
        InputStream in = null;
        try
        {
            // For a uri that is not a contact's, the contact photo call may throw or return null;
            // either way the uri is then opened directly as image data.
            try
            {
                in = Contacts.openContactPhotoInputStream(resolver, uri);
            }
            catch(Exception notContact)
            {
                in = null;
            }
            if(in == null)
                in = resolver.openInputStream(uri);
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

    /**
     * Adds to ops the data rows for the fields present. rawId < 0 means the raw contact is inserted by
     * ops[0] (a new contact); otherwise the rows of that raw contact are updated or replaced.
     */
    private void addFields(ArrayList<ContentProviderOperation> ops, Hashtable fields, long rawId)
    {
        // Only the name columns given are put; setRow skips the row when none are, so on update
        // the name row is untouched and absent columns keep their values.
        ContentValues name = new ContentValues();
        putValue(name, StructuredName.GIVEN_NAME, fields.get(FIRST_NAME));
        putValue(name, StructuredName.MIDDLE_NAME, fields.get(MIDDLE_NAME));
        putValue(name, StructuredName.FAMILY_NAME, fields.get(LAST_NAME));
        putValue(name, StructuredName.DISPLAY_NAME, fields.get(DISPLAY_NAME));
        setRow(ops, rawId, StructuredName.CONTENT_ITEM_TYPE, name);

        ContentValues org = new ContentValues();
        putValue(org, Organization.COMPANY, fields.get(COMPANY));
        putValue(org, Organization.TITLE, fields.get(TITLE));
        // The type is added only when company or title is present, so an empty org stays empty and
        // setRow skips it.
        if(org.size() > 0)
            org.put(Organization.TYPE, Organization.TYPE_WORK);
        setRow(ops, rawId, Organization.CONTENT_ITEM_TYPE, org);

        // containsKey rather than a non-empty check: a PHONE key holding an empty list deletes all
        // phones and inserts none.
        if(fields.containsKey(PHONE))
        {
            // The delete is queued before the inserts, and the batch applies operations in order,
            // so the new rows are not removed by it.
            clearRows(ops, rawId, Phone.CONTENT_ITEM_TYPE);
            for(Map e : entries(fields.get(PHONE)))
            {
                ContentValues v = new ContentValues();
                putValue(v, Phone.NUMBER, e.get(NUMBER));
                v.put(Phone.TYPE, code(text(e.get(NAME)), Phone.TYPE_HOME, Phone.TYPE_MOBILE, Phone.TYPE_WORK,
                        Phone.TYPE_OTHER));
                ops.add(insertRow(rawId, Phone.CONTENT_ITEM_TYPE, v));
            }
        }
        if(fields.containsKey(EMAIL))
        {
            clearRows(ops, rawId, Email.CONTENT_ITEM_TYPE);
            for(Map e : entries(fields.get(EMAIL)))
            {
                ContentValues v = new ContentValues();
                putValue(v, Email.ADDRESS, e.get(EMAIL));
                v.put(Email.TYPE, code(text(e.get(NAME)), Email.TYPE_HOME, Email.TYPE_MOBILE, Email.TYPE_WORK,
                        Email.TYPE_OTHER));
                ops.add(insertRow(rawId, Email.CONTENT_ITEM_TYPE, v));
            }
        }
        if(fields.containsKey(POSTAL))
        {
            clearRows(ops, rawId, StructuredPostal.CONTENT_ITEM_TYPE);
            for(Map e : entries(fields.get(POSTAL)))
            {
                ContentValues v = new ContentValues();
                putValue(v, StructuredPostal.POBOX, e.get(POBOX));
                putValue(v, StructuredPostal.STREET, e.get(STREET));
                putValue(v, StructuredPostal.CITY, e.get(CITY));
                putValue(v, StructuredPostal.REGION, e.get(STATE));
                putValue(v, StructuredPostal.POSTCODE, e.get(ZIPCODE));
                putValue(v, StructuredPostal.COUNTRY, e.get(COUNTRY));
                v.put(StructuredPostal.TYPE, code(text(e.get(NAME)), StructuredPostal.TYPE_HOME,
                        StructuredPostal.TYPE_OTHER, StructuredPostal.TYPE_WORK, StructuredPostal.TYPE_OTHER));
                ops.add(insertRow(rawId, StructuredPostal.CONTENT_ITEM_TYPE, v));
            }
        }
        Object photo = fields.get(PHOTO_RAW_BYTES);
        // The old photo row is replaced only when a byte array is given; any other value leaves
        // the photo as it was.
        if(photo instanceof byte[])
        {
            clearRows(ops, rawId, Photo.CONTENT_ITEM_TYPE);
            ContentValues v = new ContentValues();
            v.put(Photo.PHOTO, (byte[]) photo);
            ops.add(insertRow(rawId, Photo.CONTENT_ITEM_TYPE, v));
        }
    }

    /** One-row kinds (name, organization): update the existing row's given columns, else insert a row. */
    private void setRow(ArrayList<ContentProviderOperation> ops, long rawId, String mime, ContentValues values)
    {
        // Nothing given for this kind means no operation at all.
        if(values.size() == 0)
            return;
        if(rawId >= 0)
        {
            // The existence check runs now, while operations are being built, not when the batch
            // is applied.
            Cursor c = resolver.query(Data.CONTENT_URI, new String[] { Data._ID },
                    Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                    new String[] { String.valueOf(rawId), mime }, null);
            boolean exists = c != null && c.getCount() > 0;
            if(c != null)
                c.close();
            if(exists)
            {
                // Updates every row of this kind for the raw contact with just the given columns;
                // columns not in values keep their values.
                ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                        .withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                                new String[] { String.valueOf(rawId), mime })
                        .withValues(values)
                        .build());
                return;
            }
        }
        // Reached for a new contact, or when the raw contact has no row of this kind yet.
        ops.add(insertRow(rawId, mime, values));
    }

    private static void clearRows(ArrayList<ContentProviderOperation> ops, long rawId, String mime)
    {
        // A new contact has no rows to clear, so nothing is queued for rawId < 0.
        if(rawId >= 0)
            ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                            new String[] { String.valueOf(rawId), mime })
                    .build());
    }

    private static ContentProviderOperation insertRow(long rawId, String mime, ContentValues values)
    {
        ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        // Back reference 0 takes the id from the result of ops[0], the raw contact insert queued
        // by insertContact.
        if(rawId < 0)
            b.withValueBackReference(Data.RAW_CONTACT_ID, 0);
        else
            b.withValue(Data.RAW_CONTACT_ID, rawId);
        return b.withValue(Data.MIMETYPE, mime).withValues(values).build();
    }

    private static String col(Cursor c, String column)
    {
        // getColumnIndex gives -1 for a column missing from the projection, so every column read
        // here must be in the query's projection.
        return c.getString(c.getColumnIndex(column));
    }

    private static void putValue(ContentValues values, String column, Object value)
    {
        // A null or nil value is skipped, so it never clears a column.
        String s = text(value);
        if(s != null)
            values.put(column, s);
    }

    private static void put(HashMap map, String key, String value)
    {
        if(value != null)
            map.put(key, value);
    }

    private static HashMap<String, String> entry(String label)
    {
        HashMap<String, String> e = new HashMap<String, String>();
        e.put(NAME, label);
        return e;
    }

    /** The type label for a platform type code; a kind without a mobile type passes -1. */
    static String label(int type, int home, int mobile, int work)
    {
        // With mobile = -1 from a kind lacking a mobile type, no real code reaches MOBILE.
        if(type == home)
            return HOME;
        if(type == mobile)
            return MOBILE;
        if(type == work)
            return WORK;
        return OTHER;
    }

    /** The platform type code for a type label; an unknown or missing label is other. */
    static int code(String label, int home, int mobile, int work, int other)
    {
        // equalsIgnoreCase accepts "home" or "Home"; a null label matches none and falls through
        // to other.
        if(HOME.equalsIgnoreCase(label))
            return home;
        if(MOBILE.equalsIgnoreCase(label))
            return mobile;
        if(WORK.equalsIgnoreCase(label))
            return work;
        return other;
    }

    /** A field value as text; nil is null and a whole script number loses its ".0". */
    static String text(Object value)
    {
        // A script nil counts the same as a missing value.
        if(value == null || value == LuaNil.nil)
            return null;
        if(value instanceof Double)
        {
            double d = ((Double) value).doubleValue();
            // Script numbers arrive as Double: 42.0 becomes "42" while 1.5 stays "1.5"; infinities
            // are excluded, and NaN fails the equality and falls through to toString.
            if(d == Math.rint(d) && !Double.isInfinite(d))
                return String.valueOf((long) d);
        }
        return value.toString();
    }

    /** The entries of a PHONE, EMAIL or POSTAL value (see the class comment). */
    static List<Map> entries(Object value)
    {
        if(value instanceof LuaTable)
        {
            LuaTable t = (LuaTable) value;
            // The list part wins; a table with an empty list part is read as a single entry from
            // its map part.
            value = t.list.isEmpty() ? t.map : t.list;
        }
        List<Map> out = new ArrayList<Map>();
        // An empty map, including a table with neither list nor map content, yields no entries.
        if(value instanceof Map && !((Map) value).isEmpty())
            out.add((Map) value);
        // List elements that are neither a table nor a Map are skipped.
        if(value instanceof List)
            for(Object e : (List) value)
                if(e instanceof LuaTable)
                    out.add(((LuaTable) e).map);
                else if(e instanceof Map)
                    out.add((Map) e);
        return out;
    }
}
