/*
 * Wraps the inflated call settings screen and holds the root plus nine views: SwitchCompat toggles
 * for blocking incoming calls and for data calling, an info text, the never-miss-a-call and
 * data-calling rows, and two ringtone rows each with a body text. bind resolves them once by id,
 * and both inflate overloads end in it.
 */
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
  @NonNull public final SwitchCompat callSettingsBlockIncomingCallsSwitch;
  @NonNull public final TextView callSettingsDataCallingInfoTextView;
  /**
   * callSettingsNeverMissACall, dataCallingLayout and the two ringtone cells are held as plain
   * View, so only View methods such as setOnClickListener or setVisibility apply to them without a
   * cast.
   */
  @NonNull public final View callSettingsNeverMissACall;
  @NonNull public final View dataCallingLayout;
  @NonNull public final SwitchCompat dataCallingToggleBtn;
  @NonNull public final View ringtonesCell;
  @NonNull public final TextView ringtoneBody;
  @NonNull public final View externalRingtonesCell;
  @NonNull public final TextView externalRingtoneBody;

  private CallSettingsBinding(@NonNull View rootView, @NonNull SwitchCompat callSettingsBlockIncomingCallsSwitch, @NonNull TextView callSettingsDataCallingInfoTextView, @NonNull View callSettingsNeverMissACall, @NonNull View dataCallingLayout, @NonNull SwitchCompat dataCallingToggleBtn, @NonNull View ringtonesCell, @NonNull TextView ringtoneBody, @NonNull View externalRingtonesCell, @NonNull TextView externalRingtoneBody) {
    this.rootView = rootView;
    this.callSettingsBlockIncomingCallsSwitch = callSettingsBlockIncomingCallsSwitch;
    this.callSettingsDataCallingInfoTextView = callSettingsDataCallingInfoTextView;
    this.callSettingsNeverMissACall = callSettingsNeverMissACall;
    this.dataCallingLayout = dataCallingLayout;
    this.dataCallingToggleBtn = dataCallingToggleBtn;
    this.ringtonesCell = ringtonesCell;
    this.ringtoneBody = ringtoneBody;
    this.externalRingtonesCell = externalRingtonesCell;
    this.externalRingtoneBody = externalRingtoneBody;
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
    // Inflating without attaching returns the layout's own root, which bind expects; attaching,
    // when asked, is done by addView afterwards.
    View root = inflater.inflate(R.layout.call_settings_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallSettingsBinding bind(@NonNull View rootView) {
    // Nine lookups, one per field, in constructor order; each id is its field name in snake case.
    // The (View) casts impose no type, while the SwitchCompat and TextView casts throw
    // ClassCastException if the layout holds another class under that id.
    return new CallSettingsBinding(rootView, (SwitchCompat) rootView.findViewById(R.id.call_settings_block_incoming_calls_switch), (TextView) rootView.findViewById(R.id.call_settings_data_calling_info_text_view), (View) rootView.findViewById(R.id.call_settings_never_miss_a_call), (View) rootView.findViewById(R.id.data_calling_layout), (SwitchCompat) rootView.findViewById(R.id.data_calling_toggle_btn), (View) rootView.findViewById(R.id.ringtones_cell), (TextView) rootView.findViewById(R.id.ringtone_body), (View) rootView.findViewById(R.id.external_ringtones_cell), (TextView) rootView.findViewById(R.id.external_ringtone_body));
  }
}
