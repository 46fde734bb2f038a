/*
 * Click listener that holds a message's details, fixed at construction. On click it forwards them,
 * together with the clicked view, to MessageLongPressDialog.dispatchReplyClick for the owner
 * dialog.
 */
package app.messaging3;

import android.view.View;

import com.solvidor.messaging.attachments.eAttachmentType;

import messages.InConversationInfo;

public final class ActionClickListener implements View.OnClickListener {
    public final MessageLongPressDialog owner;
    public final String contactId;
    public final boolean isOutgoing;
    public final eAttachmentType attachmentType;
    public final InConversationInfo contact;
    public final CharSequence label;
    public final int position;
    public final String refId;
    public final String text;

    public ActionClickListener(MessageLongPressDialog owner, String contactId, boolean isOutgoing, eAttachmentType attachmentType, InConversationInfo contact, CharSequence label, int position, String refId, String text) {
        this.owner = owner;
        this.contactId = contactId;
        this.isOutgoing = isOutgoing;
        this.attachmentType = attachmentType;
        this.contact = contact;
        this.label = label;
        this.position = position;
        this.refId = refId;
        this.text = text;
    }

    @Override
    public final void onClick(View it) {
        // The fields are passed in the exact order the static dispatcher declares. The listener
        // keeps no other state, so each click sends the same values.
        MessageLongPressDialog.dispatchReplyClick(this.owner, this.contactId, this.isOutgoing, this.attachmentType, this.contact, this.label, this.position, this.refId, this.text, it);
    }
}
