/*
 * Click listener that holds one message's details, fixed at construction, including its timestamp,
 * read and selected flags, and an inflater. On click it hands them, together with the clicked
 * view, to MessageLongPressDialog.dispatchDeleteClick for the owner dialog.
 */
package app.messaging3;

import android.view.LayoutInflater;
import android.view.View;

import com.solvidor.messaging.attachments.eAttachmentType;

import messages.InConversationInfo;

public final class AttachmentClickListener implements View.OnClickListener {
    public final MessageLongPressDialog owner;
    public final LayoutInflater inflater;
    public final boolean isOutgoing;
    public final String refId;
    public final long timestamp;
    public final CharSequence label;
    public final boolean isRead;
    public final eAttachmentType attachmentType;
    public final InConversationInfo contact;
    public final String text;
    public final int position;
    public final boolean isSelected;

    public AttachmentClickListener(MessageLongPressDialog owner, LayoutInflater inflater, boolean isOutgoing, String refId, long timestamp, CharSequence label, boolean isRead, eAttachmentType attachmentType, InConversationInfo contact, String text, int position, boolean isSelected) {
        this.owner = owner;
        this.inflater = inflater;
        this.isOutgoing = isOutgoing;
        this.refId = refId;
        this.timestamp = timestamp;
        this.label = label;
        this.isRead = isRead;
        this.attachmentType = attachmentType;
        this.contact = contact;
        this.text = text;
        this.position = position;
        this.isSelected = isSelected;
    }

    @Override
    public final void onClick(View it) {
        // Arguments follow the order the static dispatcher declares, with the clicked view last.
        // Nothing here changes between clicks.
        MessageLongPressDialog.dispatchDeleteClick(this.owner, this.inflater, this.isOutgoing, this.refId, this.timestamp, this.label, this.isRead, this.attachmentType, this.contact, this.text, this.position, this.isSelected, it);
    }
}
