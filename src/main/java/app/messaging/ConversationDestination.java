/*
 * Describes the other party of a conversation: its address, display name, numbers, optional
 * contact and ConversationType. It also answers whether messages can be sent to that party. A
 * destination is built from one of these: explicit values, a contact entry, a message cursor, a
 * bare number, a group id, or an earlier destination with new local numbers. The cursor path picks
 * a social, group or one-to-one branch from the message type. The one-to-one branch tries the
 * company directory, then local contacts, then treats the address as an unknown number. Each apply
 * method overwrites a set of fields, and the off-net type is derived from localNumber, so
 * localNumber must already hold its value when they run.
 */
package app.messaging;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.MessagesApi.MessageCursor;
import com.solvidor.messaging.MessagesApi.MessageDetailsCursor;
import com.solvidor.messaging.netwotk.eMessageType;
import com.solvidor.timetocall.messaging.inconversation.ConversationType;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.account2.UserAccount;
import app.util.StringUtils;
import syrabex.DefaultNumberStore;
import account.AccountManager;
import contacts2.Contact;
import contacts2.ContactData;
import contacts2.ContactType;
import lookup.ContactLookup;

import java.io.Serializable;
import java.util.Objects;

public class ConversationDestination implements Serializable {
    private Contact contact;
    private String address;
    private String name;
    private String number;
    private String companyName;
    private String extension;
    private String contactValue;
    private String normalizedNumber;
    private String localNumber;
    /**
     * Drives on-net versus off-net handling: PRIVATE_ONNET and GROUP count as on-net in isOnNet,
     * and BUSINESS switches the message type in getMessageType.
     */
    private ConversationType destinationType;
    private boolean social;
    /**
     * Filled only from a MessageDetailsCursor on a social message, or by the explicit and copy
     * constructors; null otherwise.
     */
    private String messageSource;

    /**
     * Stores every value as given; destinationType is not re-derived from localNumber here.
     */
    public ConversationDestination(String address, String name, String number, String companyName,
                                   String extension, String contactValue, String localNumber,
                                   String normalizedNumber, Contact contact,
                                   ConversationType conversationType, boolean isSocial,
                                   String messageSource) {
        this.address = address;
        this.name = name;
        this.number = number;
        this.companyName = companyName;
        this.extension = extension;
        this.contactValue = contactValue;

        this.localNumber = localNumber;
        this.normalizedNumber = normalizedNumber;
        this.contact = contact;
        this.destinationType = conversationType;
        this.social = isSocial;
        this.messageSource = messageSource;
    }

    /**
     * For a non-company contact, localNumber is still null when resolveOffnetType runs, so this
     * path always yields PRIVATE_OFFNET.
     */
    public ConversationDestination(Contact contact, ContactData contactData) {
        UserAccount t = AccountManager.getInstance().getSession();
        applyContact(contact, contactData, t);
    }

    public ConversationDestination(MessageCursor cursor, String groupName) {
        this(cursor, groupName, AccountManager.getInstance().getSession());
    }

    /**
     * Branches on the message type: social first, then group, and anything else is resolved as a
     * one-to-one conversation with the cursor's id as address.
     */
    public ConversationDestination(MessageCursor cursor, String groupName, UserAccount session) {
        String address = cursor.getSolvidorId();

        eMessageType messageType = cursor.getMessageType();
        if (messageType.isSocialMessage()) {
            String socialMessageSenderName = "";
            // Sender name and source exist only on a details cursor; a plain cursor leaves the
            // name empty and messageSource null.
            if (cursor instanceof MessageDetailsCursor) {
                MessageDetailsCursor detailsCursor = (MessageDetailsCursor) cursor;
                socialMessageSenderName = detailsCursor.getMessageSubtitle();
                messageSource = detailsCursor.getMessageSender();
            }
            applySocialNumber(cursor.getNumber(), address, socialMessageSenderName);

        } else if (messageType.isGroupMessage()) {
            applyGroup(address, groupName, cursor.getFromDisplayName(), session);

        } else {
            resolveContact(cursor.isIncoming(), cursor.getFromDisplayName(), session, address, cursor.getLookup());
        }
    }

    /**
     * Keeps PRIVATE_ONNET and GROUP. Every other type, BUSINESS included, is recomputed from the
     * current localNumber, so a copy with a new local number can move between BUSINESS and
     * PRIVATE_OFFNET.
     */
    private ConversationType resolveType(ConversationType destinationType) {
        if (destinationType == ConversationType.PRIVATE_ONNET || destinationType == ConversationType.GROUP) {
            // keep the ON net status
            return destinationType;
        }
        return resolveOffnetType();
    }

    /**
     * BUSINESS maps to SOCIAL_SHR_MMS when social and SHR_SMS otherwise; every other type sends as
     * plain SMS.
     */
    private eMessageType getMessageType() {
        switch (destinationType) {
            case BUSINESS:
                return isSocial() ? eMessageType.SOCIAL_SHR_MMS : eMessageType.SHR_SMS;
            default:
                return eMessageType.SMS;
        }
    }

    /**
     * Returns the first data entry with a non-empty system identifier, or null if there is none.
     */
    private ContactData findNamedEntry(Contact c) {
        for (ContactData cd : c.getData()) {
            if (!TextUtils.isEmpty(cd.getSystemIdentifier())) {
                return cd;
            }
        }
        return null;
    }

    /**
     * Matches the address against each entry's system identifier, not against its data value.
     */
    private ContactData findEntryByValue(Contact c, String value) {
        for (ContactData entry : c.getData()) {
            if (entry.getSystemIdentifier().equals(value)) {
                return entry;
            }
        }
        return null;
    }

    @NonNull
    private ConversationType resolveOffnetType() {
        if (localNumber == null) {
            return ConversationType.PRIVATE_OFFNET;
        }

        final String aaTitle = DefaultNumberStore.findAutoAttendantName(localNumber);
        if (!StringUtils.isEmpty(aaTitle)) {
            return ConversationType.BUSINESS;
        }
        return ConversationType.PRIVATE_OFFNET;
    }

    private void resolveContact(boolean isIncoming, String fromDisplayName, UserAccount session,
                                String address, String lookupKey) {
        Contact contact = ContactLookup.getCompanyDirectory().findByNumber(address);
        // Return early if company contact found
        if (contact != null) {
            // The match is only checked here; applyCompanyContact picks its own entry through
            // findNamedEntry.
            ContactData match = findEntryByValue(contact, address);
            if (match == null) {
                final String ERROR = "ConversationDestinationInfo contact without a matching contact data. " +
                    "(This should never happen). Contact: " + contact;
                LoggerProvider.getLogger().logError(Logger2.LogCategory.ACTIVITIES, ERROR);
                throw new RuntimeException("contact without a matching contact data. Contact: " + contact);
            }
            applyCompanyContact(contact, session);
            return;
        }
        // Find local contact
        contact = ContactLookup.getLocalContacts().findByNumber(address);
        if (contact == null) {
            // Retry with a "+" prefix
            contact = ContactLookup.getLocalContacts().findByNumber(MessagingUtils.ensurePlusPrefix(address));
            if (contact != null) {
                address = MessagingUtils.ensurePlusPrefix(address);
            }
        }

        // Must be assigned before the apply calls, because applyDirectContact and
        // applyUnknownNumber derive destinationType from localNumber.
        localNumber = lookupKey;
        if (contact != null) {
            applyContact(contact, contact.findData(ContactData.DataType.Number, address), session);
        } else {
            // Incoming messages show the sender's display name; outgoing ones show the address
            // itself.
            applyUnknownNumber(address, isIncoming ? fromDisplayName : address);
        }
    }

    /**
     * Throws if no data entry has a system identifier. Both local and normalized numbers become
     * the session's phone number, and the type is always PRIVATE_ONNET.
     */
    private void applyCompanyContact(Contact contact, UserAccount session) {
        final ContactData entry = findNamedEntry(contact);
        if (entry == null) {
            throw new RuntimeException("Company contact with no contact data for extension number. Contact: " + contact);
        }
        companyName = contact.getContactId();
        extension = contact.getContactHash();
        // Address and number both take the entry's data, while contactValue keeps its system
        // identifier, which canSendSms checks for on-net destinations.
        address = entry.getData();
        name = contact.getDisplayName();
        contactValue = entry.getSystemIdentifier();

        localNumber = session.getPhoneNumber();
        normalizedNumber = session.getPhoneNumber();
        number = entry.getData();
        this.contact = contact;
        destinationType = ConversationType.PRIVATE_ONNET;
    }

    private void applyContact(Contact contact, ContactData contactData, UserAccount session) {
        if (contact.getContactType().equals(ContactType.COMPANY_DIRECTORY_CONTACT)) {
            applyCompanyContact(contact, session);
        } else {
            applyDirectContact(contact, contactData);
        }
    }

    /**
     * Name and number both hold the group name. The contact is looked up by the sender's display
     * name and may stay null.
     */
    private void applyGroup(String address, String groupName, String fromDisplayName, UserAccount session) {
        this.address = address;
        this.name = groupName;
        this.number = groupName;
        contact = ContactLookup.getLocalContacts().findByNumber(fromDisplayName);

        localNumber = session.getPhoneNumber();
        normalizedNumber = session.getPhoneNumber();
        destinationType = ConversationType.GROUP;
    }

    /**
     * Address gets a plus prefix while number keeps the raw data value.
     */
    private void applyDirectContact(Contact contact, ContactData contactData) {
        address = MessagingUtils.ensurePlusPrefix(contactData.getData());
        number = contactData.getData();
        name = contact.getDisplayName();
        this.contact = contact;
        destinationType = resolveOffnetType();
    }

    /**
     * Clears any contact, so isCompanyContact becomes false.
     */
    private void applyUnknownNumber(String phoneNumber, String name) {
        this.address = MessagingUtils.ensurePlusPrefix(phoneNumber);
        this.name = name;
        this.number = this.address;
        this.contact = null;
        destinationType = resolveOffnetType();
    }

    /**
     * Always social and PRIVATE_OFFNET. normalizedNumber takes the auto-attendant name found for
     * the local number, and may be null or empty.
     */
    private void applySocialNumber(String localNumber, String address, String socialMessageSenderName) {
        String normalizedNumber = DefaultNumberStore.findAutoAttendantName(localNumber);
        this.social = true;
        this.contact = null;
        this.address = address;
        this.name = socialMessageSenderName;
        this.number = this.address;

        this.localNumber = localNumber;
        this.normalizedNumber = normalizedNumber;
        this.destinationType = ConversationType.PRIVATE_OFFNET;
    }


    /**
     * localNumber is null here, so the type is always PRIVATE_OFFNET.
     */
    public ConversationDestination(String number) {
        applyUnknownNumber(number, MessagingUtils.ensurePlusPrefix(number));
    }

    /**
     * Sets only address, name, number and GROUP; localNumber and normalizedNumber stay null.
     */
    public ConversationDestination(String address, String groupName) {
        this.address = address;
        this.name = groupName;
        this.number = groupName;
        destinationType = ConversationType.GROUP;
    }

    /**
     * The new local numbers are assigned before resolveType runs, so an off-net type is
     * re-evaluated against the new localNumber.
     */
    public ConversationDestination(ConversationDestination old, String localNumber, String normalizedNumber) {
        this.address = old.getAddress();
        this.name = old.getName();
        this.number = old.getNumber();
        this.companyName = old.getCompanyName();

        this.extension = old.getExtension();
        this.contactValue = old.getContactValue();
        this.social = old.isSocial();
        this.messageSource = old.getMessageSource();

        this.localNumber = localNumber;
        this.normalizedNumber = normalizedNumber;

        this.contact = old.getContact();
        this.destinationType = resolveType(old.getDestinationType());
    }

    /**
     * On-net destinations are keyed by normalizedNumber and the others by localNumber, together
     * with the address and the group-or-bot flag.
     */
    public String getDisplayName() {
        return MessagingManager.getInstance().getLocalConversationId(isOnNet() ?
            getNormalizedNumber() : getLocalNumber(), getAddress(), isGroup() || isCompanyContact());
    }

    public Contact getContact() {
        return contact;
    }

    /**
     * Exact class comparison means subclasses never equal this class. Only address, companyName,
     * localNumber and destinationType count, so two destinations that differ only in name, number
     * or contact are equal.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (ConversationDestination.class != obj.getClass()) {
            return false;
        }
        ConversationDestination other = (ConversationDestination) obj;
        return Objects.equals(this.address, other.address)
            && Objects.equals(this.companyName, other.companyName)
            && Objects.equals(this.localNumber, other.localNumber)
            && Objects.equals(this.destinationType, other.destinationType);
    }

    /**
     * Hashes the same four fields as equals, so equal destinations share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(address, companyName, localNumber, destinationType);
    }

    public ConversationType getDestinationType() {
        return destinationType;
    }

    public String getExtension() {
        return extension;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getAddress() {
        return address;
    }

    public String getContactValue() {
        return contactValue;
    }

    public String getNormalizedNumber() {
        return normalizedNumber;
    }

    public String getLocalNumber() {
        return localNumber;
    }

    public boolean isSocial() {
        return social;
    }

    public boolean isGroup() {
        return destinationType == ConversationType.GROUP;
    }

    public boolean isGroupOrCompanyContact() {
        return isGroup() || isCompanyContact();
    }

    /**
     * True when either the SMS target or the local number is not disabled for this send type and
     * message type.
     */
    public boolean canSend() {
        return canSendSms() || canSendToLocal();
    }

    public boolean isOnNet() {
        return destinationType == ConversationType.PRIVATE_ONNET || isGroup();
    }

    /**
     * Social destinations can never send. On-net destinations are checked by contactValue and
     * off-net ones by number.
     */
    public boolean canSendSms() {
        if (isSocial()) {
            return false;
        }
        String destadr = isOnNet() ? getContactValue() : getNumber();

        return !MessagingManager.getInstance().getDisableMessagingManager().isDisabledFor(
            destinationType.getSendType(), getMessageType(), destadr);
    }

    /**
     * Checks the local number under the same send type and message type as canSendSms.
     */
    public boolean canSendToLocal() {
        if (isSocial()) {
            return false;
        }
        String destadr = getLocalNumber();
        return !MessagingManager.getInstance().getDisableMessagingManager().isDisabledFor(
            destinationType.getSendType(), getMessageType(), destadr);
    }

    /**
     * destinationType is not recomputed, unlike in the copy constructor.
     */
    public void setLocalNumber(String localNumber) {
        this.localNumber = localNumber;
    }

    public String getMessageSource() {
        return messageSource;
    }

    /**
     * Depends only on the contact's bot flag, not on its ContactType.
     */
    public boolean isCompanyContact() {
        return contact != null && contact.isBot();
    }
}
