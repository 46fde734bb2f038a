/*
 * Help and feedback screen that binds its layout to itself, so that taps on cells reach
 * onFeedbackCellClicked. Each cell id opens a page, another activity or the app-rating flow, and
 * every tap is recorded as an analytics event with the cell's label. When the report-issue feature
 * flag is off, reporting a problem builds a support email from the account details. If no mail app
 * can send it, a dialog shows the support phone number as a link.
 */
package com.solvidor.timetocall.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import core.platform.base.analytics.AnalyticsTracker;
import core.platform.base.config.FeatureFlagManager;
import core.platform.base.logging.LogTags;
import core.platform.base.logging.Logger;

import com.vocalocity.Administration.R;
import com.solvidor.infrastructure.utils.AppInfo;
import com.solvidor.timetocall.databinding.FeedbackBinding;
import com.solvidor.timetocall.invite.InviteTeamMemberActivity;
import com.solvidor.timetocall.launchers.AppRater;
import com.solvidor.timetocall.launchers.MailComposer;
import com.solvidor.timetocall.launchers.UriLauncher;
import com.solvidor.timetocall.nqt.NqtNetworkDetectionActivity;
import com.solvidor.timetocall.nqt.NqtTestingActivity;
import com.solvidor.timetocall.settings.reportissue.ReportIssueActivity;
import com.solvidor.timetocall.utils.ActivityProvider;
import com.solvidor.timetocall.utils.DialogStyler;
import com.solvidor.timetocall.utils.international.CountryRelatedValues;
import com.solvidor.vbs.account.AccountManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Feedback activity and is the entry point for all help/feedback related activities
 */
public class FeedbackActivity extends AppCompatActivity {

    /**
     * Setting this activity on the binding lets the layout route cell clicks to
     * onFeedbackCellClicked.
     */
    FeedbackBinding binding;

    private final MailComposer mailComposer = new MailComposer();

    /**
     * Returns this activity; the click handler gets the activity to launch from through it.
     */
    private ActivityProvider<AppCompatActivity> activityProvider = new ActivityProvider<AppCompatActivity>() {
        @Override
        public AppCompatActivity getActivity() {
            return FeedbackActivity.this;
        }
    };

    /**
     * Fills the localized body template in this argument order: device, OS version, app name and
     * version, email, activation number, account id, and the DID list printed as a list, such as
     * "[a, b]".
     */
    private String buildSupportBody(AccountManager mgr) {

        final String deviceName = String.format(getString(R.string.settings_help_center_device_name), Build.MODEL);
        final String osVersion = Build.VERSION.RELEASE;
        final String appVersion = AppInfo.getAppName(this) + String.format(getString(R.string.settings_help_center_app_version), AppInfo.getVersionName(this));
        final String email = AccountManager.getInstance().getUserInfo().getEmail();
        final List<String> dids = mgr.getUserInfo().getDids();
        // With no DIDs, the template gets a one-item list holding a placeholder instead of an
        // empty "[]".
        if (dids.isEmpty()) {
            dids.add(getString(R.string.settings_report_a_problem_empty_did));
        }
        return String.format(getString(R.string.settings_help_center_customer_body), deviceName, osVersion, appVersion, email, mgr.getUserInfo().getActivationNumber(),  mgr.getUserInfo().getAccountId(), dids);
    }

    /**
     * Sends to the support address for the current country, with the activation number in the
     * subject and a fixed cc address.
     */
    private void emailToCare() {

        Logger.getInstance().debug(LogTags.Category.ACTIVITIES, "FeedbackActivity:emailToCare() invoked.");

        Collection<String> to = new ArrayList<String>(1);
        to.add(CountryRelatedValues.getCountryValues().getSupportEmail());

        AccountManager mgr = AccountManager.getInstance();
        final String activationNumber = mgr.getUserInfo().getActivationNumber();
        final String subject = String.format(getString(R.string.settings_help_center_subject), activationNumber);
        final String body = buildSupportBody(mgr);

        Collection<String> cc = new ArrayList<String>(1);
        cc.add(getString(R.string.settings_help_email_cc));

        boolean emailFlowSuccessful = mailComposer.sendEmail(this, to, subject, body, cc); // send email.

        // sendEmail returns false when no mail flow could be started; the user then gets the phone
        // number instead.
        if (!emailFlowSuccessful) { // no mail app configured
            showNoMailDialog();
        }
    }

    /**
     * An empty status URL leaves the system status cell with nothing to open, so the cell is
     * removed from the layout.
     */
    private void hideSystemStatusIfEmpty() {
        String systemStatus = CountryRelatedValues.getCountryValues().getSystemStatus();
        if (systemStatus.isEmpty()) {
            View systemStatusCell = (View) findViewById(R.id.feedback_system_status_cell);
            systemStatusCell.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the NQT_SESSION_KEY flag on to the testing screen so it opens straight into a
     * session.
     */
    private void openNqtIfRequested() {
        Intent intent = getIntent();
        if (intent.getBooleanExtra("NQT_SESSION_KEY", false)) {
            Intent nqt = new Intent(this, NqtTestingActivity.class);
            nqt.putExtra("NQT_SESSION_KEY", true);
            startActivity(nqt);
        }
    }

    /**
     * Every tap produces one "Help And Feedback" event whose Type attribute is the label the click
     * handler chose; for an unknown id that label is null.
     */
    private void reportFeedbackCellClicked(String feedbackCell) {

        Logger.getInstance().debug(LogTags.Category.ACTIVITIES, "FeedbackActivity:reportFeedbackCellClicked() invoked with type: " + feedbackCell);

        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("Type", feedbackCell);
        AnalyticsTracker.getInstance().trackEvent("Help And Feedback", attributes);
    }

    private void showNoMailDialog() {
        String phoneNumber = CountryRelatedValues.getCountryValues().phoneSupportLinkify();
        String message = String.format(getString(R.string.settings_help_no_mail_error_message), phoneNumber);

        SpannableString spanText = new SpannableString(message);
        final String phoneScheme = getString(R.string.settings_help_phone_scheme);
        // The pattern is built from the phone number text itself, so each place that number
        // appears in the message becomes a link with phoneScheme in front of it.
        Linkify.addLinks(spanText, Pattern.compile(phoneNumber), phoneScheme);

        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.SolvidorAlertGeneralDialogStyle)
                .setMessage(spanText)
                .setPositiveButton(getString(android.R.string.ok), null)
                .setTitle(getString(R.string.settings_help_alert_dialog_title))
                .setCancelable(false)
                .create();

        // Styling is applied when the dialog is shown, because its buttons and views exist only
        // from then on.
        alertDialog.setOnShowListener(dialog -> DialogStyler.applyStyle((AlertDialog) alertDialog, getApplicationContext()));

        alertDialog.show();
        ((TextView) alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        Logger.getInstance().debug(LogTags.Category.ACTIVITIES, "SettingsActivity:onCreate() invoked.");

        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_feedback);
        binding.setActivity(this);

        hideSystemStatusIfEmpty();

        // A null bundle means first creation, so the NQT screen is not opened again when the
        // activity is recreated.
        if (savedInstanceState == null) {
            openNqtIfRequested();
        }
    }

    /**
     * Each case sets the analytics label and starts the matching destination; the event is sent
     * after the switch, even for ids with no case.
     */
    public void onFeedbackCellClicked(View view) {

        Logger.getInstance().debug(LogTags.Category.ACTIVITIES, "FeedbackActivity:onFeedbackCellClicked() with view: " + view);

        AppCompatActivity activity = activityProvider.getActivity();

        String type = null;

        final int id = view.getId();
        switch (id) {
            case R.id.feedback_system_status:
                type = getString(R.string.activity_feedback_system_status);
                Uri systemStatusUri = Uri.parse(CountryRelatedValues.getCountryValues().getSystemStatus());
                UriLauncher.open(activityProvider.getActivity(), systemStatusUri);
                break;
            case R.id.feedback_network_test:
                type = getString(R.string.activity_feedback_network_test);
                Intent networkTestingIntent = new Intent(this, NqtNetworkDetectionActivity.class);
                activityProvider.getActivity().startActivity(networkTestingIntent);
                break;
            case R.id.feedback_faq:
                type = getString(R.string.activity_feedback_faq);
                Uri faqUri = Uri.parse(CountryRelatedValues.getCountryValues().getVbcSupportPageMobile());
                UriLauncher.open(activityProvider.getActivity(), faqUri);
                break;
            case R.id.feedback_rate_our_app:
                type = getString(R.string.activity_feedback_rate_our_app);
                AppRater.rateApp(activity);
                break;
            case R.id.feedback_feedback:
                activity.startActivity(new Intent(activity, SendFeedbackActivity.class));
                // The only label taken from a literal string; the other cases read it from
                // resources.
                type = "Send Feedback & Questions";
                break;
            case R.id.feedback_report_a_problem:
                type = getString(R.string.activity_feedback_report_a_problem);
                // With the flag enabled, the report goes to ReportIssueActivity with the cell
                // label passed along; otherwise it goes to a support email.
                if (FeatureFlagManager.getInstance().isEnabled("report_issue_feature_flag", true, true)) {
                    ReportIssueActivity.Companion.start(activityProvider.getActivity(), type, null);
                }
                else {
                    emailToCare();
                }
                break;
            case R.id.feedback_invite_a_team_member:
                type = getString(R.string.activity_feedback_invite_a_team_member);
                InviteTeamMemberActivity.start(activity, "Feedback");
                break;
            case R.id.feedback_about:
                type = getString(R.string.activity_feedback_about);
                activity.startActivity(new Intent(activity, AboutActivity.class));
                break;
            // An id with no case leaves the label null, and the tap is still recorded.
            default:
                break;
        }

        reportFeedbackCellClicked(type);
    }
}
