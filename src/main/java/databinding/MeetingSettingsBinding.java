/*
 * Wraps an inflated meeting settings layout so callers reach its ringtone row and description text
 * through typed fields instead of repeated lookups. Views come in two ways: inflate builds the
 * layout and hands it to bind, or bind is called on a root that already exists. bind checks both
 * required views before the constructor runs, so a built binding never holds a null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vocalocity.Administration.R;

/**
 * View binding of layout/meeting_settings.xml: the ringtone row and its description (the chosen sound).
 */
public final class MeetingSettingsBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final LinearLayout ringtoneOption;
  @NonNull public final TextView ringtoneCellDescription;

  private MeetingSettingsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout ringtoneOption, @NonNull TextView ringtoneCellDescription) {
    this.rootView = rootView;
    this.ringtoneOption = ringtoneOption;
    this.ringtoneCellDescription = ringtoneCellDescription;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeetingSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params suited to it, and attaching is left
    // to the next step. When attachToParent is true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.meeting_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeetingSettingsBinding bind(@NonNull View rootView) {
    LinearLayout ringtoneOption = rootView.findViewById(R.id.ringtone_option);
    if (ringtoneOption == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.ringtone_option));
    }
    TextView ringtoneCellDescription = rootView.findViewById(R.id.ringtone_cell_description);
    if (ringtoneCellDescription == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.ringtone_cell_description));
    }
    return new MeetingSettingsBinding((LinearLayout) rootView, ringtoneOption, ringtoneCellDescription);
  }
}
