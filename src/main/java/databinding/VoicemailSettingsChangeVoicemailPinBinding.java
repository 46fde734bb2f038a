/*
 * Binds the voicemail PIN change form: a LinearLayout holding a new PIN field and a confirmation
 * field, each a Material TextInputEditText inside its TextInputLayout. inflate builds the layout
 * and calls bind, or callers bind an existing root. bind checks each view before construction, so
 * a built binding holds four non-null views and a LinearLayout root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vocalocity.Administration.R;

/**
 * View binding of layout/voicemail_settings_change_voicemail_pin.xml: new PIN and its confirmation.
 */
public final class VoicemailSettingsChangeVoicemailPinBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to it, and getRoot returns that type.
   */
  @NonNull private final LinearLayout rootView;

  @NonNull public final TextInputLayout newPinLayout;
  @NonNull public final TextInputEditText newPinEditText;
  @NonNull public final TextInputLayout confirmLayout;
  @NonNull public final TextInputEditText confirmEditText;

  private VoicemailSettingsChangeVoicemailPinBinding(@NonNull LinearLayout rootView, @NonNull TextInputLayout newPinLayout, @NonNull TextInputEditText newPinEditText, @NonNull TextInputLayout confirmLayout, @NonNull TextInputEditText confirmEditText) {
    this.rootView = rootView;
    this.newPinLayout = newPinLayout;
    this.newPinEditText = newPinEditText;
    this.confirmLayout = confirmLayout;
    this.confirmEditText = confirmEditText;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VoicemailSettingsChangeVoicemailPinBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets default layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VoicemailSettingsChangeVoicemailPinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params. Attaching happens below and requires parent
    // to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.voicemail_settings_change_voicemail_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VoicemailSettingsChangeVoicemailPinBinding bind(@NonNull View rootView) {
    // Layouts are looked up before their edit texts, and the new PIN before the confirmation. This
    // is the order in which a missing ID is reported, and only the first one is named.
    TextInputLayout newPinLayout = rootView.findViewById(R.id.new_pin_layout);
    if (newPinLayout == null) {
      // The message names the missing ID through getResourceName rather than giving its number.
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.new_pin_layout));
    }
    TextInputEditText newPinEditText = rootView.findViewById(R.id.new_pin_edit_text);
    if (newPinEditText == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.new_pin_edit_text));
    }
    TextInputLayout confirmLayout = rootView.findViewById(R.id.confirm_layout);
    if (confirmLayout == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.confirm_layout));
    }
    TextInputEditText confirmEditText = rootView.findViewById(R.id.confirm_edit_text);
    if (confirmEditText == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.confirm_edit_text));
    }
    // If the top element is not a LinearLayout, this cast throws ClassCastException after all four
    // lookups succeed.
    return new VoicemailSettingsChangeVoicemailPinBinding((LinearLayout) rootView, newPinLayout, newPinEditText, confirmLayout, confirmEditText);
  }
}
