package com.solvidor.timetocall.ui.contacts;

import android.view.View;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.features.FeaturesManager;

import app.chat.ContactsUtils;

import contacts2.Contact;

/**
 * A view for a contact that has two call actions: an audio call and a video meeting.
 * The meeting button is only shown for company contacts when the feature is enabled.
 */
public class CallActionsViewHolder extends NumberContactViewHolder {

    private View audioCallButton;
    private View meetingButton;

    public CallActionsViewHolder(View itemView) {
        // Not selectable, so these rows are never disabled or dimmed.
        super(itemView, false);
    }

    @Override
    void bind(final Contact contact, boolean isSelected, final HeaderType headerType, final String headerTitle) {
        // The buttons are looked up on bind, so both getters return null until the first bind.
        audioCallButton = itemView.findViewById(R.id.contacts_fragment_audio_call_btn);
        meetingButton = itemView.findViewById(R.id.contacts_fragment_meeting_btn);
        audioCallButton.setVisibility(View.VISIBLE);
        // The meeting button is shown only for company contacts while messaging is enabled.
        meetingButton.setVisibility(ContactsUtils.isCompanyContact(contact) && FeaturesManager.INSTANCE.isMessagingEnabled() ? View.VISIBLE : View.GONE);
        super.bind(contact, isSelected, headerType, headerTitle);
    }

    public View getAudioCallButton() {
        return audioCallButton;
    }

    public View getMeetingButton() {
        return meetingButton;
    }
}
