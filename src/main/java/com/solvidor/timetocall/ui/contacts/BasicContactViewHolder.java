/*
 * Binds a plain contact row, finding each view by fixed ids in the item layout and adding the
 * address-book icon for native contacts after the base binding.
 */
package com.solvidor.timetocall.ui.contacts;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ui.AvatarView;

import contacts2.Contact;

/**
 * Holder for a basic contact entry.
 */
public class BasicContactViewHolder extends BaseContactViewHolder {

    public BasicContactViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    AvatarView findAvatarView() {
        return itemView.findViewById(R.id.contact_avatar);
    }

    @Override
    View findCellRoot() {
        return itemView.findViewById(R.id.contact_cell_root);
    }

    @Override
    TextView findNameView() {
        return itemView.findViewById(R.id.contacts_fragment_list_cell_text);
    }

    @Override
    TextView findTypeLabel() {
        return itemView.findViewById(R.id.contacts_cell_header);
    }

    @Override
    AppCompatImageView findStatusIcon() {
        return itemView.findViewById(R.id.contacts_fragment_icn);
    }

    @Override
    void bind(final Contact contact, boolean isSelected, final HeaderType headerType, final String headerTitle) {
        super.bind(contact, isSelected, headerType, headerTitle);
        // Runs after super.bind, which sets the favorite flag and contact type that
        // showNativeContactIcon checks.
        showNativeContactIcon();
    }

    /**
     * Selection is not drawn by this row, so the hook does nothing.
     */
    @Override
    void updateSelection(boolean isSelected, Contact contact) {
        // not needed
    }
}
