// Stand-in for the device's contacts provider (ContactsContract, authority com.android.contacts), which
// Robolectric does not have. One table of data rows (a contact's lookup key and name, the row's kind and its
// values) answers the phone, e-mail, postal and data queries the app makes, with their selection and order,
// and the contacts filter by name; a raw contact inserted by the app is a contact of its own (its data rows take
// its name row's name). Inserts, updates and deletes tell the contacts observers, as the device's provider does.
// Start's contact: step and the tests put the phone's address book in it.
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceContactsProvider extends ContentProvider
{
    private SQLiteDatabase db;

    /** Registers the provider with Robolectric's ContentResolver (once per test). */
    public static void install()
    {
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** The phone's address book gets a contact with a mobile number. */
    public static void addContact(Context context, String lookupKey, String name, String number)
    {
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.LOOKUP_KEY, lookupKey);
        row.put(ContactsContract.Data.DISPLAY_NAME, name);
        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
    }

    @Override
    public boolean onCreate()
    {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, mimetype TEXT,"
                + " data1 TEXT, data2 INTEGER, data3 TEXT, data4 TEXT, in_visible_group INTEGER DEFAULT 1,"
                + " raw_contact_id INTEGER, contact_id INTEGER)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT)");
        return true;
    }

    /** The kind of data rows a URI stands for (null: every row). */
    private static String kind(Uri uri)
    {
        if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI))
            return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI))
            return ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
        if (uri.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI))
            return ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        if (uri.toString().startsWith(ContactsContract.Contacts.CONTENT_FILTER_URI + "/"))
        {
            // the contacts whose name starts with the filter's text
            return db.rawQuery("SELECT DISTINCT contact_id AS _id, display_name, lookup FROM data"
                    + " WHERE contact_id IS NOT NULL AND display_name LIKE ?", new String[] {uri.getLastPathSegment() + "%"});
        }
        String kind = kind(uri);
        if (kind == null)
        {
            return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
        }
        List<String> args = new ArrayList<>();
        args.add(kind);
        if (selectionArgs != null)
        {
            args.addAll(Arrays.asList(selectionArgs));
        }
        String where = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
        return db.query("data", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        if (uri.equals(ContactsContract.RawContacts.CONTENT_URI))
        {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("raw_contacts", null, values)));
        }
        ContentValues row = new ContentValues(values);
        if (row.containsKey(ContactsContract.Data.RAW_CONTACT_ID))
        {
            // one raw contact a contact
            row.put(ContactsContract.Data.CONTACT_ID, row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
            row.put(ContactsContract.Data.LOOKUP_KEY, row.getAsString(ContactsContract.Data.RAW_CONTACT_ID));
        }
        long id = db.insert("data", null, row);
        changed();
        return Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int rows = db.delete("data", selection, selectionArgs);
        changed();
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int rows = db.update("data", values, selection, selectionArgs);
        changed();
        return rows;
    }

    /** A contact's rows carry the name of its name row; the observers hear of the change. */
    private void changed()
    {
        db.execSQL("UPDATE data SET display_name = (SELECT n.data1 FROM data n WHERE n.contact_id = data.contact_id AND n.mimetype = ?)"
                + " WHERE contact_id IN (SELECT contact_id FROM data WHERE mimetype = ?)",
                new Object[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }

    @Override
    public String getType(Uri uri)
    {
        return kind(uri);
    }
}
