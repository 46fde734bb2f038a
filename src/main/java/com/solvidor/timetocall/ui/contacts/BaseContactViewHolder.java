/*
 * Binds one contact row in a RecyclerView list: a section header label, the display name, an
 * avatar and a status icon. Subclasses supply the row's views through the find methods, which the
 * constructor calls once, and bind then fills them for each contact, resetting what a recycled
 * holder kept. bind records whether the favorite icon was shown and the contact's type, and
 * showNativeContactIcon reads both, so it only has meaning after bind.
 */
package com.solvidor.timetocall.ui.contacts;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.TextViewUtils;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ui.AvatarView;

import contacts2.Contact;
import contacts2.ContactType;

public abstract class BaseContactViewHolder extends RecyclerView.ViewHolder {

    protected final View cellRoot;
    private final TextView nameView;
    protected final TextView typeLabel;
    final AvatarView avatarView;
    protected final AppCompatImageView statusIcon;
    /**
     * True when the last bound contact is a favorite, even a bot whose favorite icon stays hidden;
     * showNativeContactIcon does nothing while it is set.
     */
    private boolean iconShown;
    /**
     * Contact type from the last bind, read by showNativeContactIcon.
     */
    private ContactType source;
    /**
     * Set by subclasses during bind and read through isDisabled.
     */
    protected boolean disabled;
    private final int typeLabelPaddingRight;

    public BaseContactViewHolder(View itemView) {
        super(itemView);
        // The base constructor calls the abstract find methods before any subclass field is
        // assigned, so implementations may only use itemView, which super(itemView) has already
        // set.
        cellRoot = findCellRoot();
        nameView = findNameView();
        typeLabel = findTypeLabel();
        // Captured once from the inflated layout so the right-to-left extra padding is added to
        // this base value on each bind instead of piling up: if the layout gives 16, a
        // right-to-left header gets 46 and the next left-to-right one returns to 16.
        typeLabelPaddingRight = typeLabel.getPaddingRight();
        avatarView = findAvatarView();
        statusIcon = findStatusIcon();
    }

    /**
     * Updates the favorite icon according to the isFavorite state of the contact.
     *
     * @param contact the contact to update its favorite icon.
     */
    private void updateStatusIcon(final Contact contact) {
        // A favorite bot still sets iconShown, so it ends up with neither the favorite icon nor
        // the address-book icon.
        iconShown = contact.isFavorite();
        if (iconShown && !contact.isBot()) {
            statusIcon.setImageDrawable(ContextCompat.getDrawable(statusIcon.getContext(), 2131231772));
            statusIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the row.
            statusIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void updateTypeLabel(final HeaderType headerType, final String headerTitle) {
        // Visibility, drawables, padding and text are reset first, because recycled holders keep state from
        // the previous item.
        typeLabel.setVisibility(View.VISIBLE);
        typeLabel.setPadding(typeLabel.getPaddingLeft(), typeLabel.getPaddingTop(), typeLabelPaddingRight, typeLabel.getPaddingBottom());
        typeLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        typeLabel.setText("");
        // Only CHAR shows the caller's title; FAVORITE and CONTACTS use fixed strings, and NONE
        // removes the label from the layout.
        switch (headerType) {
            case CHAR:
                typeLabel.setText(headerTitle);
                if (TextViewUtils.isRightToLeft(headerTitle)) {
                    // Right-to-left titles get 30 extra pixels of right padding over the saved
                    // base value.
                    typeLabel.setPadding(typeLabel.getPaddingLeft(), typeLabel.getPaddingTop(), typeLabelPaddingRight + 30, typeLabel.getPaddingBottom());
                }
                break;
            case FAVORITE:
                typeLabel.setText(typeLabel.getContext().getResources().getString(R.string.messaging_favorite));
                break;
            case CONTACTS:
                typeLabel.setText(typeLabel.getContext().getResources().getString(R.string.messaging_contacts));
                break;
            case NONE:
                typeLabel.setVisibility(View.GONE);
                break;
        }
    }

    abstract AvatarView findAvatarView();

    abstract View findCellRoot();

    abstract TextView findNameView();

    abstract TextView findTypeLabel();

    abstract AppCompatImageView findStatusIcon();

    View getCellRoot() {
        return cellRoot;
    }

    void bind(final Contact contact, boolean isSelected, final HeaderType headerType, final String headerTitle) {
        updateTypeLabel(headerType, headerTitle);
        nameView.setText(contact.getDisplayName());
        // source and iconShown must both be set here before a subclass calls
        // showNativeContactIcon.
        source = contact.getContactType();
        updateStatusIcon(contact);
        avatarView.setContact(contact);
        avatarView.setSelected(isSelected);
    }

    abstract void updateSelection(boolean isSelected, Contact contact);

    public boolean isDisabled() {
        return this.disabled;
    }

    /**
     * Shows the address-book icon for a native contact that is not a favorite; subclasses call it
     * after super.bind because it reads state bind sets. Otherwise the icon keeps what
     * updateStatusIcon left.
     */
    void showNativeContactIcon() {
        if (!iconShown && source == ContactType.NATIVE_CONTACT) {
            statusIcon.setImageDrawable(ContextCompat.getDrawable(statusIcon.getContext(), R.drawable.ic_icn_addressbook));
            statusIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Kinds of section header a row can show above its contact.
     */
    enum HeaderType {
        FAVORITE,
        CHAR,
        NONE,
        CONTACTS
    }
}
