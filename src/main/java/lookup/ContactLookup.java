package lookup;

import android.database.Cursor;
import android.text.TextUtils;

import cache.ContactsNumbersCache;
import cache.ContactsUniqueIdentifierCache;

import com.solvidor.contacts.ContactsConverter;
import com.solvidor.contacts.Reader;
import com.solvidor.timetocall.SolvidorMobile;

import java.util.List;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import contacts2.Contact;
import contacts2.ContactType;

/**
 * Finds the contact behind a number, an extension, a user key or a contact hash in the local
 * contacts database. getInstance() and getLocalContacts() look at every stored contact;
 * getCompanyDirectory() (also getCompanyInstance()) only at the company directory.
 */
public class ContactLookup implements ContactsNumbersCache, ContactsUniqueIdentifierCache {

    private static final ContactLookup ALL = new ContactLookup(false);
    private static final ContactLookup COMPANY = new ContactLookup(true);

    private final boolean companyOnly;
    private Reader reader;
    private final java.util.Map<String, Object[]> handedOut = new java.util.concurrent.ConcurrentHashMap<>();

    private ContactLookup(boolean companyOnly) {
        this.companyOnly = companyOnly;
    }

    public static ContactLookup getInstance() {
        return ALL;
    }

    public static ContactLookup getLocalContacts() {
        return ALL;
    }

    public static ContactLookup getCompanyDirectory() {
        return COMPANY;
    }

    public static ContactLookup getCompanyInstance() {
        return COMPANY;
    }

    /** The meetings screens' number lookup: this lookup over every stored contact. */
    public static ContactsNumbersCache getContactsNumbersCache() {
        return ALL;
    }

    /** The meetings screens' participant lookup: this lookup over every stored contact. */
    public static ContactsUniqueIdentifierCache getContactsUniqueIdentifierCache() {
        return ALL;
    }

    public static ContactsUniqueIdentifierCache getUniqueIdentifierCache() {
        return ALL;
    }

    /**
     * A contact once handed out comes back as the same object, with what a caller set on it (e.g. the
     * user's new picture before the sync brings it), until the store's copy of it changes.
     */
    private Contact held(Contact stored) {
        String text = stored.toString();
        Object[] textAndLive = handedOut.get(stored.getContactHash());
        if (textAndLive != null && text.equals(textAndLive[0])) {
            return (Contact) textAndLive[1];
        }
        handedOut.put(stored.getContactHash(), new Object[]{text, stored});
        return stored;
    }

    private synchronized Reader reader() {
        if (reader == null) {
            reader = new Reader(SolvidorMobile.getAppContext());
        }
        return reader;
    }

    /**
     * A number or extension, compared after the contacts store's own normalising (the caller-id
     * match first, then the stored number as given or sanitized). Returns the full contact.
     */
    public Contact findByNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        Contact contact = first(reader().getContactsByCallerID(number));
        if (contact == null) {
            contact = first(reader().getContactsByPhoneNumber(number));
        }
        if (contact != null && !TextUtils.isEmpty(contact.getContactHash())) {
            Contact full = reader().getContactByContactHash(contact.getContactHash());
            if (full != null) {
                contact = held(full);
            }
        }
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "ContactLookup:findByNumber() found: " + (contact != null));
        return contact;
    }

    /**
     * Any identifier the app shows for a person: a number or extension, else the user key the
     * directory keeps as system identifier, else the contact hash.
     */
    public Contact findContact(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Contact contact = findByNumber(key);
        if (contact == null) {
            contact = inScope(reader().getContactBySystemIdentifier(key));
        }
        if (contact == null) {
            contact = inScope(reader().getContactByContactHash(key));
        }
        return contact;
    }

    public Contact getContact(String key) {
        return findContact(key);
    }

    public Contact lookupContact(String key) {
        return findContact(key);
    }

    public Contact getContactByNumber(String number) {
        return findByNumber(number);
    }

    public Contact findContactByNumber(String number) {
        return findByNumber(number);
    }

    public Contact findByPhoneNumber(String number) {
        return findByNumber(number);
    }

    public Contact findByExtension(String extension) {
        return findByNumber(extension);
    }

    public Contact getContactByExtension(String extension) {
        return findByNumber(extension);
    }

    @Override
    public Contact findContactByUniqueId(String uniqueId) {
        return findContact(uniqueId);
    }

    @Override
    public Contact findContactByParticipantId(String participantId) {
        return findContact(participantId);
    }

    private Contact inScope(Contact contact) {
        if (contact == null || (companyOnly && contact.getContactType() != ContactType.COMPANY_DIRECTORY_CONTACT)) {
            return null;
        }
        return contact;
    }

    /** The first row's contact of the lookup's scope; the cursor is closed. */
    private Contact first(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            List<Contact> contacts = ContactsConverter.createContactsListWithPhonesFromCursor(cursor);
            if (contacts != null) {
                for (Contact contact : contacts) {
                    if (inScope(contact) != null) {
                        return contact;
                    }
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
