package messages;

import contacts2.Contact;
import messages2.Message2;

/**
 * A conversation dialog's target: message retry, delete and remote errors, and the actions on a
 * group member.
 */
public interface ConversationActionListener {
    void onCopyText(String text);

    void onMessageRetry(Message2 message);

    void onMessageDeleted(long rowId);

    void onParticipantMessageClicked(Contact contact);

    void onParticipantCallClicked(Contact contact);

    void onParticipantMeetingClicked(Contact contact);

    void onParticipantContactInfoClicked(Contact contact);
}
