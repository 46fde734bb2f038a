/*
 * Saves a contact under a given display name. saveAccessNumberContact looks for a contact whose
 * display name equals the name. If one matches, updateContact rewrites its name and phone number;
 * otherwise createContact inserts a new raw contact with a name row and a home phone row. Each
 * write goes to the contacts provider as one list of ContentProviderOperations through applyBatch.
 * Missing permissions make the methods return quietly, and failures are logged or sent to Firebase
 * Crashlytics instead of being thrown, so callers get no signal of success.
 */
package app.contacts;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.solvidor.timetocall.permissions.PermissionManager;

import app.logging.LoggerProvider;
import app.util.AppUtils;

import java.util.ArrayList;

public class ContactsHelper {
    /**
     * Builds three inserts in a fixed order: the raw contact first, then its structured-name row
     * and its phone row.
     */
    private static void createContact(Context context, String number, String name) {
        // Without WRITE_CONTACTS the method returns without inserting and without logging.
        if (!PermissionManager.getInstance().checkPermission("android.permission.WRITE_CONTACTS").isGranted()) {
            return;
        }

        try {
            // The raw contact is inserted with a null account type and a null account name.
            final String ACCOUNT_TYPE = null;
            final String ACCOUNT_NAME = null;

            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, ACCOUNT_NAME)
                    .build());

            // Back reference 0 takes the id produced by operation 0, the raw contact insert, so
            // that insert must stay first in ops.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                    .build());

            // This also uses back reference 0, so the phone row belongs to the same new raw
            // contact, stored with TYPE_HOME.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                    .build());

            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException e) {
            LoggerProvider.getLogger().logFormatted("RemoteException in setSolvidorAccessNumberContact. Exception[%1$s]", AppUtils.stackTraceOf(e));
        } catch (OperationApplicationException e) {
            LoggerProvider.getLogger().logFormatted("OperationApplicationException in setSolvidorAccessNumberContact. Exception[%1$s]", AppUtils.stackTraceOf(e));
        } catch (Exception e) {
            // Any other failure is recorded to Crashlytics and swallowed.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Updates the contact matching the given name with the number, or creates a new contact if none matches.
     */
    public static void saveAccessNumberContact(Context context, String number, String name) {
        // Only read permission is checked here; the create path checks write permission
        // separately.
        if (!PermissionManager.getInstance().checkPermission("android.permission.READ_CONTACTS").isGranted()) {
            return;
        }

        // The filter URI matches contacts by name, narrowed to an exact display name, and only the first match is updated.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, name);
        // The projection holds only _ID, so column 0 of a row is the contact id handed to
        // updateContact.
        Cursor cur = context.getContentResolver().query(lookupUri, new String[]{ContactsContract.Contacts._ID}, ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{name}, null);

        // A null cursor is handled like a query with no match: a new contact is created.
        if (cur != null) {
            if (cur.moveToNext()) {
                updateContact(context, number, name, cur.getString(0));
            } else {
                createContact(context, number, name);
            }

            // The cursor is closed only after the update or create call has finished.
            cur.close();
        } else {
            createContact(context, number, name);
        }
    }

    /**
     * Reads the first phone row of the contact to get a raw contact id. It updates that raw
     * contact's name row, then sets the number on every phone row with this contact id. If the
     * contact has no phone row, it only logs and creates nothing.
     */
    private static void updateContact(Context context, String number, String name, String contactID) {
        Cursor cur = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactID, null, null);

        try {
            if (cur != null) {
                if (cur.moveToNext()) {
                    ArrayList<ContentProviderOperation> ops = new ArrayList<>();

                    String selection = ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";
                    String[] selectArg = new String[]{cur.getString(0), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
                    ops.add(
                            ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                    .withSelection(selection, selectArg)
                                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                                    .build()
                    );

                    // The name update selects by raw contact id, but this one selects by contact
                    // id, so phone rows of other raw contacts in the same contact get the new
                    // number too.
                    selection = ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";
                    selectArg = new String[]{contactID, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
                    ops.add(
                            ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                    .withSelection(selection, selectArg)
                                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                                    .build()
                    );

                    context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                } else {
                    LoggerProvider.getLogger().logFormatted("No contact data found. Number[%1$s], Name[%2$s], ContactID[%3$s]", number, name, contactID);
                }
            } else {
                LoggerProvider.getLogger().logFormatted("Error finding contact data. Number[%1$s], Name[%2$s], ContactID[%3$s]", number, name, contactID);
            }
        } catch (Exception e) {
            // Only the inputs are logged, not the exception.
            LoggerProvider.getLogger().logFormatted("Exception in finding contact data. Number[%1$s], Name[%2$s], ContactID[%3$s]", number, name, contactID);
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cur != null) {
                cur.close();
            }
        }
    }
}
