/*
 * Binds the settings screen: a ScrollView of rows for profile, call settings, messaging, meetings,
 * voicemail, contacts, a dark mode switch, MFA and logout, plus a debug section with build info
 * and a bottom logo. Callers either inflate the layout, which then calls bind on the new root, or
 * bind a root they already have. bind looks up each view in turn and stops with a
 * NullPointerException naming the first missing ID, so every field of a built binding refers to a
 * real view of the declared type.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.appcompat.widget.SwitchCompat;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vocalocity.Administration.R;

/**
 * View binding of layout/settings.xml: the settings list.
 */
public final class SettingsBinding implements ViewBinding {
  /**
   * Typed as ScrollView because bind casts the root to it, and getRoot returns that type so
   * callers need no cast.
   */
  @NonNull private final ScrollView rootView;

  @NonNull public final TextView profile;
  @NonNull public final TextView callSettings;
  @NonNull public final TextView messaging;
  @NonNull public final TextView meetingSettings;
  @NonNull public final TextView voicemailRow;
  /**
   * Unlike the rows around it, the divider is held as a plain View, so any view class with that ID
   * is accepted.
   */
  @NonNull public final View voicemailDivider;
  @NonNull public final TextView contacts;
  @NonNull public final TextView darkModeLabel;
  /**
   * SwitchCompat comes from AppCompat, so the layout must use that class or a subclass for bind to
   * succeed.
   */
  @NonNull public final SwitchCompat darkModeToggle;
  @NonNull public final TextView mfa;
  @NonNull public final TextView logout;
  @NonNull public final LinearLayout debugSection;
  @NonNull public final TextView qaBuildInfo;
  @NonNull public final ImageView bottomLogo;

  private SettingsBinding(@NonNull ScrollView rootView, @NonNull TextView profile, @NonNull TextView callSettings, @NonNull TextView messaging, @NonNull TextView meetingSettings, @NonNull TextView voicemailRow, @NonNull View voicemailDivider, @NonNull TextView contacts, @NonNull TextView darkModeLabel, @NonNull SwitchCompat darkModeToggle, @NonNull TextView mfa, @NonNull TextView logout, @NonNull LinearLayout debugSection, @NonNull TextView qaBuildInfo, @NonNull ImageView bottomLogo) {
    this.rootView = rootView;
    this.profile = profile;
    this.callSettings = callSettings;
    this.messaging = messaging;
    this.meetingSettings = meetingSettings;
    this.voicemailRow = voicemailRow;
    this.voicemailDivider = voicemailDivider;
    this.contacts = contacts;
    this.darkModeLabel = darkModeLabel;
    this.darkModeToggle = darkModeToggle;
    this.mfa = mfa;
    this.logout = logout;
    this.debugSection = debugSection;
    this.qaBuildInfo = qaBuildInfo;
    this.bottomLogo = bottomLogo;
  }

  @NonNull
  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // This shortcut passes no parent, so the root gets default layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the parent size the root's layout params while this method
    // decides attachment itself. With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Checks run in field order, so when several IDs are missing only the first, starting with
    // profile, is named in the exception.
    TextView profile = rootView.findViewById(R.id.profile);
    if (profile == null) {
      // getResourceName turns the numeric ID into its package:type/name form for the message.
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.profile));
    }
    TextView callSettings = rootView.findViewById(R.id.call_settings);
    if (callSettings == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.call_settings));
    }
    TextView messaging = rootView.findViewById(R.id.messaging);
    if (messaging == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.messaging));
    }
    TextView meetingSettings = rootView.findViewById(R.id.meeting_settings);
    if (meetingSettings == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.meeting_settings));
    }
    TextView voicemailRow = rootView.findViewById(R.id.voicemail_row);
    if (voicemailRow == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.voicemail_row));
    }
    // This lookup can fail only on absence, not on type, since any View is accepted.
    View voicemailDivider = rootView.findViewById(R.id.voicemail_divider);
    if (voicemailDivider == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.voicemail_divider));
    }
    TextView contacts = rootView.findViewById(R.id.contacts);
    if (contacts == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.contacts));
    }
    TextView darkModeLabel = rootView.findViewById(R.id.dark_mode_label);
    if (darkModeLabel == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.dark_mode_label));
    }
    // findViewById is generic, so the SwitchCompat type check happens on assignment. A view of
    // another class throws ClassCastException before the null test is reached.
    SwitchCompat darkModeToggle = rootView.findViewById(R.id.dark_mode_toggle);
    if (darkModeToggle == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.dark_mode_toggle));
    }
    TextView mfa = rootView.findViewById(R.id.mfa);
    if (mfa == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.mfa));
    }
    TextView logout = rootView.findViewById(R.id.logout);
    if (logout == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.logout));
    }
    LinearLayout debugSection = rootView.findViewById(R.id.debug_section);
    if (debugSection == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.debug_section));
    }
    TextView qaBuildInfo = rootView.findViewById(R.id.qa_build_info);
    if (qaBuildInfo == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.qa_build_info));
    }
    ImageView bottomLogo = rootView.findViewById(R.id.bottom_logo);
    if (bottomLogo == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.bottom_logo));
    }
    // The cast assumes the layout's top element is a ScrollView. Any other root makes this throw
    // ClassCastException after all fourteen lookups have passed.
    return new SettingsBinding((ScrollView) rootView, profile, callSettings, messaging, meetingSettings, voicemailRow, voicemailDivider, contacts, darkModeLabel, darkModeToggle, mfa, logout, debugSection, qaBuildInfo, bottomLogo);
  }
}
