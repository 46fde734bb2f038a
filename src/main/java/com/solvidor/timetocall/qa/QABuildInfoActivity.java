/*
 * Builds a QA screen that shows build and environment details and lets a tester change flags,
 * preferences and call-engine settings, then report issues, email logs, check phone numbers, force
 * crashes, seed sample calls and set call-quality parameters. onCreate does all the wiring. Each
 * switch is first set from its backing store (FeatureFlags, Pref, AttachmentSettings,
 * CallsManager, ToggleFeatureManager or RetrofitFactory), and its static handler then writes any
 * change back. Four EditText fields are the only state onCreate shares with the click handlers. A
 * report-issue request either reaches onSelectionConfirmed directly or goes through
 * DatabaseSelectionDialog, which calls back into that method.
 */
package com.solvidor.timetocall.qa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;

import com.vocalocity.Administration.R;
import com.solvidor.calls.CallsManager;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.timetocall.BuildVariant;
import com.solvidor.timetocall.FeatureFlags;
import com.solvidor.timetocall.Pref;
import com.solvidor.timetocall.model.FlowControlProvider;
import com.solvidor.timetocall.settings.reportissue.ReportIssueActivity;

import attachment.AttachmentSettings;
import bus.BusManager;
import jalvoto.JalvoToConstants;
import app.chat.ContactsUtils;
import app.chat.VersionInfoManager;
import app.actions2.ToggleFeatureManager;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;
import app.util.StringUtils;
import app.torsarix.TorsarixApiProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements the dialog callback so a database selection made in DatabaseSelectionDialog comes
 * back to this activity and starts ReportIssueActivity.
 */
public class QABuildInfoActivity extends AppCompatActivity implements DatabaseSelectionDialog.DatabaseSelectionCallback {

    /**
     * The four inputs are assigned in onCreate and read or rewritten by the click handlers, so
     * they are null until onCreate has run. The handlers are only attached in onCreate, which
     * prevents them from seeing null fields.
     */
    EditText numberOfCallsToAdd;
    EditText nextMosScore;
    EditText jalvoToDir;
    EditText jalvoToBucket;

    /**
     * Each static toggle handler matches the OnCheckedChangeListener signature and ignores the
     * button argument. It only writes the new state to its backing store.
     */
    private static void onOAuth2LoginToggled(CompoundButton compoundButton, boolean toggled) {
        FeatureFlags.setEnabled(FeatureFlags.FeatureFlag.OAUTH2_LOGIN, toggled);
    }

    /**
     * Once this flag is on, onCreate disables the switch, so from this screen the flag can only be
     * turned on, never back off.
     */
    private static void onMeetingsCallLogToggled(CompoundButton compoundButton, boolean toggled) {
        FeatureFlags.setEnabled(FeatureFlags.FeatureFlag.MEETINGS_CALL_LOG, toggled);
    }

    private static void onNoLimitAttachmentsToggled(CompoundButton compoundButton, boolean toggled) {
        AttachmentSettings.setNoLimitAttachments(toggled);
    }

    private static void onNoAttachmentDraftsCleanupToggled(CompoundButton compoundButton, boolean toggled) {
        AttachmentSettings.setNoAttachmentDraftsCleanup(toggled);
    }

    /**
     * The switch labelled for sending WAV data drives DevModeHandler's dev mode, and onCreate
     * reads its initial state back from DevModeHandler.isDevMode().
     */
    private static void onSendWavViaTorsarixToggled(CompoundButton compoundButton, boolean toggled) {
        DevModeHandler.setDevMode(toggled);
    }
    private static void onAlwaysRateThisCallToggled(CompoundButton compoundButton, boolean toggled) {
        Pref.getInstance().setAlwaysRateThisCall(toggled);
    }
    private static void onAllowPelveRiaToggled(CompoundButton compoundButton, boolean toggled) {
        Pref.getInstance().setAllowPelveRia(toggled);
    }

    private static void onServerSelectionMenuToggled(CompoundButton compoundButton, boolean toggled) {
        Pref.getInstance().setDisplayEnvironmentMenu(toggled);
    }

    private static void onInAppUpdatesToggled(CompoundButton compoundButton, boolean toggled) {
        Pref.getInstance().setInAppUpdates(toggled);
    }

    private void onReportIssueClicked(View view) {
        onReportIssue();
    }

    private void onSendLogsClicked(View view) {
        onSendLogs();
    }

    /**
     * Reads the typed number and asks ContactsUtils for an E.164 form. A null result is shown as
     * "Invalid: " followed by the raw input, and any other result as "Valid: " followed by the
     * formatted number.
     */
    private void onVerifyPhoneNumberClicked(View view) {
        String phoneNumber = ((TextView) findViewById(R.id.qa_pnv_phone_number_to_verify)).getText().toString();
        Context context = this;
        String formattedNumber = ContactsUtils.getFormattedNumber(context, phoneNumber, PhoneUtils.PhoneNumberFormat.E164);
        if(formattedNumber == null) {
            ((TextView) findViewById(R.id.qa_pnv_phone_verification_status)).setText("Invalid: " + phoneNumber);
        } else {
            ((TextView) findViewById(R.id.qa_pnv_phone_verification_status)).setText("Valid: " + formattedNumber);
        }
    }

    private static void onMeetingsJoinWithVideoToggled(CompoundButton compoundButton, boolean toggled) {
        FeatureFlags.setEnabled(FeatureFlags.FeatureFlag.MEETINGS_JOIN_WITH_VIDEO, toggled);
    }

    /**
     * Calls destroyTorsarix on the shared proxy instance so a tester can watch what happens when
     * that component goes away during use.
     */
    private static void onCrashTorsarixClicked(View view) {
        TorsarixApiProxy.getInstance().destroyTorsarix();
    }

    /**
     * The exception is thrown inside a click listener on the main thread and nothing here catches
     * it, so it reaches the thread's uncaught-exception handler.
     */
    private static void onCrashAppClicked(View view) {
        // simulate Runtime exception
        throw new RuntimeException("Crash test pressed");
    }

    private static void onTorsarixDevModeToggled(CompoundButton compoundButton, boolean toggled) {
        CallsManager.getInstance().setAudioQualityDevMode(toggled);
    }

    private static void onTorsarixSrtpToggled(CompoundButton compoundButton, boolean toggled) {
        CallsManager.getInstance().setSrtp(toggled);
    }


    /**
     * Empty input is ignored. Any other text goes to Integer.parseInt, so "25" asks CallLogSeeder
     * for 25 sample calls. Text that is not a valid int makes parseInt throw, and nothing catches
     * it here.
     */
    private void onAddCallsClicked(View view) {
        String numberOfCallsToAddInput = numberOfCallsToAdd.getText().toString();
        if (!StringUtils.isEmpty(numberOfCallsToAddInput)) {
            int numberOfCalls = Integer.parseInt(numberOfCallsToAddInput);
            CallLogSeeder.insertSampleCalls(numberOfCalls);
        }
    }

    /**
     * A non-empty value turns prediction on and stores the parsed double as the threshold, so
     * "3.5" gives predictionEnabled = true and threshold = 3.5. These static fields are global, so
     * the change applies to everything that reads JalvoToConstants in this process.
     */
    private void onMosScoreNextClicked(View view) {
        String nextScore = nextMosScore.getText().toString();
        if (!StringUtils.isEmpty(nextScore)) {
            JalvoToConstants.predictionEnabled = true;
            JalvoToConstants.threshold = Double.valueOf(nextScore);
        }
    }

    /**
     * Returns both static values to their cleared state and shows "0.0", the same text
     * String.valueOf(0.0) would give when onCreate fills the field.
     */
    private void onClearMosScoreClicked(View view) {
        JalvoToConstants.predictionEnabled = false;
        JalvoToConstants.threshold = 0.0;
        nextMosScore.setText("0.0");
    }

    /**
     * Only non-empty input is stored. Integer.valueOf turns "7" into 7 before JalvoToPrefs.setDir
     * receives it.
     */
    private void onNextJalvoToDirClicked(View view) {
        String nextDir = jalvoToDir.getText().toString();
        if (!StringUtils.isEmpty(nextDir)) {
            JalvoToPrefs.getInstance().setDir(Integer.valueOf(nextDir));
        }
    }

    /**
     * The field is refilled from getDir() after resetDir(), so it shows whatever default
     * JalvoToPrefs restores rather than a value assumed here.
     */
    private void onClearJalvoToDirClicked(View view) {
        JalvoToPrefs.getInstance().resetDir();
        jalvoToDir.setText(String.valueOf(JalvoToPrefs.getInstance().getDir()));
    }

    /**
     * The bucket text is stored exactly as typed. Empty input leaves the stored bucket unchanged.
     */
    private void onNextJalvoToBucketClicked(View view) {
        String nextBucket = jalvoToBucket.getText().toString();
        if (!StringUtils.isEmpty(nextBucket)) {
            JalvoToPrefs.getInstance().setBucket(nextBucket);
        }
    }

    private static void onMeetingsJoinCardToggled(CompoundButton compoundButton, boolean toggled) {
        FeatureFlags.setEnabled(FeatureFlags.FeatureFlag.MEETINGS_JOIN_CARD, toggled);
    }

    /**
     * Like the directory reset, the field is refreshed from the stored value after the reset, so
     * the screen matches JalvoToPrefs.
     */
    private void onClearJalvoToBucketClicked(View view) {
        JalvoToPrefs.getInstance().resetBucket();
        jalvoToBucket.setText(JalvoToPrefs.getInstance().getBucket());
    }

    /**
     * StrictModeConfigurator.configure() takes no arguments and runs after the flag is stored. Any
     * use it makes of that flag therefore sees the new value.
     */
    private static void onAllStrictModeToggled(CompoundButton compoundButton, boolean toggled) {
        FeatureFlags.setEnabled(FeatureFlags.FeatureFlag.ALL_STRICT_MODE, toggled);
        StrictModeConfigurator.configure();
    }

    /**
     * Writes the setting to two places. The ToggleFeatureManager key is what onCreate reads to
     * check the switch, with a default of false, and CallsManager receives the same value for the
     * running call engine.
     */
    private static void onDeadRtpLogicToggled(CompoundButton compoundButton, boolean toggled) {
        ToggleFeatureManager.INSTANCE.setFeature("enable-dead-rtp-logic", toggled);
        CallsManager.getInstance().setDeadRtpLogicMode(toggled);
    }
    /**
     * Besides storing the flag, it passes the same boolean straight to
     * BusManager.setBusOnBackground, so the bus change takes effect immediately.
     */
    private static void onBusDebugToggled(CompoundButton compoundButton, boolean toggled) {
        FeatureFlags.setEnabled(FeatureFlags.FeatureFlag.BUS_DEBUG, toggled);
        BusManager.getInstance().setBusOnBackground(toggled);
    }

    /**
     * The preference is stored first because System.exit(0) ends the process at once. The switch
     * state is read back from Pref.isWithStetho() the next time this screen is created.
     */
    private static void onStethoToggled(CompoundButton compoundButton, boolean toggled) {
        Pref.getInstance().setWithStetho(toggled);
        System.exit(0);
    }

    /**
     * Sets the live proxy's quality developer mode and persists the same value. onCreate checks
     * the switch from the persisted Pref value, not from the proxy.
     */
    private static void onCallQToggled(CompoundButton compoundButton, boolean toggled) {
        TorsarixApiProxy.getInstance().setQualityDeveloperMode(toggled);
        Pref.getInstance().setWithJalvoTo(toggled);
    }

    /**
     * Both branches change only the UCaaS_HDAP path. onCreate treats the switch as on exactly when
     * the current path equals the first string below, so those two strings have to stay in sync.
     */
    private static void onNonPilotModeToggled(CompoundButton compoundButton, boolean toggled) {
        if (toggled) {
            RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.UCaaS_HDAP,"hdap/adminv2/api/ucaas");
        } else {
            RetrofitFactory.setEnvironment(RetrofitFactory.Environment2.UCaaS_HDAP,"pilot/%sadminv2/api/ucaas");
        }
    }

    /**
     * In the support-logs variant the database choice is skipped. onSelectionConfirmed receives a
     * new boolean array with one entry per CallCategory value, all false by Java's array default.
     * For example, three categories give {false, false, false}.
     */
    private void onReportIssue() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "QABuildInfoActivity:onReportIssueClicked() invoked.");

        final boolean disableDbFilter = BuildVariant.isSupportLogs();
        if (disableDbFilter) {
            onSelectionConfirmed(new boolean[CallCategory.values().length]);
            return;
        }

        // Otherwise the dialog is shown, and the tag lets the fragment manager find it again. The
        // chosen items come back through onSelectionConfirmed.
        DatabaseSelectionDialog dialogFragment = DatabaseSelectionDialog.newInstance();
        dialogFragment.show(getSupportFragmentManager(), "select_db_dialog_frag_tag");
    }

    private void onSendLogs() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "QABuildInfoActivity:onSendLogsClicked() invoked.");
        sendLogsEmail();
    }

    /**
     * Builds a multi-attachment send intent and lets the user pick the mail app. With versionName
     * "5.2" and versionCode 120, the subject reads "Android HEAD v5.2 (120) - Logs".
     */
    private void sendLogsEmail() {
        Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);

        email.putExtra(Intent.EXTRA_SUBJECT, "Android " + "HEAD" + " v" + VersionInfoManager.getInstance().getVersionName() + " (" + VersionInfoManager.getInstance().getVersionCode() + ") - Logs");
        // FLAG_ACTIVITY_NEW_TASK starts the chosen app in its own task.
        email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        email.setType("plain/text");

        // The body lists device and OS details from android.os.Build, plus a fixed branch label.
        String message = "Client Data:"
                + "\n\n" + "Device: " + Build.MANUFACTURER + " - " + Build.BRAND + " - " + Build.MODEL
                + "\n" + "Android Release: " + Build.VERSION.RELEASE
                + "\n" + "Android SDK: " + Build.VERSION.SDK_INT
                + "\n" + "Branch Name: " + "HEAD";
        email.putExtra(Intent.EXTRA_TEXT, message);

        ArrayList<android.net.Uri> attachments = new ArrayList<>();
        // deleteTempFiles runs before the files are fetched, so stale temporary copies are removed
        // before new attachments are gathered.
        LogRepository logRepository = new LogRepository(getApplicationContext());
        logRepository.deleteTempFiles();

        // A null file is skipped, so the email may carry two, one or no attachments.
        File logcatFile = logRepository.getLogcatFile();
        if (logcatFile != null){
            // FileProvider.getUriForFile needs an authority that matches a provider declared in
            // the manifest, and it throws IllegalArgumentException if the file lies outside that
            // provider's configured paths.
            attachments.add(FileProvider.getUriForFile(getBaseContext(), "com.vocalocity.Administration.provider", logcatFile));
        }

        File exceptionFile =  logRepository.getLogFile();
        if (exceptionFile != null){
            attachments.add(FileProvider.getUriForFile(getBaseContext(), "com.vocalocity.Administration.provider", exceptionFile));
        }

        // EXTRA_STREAM carries the list of content URIs that ACTION_SEND_MULTIPLE expects, and it
        // is set even when the list is empty.
        email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);

        startActivity(Intent.createChooser(email, "Choose App to send email:"));
    }

    /**
     * Called by DatabaseSelectionDialog and directly by onReportIssue. The selection array is
     * passed through unchanged, with null as the second argument.
     */
    @Override
    public void onSelectionConfirmed(boolean[] selectedItems) {
        ReportIssueActivity.Launcher.start(this, null, selectedItems);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qa_build_info);

        // The extra options block is hidden in the support-logs variant and shown in every other
        // variant.
        findViewById(R.id.qu_info_exta_options).setVisibility(BuildVariant.isSupportLogs() ? View.GONE : View.VISIBLE);

        final RetrofitFactory.Environment2 env2VBS = RetrofitFactory.Environment2.VBS;
        TextView vbsEnvTextView = (TextView) findViewById(R.id.qa_info_vbs_env);
        // The environment lines show the URL RetrofitFactory holds when the screen is created.
        // They do not update while the screen stays open.
        final String vbsEnv = "VBS Environment: " + RetrofitFactory.getEnvironmentUrl(env2VBS);
        vbsEnvTextView.setText(vbsEnv);

        final RetrofitFactory.Environment2 envUCaaS = RetrofitFactory.Environment2.UCaaS;
        TextView ucaasEnvTextView = (TextView) findViewById(R.id.qa_info_ucaas_env);
        final String ucaasEnv = "UCaaS Environment: " + RetrofitFactory.getEnvironmentUrl(envUCaaS);
        ucaasEnvTextView.setText(ucaasEnv);

        // The version falls back to "-" when the package lookup throws NameNotFoundException. The
        // failure is logged and the screen still loads.
        String appVersion = "-";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName + " - " + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException exception) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "QABuildInfoActivity:onCreate() ", exception);
        }

        SwitchCompat oAuth2SwitchButton = (SwitchCompat) findViewById(R.id.qa_info_oauth2_login);
        oAuth2SwitchButton.setChecked(FeatureFlags.isEnabled(FeatureFlags.FeatureFlag.OAUTH2_LOGIN));
        // setChecked runs before the listener is attached, so filling in the initial state does
        // not call the handler. Every switch below keeps this order.
        oAuth2SwitchButton.setOnCheckedChangeListener((compoundButton, toggled) -> onOAuth2LoginToggled(compoundButton, toggled));

        SwitchCompat meetingsCallLogSwitchButton = (SwitchCompat) findViewById(R.id.meetings_call_log_flag);
        final FeatureFlags.FeatureFlag flagForCallLog = FeatureFlags.FeatureFlag.MEETINGS_CALL_LOG;
        meetingsCallLogSwitchButton.setChecked(FeatureFlags.isEnabled(flagForCallLog));
        // Disabled whenever the flag is already on, so a tester can enable it here but not turn it
        // off.
        meetingsCallLogSwitchButton.setEnabled(!FeatureFlags.isEnabled(flagForCallLog));
        meetingsCallLogSwitchButton.setOnCheckedChangeListener((compoundButton, toggled) -> onMeetingsCallLogToggled(compoundButton, toggled));

        SwitchCompat joinWithVideoWithAudioSwitchButton = (SwitchCompat) findViewById(R.id.meetings_join_video);
        final FeatureFlags.FeatureFlag flagForJoinWithVideo = FeatureFlags.FeatureFlag.MEETINGS_JOIN_WITH_VIDEO;
        joinWithVideoWithAudioSwitchButton.setChecked(FeatureFlags.isEnabled(flagForJoinWithVideo));
        joinWithVideoWithAudioSwitchButton.setOnCheckedChangeListener((compoundButton, toggled) -> onMeetingsJoinWithVideoToggled(compoundButton, toggled));

        SwitchCompat meetingsJoinCardSwitchButton = (SwitchCompat) findViewById(R.id.meetings_join_card);
        final FeatureFlags.FeatureFlag joinCardFeatureFlag = FeatureFlags.FeatureFlag.MEETINGS_JOIN_CARD;
        meetingsJoinCardSwitchButton.setChecked(FeatureFlags.isEnabled(joinCardFeatureFlag));
        meetingsJoinCardSwitchButton.setOnCheckedChangeListener((compoundButton, toggled) -> onMeetingsJoinCardToggled(compoundButton, toggled));

        SwitchCompat noLimitAttachments = (SwitchCompat) findViewById(R.id.qa_no_limit_attachments);
        noLimitAttachments.setChecked(AttachmentSettings.isNoLimitAttachments());
        noLimitAttachments.setOnCheckedChangeListener((compoundButton, toggled) -> onNoLimitAttachmentsToggled(compoundButton, toggled));

        SwitchCompat noAttachmentDraftsSwitch = (SwitchCompat) findViewById(R.id.qa_no_attachment_drafts_cleanup);
        noAttachmentDraftsSwitch.setChecked(AttachmentSettings.isNoAttachmentDraftsCleanup());
        noAttachmentDraftsSwitch.setOnCheckedChangeListener((compoundButton, toggled) -> onNoAttachmentDraftsCleanupToggled(compoundButton, toggled));

        SwitchCompat allStrictModeSwitchButton = (SwitchCompat) findViewById(R.id.all_strict_mode);
        final FeatureFlags.FeatureFlag flagForStrictMode = FeatureFlags.FeatureFlag.ALL_STRICT_MODE;
        allStrictModeSwitchButton.setChecked(FeatureFlags.isEnabled(flagForStrictMode));
        allStrictModeSwitchButton.setOnCheckedChangeListener((compoundButton, toggled) -> onAllStrictModeToggled(compoundButton, toggled));

        SwitchCompat deadRtpLogicSwitchButton = (SwitchCompat) findViewById(R.id.torsarix_deadrtp_logic_switch);
        // The second argument, false, is the value used when no setting exists under this key.
        final boolean deadRtpLogicEnabled = ToggleFeatureManager.INSTANCE.isFeatureEnabled("enable-dead-rtp-logic", false);
        deadRtpLogicSwitchButton.setChecked(deadRtpLogicEnabled);
        deadRtpLogicSwitchButton.setOnCheckedChangeListener((compoundButton, toggled) -> onDeadRtpLogicToggled(compoundButton, toggled));

        SwitchCompat busDebugSwitchButton = (SwitchCompat) findViewById(R.id.bus_debug);
        final FeatureFlags.FeatureFlag flagForBusDebug = FeatureFlags.FeatureFlag.BUS_DEBUG;
        busDebugSwitchButton.setChecked(FeatureFlags.isEnabled(flagForBusDebug));
        busDebugSwitchButton.setOnCheckedChangeListener((compoundButton, toggled) -> onBusDebugToggled(compoundButton, toggled));

        SwitchCompat withStethoSwitch = (SwitchCompat) findViewById(R.id.qa_with_stetho);
        withStethoSwitch.setChecked(Pref.getInstance().isWithStetho());
        withStethoSwitch.setOnCheckedChangeListener((compoundButton, toggled) -> onStethoToggled(compoundButton, toggled));

        SwitchCompat withJalvoToSwitch = (SwitchCompat) findViewById(R.id.qa_with_call_q);
        withJalvoToSwitch.setChecked(Pref.getInstance().isWithJalvoTo());
        withJalvoToSwitch.setOnCheckedChangeListener((compoundButton, toggled) -> onCallQToggled(compoundButton, toggled));

        SwitchCompat nonPilotModeSwitch = (SwitchCompat) findViewById(R.id.non_pilot_mode_switch);
        // Checked when the current UCaaS_HDAP path equals the non-pilot path that
        // onNonPilotModeToggled sets. Any other path, including the pilot one, leaves it
        // unchecked.
        nonPilotModeSwitch.setChecked("hdap/adminv2/api/ucaas".equals(RetrofitFactory.getEnvironmentUrl(RetrofitFactory.Environment2.UCaaS_HDAP)));
        nonPilotModeSwitch.setOnCheckedChangeListener((compoundButton, toggled) -> onNonPilotModeToggled(compoundButton, toggled));

        SwitchCompat sendWavViaTorsarixSwitch = (SwitchCompat) findViewById(R.id.qa_send_wav_via_torsarix_switch);
        sendWavViaTorsarixSwitch.setChecked(DevModeHandler.isDevMode());
        sendWavViaTorsarixSwitch.setOnCheckedChangeListener((compoundButton, toggled) -> onSendWavViaTorsarixToggled(compoundButton, toggled));

        SwitchCompat alwaysRateThisCallSwitch = (SwitchCompat) findViewById(R.id.qa_always_rate_this_call_switch);
        alwaysRateThisCallSwitch.setChecked(Pref.getInstance().isAlwaysRateThisCall());
        alwaysRateThisCallSwitch.setOnCheckedChangeListener((compoundButton, toggled) -> onAlwaysRateThisCallToggled(compoundButton, toggled));

        SwitchCompat allowPelveRiaSwitch = (SwitchCompat) findViewById(R.id.qa_allow_visual_call_park);
        allowPelveRiaSwitch.setChecked(Pref.getInstance().isAllowPelveRia());
        allowPelveRiaSwitch.setOnCheckedChangeListener((compoundButton, toggled) -> onAllowPelveRiaToggled(compoundButton, toggled));

        SwitchCompat displayServerSelectionMenuSwitch = (SwitchCompat) findViewById(R.id.display_server_selection_menu);
        displayServerSelectionMenuSwitch.setChecked(Pref.getInstance().isDisplayEnvironmentMenu());
        displayServerSelectionMenuSwitch.setOnCheckedChangeListener((compoundButton, toggled) -> onServerSelectionMenuToggled(compoundButton, toggled));

        SwitchCompat displayInAppUpdates = (SwitchCompat) findViewById(R.id.in_app_updates);
        displayInAppUpdates.setChecked(Pref.getInstance().isInAppUpdates());
        displayInAppUpdates.setOnCheckedChangeListener((compoundButton, toggled) -> onInAppUpdatesToggled(compoundButton, toggled));

        // The component version and build type lines below are fixed text in this class and are
        // not read from the build at runtime. Only the app version comes from PackageManager.
        final String appVerStr = "App Version: " + appVersion;
        TextView infoView = (TextView) findViewById(R.id.qa_info_app_ver);
        infoView.setText(appVerStr);

        final String infraStructureVersion = "Infrastructure Version: 3.0.603";
        TextView infrastructureVerView = (TextView) findViewById(R.id.qa_info_infrastructure_ver);
        infrastructureVerView.setText(infraStructureVersion);

        final String vbsAccountVer = "VBS Account Version: 1.1.388";
        TextView vbsVersionView = (TextView) findViewById(R.id.qa_info_account_ver);
        vbsVersionView.setText(vbsAccountVer);

        final String callsVersion = "Calls Version: 3.0.923";
        TextView callsVersionView = (TextView) findViewById(R.id.qa_info_calls_ver);
        callsVersionView.setText(callsVersion);

        final String torsarix = "Torsarix Version: 9.00.730";
        TextView torsarixVersionView = (TextView) findViewById(R.id.qa_info_torsarix_ver);
        torsarixVersionView.setText(torsarix);

        final String contactsVersionString = "Contacts Version: 1.3.267";
        TextView contactsVersion = (TextView) findViewById(R.id.qa_info_contacts_ver);
        contactsVersion.setText(contactsVersionString);

        final String messagingVersionStr = "Messaging Version: 3.1.1165";
        TextView messagingVersionView = (TextView) findViewById(R.id.qa_info_messaging_ver);
        messagingVersionView.setText(messagingVersionStr);

        final String buildTypeStr = "Build Type: release";
        TextView buildTypeView = (TextView) findViewById(R.id.qa_info_build_type);
        buildTypeView.setText(buildTypeStr);


        View reportIssueButton = findViewById(R.id.qa_info_report_issue_button);
        View sendLogButton = findViewById(R.id.qa_info_email_log_button);

        reportIssueButton.setOnClickListener(this::onReportIssueClicked);
        sendLogButton.setOnClickListener(this::onSendLogsClicked);

        // If the user is not logged in, only the report-issue button is hidden. If logged in on an
        // alpha build, only the send-logs button is hidden. In every other case both stay visible.
        if (FlowControlProvider.getInstance().getCurrentStatus() != FlowControlProvider.LoginStatus.LOGGED_IN) {
            reportIssueButton.setVisibility(View.GONE);
        } else if (BuildVariant.isAlpha()) {
            sendLogButton.setVisibility(View.GONE);
        }

        View pnvVerifyButton = findViewById(R.id.qa_pnv_verify_phone_number);
        pnvVerifyButton.setOnClickListener(this::onVerifyPhoneNumberClicked);

        View crashTorsarixButton = findViewById(R.id.qa_crash_torsarix);
        // The crash handlers use no instance state, so static method references are enough.
        crashTorsarixButton.setOnClickListener(QABuildInfoActivity::onCrashTorsarixClicked);

        View crashAppButton = findViewById(R.id.qa_crash_app);
        crashAppButton.setOnClickListener(QABuildInfoActivity::onCrashAppClicked);

        SwitchCompat torsarixDevModeSwitch = (SwitchCompat) findViewById(R.id.torsarix_dev_mode_switch);
        torsarixDevModeSwitch.setChecked(CallsManager.getInstance().isAudioQualityDevModeEnabled());
        torsarixDevModeSwitch.setOnCheckedChangeListener((compoundButton, toggled) -> onTorsarixDevModeToggled(compoundButton, toggled));

        SwitchCompat torsarixSRTPSwitch = (SwitchCompat) findViewById(R.id.torsarix_srtp);
        torsarixSRTPSwitch.setChecked(CallsManager.getInstance().isSrtpEnabled());
        torsarixSRTPSwitch.setOnCheckedChangeListener((compoundButton, toggled) -> onTorsarixSrtpToggled(compoundButton, toggled));

        numberOfCallsToAdd = (EditText) findViewById(R.id.qa_number_of_calls_to_add);
        // Puts the cursor after any prefilled text in the input.
        numberOfCallsToAdd.setSelection(numberOfCallsToAdd.getText().length());

        View addCallsButton = findViewById(R.id.qa_add_calls);
        addCallsButton.setOnClickListener(this::onAddCallsClicked);


        nextMosScore = findViewById(R.id.qa_next_mos_score);
        // Shows the current static threshold, which is 0.0 after a clear.
        nextMosScore.setText(String.valueOf(JalvoToConstants.threshold));

        View nextMosScoreButton = findViewById(R.id.qa_next_mos_score_button);
        nextMosScoreButton.setOnClickListener(this::onMosScoreNextClicked);

        View clearMosScoreButton = findViewById(R.id.qa_clear_mos_score_button);
        clearMosScoreButton.setOnClickListener(this::onClearMosScoreClicked);

        TextView cpuAbis = findViewById(R.id.cpu_abis);
        // Arrays.toString gives bracketed, comma-separated text, so two ABIs appear as "Supported
        // ABIs:[arm64-v8a, armeabi-v7a]".
        cpuAbis.setText("Supported ABIs:" + Arrays.toString(Build.SUPPORTED_ABIS));

        jalvoToDir = findViewById(R.id.qa_call_quality_s3_dir);
        // Each call-quality input starts from the stored JalvoToPrefs value, and the Next and
        // Clear buttons next to it write or reset that same value.
        jalvoToDir.setText(String.valueOf(JalvoToPrefs.getInstance().getDir()));

        View nextJalvoToDir = findViewById(R.id.qa_next_call_quality_dir_button);
        nextJalvoToDir.setOnClickListener(this::onNextJalvoToDirClicked);

        View clearJalvoToDir = findViewById(R.id.qa_clear_call_quality_dir_button);
        clearJalvoToDir.setOnClickListener(this::onClearJalvoToDirClicked);

        jalvoToBucket = findViewById(R.id.qa_call_quality_s3_bucket);
        jalvoToBucket.setText(JalvoToPrefs.getInstance().getBucket());

        View nextJalvoToBucketDir = findViewById(R.id.qa_next_call_quality_bucket_button);
        nextJalvoToBucketDir.setOnClickListener(this::onNextJalvoToBucketClicked);

        View clearJalvoToBucketDir = findViewById(R.id.qa_clear_call_quality_bucket_button);
        clearJalvoToBucketDir.setOnClickListener(this::onClearJalvoToBucketClicked);

    }
}
