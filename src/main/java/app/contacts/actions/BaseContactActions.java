/*
 * Turns a contact action (call, email, meeting, message) into a launcher call for one chosen piece
 * of contact data. Each public action passes a data type and a listener to selectContact. With
 * exactly one entry of that type, selectContact runs the listener at once; with several, it shows
 * a bottom sheet for the user to choose; with none, it logs an error and stops. The listener then
 * dials, emails, starts a message thread or, for meetings, resolves a destination and sends an
 * invitation. Subclasses override the public actions and reuse the package-level helpers, the
 * protected activity and the messenger.
 */
package app.contacts.actions;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.chat.ContactsUtils;
import app.launch.CallLauncher;
import app.launch.DialogCancelAction;
import app.launch.MailAppLauncher;
import app.launch.MessageLauncher;
import app.logging.LoggerProvider;
import app.logging.Logger2;
import app.messaging.ConversationDestination;
import app.meeting.conflict.MeetingParticipantUtils;

import com.solvidor.timetocall.ui.ContactDataSelectionBottomSheet;

import contacts2.Contact;
import contacts2.ContactData;

import java.util.ArrayList;
import java.util.List;

public class BaseContactActions{

  private final MailAppLauncher emailSender = new MailAppLauncher();
  protected final MessageLauncher contactMessenger = new MessageLauncher();
  private final CallLauncher voipDialer = new CallLauncher();
  /**
   * Created once per instance from the activity and handed to every executeCall attempt.
   */
  private final DialogCancelAction dialogListener;
  protected final FragmentActivity activity;

  public BaseContactActions(FragmentActivity activity){
    this.activity =activity;
	this.dialogListener = new DialogCancelAction(activity);
  }

  /**
   * A non-null dialog from executeCall means the call was not placed and the dialog must be shown
   * instead.
   */
  void dialNumber(String extension){
    DialogFragment dialogFragment = voipDialer.executeCall(activity, extension, "", "", dialogListener);
    if(dialogFragment != null) {
      // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
      // state, where commit would throw an IllegalStateException; the dialog is then not restored
      // if the activity is recreated.
      FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
      ft.add(dialogFragment, "company_contact_actions_no_internet_for_torsarix_call");
      ft.commitAllowingStateLoss();
    }
  }

  public void call(final Contact contact, String contactName){
    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DefaultActions:onCall() invoked ");
    // The selection listener may run synchronously inside selectContact or later from the bottom
    // sheet, so the dial happens only after a number is chosen.
    selectContact(contact, ContactData.DataType.Number, new ContactDataSelectionBottomSheet.ContactDataSelectionListener() {
      @Override public void onContactDataSelected(ContactData data) {
        dialNumber(data.getData());
      }
    });
  }

  public void email(final Contact contact, String contactName){
    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DefaultActions:onEmail() invoked ");
    selectContact(contact, ContactData.DataType.Email, new ContactDataSelectionBottomSheet.ContactDataSelectionListener() {
      @Override public void onContactDataSelected(ContactData data) {
        emailAddress(data.getData());
      }
    });
  }

  public void meeting(final Contact contact, @NonNull String analyticsSource){
	LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DefaultActions:onMeeting() invoked analyticsSource = "+analyticsSource);
    // Built before selection and captured by the listener, so the invitation names this contact's
    // hash whichever number is picked.
    final List<String> contactHashes = new ArrayList<>();
    contactHashes.add(contact.getContactHash());

    selectContact(contact, ContactData.DataType.Number, new ContactDataSelectionBottomSheet.ContactDataSelectionListener() {
      @Override public void onContactDataSelected(ContactData data) {
        ConversationDestination conversationDestination =  new ConversationDestination(contact, data);
        // resolveCallerNumber may replace the destination or return null; on null no invitation is
        // sent.
        conversationDestination =  contactMessenger.resolveCallerNumber(conversationDestination, activity);
        if (conversationDestination == null){
          return;
        }
        MeetingParticipantUtils.inviteContacts(activity, contactHashes, conversationDestination, analyticsSource);
      }
    });
  }

  public void message(final Contact contact, String contactName){
    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DefaultActions:onMessage() invoked ");
    // Unlike call and email, the whole contact is forwarded together with the chosen entry, so the
    // thread is tied to the contact.
    selectContact(contact, ContactData.DataType.Number, new ContactDataSelectionBottomSheet.ContactDataSelectionListener() {
      @Override public void onContactDataSelected(ContactData data) {
        messageContact(contact, data);
      }
    });
  }

  void selectContact(Contact contact, ContactData.DataType dataType, ContactDataSelectionBottomSheet.ContactDataSelectionListener listener) {
    ArrayList<ContactData> contactDataList = ContactsUtils.extractContactDataByType(contact, dataType);
    // An empty list, for example email on a contact with no Email entries, ends the action with
    // only the log line; the listener is never invoked.
    if (contactDataList.size() == 0) {
      LoggerProvider.getLogger().logError(Logger2.LogCategory.ACTIVITIES, "DefaultActions:selectContactData() no contact data records found (this should never happen)");
      return;
    }

    // Example: a single Number entry skips the sheet and goes straight to the listener; two or
    // more open the sheet.
    if (contactDataList.size() == 1) {
      listener.onContactDataSelected(contactDataList.get(0));
    } else {
      // The sheet gets the contact and type rather than the extracted list, and calls the same
      // listener with the user's choice.
      ContactDataSelectionBottomSheet sheet = ContactDataSelectionBottomSheet.newInstance(contact, dataType);
      sheet.setListener(listener);
      sheet.show(activity.getSupportFragmentManager(), "select_number_bottom_sheet");
    }
  }

  void emailAddress(String contactDataValue) {
    // Single recipient. The other executeEmail arguments are passed as null.
    List<String> emails = new ArrayList<>(1);
    emails.add(contactDataValue);
    emailSender.executeEmail(activity, emails, null, null, null);
  }

  /**
   * Starts a thread for a bare number with no contact attached; PhoneNumberActions uses this when
   * there is no stored contact behind the number.
   */
  void messagePhone(String phoneNumber) {
    ConversationDestination conversationDestination = new ConversationDestination(phoneNumber);
    contactMessenger.startMessageThread(conversationDestination, activity);
  }

  void messageContact(final Contact contact, ContactData data) {
    ConversationDestination conversationDestination = new ConversationDestination(contact, data);
    contactMessenger.startMessageThread(conversationDestination, activity);
  }
}
