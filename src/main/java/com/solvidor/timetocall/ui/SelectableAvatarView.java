/*
 * An avatar view whose methods delegate contact binding, group text and selection to AvatarView
 * helpers. The setSelected override changes only the contact-selection state and does not call
 * View's own setSelected.
 */
package com.solvidor.timetocall.ui;

import android.content.Context;
import android.util.AttributeSet;

import contacts2.Contact;

public class SelectableAvatarView extends AvatarView {
    public SelectableAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindContact(Contact contact, boolean showBackground) {
        setContactCompact(contact, showBackground);
    }

    public void setSelectedWithText(boolean isSelected, String text) {
        showGroupAvatar(isSelected, text);
    }

    public void selectContact() {
        setContactSelected(true);
    }

    @Override
    public void setSelected(boolean selected) {
        setContactSelected(selected);
    }
}
