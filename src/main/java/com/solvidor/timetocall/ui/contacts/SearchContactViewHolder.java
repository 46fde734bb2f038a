/*
 * Binds a contact row for a search list where each contact can be added or removed, shown by an
 * add or remove icon. Selected contacts already in the group named by groupId are faded to half
 * opacity.
 */
package com.solvidor.timetocall.ui.contacts;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.proxies.data.ContactDetailsGroup;

import contacts2.Contact;

import java.util.Arrays;

/**
 * A view for a contact that can be selected.
 */
public class SearchContactViewHolder extends NumberContactViewHolder {

    private final AppCompatImageView selectIcon;
    /**
     * Empty when the two-argument constructor is used.
     */
    private final String groupId;

    public SearchContactViewHolder(View itemView, boolean canSelect) {
        this(itemView, canSelect, "");
    }

    public SearchContactViewHolder(View itemView, boolean canSelect, String groupId) {
        super(itemView, canSelect);
        selectIcon = itemView.findViewById(R.id.contacts_cearch_select_icn);
        this.groupId = groupId;
    }

    /**
     * Matches a group member to a contact by comparing the member's user id with the contact hash.
     */
    private static boolean isSameUser(Contact contact, ContactDetailsGroup x) {
        return x.getUserId().equals(contact.getContactHash());
    }

    @Override
    void bind(final Contact contact, boolean isSelected, final HeaderType headerType, final String headerTitle) {
        super.bind(contact, isSelected, headerType, headerTitle);
        // Hides the favorite or address-book icon the base bind may have shown.
        findStatusIcon().setVisibility(View.GONE);
        // Runs after super.bind so the half opacity set here for group members overrides the alpha
        // super.bind set.
        updateSelection(isSelected, contact);
    }

    @Override
    void updateSelection(boolean isSelected, Contact contact) {
        if (isSelected) {
            selectIcon.setImageResource(R.drawable.btn_remove_contact);
            try {
                if (Arrays.stream(MessagingManager.getMessagingApi().getGroup(groupId).getMembers()).anyMatch(x -> isSameUser(contact, x))) {
                    itemView.setAlpha((float) .5);
                }
            } catch (Exception e) {}
        } else {
            selectIcon.setImageResource(R.drawable.btn_add_contact);
        }
        // The avatar is always left unselected; selection shows only through the add or remove
        // icon.
        avatarView.setSelected(false);
    }
}
