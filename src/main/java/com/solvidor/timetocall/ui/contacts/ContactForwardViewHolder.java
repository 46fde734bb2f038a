/*
 * Shows a contact as a forwarding target with its extension text, reusing the number-based holder
 * for the rest of the row. Binding always suppresses the section header and then applies the
 * selection look, which swaps the cell border drawable and the avatar state together.
 */
package com.solvidor.timetocall.ui.contacts;

import android.view.View;
import android.widget.TextView;

import app.messaging.MessagingUtils;
import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ui.SelectableAvatarView;
import contacts2.Contact;

public class ContactForwardViewHolder extends NumberContactViewHolder {
    private TextView forwardText;

    public ContactForwardViewHolder(View cell, boolean isMultiselectionMode) {
        super(cell, isMultiselectionMode);
        this.forwardText = findForwardText();
    }

    private TextView findForwardText() {
        return this.itemView.findViewById(R.id.contact_fragment_forward_extension);
    }

    @Override
    void bind(Contact contact, boolean isSelected, HeaderType headerType, String headerCaption) {
        // The caller's header type is ignored and NONE is passed on, so forward rows never show a
        // section header even when the adapter asked for one.
        super.bind(contact, isSelected, HeaderType.NONE, headerCaption);

        forwardText.setText(forwardText.getContext().getString(R.string.messaging_ext, MessagingUtils.extractExtension(contact)));
        String displayName = contact.getDisplayName();

        updateSelection(isSelected, contact);
    }

    @Override
    void updateSelection(boolean selected, Contact contact) {
        if (selected) {
            cellRoot.setBackgroundResource(R.drawable.contacts_container_frag_border_selected);
            ((SelectableAvatarView) avatarView).selectContact();
        } else {
            cellRoot.setBackgroundResource(R.drawable.contacts_container_frag_border);
            ((SelectableAvatarView) avatarView).bindContact(contact, true);
        }
    }
}
