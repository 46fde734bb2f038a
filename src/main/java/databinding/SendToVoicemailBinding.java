/*
 * Holds typed references to the send-to-voicemail layout: a seek bar with one text beside it for
 * the current duration and one for the maximum. inflate builds the layout, optionally adds it to a
 * parent, and passes the root to bind, which does all three lookups in one constructor call.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.vocalocity.Administration.R;

/**
 * View binding of layout/send_to_voicemail.xml: send to voicemail.
 */
public final class SendToVoicemailBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final TextView durationText;
  @NonNull public final SeekBar durationSeekBar;
  @NonNull public final TextView maxDurationText;

  private SendToVoicemailBinding(@NonNull View rootView, @NonNull TextView durationText, @NonNull SeekBar durationSeekBar, @NonNull TextView maxDurationText) {
    this.rootView = rootView;
    this.durationText = durationText;
    this.durationSeekBar = durationSeekBar;
    this.maxDurationText = maxDurationText;
  }

  @NonNull
  @Override
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SendToVoicemailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendToVoicemailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent supply layout params. Setting
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.send_to_voicemail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendToVoicemailBinding bind(@NonNull View rootView) {
    // None of the three results is checked for null, and each cast throws ClassCastException on a
    // view of another class.
    return new SendToVoicemailBinding(rootView, (TextView) rootView.findViewById(R.id.voicemail_seconds_text), (SeekBar) rootView.findViewById(R.id.voicemail_seconds_bar), (TextView) rootView.findViewById(R.id.voicemail_max_seconds_text));
  }
}
