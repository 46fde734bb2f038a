package cache;

import contacts2.Contact;

/** Finds the contact behind an app user's identifier (a meeting participant id). */
public interface ContactsUniqueIdentifierCache {
    Contact findContactByUniqueId(String uniqueId);

    Contact findContactByParticipantId(String participantId);
}
