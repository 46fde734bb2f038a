/*
 * Fills the header of a contact details screen from either a contact or, when there is none, a
 * bare phone number: the name and subtitle, the avatar, which action buttons show, and the handler
 * their clicks go to. updateHeader is the single entry point; it stores the contact and number in
 * fields first, because canMessage, createActionHandler and onClick read those fields rather than
 * parameters. The constructor registers this object as the click listener of all four buttons, and
 * onClick sends each click to the action handler chosen by the latest updateHeader. Calling
 * updateHeader again rebuilds every part from the new data.
 */
package com.solvidor.timetocall.ui.contacts;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.contacts.actions.BaseContactActions;
import app.contacts.actions.DefaultContactActions;
import app.contacts.actions.PhoneNumberActions;
import app.chat.ContactsUtils;
import app.contacts.SpecialPhoneNumbers;
import app.features.FeaturesProvider;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messaging.MessagingUtils;
import app.util.StringUtils;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.NetworkType2;
import com.solvidor.timetocall.ui.AvatarView;

import contacts2.Contact;
import contacts2.ContactData;

import java.util.ArrayList;

/**
 * Handles the logic of the header part of the contact details activity.
 * The header contains the avatar, call/message/meeting/email buttons, name, type
 */
class ContactDetailsHeader implements View.OnClickListener {

    private final TextView nameView;
    private final TextView titleView;
    private final AvatarView avatarView;
    private final ImageButton meetingButton;
    private final ImageButton messageButton;
    private final ImageButton callButton;
    private final ImageButton emailButton;
    private final ContactDetailsActivity activity;
    /**
     * Picked by createActionHandler: company contacts, other contacts and bare numbers each get
     * their own kind of handler.
     */
    private BaseContactActions actionHandler;
    /**
     * Kept from the latest updateHeader for canMessage and for click handling.
     */
    private Contact contact;
    private String phoneNumber;
    /**
     * Supplies the feature flags that decide whether the meeting button may show.
     */
    private FeaturesProvider settings;

    ContactDetailsHeader(ContactDetailsActivity activity, FeaturesProvider settings) {
        this.activity = activity;
        this.settings = settings;
        titleView = activity.findViewById(R.id.contact_title);
        nameView = activity.findViewById(R.id.contact_name);
        messageButton = activity.findViewById(R.id.message_button);
        messageButton.setOnClickListener(this);
        callButton = activity.findViewById(R.id.call_button);
        callButton.setOnClickListener(this);
        meetingButton = activity.findViewById(R.id.meeting_button);
        meetingButton.setOnClickListener(this);
        emailButton = activity.findViewById(R.id.email_button);
        emailButton.setOnClickListener(this);
        avatarView = activity.findViewById(R.id.avatar_view);
    }

    /**
     * Returns true when at least one entry of the given type has a non-empty value; a null list,
     * an empty list or one holding only empty values gives false.
     */
    private boolean hasContactData(Contact contact, ContactData.DataType dataType) {
        boolean contactDataExists = false;
        ArrayList<ContactData> dataList = contact.getDataOfType(dataType);
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                if (!StringUtils.isEmpty(dataList.get(i).getData())) {
                    contactDataExists = true;
                    break;
                }
            }
        }
        return contactDataExists;
    }

    private boolean isOnnet(final Contact contact) {
        return ContactsUtils.isCompanyContact(contact);
    }

    /**
     * Reads the fields contact and phoneNumber, not parameters, so updateHeader must assign them
     * first. It returns the result of isRestricted: company peers are looked up by contact hash,
     * all others by phone number.
     */
    private boolean canMessage() {
        NetworkType2 networkType = isOnnet(contact) ? NetworkType2.Onnet : NetworkType2.Offnet;
        String peerId = networkType.equals(NetworkType2.Onnet) ? contact.getContactHash() : phoneNumber;
        return MessagingManager.getInstance().getDisableMessagingManager().isDisabledFor(networkType, null, peerId);
    }

    /**
     * All four buttons are hidden first so none stays visible from an earlier call; the branches
     * below then turn on only what applies.
     */
    private void updateButtons(final Contact contact, final String phoneNumber) {
        messageButton.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);
        meetingButton.setVisibility(View.GONE);
        emailButton.setVisibility(View.GONE);

        // The message icon is picked from canMessage before any visibility branch, so it is set
        // even when the button stays hidden.
        messageButton.setImageResource(canMessage() ?
                R.drawable.ic_contact_details_message_gray :
                R.drawable.ic_contact_details_message
        );

        // The branches are tried in order, so a bot shows only the message button; a contact that
        // is neither a bot nor a company contact gets buttons from its stored numbers and emails,
        // and with no contact the number must be non-empty and not rejected by
        // SpecialPhoneNumbers.
        if (contact != null && contact.isBot()) {
            messageButton.setVisibility(View.VISIBLE);
        } else if (isOnnet(contact)) {
            messageButton.setVisibility(View.VISIBLE);
            callButton.setVisibility(View.VISIBLE);
            if (settings.getFeatures().isMessagingEnabled()) {
                meetingButton.setVisibility(View.VISIBLE);
            }
        } else if (contact != null) {
            // A contact with no non-empty number gets no call or message button, and an email
            // button only if it has a non-empty email.
            if (hasContactData(contact, ContactData.DataType.Number)) {
                showActionButtons();
            }
            if (hasContactData(contact, ContactData.DataType.Email)) {
                emailButton.setVisibility(View.VISIBLE);
            }
        } else if (phoneNumber != null && phoneNumber.length() > 0 && !SpecialPhoneNumbers.isPhoneNumberRejected(phoneNumber)) {
            showActionButtons();
        }
    }

    /**
     * Shows message and call; meeting also needs the messaging feature and a false result from
     * canMessage.
     */
    private void showActionButtons() {
        messageButton.setVisibility(View.VISIBLE);
        callButton.setVisibility(View.VISIBLE);
        if (settings.getFeatures().isMessagingEnabled() && !canMessage()) {
            meetingButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same isOnnet test as updateButtons to pick between the company handler and the
     * others.
     */
    private void createActionHandler(Contact contact) {
        if (isOnnet(contact)) {
            actionHandler = new DefaultContactActions(activity);
        } else if (contact != null) {
            actionHandler = new BaseContactActions(activity);
        } else {
            // Uses the phoneNumber field, so this must run after updateHeader assigns it.
            actionHandler = new PhoneNumberActions(activity, phoneNumber);
        }
    }


    private void bindAvatar(final Contact contact) {
        avatarView.setContact(contact);
    }

    /**
     * Joins job title and company with " /" and a space: "Engineer" and "Acme" give "Engineer /
     * Acme", a company alone gives " Acme" with a leading space, and a bot gets no subtitle. With
     * no contact, the name comes from the phone number and the subtitle from jobTitle.
     */
    private void updateTitles(Contact contact, String phoneNumber, String jobTitle) {
        String displayName, title = "";
        if (contact != null) {
            displayName = contact.getDisplayName();
            if (!contact.isBot()) {
                if (!TextUtils.isEmpty(contact.getJobTitle())) {
                    title = contact.getJobTitle();
                }
                if (!TextUtils.isEmpty(contact.getCompany())) {
                    if (!title.equals("")) {
                        title += " /";
                    }
                    title = title + " " + contact.getCompany();
                }
            }
        } else {
            displayName = ContactsUtils.getDisplayNameOrBlocked(phoneNumber, activity);
            title = StringUtils.isEmpty(jobTitle) ? "" : jobTitle;
        }
        nameView.setText(displayName);
        // The subtitle view is hidden when the built text is empty.
        titleView.setVisibility(title.equals("") ? View.GONE : View.VISIBLE);
        titleView.setText(title);
    }

    /**
     * prepare the header layout according to the available data at this moment
     *
     * @param contact     the contact to display. Can be null if there is no contact.
     * @param phoneNumber the phone number of this contact, can be null
     * @param jobTitle    the title shown when there is no contact
     */
    void updateHeader(final Contact contact, final String phoneNumber, final String jobTitle) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactDetailsHeader:updateHeader() invoked. contact= " + contact + " phoneNumber=" + phoneNumber);
        // Fields are assigned before the helpers run because canMessage and createActionHandler
        // read them.
        this.contact = contact;
        this.phoneNumber = phoneNumber;
        updateTitles(contact, phoneNumber, jobTitle);
        bindAvatar(contact);
        updateButtons(contact, phoneNumber);
        createActionHandler(contact);
    }

    /**
     * actionHandler is only assigned by updateHeader, so that call must come before any click is
     * handled.
     */
    @Override
    public void onClick(View v) {
        // Each button id maps to one action of the current handler; call also records a screen
        // view, and message sends a tracking event only when the activity reports a non-empty
        // source.
        int id = v.getId();
        switch (id) {
            case R.id.call_button:
                actionHandler.call(contact, phoneNumber);
                activity.trackScreen();
                break;

            case R.id.message_button:
                actionHandler.message(contact, phoneNumber);
                String messageButtonEventSource = activity.getMessageButtonSource();
                if (!StringUtils.isEmpty(messageButtonEventSource)) {
                    MessagingUtils.trackMessageButtonClick(messageButtonEventSource, null);
                }
                break;

            case R.id.meeting_button:
                // The source label passed with the meeting depends on
                // activity.isRecentGroupVisible.
                actionHandler.meeting(contact, activity.isRecentGroupVisible() ? "Call Details" : "Contact Details");
                break;

            case R.id.email_button:
                actionHandler.email(contact, phoneNumber);
                break;
        }
    }
}
