/*
 * Wraps the inflated contact settings layout, whose root must be a LinearLayout, and holds the
 * sync row and its description text. Unlike a bare lookup, bind fails at once when either view is
 * absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vocalocity.Administration.R;

/**
 * View binding of layout/contact_settings.xml: the contact settings' sync row.
 */
public final class ContactSettingsBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final LinearLayout syncContactsCell;
  @NonNull public final TextView contactsCellDescription;

  private ContactSettingsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout syncContactsCell, @NonNull TextView contactsCellDescription) {
    this.rootView = rootView;
    this.syncContactsCell = syncContactsCell;
    this.contactsCellDescription = contactsCellDescription;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the new root for bind; the parent is used only
    // for layout params, and addView attaches the root when asked.
    View root = inflater.inflate(R.layout.contact_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactSettingsBinding bind(@NonNull View rootView) {
    LinearLayout syncContactsCell = rootView.findViewById(R.id.sync_contacts_cell);
    if (syncContactsCell == null) {
      // Throws with the missing id's resource name, so a layout that drops the view fails here
      // instead of at first use.
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.sync_contacts_cell));
    }
    TextView contactsCellDescription = rootView.findViewById(R.id.contacts_cell_description);
    if (contactsCellDescription == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.contacts_cell_description));
    }
    // The cast requires the layout's root element to be a LinearLayout, matching getRoot's return
    // type.
    return new ContactSettingsBinding((LinearLayout) rootView, syncContactsCell, contactsCellDescription);
  }
}
