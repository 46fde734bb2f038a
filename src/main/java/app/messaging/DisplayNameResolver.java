/*
 * Turns a message number into the name text used by notifications. It tries the company directory,
 * then local contacts (retrying with a plus prefix), and falls back to the caller's text for
 * incoming messages.
 */
package app.messaging;

import contacts2.Contact;
import contacts2.ContactData;
import contacts2.ContactType;

import app.groups.NotificationTextFormatter;
import lookup.ContactLookup;

public class DisplayNameResolver implements NotificationTextFormatter {

    /**
     * Any number without a leading plus counts as local; the number must be non-empty, or charAt
     * throws.
     */
    private boolean isLocalNumber(String number) {
        return !(number.charAt(0) == '+');
    }

    @Override
    public String format(boolean isIncoming, String number, String fallback) {
        // A company directory hit returns at once with the contact hash.
        Contact contact = ContactLookup.getCompanyDirectory().findByNumber(number);

        if (contact != null) {
            return contact.getContactHash();
        }

        contact = ContactLookup.getLocalContacts().findByNumber(number);

        if (contact == null) {
            contact = ContactLookup.getLocalContacts().findByNumber(MessagingUtils.ensurePlusPrefix(number));
            if (contact != null) {
                number = MessagingUtils.ensurePlusPrefix(number);
            }
        }

        if (contact != null) {
            ContactType contactType = contact.getContactType();
            // A company-directory contact reached through a number without a plus shows its hash.
            // Other contacts show their matching number with a plus prefix.
            if (contactType.equals(ContactType.COMPANY_DIRECTORY_CONTACT) && isLocalNumber(number)) {
                return contact.getContactHash();
            }
            ContactData c = contact.findData(ContactData.DataType.Number, number);
            return MessagingUtils.ensurePlusPrefix(c.getData());
        }
        return isIncoming ? fallback : number;
    }
}
