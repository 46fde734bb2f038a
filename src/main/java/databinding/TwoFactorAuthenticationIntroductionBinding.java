/*
 * Gives typed access to the two-factor introduction layout: a content group, a learn-more text, a
 * phone number area with its edit text and verified icon, and a button to enter a number. bind
 * passes the root straight to the constructor, which finds every view. inflate creates that root
 * and may add it to a parent first.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.vocalocity.Administration.R;

/**
 * View binding of layout/two_factor_authentication_introduction.xml: the registered mobile number with its verified mark, the button to enter one, a learn-more link.
 */
public final class TwoFactorAuthenticationIntroductionBinding implements ViewBinding {
  @NonNull private final View rootView;
  /**
   * contentGroup and phoneNumberLayout are held as plain View, so any class with those IDs fits.
   * Only the other four fields narrow the type.
   */
  @NonNull public final View contentGroup;
  @NonNull public final TextView learnMoreTextView;
  @NonNull public final View phoneNumberLayout;
  @NonNull public final TextInputEditText mobileNumberEditText;
  @NonNull public final ImageView verifiedIcon;
  @NonNull public final Button enterPhoneNumberButton;

  /**
   * Lookups are not checked: a missing ID leaves its field null, and a mismatched class throws
   * ClassCastException on assignment.
   */
  private TwoFactorAuthenticationIntroductionBinding(@NonNull View rootView) {
    this.rootView = rootView;
    contentGroup = rootView.findViewById(R.id.content_group);
    learnMoreTextView = rootView.findViewById(R.id.learn_more_text_view);
    phoneNumberLayout = rootView.findViewById(R.id.phone_number_layout);
    mobileNumberEditText = rootView.findViewById(R.id.mobile_number_edit_text);
    verifiedIcon = rootView.findViewById(R.id.verified_icon);
    enterPhoneNumberButton = rootView.findViewById(R.id.enter_phone_number_button);
  }

  @NonNull
  @Override
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoFactorAuthenticationIntroductionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TwoFactorAuthenticationIntroductionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params. Attachment is done below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.two_factor_authentication_introduction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TwoFactorAuthenticationIntroductionBinding bind(@NonNull View rootView) {
    return new TwoFactorAuthenticationIntroductionBinding(rootView);
  }
}
