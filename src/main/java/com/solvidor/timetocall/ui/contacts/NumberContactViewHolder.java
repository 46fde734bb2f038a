/*
 * Binds a contact row with a second line for its first phone number, or a fixed subtitle for bots,
 * on top of the base row. When built as selectable, bind marks contacts that
 * ContactsUtils.canMessageContact rejects as disabled and fades them; otherwise each row stays
 * fully opaque. Subclasses add their own selection drawing after this bind.
 */
package com.solvidor.timetocall.ui.contacts;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ui.AvatarView;

import app.chat.ContactsUtils;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.util.StringUtils;

import contacts2.Contact;
import contacts2.ContactData;

import java.util.List;
import java.util.Locale;

/**
 * A view for a contact that can be number based.
 */
public class NumberContactViewHolder extends BaseContactViewHolder {

    private TextView numberView;
    /**
     * False when built with the one-argument constructor, so such rows are never disabled.
     */
    private boolean selectable;

    public NumberContactViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Only the first entry of the list is shown, so the list must be non-empty. A label such as
     * "mobile" is split into "M" and "obile", which the label format joins; an empty label uses
     * the default label string.
     */
    private void setNumber(final List<ContactData> list) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ContactNumberBasedViewHolder:setNumber() contactDataList: " + list);
        ContactData data = list.get(0);
        if (data.getDataType() == ContactData.DataType.BotNumber) {
            numberView.setText(R.string.number_based_contact_bot_subtitle);
            return;
        }
        Context context = numberView.getContext();
        String label = data.getDataLabel();
        String labelFormatted;
        if (StringUtils.isEmpty(label)) {
            labelFormatted = context.getString(R.string.number_based_contact_default_data_label);
        } else {
            String firstLetter = label.substring(0, 1).toUpperCase(Locale.getDefault());
            String restOfLetters = label.substring(1);
            labelFormatted = String.format(context.getString(R.string.number_based_contact_data_label_format), firstLetter, restOfLetters);
        }
        // The number goes through getDisplayNameOrBlocked, then label and number are joined by the
        // row format string.
        String numberFormatted = ContactsUtils.getDisplayNameOrBlocked(data.getData(), context);
        String numberRowFormatted = String.format(context.getString(R.string.number_based_contact_number_row_type), labelFormatted, numberFormatted);
        numberView.setText(numberRowFormatted);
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
        // The view is looked up again on each bind, before setNumber needs it.
        numberView = itemView.findViewById(R.id.contacts_fragment_list_cell_number);
        super.bind(contact, isSelected, headerType, headerTitle);
        showNativeContactIcon();
        // Called after super.bind so name, header and icons are set before the number line;
        // contact.getData() must hold at least one entry.
        setNumber(contact.getData());
        // disabled is true only when the holder is selectable and ContactsUtils.canMessageContact
        // returns false. Disabled rows are drawn at 28% opacity.
        disabled = selectable && !ContactsUtils.canMessageContact(contact);
        // Alpha is set on every bind so a recycled row that was faded returns to full opacity.
        itemView.setAlpha(selectable && isDisabled() ? 0.28f : 1.0f);
    }

    /**
     * Lets subclasses choose whether rows can be marked disabled.
     */
    public NumberContactViewHolder(View itemView, boolean selectable) {
        super(itemView);
        this.selectable = selectable;
    }

    @Override
    void updateSelection(boolean isSelected, Contact contact) {
        // not needed
    }
}
