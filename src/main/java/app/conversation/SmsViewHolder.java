/*
 * A row binder for one-to-one SMS conversations: the avatar and title come from the conversation's
 * contact, the subtitle, assignee and sender views are hidden, and the preview shows the message
 * text; SmsMessageViewHolder reuses it and overrides the preview.
 */
package app.conversation;

import android.view.View;

import app.chat.ContactsUtils;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import contacts2.Contact;

/**
 * Row for a one-to-one SMS conversation: the contact's avatar, its name or the number as title,
 * and the last message's text as preview.
 */
public class SmsViewHolder extends BaseConversationViewHolder {

    public SmsViewHolder(View cellView) {
        super(cellView);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SmsViewHolder:SmsViewHolder() invoked");
    }

    @Override
    void bindAvatar() {
        contactAvatarView.setContact(conversation.getContact());
    }

    @Override
    void bindTitle() {
        Contact contact = conversation.getContact();
        // With no contact, ContactsUtils.getDisplayNameOrBlocked builds the title from the bare
        // number.
        titleView.setText(contact != null ? contact.getDisplayName()
                : ContactsUtils.getDisplayNameOrBlocked(conversation.getNumber(), titleView.getContext()));
    }

    @Override
    void bindSubtitle() {
        subtitleView.setVisibility(View.GONE);
    }

    @Override
    void bindAssignee() {
        assigneeAvatarView.setVisibility(View.GONE);
    }

    @Override
    protected void bindPreview() {
        // The base preview runs first, so the lines after it override what it set.
        super.bindPreview();
        // For an MMS with an attachment the text is not written, leaving whatever the base preview
        // put there.
        if (!(isMmsType(message.getMessageType()) && message.getAttachment() != null)) {
            descriptionView.setText(message.getText());
        }
        senderView.setVisibility(View.GONE);
    }
}
