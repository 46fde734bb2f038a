/*
 * Callbacks the activity hosting GroupInfoDialog must implement; each sheet action calls exactly
 * one of them before the sheet dismisses itself.
 */
package app.groupinfo;

import com.solvidor.messaging.proxies.data.GroupParticipantRole;
import com.solvidor.timetocall.messaging.groups.GroupParticipant;

import contacts2.Contact;

public interface GroupInfoListener {
    void openPrivateMessage(Contact selectedContact);
    void openContactInfo(Contact contact);
    void callContact(Contact contact);
    void removeParticipant(GroupParticipant groupParticipant);
    void startMeeting(Contact contact);
    void changeRole(GroupParticipantRole role, String contactName, String extension);
}
