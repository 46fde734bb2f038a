/*
 * Contact actions that bypass the selection sheet for call and message. Both take the first number
 * entry that has a non-empty system identifier, using the bot number type for bot contacts, and
 * log an error and stop if there is none. Meeting starts a meeting directly through
 * StartMeetingHandler instead of inviting through a resolved destination. Email is inherited
 * unchanged.
 */
package app.contacts.actions;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.logging.LoggerProvider;
import app.logging.Logger2;
import app.meetings.start.StartMeetingHandler;
import app.util.StringUtils;

import contacts2.Contact;
import contacts2.ContactData;

import java.util.ArrayList;
import java.util.List;

public class DefaultContactActions extends BaseContactActions{

  public DefaultContactActions(FragmentActivity activity){
	super(activity);
  }

  private void callContact(Contact contact){
    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DefaultActions:onEmail() invoked ");
    String extension = findPhoneNumber(contact);

    // Null means no entry of the needed type has a system identifier, so nothing is dialed.
    if (extension == null) {
      LoggerProvider.getLogger().logError(Logger2.LogCategory.ACTIVITIES, "CompanyContactActions:callExtension() extension number is null");
      return;
    }
    dialNumber(extension);
  }

  /**
   * Scans entries in getData order and returns the first match's value. Example: a bot contact
   * with a Number entry and a BotNumber entry whose system identifier is set yields the BotNumber
   * value. A matching entry with an empty identifier is skipped.
   */
  private String findPhoneNumber(Contact contact) {
    ContactData.DataType dataType = contact.isBot() ? ContactData.DataType.BotNumber: ContactData.DataType.Number;
    for(ContactData contactData: contact.getData()){
      if (contactData.getDataType().equals(dataType) && !StringUtils.isEmpty(contactData.getSystemIdentifier())) {
        return contactData.getData();
      }
    }
    return null;
  }

  @Override public void call(Contact contact, String contactName){
    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DefaultActions:onCall() invoked ");
    callContact(contact);
  }

  @Override public void meeting(Contact contact, @NonNull  String analyticsSource){
	LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DefaultActions:onMeeting() invoked analyticsSource = "+analyticsSource);
    List<String> contactHashes = new ArrayList<>();
    contactHashes.add(contact.getContactHash());
    StartMeetingHandler startMeetingHandler = new StartMeetingHandler(activity, contactHashes, analyticsSource);
    startMeetingHandler.startMeeting();
  }

  @Override public void message(Contact contact, String contactName){
    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DefaultActions:onMessage() invoked ");
    String extension = findPhoneNumber(contact);
    if (extension == null) {
      LoggerProvider.getLogger().logError(Logger2.LogCategory.ACTIVITIES, "CompanyContactActions:onMessage() extension number is null");
      return;
    }
    ContactData.DataType dataType = contact.isBot() ? ContactData.DataType.BotNumber: ContactData.DataType.Number;
    // findPhoneNumber returns only the string, so the matching ContactData is looked up again by
    // the same type and value.
    ContactData contactData = contact.findData(dataType, extension);
    messageContact(contact, contactData);
  }
}
