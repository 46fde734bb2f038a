/*
 * Actions for a bare phone number with no stored contact. Call and message treat the contactName
 * argument as the number, whereas meeting uses the number given to the constructor. Email throws
 * UnsupportedOperationException, and no override reads the contact argument.
 */
package app.contacts.actions;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.logging.LoggerProvider;
import app.logging.Logger2;
import app.messaging.ConversationDestination;

import app.meeting.conflict.MeetingParticipantUtils;

import contacts2.Contact;

import java.util.ArrayList;

public class PhoneNumberActions extends BaseContactActions{
   private String phoneNumber;
  public PhoneNumberActions(FragmentActivity activity, String phoneNumber){
	super(activity);
	this.phoneNumber = phoneNumber;
  }

  @Override public void call(Contact contact, String contactName){
    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "PhoneNumberActions:onCall() invoked ");
    // contactName is the dialed string here, so callers must pass the number in that argument.
    dialNumber(contactName);
  }

  @Override public void email(Contact contact, String contactName){
    throw new UnsupportedOperationException("email is not supported for a phone number");
  }

  @Override public void meeting(Contact contact, @NonNull String analyticsSource){
	LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "PhoneNumberActions:onMeeting() invoked analyticsSource = "+analyticsSource);
    ConversationDestination conversationDestination =  new ConversationDestination(phoneNumber);
    // resolveCallerNumber may return null, in which case no meeting invitation is sent.
    conversationDestination =  contactMessenger.resolveCallerNumber(conversationDestination, activity);
    if (conversationDestination == null){
      return;
    }
    // The hash list is empty because no stored contact exists, so the participant comes only from
    // the destination.
    MeetingParticipantUtils.inviteContacts(activity, new ArrayList<>(), conversationDestination, analyticsSource);
  }

  @Override public void message(Contact contact, String contactName){
    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "PhoneNumberActions:onMessage() invoked ");
    messagePhone(contactName);
  }
}
