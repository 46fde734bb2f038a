/*
 * Wraps the inflated voicemail settings screen, rooted in a ScrollView, and holds twenty-five
 * widgets: a status text and switch, PIN and e-mail rows, three labelled switches, and four
 * greeting rows of a title with play and record buttons. Both inflate overloads call bind, which
 * looks up every view by id, throws a NullPointerException naming the first one absent, and only
 * after all are found builds the binding through the private constructor. Fields are final and set
 * once, so a binding always reflects the tree it was bound to.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import androidx.appcompat.widget.SwitchCompat;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vocalocity.Administration.R;

/**
 * View binding of layout/fragment_voicemail_settings.xml: voicemail on/off, PIN, e-mail, notification and the four greetings.
 */
public final class FragmentVoicemailSettingsBinding implements ViewBinding {
  /**
   * Typed as ScrollView because bind casts the root to it.
   */
  @NonNull private final ScrollView rootView;

  @NonNull public final TextView voicemailStatus;
  @NonNull public final SwitchCompat voicemailSwitch;
  @NonNull public final TextView pinLabel;
  @NonNull public final Button pinButton;
  @NonNull public final TextView emailLabel;
  @NonNull public final TextView emailText;
  @NonNull public final Button emailButton;
  @NonNull public final TextView announcementLabel;
  @NonNull public final SwitchCompat announcementSwitch;
  @NonNull public final TextView transferLabel;
  @NonNull public final SwitchCompat transferSwitch;
  @NonNull public final TextView advancedLabel;
  @NonNull public final SwitchCompat advancedSwitch;
  /**
   * Each greeting has the same three fields, title, play button and record button, in the order
   * name, busy, out of office, unavailable, which the constructor and bind follow.
   */
  @NonNull public final TextView nameTitle;
  @NonNull public final Button namePlayButton;
  @NonNull public final Button nameRecordButton;
  @NonNull public final TextView busyTitle;
  @NonNull public final Button busyPlayButton;
  @NonNull public final Button busyRecordButton;
  @NonNull public final TextView outOfOfficeTitle;
  @NonNull public final Button outOfOfficePlayButton;
  @NonNull public final Button outOfOfficeRecordButton;
  @NonNull public final TextView unavailableTitle;
  @NonNull public final Button unavailablePlayButton;
  @NonNull public final Button unavailableRecordButton;

  /**
   * The private constructor only stores references; it is reached only from bind, after every
   * argument has been checked for null.
   */
  private FragmentVoicemailSettingsBinding(@NonNull ScrollView rootView, @NonNull TextView voicemailStatus, @NonNull SwitchCompat voicemailSwitch, @NonNull TextView pinLabel, @NonNull Button pinButton, @NonNull TextView emailLabel, @NonNull TextView emailText, @NonNull Button emailButton, @NonNull TextView announcementLabel, @NonNull SwitchCompat announcementSwitch, @NonNull TextView transferLabel, @NonNull SwitchCompat transferSwitch, @NonNull TextView advancedLabel, @NonNull SwitchCompat advancedSwitch, @NonNull TextView nameTitle, @NonNull Button namePlayButton, @NonNull Button nameRecordButton, @NonNull TextView busyTitle, @NonNull Button busyPlayButton, @NonNull Button busyRecordButton, @NonNull TextView outOfOfficeTitle, @NonNull Button outOfOfficePlayButton, @NonNull Button outOfOfficeRecordButton, @NonNull TextView unavailableTitle, @NonNull Button unavailablePlayButton, @NonNull Button unavailableRecordButton) {
    this.rootView = rootView;
    this.voicemailStatus = voicemailStatus;
    this.voicemailSwitch = voicemailSwitch;
    this.pinLabel = pinLabel;
    this.pinButton = pinButton;
    this.emailLabel = emailLabel;
    this.emailText = emailText;
    this.emailButton = emailButton;
    this.announcementLabel = announcementLabel;
    this.announcementSwitch = announcementSwitch;
    this.transferLabel = transferLabel;
    this.transferSwitch = transferSwitch;
    this.advancedLabel = advancedLabel;
    this.advancedSwitch = advancedSwitch;
    this.nameTitle = nameTitle;
    this.namePlayButton = namePlayButton;
    this.nameRecordButton = nameRecordButton;
    this.busyTitle = busyTitle;
    this.busyPlayButton = busyPlayButton;
    this.busyRecordButton = busyRecordButton;
    this.outOfOfficeTitle = outOfOfficeTitle;
    this.outOfOfficePlayButton = outOfOfficePlayButton;
    this.outOfOfficeRecordButton = outOfOfficeRecordButton;
    this.unavailableTitle = unavailableTitle;
    this.unavailablePlayButton = unavailablePlayButton;
    this.unavailableRecordButton = unavailableRecordButton;
  }

  /**
   * Returns the ScrollView type so callers can scroll without casting.
   */
  @NonNull
  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attaching, so the root gets no parent layout params.
   */
  @NonNull
  public static FragmentVoicemailSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVoicemailSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the ScrollView root that bind casts; when asked,
    // addView attaches it before bind runs, which does not change the lookups.
    View root = inflater.inflate(R.layout.fragment_voicemail_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Every inflate path ends in bind, so the null checks there run for inflated and for handed-in
    // views alike.
    return bind(root);
  }

  @NonNull
  public static FragmentVoicemailSettingsBinding bind(@NonNull View rootView) {
    // Each lookup is followed by a null check, so a layout missing any of these ids fails here
    // with the id's resource name instead of a later NullPointerException in a caller.
    TextView voicemailStatus = rootView.findViewById(R.id.voicemail_status);
    if (voicemailStatus == null) {
      // getResourceName turns the numeric id into its package:type/name form for the message.
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.voicemail_status));
    }
    SwitchCompat voicemailSwitch = rootView.findViewById(R.id.voicemail_switch);
    if (voicemailSwitch == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.voicemail_switch));
    }
    // PIN row: label then button, matching the constructor's argument order.
    TextView pinLabel = rootView.findViewById(R.id.pin_label);
    if (pinLabel == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.pin_label));
    }
    // A view of the wrong class under an id throws ClassCastException at this assignment, since
    // the local's type sets the generic return type.
    Button pinButton = rootView.findViewById(R.id.pin_button);
    if (pinButton == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.pin_button));
    }
    // The e-mail row has three views, label, text and button, the only row with a separate text
    // beside its label.
    TextView emailLabel = rootView.findViewById(R.id.email_label);
    if (emailLabel == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.email_label));
    }
    TextView emailText = rootView.findViewById(R.id.email_text);
    if (emailText == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.email_text));
    }
    Button emailButton = rootView.findViewById(R.id.email_button);
    if (emailButton == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.email_button));
    }
    // Three label and switch pairs follow in the order announcement, transfer, advanced; the
    // pairing matters because the constructor takes them by position.
    TextView announcementLabel = rootView.findViewById(R.id.announcement_label);
    if (announcementLabel == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.announcement_label));
    }
    SwitchCompat announcementSwitch = rootView.findViewById(R.id.announcement_switch);
    if (announcementSwitch == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.announcement_switch));
    }
    TextView transferLabel = rootView.findViewById(R.id.transfer_label);
    if (transferLabel == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.transfer_label));
    }
    // transferSwitch sits with transferLabel; label and switch are separate views, so text and
    // checked state are set on different fields.
    SwitchCompat transferSwitch = rootView.findViewById(R.id.transfer_switch);
    if (transferSwitch == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.transfer_switch));
    }
    TextView advancedLabel = rootView.findViewById(R.id.advanced_label);
    if (advancedLabel == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.advanced_label));
    }
    SwitchCompat advancedSwitch = rootView.findViewById(R.id.advanced_switch);
    if (advancedSwitch == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.advanced_switch));
    }
    // Greeting rows start here: for each greeting the title, play button and record button are
    // found in that order.
    TextView nameTitle = rootView.findViewById(R.id.name_title);
    if (nameTitle == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.name_title));
    }
    // namePlayButton and nameRecordButton are distinct buttons, so a play action and a record
    // action attach to different views.
    Button namePlayButton = rootView.findViewById(R.id.name_play_button);
    if (namePlayButton == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.name_play_button));
    }
    Button nameRecordButton = rootView.findViewById(R.id.name_record_button);
    if (nameRecordButton == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.name_record_button));
    }
    // Busy greeting row, the same three-view shape as the name row.
    TextView busyTitle = rootView.findViewById(R.id.busy_title);
    if (busyTitle == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.busy_title));
    }
    Button busyPlayButton = rootView.findViewById(R.id.busy_play_button);
    if (busyPlayButton == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.busy_play_button));
    }
    Button busyRecordButton = rootView.findViewById(R.id.busy_record_button);
    if (busyRecordButton == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.busy_record_button));
    }
    // Out-of-office greeting row; its ids use out_of_office_ while the fields use outOfOffice.
    TextView outOfOfficeTitle = rootView.findViewById(R.id.out_of_office_title);
    if (outOfOfficeTitle == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.out_of_office_title));
    }
    Button outOfOfficePlayButton = rootView.findViewById(R.id.out_of_office_play_button);
    if (outOfOfficePlayButton == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.out_of_office_play_button));
    }
    Button outOfOfficeRecordButton = rootView.findViewById(R.id.out_of_office_record_button);
    if (outOfOfficeRecordButton == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.out_of_office_record_button));
    }
    // Unavailable greeting row, the last of the four.
    TextView unavailableTitle = rootView.findViewById(R.id.unavailable_title);
    if (unavailableTitle == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.unavailable_title));
    }
    // Play and record buttons for this greeting are checked separately, so the message names
    // exactly which one is missing.
    Button unavailablePlayButton = rootView.findViewById(R.id.unavailable_play_button);
    if (unavailablePlayButton == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.unavailable_play_button));
    }
    Button unavailableRecordButton = rootView.findViewById(R.id.unavailable_record_button);
    if (unavailableRecordButton == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.unavailable_record_button));
    }
    // Reached only when all twenty-five lookups succeeded; the cast requires the layout root to be
    // a ScrollView, and the arguments must stay in the constructor's parameter order since many
    // share a type and a swap would still compile.
    return new FragmentVoicemailSettingsBinding((ScrollView) rootView, voicemailStatus, voicemailSwitch, pinLabel, pinButton, emailLabel, emailText, emailButton, announcementLabel, announcementSwitch, transferLabel, transferSwitch, advancedLabel, advancedSwitch, nameTitle, namePlayButton, nameRecordButton, busyTitle, busyPlayButton, busyRecordButton, outOfOfficeTitle, outOfOfficePlayButton, outOfOfficeRecordButton, unavailableTitle, unavailablePlayButton, unavailableRecordButton);
  }
}
