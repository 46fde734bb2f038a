/*
 * Backs a login-help screen whose layout binds to the observable fields and calls the click
 * handlers. A call click dials the phone number. An email click builds a subject and body from the
 * user id and device and app details, then hands them to the mail launcher; if that returns false,
 * an error dialog shows the support phone number instead. Both clicks then send a "Login Help"
 * analytics event labelled with the source screen. The country picker lists country names, and the
 * tapped index is passed with the view model to CountryRelatedValues.set.
 */
package com.solvidor.timetocall.login;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.fragment.app.FragmentActivity;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.SolvidorMobile;
import com.solvidor.timetocall.ui.GeneralDialogFragment;
import com.solvidor.timetocall.utils.international.CountryRelatedValues;

import app.analytics2.AnalyticsTracker;
import app.launch.MailAppLauncher;
import app.launch.NativeCallRouter;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.util.AppUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ForgotPasswordViewModel
{
    /**
     * Static and public so tests can replace the launcher; one instance is shared by every view
     * model.
     */
    @VisibleForTesting
    public
    static MailAppLauncher emailHelper = new MailAppLauncher();
    @VisibleForTesting
    public
    static NativeCallRouter callHelper = new NativeCallRouter();
    /**
     * Read when clicked: onCallClicked dials this value and onEmailClicked uses email as the sole
     * To recipient.
     */
    public final ObservableField<String> phoneNumber = new ObservableField<>();
    public final ObservableField<String> email = new ObservableField<>();
    public final ObservableField<String> hint = new ObservableField<>();
    /**
     * Optional; a null value becomes an empty string in the body, and an empty value selects the
     * subject without a user id.
     */
    public final ObservableField<String> userId = new ObservableField<>();
    public final ObservableInt selectedCountryIndex = new ObservableInt();
    /**
     * Supplies the Source label for every analytics event this model sends.
     */
    private final SourceScreen source;

    public ForgotPasswordViewModel(SourceScreen source) {
        this.source = source;
    }

    /**
     * Fills the body resource with four arguments in this order: user id, device model line, OS
     * release string, then app name and version followed by the formatted version code.
     */
    private String buildEmailBody() {
        Context context = SolvidorMobile.getInstance().getApplicationContext();
        String model = String.format(context.getString(R.string.activity_forgot_password_device_type), Build.MODEL);
        String androidVersion = Build.VERSION.RELEASE;
        String appVersion = AppUtils.getAppNameAndVersion(context) + String.format(context.getString(R.string.activity_forgot_password_app_version), AppUtils.getVersionCode(context));
        String sipUser = "";

        if (userId.get() != null) {
            sipUser = userId.get();
        }

        return String.format(context.getString(R.string.activity_forgot_password_email_body), sipUser, model, androidVersion, appVersion);
    }

    private String buildEmailSubject() {
        Context context = SolvidorMobile.getInstance().getApplicationContext();
        String subject;

        // For example, a null or empty user id gives the fixed no-userId subject, while "1234" is
        // formatted into the with-userId subject.
        if (StringUtils.isEmpty(userId.get())) {
            subject = context.getString(R.string.activity_forgot_password_email_subject_no_userId);
        } else {
            subject = String.format(context.getString(R.string.activity_forgot_password_email_subject_with_userId), userId.get());
        }

        return subject;
    }

    /**
     * The builder lists names in nonInternationalIso2CountryCodes order, so which is an index into
     * that sequence.
     */
    private static void onCountrySelected(ForgotPasswordViewModel viewModel, DialogInterface dialog, int which)
    {
        CountryRelatedValues.set(viewModel, which);
        dialog.dismiss();
    }

    /**
     * For example, a call click from the login screen sends Source "Login Screen" and Action
     * "Call".
     */
    private void reportLoginHelpClick(String actionName) {
        Map<String, Object> eventParams = new HashMap<>();
        eventParams.put("Source", SourceScreen.getSourceScreen(source));
        eventParams.put("Action", actionName);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "CountrySelectionHandler:reportClick() - sending Analytics event: Login Help" +
                " action: " + actionName + " source: " + SourceScreen.getSourceScreen(source));
        AnalyticsTracker.getInstance().logEventWithParams("Login Help", eventParams);
    }

    private void showEmailError(FragmentActivity activity) {
        // Locale.ENGLISH keeps the formatting fixed whatever the device locale; the argument is
        // the support number of the current country values.
        String details = String.format(Locale.ENGLISH, activity.getString(R.string.activity_forgot_password_no_mail_error_message), CountryRelatedValues
                .getCountryValues().phoneSupportInternationalFormatting());

        // Has only an OK button, with no negative action or listener.
        GeneralDialogFragment.newInstance(
                activity.getString(R.string.activity_forgot_password_alert_dialog_title),
                details,
                activity.getString(android.R.string.ok),
                null,
                null
        ).show(activity.getSupportFragmentManager(), "TAG_EMAIL_SEND_ERR");
    }

    @SuppressWarnings("unused")
    public void onCallClicked(View view)
    {
        // The dial result is not checked, so the event is reported every time.
        callHelper.dialNumber(view.getContext(), phoneNumber.get());

        reportLoginHelpClick("Call");
    }

    @SuppressWarnings("unused")
    public void onEmailClicked(View view, FragmentActivity activity)
    {
        final Collection<String> to = new ArrayList<>(1);
        to.add(email.get());
        final Collection<String> cc = new ArrayList<>(1);
        cc.add(activity.getString(R.string.activity_forgot_password_email_cc));

        String subject = buildEmailSubject();
        String body = buildEmailBody();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ForgotPasswordActivity:emailTo() > " + email.get() + "," + userId.get() + "," + subject + "," + body);
        // A false result shows the error dialog; in either case the analytics event is sent
        // afterwards.
        boolean emailSuccess = emailHelper.executeEmail(activity, to, subject, body, cc);
        if (!emailSuccess) {
            showEmailError(activity);
        }


        reportLoginHelpClick("Email");
    }

    /**
     * Country names are added in the iteration order of the country code collection, so dialog
     * positions line up with it. The viewModel argument, not this, receives the selection.
     */
    public void showCountryPicker(ForgotPasswordViewModel viewModel, FragmentActivity activity)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_item);
        List<String> dataList = new ArrayList<>();
        for (String iso2CountryCode : CountryRelatedValues.nonInternationalIso2CountryCodes)
        {
            dataList.add(CountryRelatedValues.getCountryValues(iso2CountryCode).getCountryName());
        }
        arrayAdapter.addAll(dataList);

        builder
                .setAdapter(arrayAdapter, (dialog, which) -> onCountrySelected(viewModel, dialog, which));
        builder.show();
    }

    /**
     * Each constant carries the text sent as the analytics Source value.
     */
    public enum SourceScreen {
        FORGOT_PASSWORD_SCREEN ("Reset Password Screen"),
        LOGIN_SCREEN ("Login Screen");

        private String sourceScreen;

        SourceScreen(String sourceScreen) {
            this.sourceScreen = sourceScreen;
        }


        /**
         * Reads the label through a static helper, so a null src throws NullPointerException.
         */
        static String getSourceScreen(SourceScreen src) {
            return src.sourceScreen;
        }
    }


}
