/*
 * Wraps the inflated code-entry screen and holds its seven views: prompt text, the Material input
 * layout with its edit text, an error icon and message, the resend text and the submit button. The
 * constructor does the lookups and bind only calls it, so both inflate overloads and bind lead to
 * the same code.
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
 * View binding of layout/fragment_two_factor_authentication_enter_code.xml: the code field with its error text, the resend link, the submit button.
 */
public final class FragmentTwoFactorAuthenticationEnterCodeBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final TextView enterDigitCodeTextView;
  /**
   * The container and its inner field are held separately: TextInputLayout offers container-level
   * settings, while typed text lives in the TextInputEditText.
   */
  @NonNull public final TextInputLayout twoFactorAuthenticationCodeInputLayout;
  @NonNull public final TextInputEditText twoFactorAuthenticationCodeEditText;
  @NonNull public final ImageView errorIcon;
  @NonNull public final TextView errorMessageTextView;
  @NonNull public final TextView resendNowTextview;
  @NonNull public final Button submitButton;

  private FragmentTwoFactorAuthenticationEnterCodeBinding(@NonNull View rootView) {
    this.rootView = rootView;
    // Assignments infer the view type from each field, so no casts appear; a view of another class
    // under an id still throws ClassCastException.
    enterDigitCodeTextView = rootView.findViewById(R.id.enter_digit_code_text_view);
    twoFactorAuthenticationCodeInputLayout = rootView.findViewById(R.id.two_factor_authentication_code_input_layout);
    twoFactorAuthenticationCodeEditText = rootView.findViewById(R.id.two_factor_authentication_code_edit_text);
    errorIcon = rootView.findViewById(R.id.error_icon);
    errorMessageTextView = rootView.findViewById(R.id.error_message_text_view);
    resendNowTextview = rootView.findViewById(R.id.resend_now_textview);
    submitButton = rootView.findViewById(R.id.submit_button);
  }

  @NonNull
  @Override
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTwoFactorAuthenticationEnterCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTwoFactorAuthenticationEnterCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the result is the layout root that bind wraps; attaching
    // follows with addView.
    View root = inflater.inflate(R.layout.fragment_two_factor_authentication_enter_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTwoFactorAuthenticationEnterCodeBinding bind(@NonNull View rootView) {
    return new FragmentTwoFactorAuthenticationEnterCodeBinding(rootView);
  }
}
