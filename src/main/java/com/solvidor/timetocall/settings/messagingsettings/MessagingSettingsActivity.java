/*
 * Builds the messaging settings screen and ties each row to its data: the mute switch, the default
 * number row, the media download policy row and a link to the system notification channel
 * settings. onCreate creates the DefaultNumberStore and sound repository, binds the views, then
 * fills each row in turn. The mute state and notification sounds arrive asynchronously through
 * LoaderManager callbacks on loader IDs 438 (read mute state), 437 (change mute state) and 439
 * (sounds), and one shared progress dialog covers the two mute loaders. The download policy is
 * changed in DownloadImagePolicyDialogFragment, which calls back onPolicyChanged so the row text
 * is reread.
 */
package com.solvidor.timetocall.settings.messagingsettings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.NetworkType2;
import com.solvidor.messaging.api.attachments.DownloadPolicy;
import com.solvidor.messaging.disable_messaging.DisableMessagingManager;
import com.solvidor.timetocall.messaging.businessnumber.SelectDefaultNumberActivity;
import com.solvidor.timetocall.ui.GeneralDialogFragment;
import com.solvidor.timetocall.utils.international.CountryRelatedValues;

import app.chat.ContactsUtils;
import app.chat.OverridableReader;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import account.AccountManager;

import app.databinding2.ActivityMessagingSettingsBinding;

import syrabex.DefaultNumberStore;
import syrabex.SetMuteStatusLoader;

import factories.ContextFactory;

import phonenumbers.PhoneNumberProvider;

import sounds.SoundsLoader;

import app.sound.MediaPlayerWrapper;
import app.sound.NotificationSoundsSettings;

import java.util.LinkedHashMap;

public class MessagingSettingsActivity extends AppCompatActivity implements GeneralDialogFragment.DialogClickListener,
    DownloadImagePolicyDialogFragment.DownloadAttachmentPolicyListener {

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread.
     */
    private final Handler handler = new Handler();
    private ActivityMessagingSettingsBinding binding;
    /**
     * Returns this activity; onCreate passes it to ContextFactory to build the DefaultNumberStore.
     */
    private final OverridableReader<Context> contextProvider = new OverridableReader<Context>() {
        @Override
        public Context read() {
            return MessagingSettingsActivity.this;
        }
    };
    /**
     * Source of the default number, callable number count and mute state; set in onCreate before
     * any row is filled, since every row method reads it.
     */
    private DefaultNumberStore settings;
    /**
     * Each read builds a new PhoneNumberProvider for this activity, so every restart of loader 438
     * gets a fresh instance.
     */
    private final OverridableReader<PhoneNumberProvider> numberProvider = new OverridableReader<PhoneNumberProvider>() {
        @Override
        public PhoneNumberProvider read() {
            return new PhoneNumberProvider(MessagingSettingsActivity.this);
        }
    };
    private SwitchCompat muteSwitch;

    private LinearLayout selectContactCell;
    private TextView contactText;

    private final OverridableReader<MediaPlayerWrapper> soundsProvider = new OverridableReader<MediaPlayerWrapper>() {
        @Override
        public MediaPlayerWrapper read(Context context) {
            return new MediaPlayerWrapper(context);
        }
    };
    /**
     * Builds the NotificationSoundsSettings that onCreate keeps in soundsRepository and hands to
     * the sounds loader.
     */
    private final OverridableReader<NotificationSoundsSettings> repositoryProvider =
        new OverridableReader<NotificationSoundsSettings>() {
            @Override
            public NotificationSoundsSettings read(Context context) {
                return new NotificationSoundsSettings(context);
            }
        };
    private NotificationSoundsSettings soundsRepository;
    private LinearLayout mediaPolicyCell;
    private LinearLayout notificationsCell;
    private TextView mediaPolicyText;

    /**
     * Display names indexed by DownloadPolicy ordinal; filled by setupMediaPolicyRow before
     * updateMediaPolicyText first reads it.
     */
    private String[] policyNames;
    /**
     * Callback objects are kept as fields so every restartLoader call for an ID passes the same
     * instance.
     */
    private final SetMuteStatusLoaderCallbacks setMuteCallbacks = new SetMuteStatusLoaderCallbacks();
    private final FetchMuteNotificationsCallbacks fetchMuteCallbacks = new FetchMuteNotificationsCallbacks();
    private ProgressDialog progressDialog;
    /**
     * Notification sounds keyed by name in the order SoundsLoader returned them; null until loader
     * 439 finishes.
     */
    private LinkedHashMap<String, Uri> sounds;
    private final NotificationSoundsLoaderCallbacks soundsCallbacks = new NotificationSoundsLoaderCallbacks();

    private void fetchMuteStatus() {
        // restartLoader drops any running fetch on ID 438 and starts a new one, so each call
        // yields a fresh read of the mute state.
        getSupportLoaderManager().restartLoader(438, new Bundle(),
            fetchMuteCallbacks);
    }

    /**
     * Counts session numbers whose off-network SMS is not disabled; with three numbers and one of
     * them disabled the result is 2.
     */
    private int countMessagingNumbers(){
        DisableMessagingManager manager = MessagingManager.getInstance().getDisableMessagingManager();
        int messagingNumbers = 0;
        for(String number: AccountManager.getInstance().getSession().getPhoneNumbers()){
            if(!manager.isSmsDisabledFor(NetworkType2.Offnet, number)){
                ++messagingNumbers;
            }
        }

        return messagingNumbers;
    }

    private void initViews() {
        notificationsCell = binding.notificationsCell;
        // These fields must be bound before updateSelectContactRow, setupMediaPolicyRow and
        // updateSmsVisibility run, as all of them use the views.
        muteSwitch = binding.muteSwitch;
        selectContactCell = binding.selectContactCell;
        contactText = binding.contactText;

        mediaPolicyCell = binding.mediaPolicyCell;
        mediaPolicyText = binding.mediaPolicyText;

        muteSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // By the time the click listener runs the switch has already toggled, and a
                // checked switch means notifications are on, so the inverse of the new state is
                // sent as the mute flag.
                bundle.putBoolean("isMute", !muteSwitch.isChecked());
                getSupportLoaderManager().restartLoader(437, bundle, setMuteCallbacks);
            }
        });

        binding.soundsCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MessagingSettingsActivity:onClick() Sounds cell clicked.");
                // Opens the system settings page for the app's messaging notification channel;
                // sound choice is left to the system page.
                Intent i = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                i.putExtra(Settings.EXTRA_APP_PACKAGE, "com.vocalocity.Administration");
                i.putExtra(Settings.EXTRA_CHANNEL_ID, getString(R.string.notification_channel_msging));
                startActivity(i);
            }
        });
    }

    private void onMuteFetchEnded(boolean isSuccess) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MessagingSettingActivity:onFetchEnded() isSuccess: " + isSuccess);
        showProgressBar(false);
        // The notifications row only becomes visible when there are callable numbers; otherwise it
        // keeps its layout visibility and the switch is left unset. isSuccess is only logged.
        if(settings.hasCallableNumbers()) {
            notificationsCell.setVisibility(View.VISIBLE);
            boolean isMute = settings.isMessagingEnabled();
            LoggerProvider
                    .getLogger()
                    .logDebugMessage(LogCategory.ACTIVITIES, "MessagingSettingActivity:onFetchEnded() isMute: " + isMute);
            // The stored value is shown inverted on the switch, matching the inversion applied
            // when the switch is clicked.
            muteSwitch.setChecked(!isMute);
        }
    }

    private void openSelectDefaultNumber() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MessagingSettingActivity:openSelectDefaultNumberActivity() ");

        Intent intent = new Intent(this, SelectDefaultNumberActivity.class);
        startActivity(intent);
    }

    private void updateSmsVisibility(){
        // When SMS is unavailable the row is hidden and no fetch starts, so no progress dialog
        // appears.
        if (!CountryRelatedValues.getSmsAvailability()) {
            notificationsCell.setVisibility(View.GONE);
        } else {
            fetchMuteStatus();
        }
    }

    private void updateSelectContactRow(){
        if(canSelectContact()){
            // Runs again from onResume, so the name shown reflects a default number picked in
            // SelectDefaultNumberActivity.
            selectContactCell.setOnClickListener(new SelectContactClickListener());
            String defaultNumber = settings.getDefaultNumber();
            CharSequence text = ContactsUtils.getDisplayNameOrBlocked(defaultNumber, this);
            contactText.setText(text);
        }
        else{
            selectContactCell.setVisibility(View.GONE);
        }
    }

    private void setupMediaPolicyRow() {
        // Must be loaded before updateMediaPolicyText, which indexes into it.
        policyNames = getResources().getStringArray(R.array.strings_media_download_policy);
        mediaPolicyCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MessagingSettingActivity:onClick() ");
                DownloadImagePolicyDialogFragment dialogFragment = DownloadImagePolicyDialogFragment.newInstance();
                Bundle arguments = new Bundle();
                // The dialog receives the displayed text, not an index, and matches it back
                // against the same string array to preselect a row.
                arguments.putString("currentText", mediaPolicyText.getText().toString());
                dialogFragment.setArguments(arguments);
                dialogFragment.show(getSupportFragmentManager(), "DownloadImagePolicyDialogFragment");
            }
        });
        updateMediaPolicyText();
    }

    private void updateMediaPolicyText() {
        DownloadPolicy downloadPolicy = MessagingManager.getInstance().getAttachments();
        LoggerProvider
                .getLogger()
                .logMessage("MessagingSettingsActivity:setSelectedPolicyText(). policy: " + downloadPolicy);
        // The array needs an entry for every DownloadPolicy constant in enum order; a shorter
        // array throws ArrayIndexOutOfBoundsException here.
        mediaPolicyText.setText(policyNames[downloadPolicy.ordinal()]);
    }

    private boolean canSelectContact(){
        int messagingNumbers = countMessagingNumbers();
        int callingNumbers = settings.countCallableNumbers();
        // Example: one callable and one messaging number give 2, so the row is shown; one callable
        // and none messaging give 1, so it is hidden.
        return CountryRelatedValues.getSmsAvailability() && callingNumbers + messagingNumbers >= 2;
    }

    private void showProgressBar(boolean shouldShowProgressBar) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "TransparentFavoriteActionActivity:showProgressBar() invoked. Show: " + shouldShowProgressBar);

        // Any dialog already shown is dismissed first, so at most one is up at a time and false
        // simply closes the current one.
        if (null != progressDialog){
            progressDialog.dismiss();
        }

        if (shouldShowProgressBar) {
            progressDialog = ProgressDialog.show(this,
                    "",
                    MessagingSettingsActivity.this.getString(R.string.favorite_action_please_wait));
        }
    }

    /**
     * Required by GeneralDialogFragment.DialogClickListener; the only such dialog shown here is
     * the mute error notice, which needs no follow-up.
     */
    @Override
    public void onPositiveClicked(String requestCode, String requestTag, Bundle arguments) {
        // do nothing
    }

    @Override
    public void onNegativeClicked(String requestCode, String requestTag, Bundle arguments) {
        // do nothing
    }

    @Override
    public void onPolicyChanged() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MessagingSettingActivity:onPolicyChangeClicked() ");
        updateMediaPolicyText();
    }

    private class SetMuteStatusLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

        @NonNull
        @Override
        public Loader<Boolean> onCreateLoader(int i, @Nullable Bundle bundle) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SetMuteStatusLoaderCallbacks:onCreateLoader() invoked.");
            showProgressBar(true);
            // The bundle is never null here, because the switch click always passes one holding
            // isMute.
            return new SetMuteStatusLoader(MessagingSettingsActivity.this, bundle.getBoolean("isMute"));
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Boolean> loader, Boolean isSuccess) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SetMuteStatusLoaderCallbacks:onLoadFinished() isSuccess: " + isSuccess);
            showProgressBar(false);
            if(!isSuccess) {
                // Posted to the handler so the fragment transaction runs after the loader callback
                // returns rather than inside it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        GeneralDialogFragment.newInstance(
                                getString(R.string.message_settings_set_mute_error_dialog_title),
                                getString(R.string.message_settings_set_mute_error_dialog_text),
                                "",
                                "",
                                null).show(getSupportFragmentManager(), "MSG_SETTINGS");
                    }
                });
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Boolean> loader) {

        }
    }

    private class FetchMuteNotificationsCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

        @NonNull
        @Override
        public Loader<Boolean> onCreateLoader(int i, @Nullable Bundle bundle) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "FetchMuteNotificationsCallbacks:onCreateLoader() ID: " + i);
            showProgressBar(true);
            // The provider from numberProvider serves directly as the loader whose Boolean result
            // reaches onLoadFinished.
            return (Loader) numberProvider.read();
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Boolean> loader, Boolean isSuccess) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "FetchMuteNotificationsCallbacks:onLoadFinished() " + isSuccess);
            onMuteFetchEnded(isSuccess);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Boolean> loader) {

        }
    }

    private class NotificationSoundsLoaderCallbacks implements LoaderManager.LoaderCallbacks<LinkedHashMap<String, Uri>>{

        @NonNull
        @Override
        public Loader<LinkedHashMap<String, Uri>> onCreateLoader(int i, @Nullable Bundle bundle) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "NotificationSoundsLoaderCallbacks:onCreateLoader() ID: " + i);
            // soundsRepository must already exist when loader 439 starts; onCreate creates it
            // before restartLoader.
            return new SoundsLoader(MessagingSettingsActivity.this, RingtoneManager.TYPE_NOTIFICATION, soundsRepository);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<LinkedHashMap<String, Uri>> loader, LinkedHashMap<String, Uri> data) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "NotificationSoundsLoaderCallbacks:onLoadFinished() invoked. data: " + data);
            sounds = data;
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LinkedHashMap<String, Uri>> loader) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "NotificationSoundsLoaderCallbacks:onLoaderReset() invoked.");
        }
    }

    private class SelectContactClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MessagingSettingActivity:OnSelectContactClick() ");
            openSelectDefaultNumber();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding has to exist before initViews reads its views.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_messaging_settings);
        ContextFactory contextFactory = new ContextFactory();
        settings = contextFactory.create(contextProvider.read());
        MediaPlayerWrapper player = soundsProvider.read(this);

        soundsRepository = repositoryProvider.read(this);

        initViews();
        updateSelectContactRow();
        setupMediaPolicyRow();
        updateSmsVisibility();

        // Started last, after the rows are set up; its result only fills the sounds field.
        getSupportLoaderManager().restartLoader(439, null, soundsCallbacks);
    }

    @Override
    public void onResume() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "MessagingSettingActivity:onResume() invoked.");
        super.onResume();
        // Refreshes the contact row when returning from SelectDefaultNumberActivity.
        updateSelectContactRow();
    }
}
