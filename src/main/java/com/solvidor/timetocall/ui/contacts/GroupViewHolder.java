/*
 * Binds a row that shows either a named group or a single entry with an extension, chosen by
 * whether the entry's label is blank. bindGroup sets the selection look, the title and a subtitle:
 * a quantity plural for groups, an extension string otherwise, copied into the extension view when
 * the layout has one. showHeader sets the section header separately from binding.
 */
package com.solvidor.timetocall.ui.contacts;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.contacts.actions.ContactEntry;
import app.util.StringUtils;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ui.SelectableAvatarView;

import contacts2.Contact;

public class GroupViewHolder extends RecyclerView.ViewHolder {

    /**
     * Field initializers run after super(itemView) returns, so the find methods here already see
     * itemView.
     */
    protected final SelectableAvatarView avatarView = findAvatarView();
    private final TextView titleView = findTextView();
    private final View cellRoot = findCellRoot();
    protected final TextView subtitleView = findNumberView();
    /**
     * findViewById gives null when the layout lacks this id, which is why bindGroup checks it
     * before use.
     */
    private TextView extensionView = findExtensionView();
    private TextView headerView = findHeaderView();

    public GroupViewHolder(View itemView) {
        super(itemView);
    }

    private SelectableAvatarView findAvatarView() {
        return itemView.findViewById(R.id.contact_avatar);
    }

    private View findCellRoot() {
        return itemView.findViewById(R.id.contact_cell_root);
    }

    private TextView findExtensionView() {
        return itemView.findViewById(R.id.contact_fragment_forward_extension);
    }

    private TextView findNumberView() {
        return itemView.findViewById(R.id.contacts_fragment_list_cell_number);
    }

    private TextView findHeaderView() {
        return itemView.findViewById(R.id.contacts_cell_header);
    }

    View getCellRoot() {
        return cellRoot;
    }

    TextView findTextView() {
        return itemView.findViewById(R.id.contacts_fragment_list_cell_text);
    }
    protected void bindGroup(ContactEntry item, boolean isSelected) {
        // getLabel must not be null; a label of only spaces counts as no label, so the row is
        // treated as a single entry.
        boolean hasLabel = !StringUtils.isEmpty(item.getLabel().trim());
        updateSelection(isSelected, hasLabel, item.getContact(), item.getLabel());
        titleView.setText(item.getValue());
        if (hasLabel) {
            // item.getType() serves both as the plural quantity and as the number formatted into
            // the string.
            subtitleView.setText(subtitleView.getContext().getResources().getQuantityString(R.plurals.messaging_group_subtitle, item.getType(), item.getType()));
            if (extensionView != null) {
                extensionView.setText(subtitleView.getContext().getResources().getQuantityString(R.plurals.messaging_group_subtitle, item.getType(), item.getType()));
            }
        } else {
            subtitleView.setText(subtitleView.getContext().getString(R.string.messaging_ext, item.getExtension()));
            if (extensionView != null) {
                extensionView.setText(subtitleView.getContext().getString(R.string.messaging_ext, item.getExtension()));
                Spannable spannable = new SpannableString(extensionView.getText());
                // Shrinks the first three characters of the extension text to 83% size, so that
                // text needs at least three characters for the span to apply.
                spannable.setSpan(new RelativeSizeSpan(0.83f), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                extensionView.setText(spannable);
            }
        }
    }


    /**
     * Selected rows get the selected border and avatar check state; unselected groups show their
     * name in the avatar and single entries show the contact's avatar.
     */
    protected void updateSelection(boolean isSelected, boolean hasLabel, Contact contact, String groupName) {
        if (isSelected) {
            cellRoot.setBackgroundResource(R.drawable.contacts_container_frag_border_selected);
            avatarView.selectContact();
        } else {
            cellRoot.setBackgroundResource(R.drawable.contacts_container_frag_border);
            if (hasLabel) {
                avatarView.setSelectedWithText(true, groupName);
            } else {
                avatarView.bindContact(contact, true);
            }
        }
    }

    /**
     * The text is set even when the header is hidden, so stringResId must always be a valid string
     * resource.
     */
    void showHeader(boolean show, int stringResId) {
        headerView.setText(headerView.getContext().getResources().getString(stringResId));
        headerView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
