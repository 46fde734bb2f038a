/*
 * Exposes the two-factor phone number entry layout: a Material text field and its layout, a helper
 * text, an error icon and message, and the send-code button. Unlike bindings that look views up in
 * bind, this one does every lookup in its constructor, and bind only calls it. inflate builds the
 * root, optionally attaches it, then binds.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.vocalocity.Administration.R;

/**
 * View binding of layout/two_factor_authentication_enter_phone_number.xml: the mobile number field with its helper and error texts, the send-code button.
 */
public final class TwoFactorAuthenticationEnterPhoneNumberBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final TextInputLayout mobileNumberInputLayout;
  @NonNull public final TextInputEditText twoFactorAuthenticationMobileNumberEditText;
  @NonNull public final TextView helperText;
  @NonNull public final ImageView errorIndicator;
  @NonNull public final TextView errorMessageText;
  @NonNull public final Button sendCodeButton;

  /**
   * Each assignment relies on the generic findViewById, so a view of the wrong class throws
   * ClassCastException here. An absent ID stores null without any check.
   */
  private TwoFactorAuthenticationEnterPhoneNumberBinding(@NonNull View rootView) {
    this.rootView = rootView;
    mobileNumberInputLayout = rootView.findViewById(R.id.mobile_number_input_layout);
    twoFactorAuthenticationMobileNumberEditText = rootView.findViewById(R.id.two_factor_authentication_mobile_number_edit_text);
    helperText = rootView.findViewById(R.id.helper_text);
    errorIndicator = rootView.findViewById(R.id.error_indicator);
    errorMessageText = rootView.findViewById(R.id.error_message_text);
    sendCodeButton = rootView.findViewById(R.id.send_code_button);
  }

  @NonNull
  @Override
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoFactorAuthenticationEnterPhoneNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TwoFactorAuthenticationEnterPhoneNumberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params at inflation. Setting attachToParent true with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.two_factor_authentication_enter_phone_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TwoFactorAuthenticationEnterPhoneNumberBinding bind(@NonNull View rootView) {
    return new TwoFactorAuthenticationEnterPhoneNumberBinding(rootView);
  }
}
