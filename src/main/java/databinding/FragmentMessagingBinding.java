/*
 * Wraps the inflated messaging settings layout, whose root is a LinearLayout, and holds its seven
 * views. Lookups happen in the private constructor, with no separate bind method, so a binding
 * exists only through inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.vocalocity.Administration.R;

/**
 * View binding of layout/fragment_messaging.xml: the messaging settings (notifications switch,
 * sound, default number, media download policy).
 */
public final class FragmentMessagingBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  /**
   * Each field is assigned from findViewById without a cast; the generic return type is inferred
   * from the field's declared type.
   */
  @NonNull public final SwitchCompat msgNotificationsSwitch;
  @NonNull public final LinearLayout msgSoundLayout;
  @NonNull public final LinearLayout msgNumberOptionsLayout;
  @NonNull public final LinearLayout msgDefaultNumberLayout;
  @NonNull public final TextView selectedNumber;
  @NonNull public final LinearLayout mediaDownloadPolicyLayout;
  @NonNull public final TextView selectedPolicy;

  private FragmentMessagingBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.msgNotificationsSwitch = rootView.findViewById(R.id.msg_notifications_switch);
    this.msgSoundLayout = rootView.findViewById(R.id.msg_sound_layout);
    this.msgNumberOptionsLayout = rootView.findViewById(R.id.msg_number_options_layout);
    this.msgDefaultNumberLayout = rootView.findViewById(R.id.msg_default_number_layout);
    this.selectedNumber = rootView.findViewById(R.id.selected_number);
    this.mediaDownloadPolicyLayout = rootView.findViewById(R.id.media_download_policy_layout);
    this.selectedPolicy = rootView.findViewById(R.id.selected_policy);
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMessagingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is the layout root itself; the parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.fragment_messaging, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Requires the layout's root to be a LinearLayout, or this cast throws ClassCastException.
    return new FragmentMessagingBinding((LinearLayout) root);
  }
}
