package app.contacts.actions;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.StringUtils;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ui.contacts.GroupViewHolder;

import contacts2.Contact;

public class ContactSelectViewHolder extends GroupViewHolder {

  private final AppCompatImageView iconView;

  public ContactSelectViewHolder(View root) {
    super(root);
    iconView = root.findViewById(R.id.contacts_cearch_select_icn);
  }

  @Override protected void bindGroup(ContactEntry contactEntry, boolean isSelected) {
    super.bindGroup(contactEntry, isSelected);
    // True when the trimmed label is non-empty. A null label throws.
    boolean hasLabel = !StringUtils.isEmpty(contactEntry.getLabel().trim());
    // without a label the extension is shown as subtitle
    if (!hasLabel) {
      subtitleView.setText(subtitleView.getContext().getResources().getString(R.string.messaging_extension,
                                                                        contactEntry.getExtension()));
    }
  }
  /**
   * The icon shows remove when selected and add otherwise. Without a contact, the avatar is drawn
   * as the plain user icon (the avatar has no form for a raw value).
   */
  @Override protected void updateSelection(boolean isSelected, boolean isContactNull, Contact contact, String value) {
    if (isSelected) {
      iconView.setImageResource(R.drawable.btn_remove_contact);
    } else {
      iconView.setImageResource(R.drawable.btn_add_contact);
    }
    if (isContactNull) {
      avatarView.bindContact(null, false);
    } else {
      avatarView.bindContact(contact, false);
    }
  }
}
