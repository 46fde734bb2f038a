package cache;

import contacts2.Contact;

/** Finds the contact behind a phone number (the meetings screens name PSTN participants with it). */
public interface ContactsNumbersCache {
    Contact getContactByNumber(String number);
}
