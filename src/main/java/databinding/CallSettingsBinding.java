package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import com.vocalocity.Administration.R;

/**
 * View binding of layout/call_settings_layout.xml: call settings.
 */
public final class CallSettingsBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final SwitchCompat b;
  @NonNull public final TextView c;
  @NonNull public final View d;
  @NonNull public final View e;
  @NonNull public final SwitchCompat z;
  @NonNull public final View x;
  @NonNull public final TextView w;
  @NonNull public final View g;
  @NonNull public final TextView f;

  private CallSettingsBinding(@NonNull View rootView, @NonNull SwitchCompat b, @NonNull TextView c, @NonNull View d, @NonNull View e, @NonNull SwitchCompat z, @NonNull View x, @NonNull TextView w, @NonNull View g, @NonNull TextView f) {
    this.rootView = rootView;
    this.b = b;
    this.c = c;
    this.d = d;
    this.e = e;
    this.z = z;
    this.x = x;
    this.w = w;
    this.g = g;
    this.f = f;
  }

  @NonNull
  @Override
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CallSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.call_settings_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallSettingsBinding bind(@NonNull View rootView) {
    return new CallSettingsBinding(rootView, (SwitchCompat) rootView.findViewById(R.id.call_settings_block_incoming_calls_switch), (TextView) rootView.findViewById(R.id.call_settings_data_calling_info_text_view), (View) rootView.findViewById(R.id.call_settings_never_miss_a_call), (View) rootView.findViewById(R.id.data_calling_layout), (SwitchCompat) rootView.findViewById(R.id.data_calling_toggle_btn), (View) rootView.findViewById(R.id.ringtones_cell), (TextView) rootView.findViewById(R.id.ringtone_body), (View) rootView.findViewById(R.id.external_ringtones_cell), (TextView) rootView.findViewById(R.id.external_ringtone_body));
  }
}
