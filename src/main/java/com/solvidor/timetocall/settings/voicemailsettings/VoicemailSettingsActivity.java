/*
 * Runs the voicemail settings screen. It fetches the settings through a loader, shows them, lets
 * the user edit the pin, email and three switches, and uploads them when Save is chosen. Four
 * greeting types can each be recorded and uploaded, or downloaded and played back. onCreate binds
 * the views and starts the settings loader. Its callback copies the JSON into paired current and
 * original fields, which later feed the upload and its analytics flags. Live recorders and players
 * are kept in two maps keyed by GreetingType. Each of the four background jobs uses its own loader
 * id, and files are removed by starting deletion threads after the matching recording is closed.
 */
package com.solvidor.timetocall.settings.voicemailsettings;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.collection.ArrayMap;

import app.analytics2.AnalyticsTracker;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.chat.OverridableLoader;
import app.chat.OverridableReader;
import app.voicemail2.EmailDialogFragment;
import app.voicemail2.EmailDialogListener;
import app.voicemail2.GreetingActionListener;
import app.voicemail2.PinDialogFragment;
import app.voicemail2.PinDialogListener;
import app.voicemail2.RecordingUploadErrorDialogFragment;
import app.voicemail2.RecordingUploadErrorListener;
import app.voicemail2.VoicemailAudioFocusHandler;
import app.voicemail2.VoicemailErrorDialogFragment;
import app.voicemail2.VoicemailGreetingDownloadLoader;
import app.voicemail2.VoicemailGreetingDownloadResult;
import app.voicemail2.VoicemailRecorderFragment;
import app.voicemail2.VoicemailRecordingUploadLoader;
import app.voicemail2.VoicemailRecordingUploadResult;
import app.voicemail2.VoicemailSettingsLoader;
import app.voicemail2.VoicemailSettingsUploadLoader;

import com.google.gson.JsonObject;
import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ErrorDialog;
import com.solvidor.timetocall.permissions.PermissionManager;
import com.solvidor.timetocall.ui.GeneralInfoDialogFragment;

import factories.FileFactory;
import storage.FileDeletionThread;
import storage.StorageChecker;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * This class represents the user's voicemail settings. Here the user can record greetings, download them, and to play them.
 * Can save general settings such as: pin number, out of office (message when vacation) and receive voicemails by e-mail.
 */
public class VoicemailSettingsActivity extends AppCompatActivity implements GreetingActionListener,
        RecordingUploadErrorListener, EmailDialogListener, PinDialogListener {
    // UI variables.
    private TextView pinEditText;
    /**
     * Tapping this title or the pin text opens the pin dialog; both listeners are attached in
     * bindViews.
     */
    private TextView pinTitleTv;
    private TextView emailEditText;
    /**
     * Tapping this title or the email text opens the email dialog.
     */
    private TextView addressTitleTv;
    private SwitchCompat outOfOfficeSwitch;
    private SwitchCompat sendToEmailSwitch;
    /**
     * Enabled only while sendToEmail is true; both updateViews and onSwitchClicked keep that rule.
     */
    private SwitchCompat deleteOnEmailSwitch;
    /**
     * Record icons. GreetingRecordClickListener turns their view ids into a GreetingType.
     */
    private ImageView nameGreetingIv;
    private ImageView unavailableGreetingIv;
    private ImageView busyGreetingIv;
    private ImageView vacationGreetingIv;
    /**
     * Play icons. GreetingPlayClickListener resolves their ids through greetingByViewId.
     */
    private ImageView nameGreetingPlayIv;
    private ImageView unavailableGreetingPlayIv;
    private ImageView busyGreetingPlayIv;
    private ImageView vacationGreetingPlayIv;
    private Menu optionsMenu;
    /**
     * At most one dialog is referenced here, because showProgressBar dismisses the current one
     * before it opens another.
     */
    private ProgressDialog progressDialog;
    // Settings's fields.
    private JsonObject settingsJson;
    /**
     * Current, possibly edited values, filled by parseSettings and changed by the dialog and
     * switch callbacks. pin and email stay null until the first successful settings load.
     */
    private String pin;
    private boolean outOfOffice;
    private String email;
    private boolean sendToEmail;
    /**
     * Held as a boolean here, but read from the JSON as a number and sent upstream as 1 or 0.
     */
    private boolean deleteOnEmail;
    // Original values: used to report analytics whether a settings value has been changed.
    private String originalPin;
    private boolean originalOutOfOffice;
    private String originalEmail;
    private boolean originalSendToEmail;
    private boolean originalDeleteOnEmail;
    // The greeting type which the user requested record or re-record. The code needs to keep it in case
    // a permission is requested to access the microphone.
    private GreetingType greetingToRecord;
    // Each following field is a loader callback.
    private final LoaderManager.LoaderCallbacks<JsonObject> settingsLoaderCallbacks = new SettingsLoaderCallbacks();
    private final LoaderManager.LoaderCallbacks<VoicemailRecordingUploadResult> recordingUploadLoaderCallbacks =
            new RecordingUploadLoaderCallbacks();
    private final LoaderManager.LoaderCallbacks<Boolean> settingsUploadLoaderCallbacks = new SettingsUploadLoaderCallbacks();
    private final LoaderManager.LoaderCallbacks<VoicemailGreetingDownloadResult> greetingDownloadLoaderCallbacks =
            new GreetingDownloadLoaderCallbacks();
    // Collections.
    private final Map<GreetingType, VoicemailRecording> recorders = new ArrayMap<>(4);
    /**
     * Holds at most one playback object per GreetingType. onPlayClicked adds entries and
     * removeFileAndPlayer removes them.
     */
    private final Map<GreetingType, VoicemailRecording> players = new ArrayMap<>(4);
    /**
     * Eight entries, because the record icon and the play icon of a greeting both map to the same
     * type. Only the play listener reads this map.
     */
    private final Map<Integer, GreetingType> greetingByViewId = new ArrayMap<>(8);
    // Factories, utilities.
    private final Handler handler = new Handler();
    private final StorageChecker storageChecker = new StorageChecker();
    private final OverridableReader<File> fileFactory = new FileFactory();
    /**
     * Returns the thread unstarted. Each caller calls start() itself, after closing the recording
     * that used the file.
     */
    private final OverridableReader<Thread> threadFactory = new OverridableReader<Thread>() {
        @Override
        public Thread readFile(File file) {
            return new FileDeletionThread(file);
        }
    };
    /**
     * The activity reaches its loaders, recorders, players, filenames and audio-focus handler only
     * through these factory fields.
     */
    private final OverridableReader<VoicemailSettingsLoader> settingsLoaderFactory = new OverridableReader<VoicemailSettingsLoader>() {
        @Override
        public VoicemailSettingsLoader readWithContext(Context context) {
            return new VoicemailSettingsLoader(context);
        }
    };
    /**
     * The RecordingInfo is the snapshot built by getSettingsDataObject when the loader is created.
     */
    private final OverridableReader<VoicemailSettingsUploadLoader> settingsUploadLoaderFactory = new OverridableReader<VoicemailSettingsUploadLoader>() {
        @Override
        public VoicemailSettingsUploadLoader readRecordingInfo(RecordingInfo recordingInfo) {
            return new VoicemailSettingsUploadLoader(VoicemailSettingsActivity.this.getApplicationContext(), recordingInfo);
        }
    };
    private final OverridableReader<VoicemailRecordingUploadLoader> recordingUploadLoaderFactory = new OverridableReader<VoicemailRecordingUploadLoader>() {
        @Override
        public VoicemailRecordingUploadLoader readRecording(Context context, GreetingType greetingType, VoicemailRecording voicemailRecording) {
            return new VoicemailRecordingUploadLoader(context, greetingType, voicemailRecording);
        }
    };
    /**
     * The first argument is the final filename and the second the temporary one, matching index 0
     * and 1 from recordingFilenamesFactory.
     */
    private final OverridableReader<VoicemailRecording> recorderFactory = new OverridableReader<VoicemailRecording>() {
        @Override
        public VoicemailRecording readPair(String filename, String tempFilename) {
            return new WavVoicemailRecorder(filename, tempFilename);
        }
    };
    private final OverridableReader<VoicemailRecording> playerFactory = new OverridableReader<VoicemailRecording>() {
        @Override
        public VoicemailRecording readString(String filename) {
            return new VoicemailGreetingPlayer(filename);
        }
    };
    /**
     * Builds the playbacks directory, then the prefix, an underscore, the current milliseconds and
     * ".raw". For example, directory "/d/voicemail_greetings_playback/", prefix "p" and time 1000
     * give "/d/voicemail_greetings_playback/p_1000.raw".
     */
    private final OverridableReader<String> playbackFilenameFactory = new OverridableReader<String>() {
        @Override
        public String readString(String prefix) {
            return new StringBuilder(VoicemailSettingsActivity.this.getPlaybacksDirPath()).append(prefix).append("_").append(System.currentTimeMillis()).append(".raw").toString();
        }
    };
    /**
     * Returns {wav, pcm} with the same base: external files dir + "/" + prefix + millis, with no
     * separator before the time. For example, prefix "g" at 1000 gives ".../g1000.wav" and
     * ".../g1000.pcm". The .pcm path is what the recorder later reports as its temp file.
     */
    private final OverridableReader<String[]> recordingFilenamesFactory = new OverridableReader<String[]>() {
        @Override
        public String[] readString(String prefix) {
            long timeInMillis = System.currentTimeMillis();
            StringBuilder baseName = new StringBuilder().append(VoicemailSettingsActivity.this.getExternalFilesDir(null).getAbsolutePath()).append("/").append(prefix).append(timeInMillis);
            String wavFilename = baseName.toString() + ".wav";
            String pcmFilename = baseName.toString() + ".pcm";
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:create() " +
                    "returning filename: " + wavFilename + ", baseFileName: " + baseName.toString());
            return new String[]{wavFilename, pcmFilename};
        }
    };
    private final OverridableReader<VoicemailAudioFocusHandler> audioFocusHandlerFactory = new OverridableReader<VoicemailAudioFocusHandler>() {
        @Override
        public VoicemailAudioFocusHandler read() {
            return new VoicemailAudioFocusHandler();
        }
    };
    private final OverridableReader<VoicemailGreetingDownloadLoader> greetingDownloaderFactory = new OverridableReader<VoicemailGreetingDownloadLoader>() {
        @Override
        public VoicemailGreetingDownloadLoader readGreeting(GreetingType greetingType, String filename, String playbackDirName) {
            return new VoicemailGreetingDownloadLoader(VoicemailSettingsActivity.this.getApplicationContext(), greetingType, filename, playbackDirName);
        }
    };
    /**
     * Supplies the external files directory used as the root of getPlaybacksDirPath.
     */
    private final OverridableLoader<String> directoryProvider = new OverridableLoader<String>() {
        @Override
        public String load() {
            return VoicemailSettingsActivity.this.getExternalFilesDir(null).getAbsolutePath();
        }
    };

    /**
     * Stores the raw pin, but the text view only ever shows the asterisk mask.
     */
    @Override
    public void onPinEntered(String newPin) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onPinChanged() invoked.");
        this.pin = newPin;
        updatePinMask();
    }

    /**
     * Called when playback of a greeting ends. It drops the player and deletes its downloaded
     * file.
     */
    @Override
    public void onPlayGreeting(GreetingType greetingType) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onUserFinishedToPlayGreeting() Greeting: " + greetingType);
        removeFileAndPlayer(greetingType);
    }

    /**
     * Requires a recorder for this type in recorders. The temp path is read before close() so the
     * temp file can still be deleted afterwards. The second remove finds nothing and changes
     * nothing.
     */
    @Override
    public void onDeleteGreeting(GreetingType greetingType) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onUserCanceled() invoked. Greeting: " + greetingType);
        VoicemailRecording voicemailRecording = recorders.remove(greetingType);
        String tempFilePath = voicemailRecording.getTempFilePath();
        File file = fileFactory.readString(tempFilePath);
        try {
            voicemailRecording.close();
        } catch (IOException e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onUserCanceled() ", e);
        }
        this.recorders.remove(greetingType);
        threadFactory.readFile(file).start();
    }

    /**
     * Requires that a recorder for the type is still in recorders. Its final file path is what
     * gets uploaded.
     */
    @Override
    public void onRecordGreeting(GreetingType greetingType) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onUserRequestedToUpload() invoked. Greeting: " + greetingType);
        restartVoicemailRecordingUploader(greetingType, this.recorders.get(greetingType).getFilePath());
    }

    /**
     * Closes and forgets the recorder for the type, then deletes the file named by the error
     * dialog on a background thread.
     */
    @Override
    public void onUploadCancelled(GreetingType greetingType, String recordingFileName) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onCancelUploadChosen() invoked. Filename: " + recordingFileName + ", Greeting: " + greetingType);
        VoicemailRecording voicemailRecording = this.recorders.get(greetingType);
        this.recorders.remove(greetingType);
        try {
            voicemailRecording.close();
        } catch (IOException e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onCancelUploadChosen() ", e);
        }
        threadFactory.readFile(this.fileFactory.readString(recordingFileName)).start();
    }

    /**
     * 1 is the last argument that onRecordClicked passes to requestPermission. The permission is
     * checked again instead of trusting resultCode, and on success the greeting stored in
     * greetingToRecord is recorded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && PermissionManager.getInstance().checkPermission("android.permission.RECORD_AUDIO").isGranted()) {
            onRecordClickedAfterChecks(this.greetingToRecord);
        }
    }

    /**
     * setContentView must come before bindViews, and mapGreetingViews before any play click. Only
     * greetingToRecord is restored from the bundle; the settings are fetched again because
     * loadSettings restarts loader 19 on every creation.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onCreate() invoked.");
        setContentView(R.layout.activity_voicemail_settings);
        setSoftInputMode();
        bindViews();
        mapGreetingViews();
        loadSettings();
        if (savedInstanceState != null && savedInstanceState.getSerializable("curr_greeting_to_record_key") != null) {
            this.greetingToRecord = (GreetingType) savedInstanceState.getSerializable("curr_greeting_to_record_key");
        }
    }

    /**
     * Stores the menu and inflates the Save item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onCreateOptionsMenu() invoked.");
        this.optionsMenu = menu;
        getMenuInflater().inflate(R.menu.voicemail_settings_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onDestroy() invoked.");
    }

    /**
     * Any item other than Save, such as the up arrow, closes the screen without uploading.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onOptionsItemSelected() Item: " + menuItem);
        if (menuItem.getItemId() == R.id.voicemail_settings_menu_save) {
            onSaveClicked();
            return true;
        }
        finish();
        return true;
    }

    /**
     * The screen is reported to analytics on every resume, not only on creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onResume() ");
        reportScreen();
    }

    /**
     * Stores greetingToRecord even when it is null; onCreate only restores a non-null value.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("curr_greeting_to_record_key", this.greetingToRecord);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onStop() invoked.");
    }

    /**
     * Unlike the pin, the email is shown exactly as it was entered.
     */
    @Override
    public void onEmailEntered(String newEmail) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onEmailChanged() email: " + newEmail);
        this.email = newEmail;
        emailEditText.setText(newEmail);
    }

    /**
     * The filename travels in the loader bundle, but RecordingUploadLoaderCallbacks builds the
     * loader from the recorder still held in recorders.
     */
    @Override
    public void onUploadRetry(GreetingType greetingType, String recordingFileName) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onTryAgainUploadChosen() invoked. Filename: " + recordingFileName + ", Greeting: " + greetingType);
        restartVoicemailRecordingUploader(greetingType, recordingFileName);
    }

    /**
     * Both the record and the play icon of each greeting map to one GreetingType;
     * GreetingPlayClickListener looks up play icons here.
     */
    private void mapGreetingViews() {
        this.greetingByViewId.put(R.id.voicemail_settings_name_greeting_iv, GreetingType.NAME_GREETING);
        this.greetingByViewId.put(R.id.voicemail_settings_name_greeting_play_iv, GreetingType.NAME_GREETING);
        this.greetingByViewId.put(R.id.voicemail_settings_unavailable_greeting_iv, GreetingType.UNAVAILABLE_GREETING);
        this.greetingByViewId.put(R.id.voicemail_settings_unavailable_greeting_play_iv, GreetingType.UNAVAILABLE_GREETING);
        this.greetingByViewId.put(R.id.voicemail_settings_busy_greeting_iv, GreetingType.BUSY_GREETING);
        this.greetingByViewId.put(R.id.voicemail_settings_busy_greeting_play_iv, GreetingType.BUSY_GREETING);
        this.greetingByViewId.put(R.id.voicemail_settings_vacation_greeting_iv, GreetingType.VACATION_GREETING);
        this.greetingByViewId.put(R.id.voicemail_settings_vacation_greeting_play_iv, GreetingType.VACATION_GREETING);
    }

    /**
     * Mode 0 is used by onRecordClickedAfterChecks and mode 1 by onDownloadSuccessful. Any
     * fragment already tagged with this greeting's fragment name is removed in the same
     * transaction, so each greeting has at most one dialog open. The transaction is put on the
     * back stack before show commits it.
     */
    private void showGreetingDialog(GreetingType greetingType, VoicemailRecording voicemailRecording, int mode) {
        DialogFragment newInstance = VoicemailRecorderFragment.newInstance(greetingType, voicemailRecording, mode, this.audioFocusHandlerFactory.read());
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        Fragment findFragmentByTag = getSupportFragmentManager().findFragmentByTag(greetingType.getGreetingFragmentName());
        if (findFragmentByTag != null) {
            beginTransaction.remove(findFragmentByTag);
        }
        beginTransaction.addToBackStack(null);
        newInstance.show(beginTransaction,greetingType.getGreetingFragmentName());
    }

    /**
     * Replaces each character with '*'; for example, "1234" shows as "****". pin must be non-null
     * here.
     */
    private void updatePinMask() {
        int length = this.pin.length();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append('*');
        }
        pinEditText.setText(sb);
    }

    /**
     * The player and its target file are discarded first, because no usable file exists. Status
     * 404 gets the "greeting does not exist" dialog; every other status, including network
     * failures, gets the general download-failed dialog.
     */
    private void onDownloadFailed(VoicemailGreetingDownloadResult voicemailGreetingDownloadResult) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onDownloadFailed() Data: " + voicemailGreetingDownloadResult);
        GreetingType greeting = voicemailGreetingDownloadResult.getGreeting();
        removeFileAndPlayer(greeting);
        if (voicemailGreetingDownloadResult.getStatusCode() == 404) {
            GeneralInfoDialogFragment.newInstanceWithButton(true, getString(R.string.voicemail_settings_download_failed_file_does_not_exist_dialog_title), getString(R.string.voicemail_settings_download_failed_file_does_not_exist_dialog_msg), 
                    getString(android.R.string.ok)).show(getFragmentManager(), "download_failed_greeting_does_not_exist_dialog");
        } else {
            GeneralInfoDialogFragment.newInstanceWithButton(true, getString(R.string.voicemail_settings_download_failed_dialog_title), getString(R.string.voicemail_settings_download_failed_dialog_msg),
                    getString(R.string.voicemail_settings_download_failed_dialog_ok_button)).show(getFragmentManager(), "download_failed_network_error_dialog");
        }
    }

    /**
     * The player was put into players by onPlayClicked before the download began, so the lookup
     * finds the object whose file path was just written.
     */
    private void onDownloadSuccessful(VoicemailGreetingDownloadResult voicemailGreetingDownloadResult) {
        VoicemailRecording voicemailRecording = this.players.get(voicemailGreetingDownloadResult.getGreeting());
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onDownloadSuccessful() invoked. Data: " + voicemailGreetingDownloadResult + ", Player: " + voicemailRecording);
        showGreetingDialog(voicemailGreetingDownloadResult.getGreeting(), voicemailRecording, 1);
    }

    /**
     * Opens the email dialog on the support fragment manager, pre-filled with the current email.
     */
    private void onEmailClicked() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onEmailClicked() invoked.");
        EmailDialogFragment.newInstance(this.email).show(getSupportFragmentManager(), "email_fragment");
    }

    /**
     * The raw cast lets "Type" be added to the loader's failure-reason map. That same map is sent
     * to analytics for both success and failure before the result is dispatched.
     */
    private void onGreetingDownloaded(VoicemailGreetingDownloadResult voicemailGreetingDownloadResult, VoicemailGreetingDownloadLoader voicemailGreetingDownloadLoader) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onGreetingDownloaded() invoked. Data: " + voicemailGreetingDownloadResult);
        showProgressBar(false);
        Map<String, Object> failureReasons = (Map) voicemailGreetingDownloadLoader.getFailureReasons();
        failureReasons.put("Type", voicemailGreetingDownloadResult.getGreeting().getGreetingTitle());
        sendEventToAnalytics("Voicemail Download Greeting", failureReasons);
        if (voicemailGreetingDownloadResult.isSuccess()) {
            onDownloadSuccessful(voicemailGreetingDownloadResult);
        } else {
            onDownloadFailed(voicemailGreetingDownloadResult);
        }
    }

    /**
     * Uses the platform fragment manager, while the email dialog uses the support one.
     */
    private void onPinClicked() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onPinClicked() invoked.");
        PinDialogFragment.newInstance(this.pin).show(getFragmentManager(), "pin_fragment");
    }

    /**
     * If storage is reachable, any older player for this greeting is discarded. A new player gets
     * a fresh timestamped playback path, and the download is started into that path. Otherwise a
     * dialog is shown and a "Storage Error" download event is logged with the greeting title.
     */
    private void onPlayClicked(GreetingType greetingType) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onPlayClicked() Greeting: " + greetingType);
        File externalFilesDir = getExternalFilesDir(null);
        if (this.storageChecker.isStorageAccessible(externalFilesDir)) {
            removeFileAndPlayer(greetingType);
            VoicemailRecording voicemailRecording = this.playerFactory.readString(this.playbackFilenameFactory.readString(greetingType.getGreetingPlaybackFilenamePrefix()));
            this.players.put(greetingType, voicemailRecording);
            restartVoicemailDownloader(greetingType, voicemailRecording.getFilePath());
            return;
        }
        GeneralInfoDialogFragment.newInstanceWithButton(false, getString(R.string.voicemail_settings_external_storage_not_accessible_dialog_title), getString(R.string.voicemail_settings_external_storage_not_accessible_dialog_msg),
                getString(android.R.string.ok)).show(getFragmentManager(), "storage_not_accessible_play");
        Map<String, Object> arrayMap = new ArrayMap<>(2);
        arrayMap.put("Failure Reason", "Storage Error");
        arrayMap.put("Type", greetingType.getGreetingTitle());
        sendEventToAnalytics("Voicemail Download Greeting", arrayMap);
    }

    /**
     * There are three outcomes. Unreachable storage shows a dialog and logs a "Storage Error"
     * upload event. A granted microphone permission starts recording at once. Otherwise the
     * greeting is remembered in greetingToRecord and permission is requested, and onActivityResult
     * continues the flow.
     */
    private void onRecordClicked(GreetingType greetingType) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onRecordClicked() invoked.");
        File externalFilesDir = getExternalFilesDir(null);
        if (!this.storageChecker.isStorageAccessible(externalFilesDir)) {
            GeneralInfoDialogFragment.newInstanceWithButton(false, getString(R.string.voicemail_settings_external_storage_not_accessible_dialog_title), getString(R.string.voicemail_settings_external_storage_not_accessible_dialog_msg),
                    getString(android.R.string.ok)).show(getFragmentManager(), "storage_not_accessible_record");
            Map<String, Object> arrayMap = new ArrayMap<>(2);
            arrayMap.put("Failure Reason", "Storage Error");
            arrayMap.put("Type", greetingType.getGreetingTitle());
            sendEventToAnalytics("Voicemail Upload Greeting", arrayMap);
        } else if (PermissionManager.getInstance().checkPermission("android.permission.RECORD_AUDIO").isGranted()) {
            onRecordClickedAfterChecks(greetingType);
        } else {
            this.greetingToRecord = greetingType;
            PermissionManager.getInstance().requestPermission(this, "android.permission.RECORD_AUDIO", R.string.voicemail_settings_no_record_audio_permission_dialog_rational_title, R.string.voicemail_settings_no_record_audio_permission_dialog_rational_message, R.string.voicemail_settings_no_record_audio_permission_dialog_settings_title, R.string.voicemail_settings_no_record_audio_permission_dialog_settings_message, 0, 1);
        }
    }

    /**
     * Filename index 0 is the .wav final file and index 1 the .pcm temp file. The new recorder
     * replaces any map entry for this type before the dialog is given it.
     */
    private void onRecordClickedAfterChecks(GreetingType greetingType) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onRecordClickedAfterChecks() invoked. Greeting: " + greetingType);
        String[] recordingFilenames = getRecordingFilenames(greetingType);
        createWavVoicemailRecorder(greetingType, recordingFilenames[0], recordingFilenames[1]);
        showGreetingDialog(greetingType, this.recorders.get(greetingType), 0);
    }

    /**
     * Saving only starts the upload loader; the activity closes when that loader reports success.
     */
    private void onSaveClicked() {
        restartSettingsUploader();
    }

    /**
     * Dispatches on the view id. The switch's checked state is read here, after the click has
     * already toggled it. Turning sendToEmail off also clears deleteOnEmail and disables its
     * switch, and turning it on only re-enables that switch. Clicks on any other view are ignored.
     */
    private void onSwitchClicked(View view) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onSwitchClicked() invoked. View: " + view);
        int id = view.getId();
        if (id != R.id.voicemail_settings_delete_on_email_switch) {
            if (id != R.id.voicemail_settings_out_of_office_switch) {
                if (id == R.id.voicemail_settings_send_to_email_switch) {
                    boolean isChecked = sendToEmailSwitch.isChecked();
                    LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onSwitchClicked() send to email: " + isChecked);
                    this.sendToEmail = isChecked;
                    if (!isChecked) {
                        deleteOnEmailSwitch.setChecked(false);
                        this.deleteOnEmail = false;
                        deleteOnEmailSwitch.setEnabled(false);
                        return;
                    }
                    deleteOnEmailSwitch.setEnabled(true);
                    return;
                }
                return;
            }
            boolean isChecked2 = this.outOfOfficeSwitch.isChecked();
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onSwitchClicked() out of office: " + isChecked2);
            this.outOfOffice = isChecked2;
            return;
        }
        boolean isChecked3 = this.deleteOnEmailSwitch.isChecked();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onSwitchClicked() delete on email: " + isChecked3);
        this.deleteOnEmail = isChecked3;
    }

    /**
     * Shows the current fields and applies the same rule as onSwitchClicked: deleteOnEmail can be
     * changed only while sendToEmail is on.
     */
    private void updateViews() {
        updatePinMask();
        this.emailEditText.setText(this.email);
        this.outOfOfficeSwitch.setChecked(this.outOfOffice);
        this.sendToEmailSwitch.setChecked(this.sendToEmail);
        this.deleteOnEmailSwitch.setChecked(this.deleteOnEmail);
        if (!this.sendToEmail) {
            this.deleteOnEmailSwitch.setEnabled(false);
        } else {
            this.deleteOnEmailSwitch.setEnabled(true);
        }
    }

    /**
     * Does nothing when no player exists for the type. The deletion thread is built while the file
     * path is still readable, and it is started only after close() so the file is deleted once it
     * is released. A failing close is logged and the deletion still runs.
     */
    private void removeFileAndPlayer(GreetingType greetingType) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:removeFileAndPlayer() invoked. Greeting: " + greetingType);
        VoicemailRecording voicemailRecording = this.players.get(greetingType);
        if (voicemailRecording != null) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:removeFileAndPlayer() Player: " + voicemailRecording);
            Thread thread = threadFactory.readFile(fileFactory.readString(voicemailRecording.getFilePath()));
            this.players.remove(greetingType);
            try {
                voicemailRecording.close();
            } catch (IOException e) {
                LoggerProvider.getLogger().logErrorWithException(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:onDownloadFailed() ", e);
            }
            thread.start();
        }
    }

    /** Sends the current screen to analytics. */
    private void reportScreen() {
        // Every exception is caught and logged so that an analytics failure cannot break onResume.
        try {
            String analyticsPageNameVoicemailSettings = "Voicemail Settings";
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:report() Screen: " + analyticsPageNameVoicemailSettings);
            AnalyticsTracker.getInstance().logScreen(analyticsPageNameVoicemailSettings);
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:report() ", e);
        }
    }

    /**
     * Uses loader id 31. Restarting it replaces any download still running under that id, so only
     * the latest play request delivers a result.
     */
    private void restartVoicemailDownloader(GreetingType greetingType, String filename) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:restartVoicemailDownloader() Greeting: " + greetingType + ", Filename: " + filename);
        Bundle bundle = new Bundle();
        bundle.putSerializable("greeting", greetingType);
        bundle.putString("filename", filename);
        getLoaderManager().restartLoader(31, bundle, this.greetingDownloadLoaderCallbacks);
    }

    /**
     * Uses loader id 23. The greeting in the bundle picks which recorder the loader gets.
     */
    private void restartVoicemailRecordingUploader(GreetingType greetingType, String filename) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:restartVoicemailRecordingUploader() invoked. Filename: " + filename + ", Greeting: " + greetingType);
        Bundle bundle = new Bundle();
        bundle.putSerializable("greeting", greetingType);
        bundle.putString("filename", filename);
        getLoaderManager().restartLoader(23, bundle, this.recordingUploadLoaderCallbacks);
    }

    /**
     * Uses loader id 19 with an empty bundle; the settings loader needs no arguments.
     */
    private void loadSettings() {
        getLoaderManager().restartLoader(19, new Bundle(), this.settingsLoaderCallbacks);
    }

    /**
     * Uses loader id 29. The upload payload is taken from the current fields when the loader is
     * created, inside onCreateLoader.
     */
    private void restartSettingsUploader() {
        getLoaderManager().restartLoader(29, new Bundle(), this.settingsUploadLoaderCallbacks);
    }

    /** Logs the given event with the given arguments to analytics. */
    private void sendEventToAnalytics(String eventName, Map<String, Object> map) {
        // Every exception is caught so that a failing analytics call never interrupts the settings
        // flow.
        try {
            AnalyticsTracker.getInstance().logEventWithParams(eventName, map);
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:sendEventToAnalytics() ", e);
        }
    }

    /**
     * Calling it with true twice leaves only the second dialog, because the first is dismissed.
     * Calling it with false just dismisses. The dialog has an empty title and a please-wait
     * message.
     */
    private void showProgressBar(boolean show) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:showProgressBar() invoked. Show: " + show);
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        if (show) {
            this.progressDialog = ProgressDialog.show(this, "", getString(R.string.favorite_action_please_wait));
        }
    }

    /**
     * Each flag is "Yes" when the current value differs from the value loaded in parseSettings and
     * "No" otherwise. The pin and email are compared with TextUtils.equals, so values that were never
     * loaded compare as null.
     */
    private void addChangeFlags(Map<String, Object> map) {
        // str starts as "Yes". The first four flags choose between literals, and the last flag
        // reuses str after possibly switching it to "No". For example, if only the email changed,
        // the map gets "Email Changed"="Yes" and every other flag "No".
        String str = "Yes";
        map.put("Pin Changed", TextUtils.equals(this.originalPin, this.pin) ? "No" : str);
        map.put("Out Of Office Changed", this.outOfOffice == this.originalOutOfOffice ? "No" : str);
        map.put("Email Changed", TextUtils.equals(this.email, this.originalEmail) ? "No" : str);
        map.put("Send to Email Changed", this.sendToEmail == this.originalSendToEmail ? "No" : str);
        if (this.deleteOnEmail == this.originalDeleteOnEmail) {
            str = "No";
        }
        map.put("Delete on Email Changed", str);
    }

    /**
     * The greeting's filename prefix decides the base name of both files.
     */
    private String[] getRecordingFilenames(GreetingType greetingType) {
        return this.recordingFilenamesFactory.readString(greetingType.getGreetingFilenamePrefix());
    }

    private void createWavVoicemailRecorder(GreetingType greetingType, String filename, String tempFilename) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:createWavVoicemailRecorder() invoked.");
        // A later put for the same type replaces the previous recorder in the map.
        this.recorders.put(greetingType, this.recorderFactory.readPair(filename, tempFilename));
    }

    /**
     * Each field is read with no presence check, so the JSON must hold an "extkitAnsweringMachine"
     * object with "pin" and "useVacationGreeting", and an "extkitConfig" object with
     * "emailAddress", "forwardToEmail" and "deleteOnEmail". Each value goes into both the original
     * and the current field, which makes every change flag "No" right after a load.
     */
    private void parseSettings() {
        JsonObject answeringMachine = this.settingsJson.getAsJsonObject("extkitAnsweringMachine");
        this.originalPin = answeringMachine.get("pin").getAsString();
        this.pin = this.originalPin;
        this.originalOutOfOffice = answeringMachine.get("useVacationGreeting").getAsBoolean();
        this.outOfOffice = this.originalOutOfOffice;
        JsonObject config = this.settingsJson.getAsJsonObject("extkitConfig");
        this.originalEmail = config.get("emailAddress").getAsString();
        this.email = this.originalEmail;
        this.originalSendToEmail = config.get("forwardToEmail").getAsBoolean();
        this.sendToEmail = this.originalSendToEmail;
        boolean z = false;
        // Any non-zero number counts as true: 0 gives false, and 1 or 2 give true.
        if (config.get("deleteOnEmail").getAsNumber().intValue() != 0) {
            z = true;
        }
        this.originalDeleteOnEmail = z;
        this.deleteOnEmail = this.originalDeleteOnEmail;
    }

    /**
     * The trailing slash lets playbackFilenameFactory append the prefix directly.
     */
    private String getPlaybacksDirPath() {
        String path = new StringBuilder(this.directoryProvider.load()).append("/voicemail_greetings_playback/").toString();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:getPlaybacksDirPath() returning path: " + path);
        return path;
    }

    /**
     * Converts deleteOnEmail back to 1 or 0, the numeric form parseSettings reads.
     */
    private RecordingInfo getSettingsDataObject() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsActivity:getSettingsDataObject() invoked. out of office: " + this.outOfOffice + ", email address: " + this.email + ", forward to email: " + this.sendToEmail + ", delete on email: " + this.deleteOnEmail);
        return new RecordingInfo(this.pin, this.outOfOffice, this.email, this.sendToEmail, this.deleteOnEmail ? 1 : 0);
    }

    private void setSoftInputMode() {
        getWindow().setSoftInputMode(3);
    }

    /**
     * Must run after setContentView. One listener instance of each kind is shared by every view it
     * serves, and the view id tells the views apart.
     */
    private void bindViews() {
        pinEditText = (TextView) findViewById(R.id.voicemail_settings_pin_et);
        pinTitleTv = (TextView) findViewById(R.id.voicemail_settings_pin_title_tv);
        outOfOfficeSwitch = (SwitchCompat) findViewById(R.id.voicemail_settings_out_of_office_switch);
        emailEditText = (TextView) findViewById(R.id.voicemail_settings_email_address_et);
        addressTitleTv = (TextView) findViewById(R.id.voicemail_settings_address_title_tv);
        sendToEmailSwitch = (SwitchCompat) findViewById(R.id.voicemail_settings_send_to_email_switch);
        deleteOnEmailSwitch = (SwitchCompat) findViewById(R.id.voicemail_settings_delete_on_email_switch);
        nameGreetingIv = (ImageView) findViewById(R.id.voicemail_settings_name_greeting_iv);
        unavailableGreetingIv = (ImageView) findViewById(R.id.voicemail_settings_unavailable_greeting_iv);
        busyGreetingIv = (ImageView) findViewById(R.id.voicemail_settings_busy_greeting_iv);
        vacationGreetingIv = (ImageView) findViewById(R.id.voicemail_settings_vacation_greeting_iv);
        GreetingPlayClickListener greetingPlayClickListener = new GreetingPlayClickListener();
        nameGreetingPlayIv = (ImageView) findViewById(R.id.voicemail_settings_name_greeting_play_iv);
        nameGreetingPlayIv.setOnClickListener(greetingPlayClickListener);
        unavailableGreetingPlayIv = (ImageView) findViewById(R.id.voicemail_settings_unavailable_greeting_play_iv);
        unavailableGreetingPlayIv.setOnClickListener(greetingPlayClickListener);
        busyGreetingPlayIv = (ImageView) findViewById(R.id.voicemail_settings_busy_greeting_play_iv);
        busyGreetingPlayIv.setOnClickListener(greetingPlayClickListener);
        vacationGreetingPlayIv = (ImageView) findViewById(R.id.voicemail_settings_vacation_greeting_play_iv);
        vacationGreetingPlayIv.setOnClickListener(greetingPlayClickListener);
        SwitchClickListener switchClickListener = new SwitchClickListener();
        outOfOfficeSwitch.setOnClickListener(switchClickListener);
        sendToEmailSwitch.setOnClickListener(switchClickListener);
        deleteOnEmailSwitch.setOnClickListener(switchClickListener);
        View.OnClickListener pinClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPinClicked();
            }
        };
        pinEditText.setOnClickListener(pinClickListener);
        pinTitleTv.setOnClickListener(pinClickListener);
        View.OnClickListener emailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEmailClicked();
            }
        };
        emailEditText.setOnClickListener(emailClickListener);
        addressTitleTv.setOnClickListener(emailClickListener);
        GreetingRecordClickListener greetingRecordClickListener = new GreetingRecordClickListener();
        nameGreetingIv.setOnClickListener(greetingRecordClickListener);
        unavailableGreetingIv.setOnClickListener(greetingRecordClickListener);
        busyGreetingIv.setOnClickListener(greetingRecordClickListener);
        vacationGreetingIv.setOnClickListener(greetingRecordClickListener);
    }

    /**
     * Keeps the loader it created so onLoadFinished can read that loader's failure reasons and
     * error info. On success the recorder is closed and forgotten, and the uploaded file named in
     * the result is deleted. On failure a dialog gets the greeting and the filename, the two
     * arguments onUploadRetry and onUploadCancelled take.
     */
    private class RecordingUploadLoaderCallbacks implements LoaderManager.LoaderCallbacks<VoicemailRecordingUploadResult> {
        private VoicemailRecordingUploadLoader recordingUploader;

        private RecordingUploadLoaderCallbacks() {
        }

        /**
         * Analytics and hiding the progress dialog happen before the outcome is checked, so both
         * run for success and failure.
         */
        public void onLoadFinished(Loader<VoicemailRecordingUploadResult> loader, final VoicemailRecordingUploadResult voicemailRecordingUploadResult) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailRecordingUploadLoaderCallbacks:onLoadFinished() invoked. Data: " + voicemailRecordingUploadResult);
            final Map<String, Object> failureReasons = this.recordingUploader.getFailureReasons();
            failureReasons.put("Type", voicemailRecordingUploadResult.getGreeting().getGreetingTitle());
            sendEventToAnalytics("Voicemail Upload Greeting", failureReasons);
            showProgressBar(false);
            if (voicemailRecordingUploadResult.isSuccess()) {
                VoicemailRecording voicemailRecording = recorders.get(voicemailRecordingUploadResult.getGreeting());
                recorders.remove(voicemailRecordingUploadResult.getGreeting());
                try {
                    voicemailRecording.close();
                } catch (IOException e) {
                    LoggerProvider.getLogger().logErrorWithException(LogCategory.ACTIVITIES, "VoicemailRecordingUploadLoaderCallbacks:onLoadFinished() ", e);
                }
                threadFactory.readFile(fileFactory.readString(voicemailRecordingUploadResult.getFilename())).start();
                return;
            }
            final ErrorDialog errorInfo = this.recordingUploader.getErrorInfo();
            handler.post(new Runnable() {
                public void run() {
                    VoicemailSettingsActivity settingsActivity = VoicemailSettingsActivity.this;
                    RecordingUploadErrorDialogFragment.newInstance(voicemailRecordingUploadResult.getGreeting(), voicemailRecordingUploadResult.getFilename(),
                            errorInfo.getMessage()).show(settingsActivity.getFragmentManager(), "recording_upload_dialog_fragment_name");

                }
            });
        }

        /**
         * Shows progress before building the loader. The "filename" bundle entry is not read here;
         * the recorder comes from recorders.
         */
        public Loader<VoicemailRecordingUploadResult> onCreateLoader(int i, Bundle bundle) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailRecordingUploadLoaderCallbacks:onCreateLoader() invoked.");
            GreetingType greetingType = (GreetingType) bundle.getSerializable("greeting");
            showProgressBar(true);
            VoicemailRecordingUploadLoader uploadLoader = recordingUploadLoaderFactory.readRecording(VoicemailSettingsActivity.this.getApplicationContext(), greetingType, recorders.get(greetingType));
            this.recordingUploader = uploadLoader;
            return uploadLoader;
        }

        public void onLoaderReset(Loader<VoicemailRecordingUploadResult> loader) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailRecordingUploadLoaderCallbacks:onLoaderReset() invoked.");
        }
    }

    /**
     * A null JSON result means the load failed, and the loader's error dialog data is shown.
     * Otherwise the result is stored, parsed and shown.
     */
    private class SettingsLoaderCallbacks implements LoaderManager.LoaderCallbacks<JsonObject> {
        private VoicemailSettingsLoader settingsLoader;

        private SettingsLoaderCallbacks() {
        }

        public void onLoadFinished(Loader<JsonObject> loader, JsonObject jsonObject) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsLoaderCallbacks:onLoadFinished() invoked. Data: " + jsonObject);
            showProgressBar(false);
            Map<String, Object> failureReasons = this.settingsLoader.getFailureReasons();
            sendEventToAnalytics("Voicemail Download Settings", failureReasons);
            if (jsonObject == null) {
                final ErrorDialog errorDialog = this.settingsLoader.getErrorDialog();
                handler.post(new Runnable() {
                    public void run() {
                        VoicemailErrorDialogFragment.newInstance(errorDialog.getTitle(), errorDialog.getMessage(), getString(R.string.voicemail_settings_general_error_dialog_ok_button))
                                .show(getFragmentManager(), "error_dialog_fragment");

                    }
                });
                return;
            }
            settingsJson = jsonObject;
            parseSettings();
            updateViews();
        }

        /**
         * Keeps the created loader so onLoadFinished can read its failure reasons and error
         * dialog.
         */
        public Loader<JsonObject> onCreateLoader(int i, Bundle bundle) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsLoaderCallbacks:onCreateLoader() invoked. ID: " + i);
            showProgressBar(true);
            VoicemailSettingsLoader loader = settingsLoaderFactory.readWithContext(VoicemailSettingsActivity.this.getApplicationContext());
            this.settingsLoader = loader;
            return loader;
        }

        public void onLoaderReset(Loader<JsonObject> loader) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsLoaderCallbacks:onLoaderReset() invoked.");
        }
    }

    /**
     * The whole result handling is posted to the handler, so progress, analytics and any dialog
     * all run after onLoadFinished returns.
     */
    private class GreetingDownloadLoaderCallbacks implements LoaderManager.LoaderCallbacks<VoicemailGreetingDownloadResult> {
        VoicemailGreetingDownloadLoader downloader;

        private GreetingDownloadLoaderCallbacks() {
        }

        public void onLoadFinished(Loader<VoicemailGreetingDownloadResult> loader, final VoicemailGreetingDownloadResult voicemailGreetingDownloadResult) {
            handler.post(new Runnable() {
                public void run() {
                    onGreetingDownloaded(voicemailGreetingDownloadResult, downloader);
                }
            });
        }

        /**
         * The greeting and target filename come from the bundle built by
         * restartVoicemailDownloader, and the playbacks directory is passed along with them.
         */
        public Loader<VoicemailGreetingDownloadResult> onCreateLoader(int i, Bundle bundle) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailGreetingDownloadLoader:onCreateLoader() invoked. ID: " + i);
            GreetingType greetingType = (GreetingType) bundle.getSerializable("greeting");
            String filename = bundle.getString("filename");
            showProgressBar(true);
            VoicemailGreetingDownloadLoader loader = greetingDownloaderFactory.readGreeting(greetingType, filename, getPlaybacksDirPath());
            this.downloader = loader;
            return loader;
        }

        public void onLoaderReset(Loader<VoicemailGreetingDownloadResult> loader) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailGreetingDownloadLoader:onLoaderReset() invoked.");
        }
    }

    /**
     * Keeps its loader for failure reasons and error data. Success closes the activity; failure
     * shows an error dialog and keeps the user's edits on screen.
     */
    private class SettingsUploadLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
        private VoicemailSettingsUploadLoader uploader;

        private SettingsUploadLoaderCallbacks() {
        }

        /**
         * bool is unboxed, so the loader must deliver a non-null result. The change flags are
         * added to the failure-reason map before the event is sent.
         */
        public void onLoadFinished(Loader<Boolean> loader, Boolean bool) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsUploadLoader:onLoadFinished() invoked. Data: " + bool);
            showProgressBar(false);
            Map<String, Object> failureReasons = this.uploader.getFailureReasons();
            addChangeFlags(failureReasons);
            sendEventToAnalytics("Voicemail Upload Settings", failureReasons);
            if (bool.booleanValue()) {
                VoicemailSettingsActivity.this.finish();
                return;
            }
            final ErrorDialog errorDialog = this.uploader.getErrorDialog();
            handler.post(new Runnable() {
                public void run() {
                    GeneralInfoDialogFragment.newInstanceWithButton(false, errorDialog.getTitle(), errorDialog.getMessage(), VoicemailSettingsActivity.this.getString(R.string.voicemail_settings_upload_settings_error_dialog_ok_button))
                            .show(VoicemailSettingsActivity.this.getFragmentManager(), "settings_upload_failed");
                }
            });
        }

        /**
         * The settings snapshot is taken from the current fields at this point.
         */
        public Loader<Boolean> onCreateLoader(int i, Bundle bundle) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsUploadLoader:onCreateLoader() invoked.");
            RecordingInfo settingsData = VoicemailSettingsActivity.this.getSettingsDataObject();
            showProgressBar(true);
            VoicemailSettingsUploadLoader uploadLoader = settingsUploadLoaderFactory.readRecordingInfo(settingsData);
            this.uploader = uploadLoader;
            return uploadLoader;
        }

        public void onLoaderReset(Loader<Boolean> loader) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "VoicemailSettingsUploadLoader:onLoaderReset() invoked.");
        }
    }

    /**
     * One instance serves all three switches; onSwitchClicked tells them apart by view id.
     */
    private class SwitchClickListener implements View.OnClickListener {

        public void onClick(View view) {
            onSwitchClicked(view);
        }
    }

    /**
     * Resolves the clicked play icon through greetingByViewId; an id not in the map yields null.
     */
    private class GreetingPlayClickListener implements View.OnClickListener {

        public void onClick(View view) {
            GreetingType greetingType = greetingByViewId.get(view.getId());
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "PlayClickListener:onClick() Greeting: " + greetingType);
            onPlayClicked(greetingType);
        }
    }

    private class GreetingRecordClickListener implements View.OnClickListener {

        /**
         * Unknown ids give null, which is passed on to onRecordClicked unchanged.
         */
        private GreetingType getGreetingToRecord(View view) {
            GreetingType greetingType;
            switch (view.getId()) {
                case R.id.voicemail_settings_busy_greeting_iv:
                    greetingType = GreetingType.BUSY_GREETING;
                    break;
                case R.id.voicemail_settings_name_greeting_iv:
                    greetingType = GreetingType.NAME_GREETING;
                    break;
                case R.id.voicemail_settings_unavailable_greeting_iv:
                    greetingType = GreetingType.UNAVAILABLE_GREETING;
                    break;
                case R.id.voicemail_settings_vacation_greeting_iv:
                    greetingType = GreetingType.VACATION_GREETING;
                    break;
                default:
                    greetingType = null;
                    break;
            }
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "RecordClickListener:getGreetingToRecord() res: " + greetingType);
            return greetingType;
        }

        public void onClick(View view) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "RecordClickListener:onClick() invoked.");
            onRecordClicked(getGreetingToRecord(view));
        }
    }


}
