/*
 * Binds a selectable contact row whose selection is drawn on the avatar, with rows faded when the
 * contact cannot be messaged.
 */
package com.solvidor.timetocall.ui.contacts;

import android.view.View;

import contacts2.Contact;

/**
 * A view for a contact that can be selected.
 */
public class SelectableContactViewHolder extends NumberContactViewHolder {

    public SelectableContactViewHolder(View itemView) {
        super(itemView, true);
    }

    @Override
    void bind(final Contact contact, boolean isSelected, final HeaderType headerType, final String headerTitle) {
        super.bind(contact, isSelected, headerType, headerTitle);
        updateSelection(isSelected, contact);
    }

    @Override
    void updateSelection(boolean isSelected, Contact contact) {
        // Only the avatar reflects selection; the row background is left unchanged.
        avatarView.setSelected(isSelected);
    }

}
