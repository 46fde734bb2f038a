/*
 * Wraps the inflated picker dialog that shows a title and a RecyclerView list; bind looks both up
 * once by id, and the no-parent inflate gives an unattached root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.vocalocity.Administration.R;

/**
 * View binding of layout/follow_me_voicemail_dialog_layout.xml: the extension and caller-id pickers.
 */
public final class ExtensionDialogBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final TextView titleText;
  @NonNull public final RecyclerView extensionList;

  private ExtensionDialogBinding(@NonNull View rootView, @NonNull TextView titleText, @NonNull RecyclerView extensionList) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.extensionList = extensionList;
  }

  @NonNull
  @Override
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtensionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExtensionDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the inflated root rather than the parent, which
    // bind requires; addView does any attaching.
    View root = inflater.inflate(R.layout.follow_me_voicemail_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExtensionDialogBinding bind(@NonNull View rootView) {
    // The ids carry follow_me_voice_mail and follow_me_voicemail prefixes rather than the field
    // names; the list's adapter and layout manager are not set here, so the caller must set them.
    return new ExtensionDialogBinding(rootView, (TextView) rootView.findViewById(R.id.follow_me_voice_mail_dialog_title), (RecyclerView) rootView.findViewById(R.id.follow_me_voicemail_recycler_view));
  }
}
