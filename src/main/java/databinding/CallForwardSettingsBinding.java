/*
 * Wraps the inflated forward-all-calls layout with its caller-id label and the input for the
 * number to forward to, found by id in bind; the one-argument inflate builds an unattached root
 * with no parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.vocalocity.Administration.R;

/**
 * View binding of layout/call_forward_settings.xml: forward all calls.
 */
public final class CallForwardSettingsBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final TextView forwardToText;
  @NonNull public final EditText phoneNumberInput;

  private CallForwardSettingsBinding(@NonNull View rootView, @NonNull TextView forwardToText, @NonNull EditText phoneNumberInput) {
    this.rootView = rootView;
    this.forwardToText = forwardToText;
    this.phoneNumberInput = phoneNumberInput;
  }

  @NonNull
  @Override
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CallForwardSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallForwardSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is the layout's own root, which bind needs; the parent,
    // when given, only shapes its layout params.
    View root = inflater.inflate(R.layout.call_forward_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallForwardSettingsBinding bind(@NonNull View rootView) {
    // forwardToText comes from forward_caller_id_text and phoneNumberInput from
    // forward_number_input; each result is cast to the field's widget type.
    return new CallForwardSettingsBinding(rootView, (TextView) rootView.findViewById(R.id.forward_caller_id_text), (EditText) rootView.findViewById(R.id.forward_number_input));
  }
}
