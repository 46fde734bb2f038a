/*
 * Binds one contact row whose avatar is a selectable avatar, pulling each sub-view from the
 * inflated cell by resource id and letting the base holder fill them. After the base bind, the
 * selection state is pushed onto the avatar, so a recycled cell never keeps the previous contact's
 * highlight.
 */
package com.solvidor.timetocall.ui.contacts;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ui.AvatarView;
import com.solvidor.timetocall.ui.SelectableAvatarView;
import contacts2.Contact;

public class ContactCellViewHolder extends BaseContactViewHolder {

    public ContactCellViewHolder(View cell) {
        super(cell);
    }

    @Override
    AvatarView findAvatarView() {
        // The cast means the layout must hold a SelectableAvatarView at this id; any other view
        // type there throws ClassCastException when this lookup runs.
        return (SelectableAvatarView) this.itemView.findViewById(R.id.contact_avatar);
    }

    @Override
    View findCellRoot() {
        return this.itemView.findViewById(R.id.contact_cell_root);
    }

    @Override
    protected TextView findNameView() {
        return this.itemView.findViewById(R.id.contacts_fragment_list_cell_text);
    }

    @Override
    TextView findTypeLabel() {
        return this.itemView.findViewById(R.id.contacts_cell_header);
    }

    @Override
    AppCompatImageView findStatusIcon() {
        return this.itemView.findViewById(R.id.contacts_fragment_icn);
    }

    @Override
    void bind(Contact contact, boolean isSelected, HeaderType headerType, String headerCaption) {
        super.bind(contact, isSelected, headerType, headerCaption);
        updateSelection(isSelected, contact);
    }

    @Override
    void updateSelection(boolean selected, Contact contact) {
        this.avatarView.setSelected(selected);
    }
}
