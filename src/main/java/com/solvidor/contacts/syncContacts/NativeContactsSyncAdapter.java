package com.solvidor.contacts.syncContacts;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.solvidor.contacts.ContactsConverter;
import com.solvidor.contacts.NativeContactsDbChangedByAnotherProcessException;
import com.solvidor.contacts.NativeContactsRetriever;
import com.solvidor.contacts.Reader;
import com.solvidor.contacts.Writer;
import com.solvidor.infrastructure.utils.MyAppLifecycleEvent;

import contacts.sync.SyncAdapter;

import contacts2.Contact;
import contacts2.ContactType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.squareup.otto.Subscribe;

/**
 * Mirrors device contacts into the app DB by diffing the two sets on contact hash.
 */
public class NativeContactsSyncAdapter extends SyncAdapter {

    private final Context context;
    private boolean registered;
    private final Reader reader;
    private final NativeContactsRetriever contactRetriever;
    private ContentObserver contentObserver;

    /**
     * Registers on the event bus and tries to register the observer right away. If permission is
     * missing at this point, registration is retried each time the app becomes visible.
     */
    public NativeContactsSyncAdapter(Context context, NativeContactsObserver contentObserver, Reader reader) {
        this.context = context;
        this.reader = reader;
        this.contactRetriever = new NativeContactsRetriever(context, true, ContactType.NATIVE_CONTACT);

        this.registered = false;
        this.contentObserver = contentObserver;

        AppSingleton.getInstance().getBus().register(this);

        registerContentObserver();
    }

    private boolean hasContactsPermission() {
        // Either READ_CONTACTS or WRITE_CONTACTS is enough to register the observer.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    private void registerContentObserver() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "NativeContactsSyncAdapter:registerContentObserver() invoked.");

        // The registered flag prevents the same observer from being registered twice.
        if (hasContactsPermission() && !registered) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "NativeContactsSyncAdapter:registerContentObserver() contacts permission is granted, registering observer.");

            context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contentObserver);
            registered = true;
        }
    }

    /**
     * Consumes contactsFromNative: every entry is removed before the method returns. Example: app
     * DB {A, B} and device {B, C} delete A and add C.
     */
    protected void updateDatabase(List<Contact> contactsAfterConvert, Map<String, Contact> contactsFromNative, Writer writer) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "NativeContactsSyncAdapter:updateDatabase() with " + contactsAfterConvert.size() + " native contacts in App DB, and " + contactsFromNative.size() + " in device DB.");
        List<Contact> toDelete;
        /*
            First step - calculate all the entries that were deleted in native DB.
            Contacts found in the map are removed from it as we iterate over the contactsAfterConvert.
         */
        toDelete = new ArrayList<>();

        /*
            We'll go over the first list, and delete elements from the 'contactsFromNative' map.
            This way, when the first iteration is finished, we have two lists - one is 'toDelete', which are all the
            elements in the older native contact list that are now deleted from the native contact database.
            The second is the 'contactsFromNative' map, where all the contacts left are
            contacts that were added to the native database, and therefore we will need to add to our internal database.
         */
        for (Contact contactFromAfterConvert : contactsAfterConvert) {
            Contact contactFromNative = contactsFromNative.get(contactFromAfterConvert.getContactHash());

            if (contactFromNative != null) {
                // Element already exists in native DB. Remove from 'contactsFromNative.'
                contactsFromNative.remove(contactFromNative.getContactHash());
            } else {
                // Contact was deleted in native DB. Delete from internal DB.
                toDelete.add(contactFromAfterConvert);
            }
        }

        if (!toDelete.isEmpty()) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "NativeContactsSyncAdapter:updateDatabase() asking to delete " + toDelete.size() + " contacts from DB.");
            // Deletes run before inserts, so a hash leaving and re-entering within one sync is not
            // lost.
            writer.delete(toDelete);
        }

        List<Contact> toAdd = new ArrayList<>();
        // Now, 'contactsFromNative' map only contains the contacts that need to be added.
        if (!contactsFromNative.isEmpty()) {
            Iterator<Map.Entry<String, Contact>> iterator = contactsFromNative.entrySet().iterator();

            while (iterator.hasNext()) {
                Contact contactToAdd = iterator.next().getValue();

                // Make sure the contact wasn't already inserted
                if (!contactsAfterConvert.contains(contactToAdd)) {
                    toAdd.add(contactToAdd);
                }
                iterator.remove();
            }

            // Runs whenever the map was non-empty, even if every entry was already present and
            // toAdd is empty.
            writer.insert(toAdd);
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "NativeContactsSyncAdapter:updateDatabase() finished. Will add " + toAdd.size() + " contacts to app DB.");
        }
    }

    @Override
    public void sync(Writer writer) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "NativeContactsSyncAdapter:sync() native contact sync start. Self: " + this.toString());

        Cursor contactsFromDbCursor = null;
        try {
            // Fetch all native contacts keyed by contact hash.
            Map<String, Contact> nativeContacts = contactRetriever.fetchAll();
            contactsFromDbCursor = reader.getNativeContacts();
            List<Contact> contactsFromDb;

            // A null cursor is treated as an empty app DB, so every device contact gets inserted.
            if (contactsFromDbCursor == null) {
                contactsFromDb = new ArrayList<>();
            } else {
                contactsFromDb = ContactsConverter.createContactsArrayListFromCursor(contactsFromDbCursor);
            }

            updateDatabase(contactsFromDb, nativeContacts, writer);
            AppSingleton.getInstance().getBus().post(new NativeContactsSyncAdapterNotification(true));
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "NativeContactsSyncAdapter:sync() finished.");
        } catch (NativeContactsDbChangedByAnotherProcessException e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.CONTACTS, "NativeContactsSyncAdapter:sync() Self: " + this.toString(), e);
        } finally {
            if (contactsFromDbCursor != null) {
                contactsFromDbCursor.close();
            }
        }
    }

    @Override
    public void reset(Writer writer) {
    }

    @Subscribe
    public void onApplicationLifecycleEvent(MyAppLifecycleEvent event) {
        // Only VISIBLE triggers a re-registration attempt.
        if (event.getMyApplicationStatusEnum() == MyAppLifecycleEvent.MyApplicationStatusEnum.VISIBLE) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "NativeContactsSyncAdapter:onApplicationLifecycleEvent() invoked. App is in FG. Registering observer");
            registerContentObserver();
        }
    }

    /**
     * A non-static inner class, so each instance holds a reference to the adapter. syncFinished is
     * only ever posted as true here.
     */
    public class NativeContactsSyncAdapterNotification {

        private boolean syncFinished;

        public NativeContactsSyncAdapterNotification(boolean syncFinished) {
            this.syncFinished = syncFinished;
        }

        public boolean isSyncFinished() {
            return syncFinished;
        }
    }

    @Override
    public String toString() {
        return "NativeContactsSyncAdapter{" +
                ", context=" + context +
                ", reader=" + reader +
                ", retriever=" + contactRetriever +
                '}';
    }
}
