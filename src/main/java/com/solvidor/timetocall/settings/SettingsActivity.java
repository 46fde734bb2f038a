package com.solvidor.timetocall.settings;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.solvidor.timetocall.settings.messagingsettings.DownloadImagePolicyDialogFragment;
import com.solvidor.timetocall.settings.messagingsettings.MessagingSettingsViewModel;
import com.solvidor.timetocall.settings.voicemailsettings.GreetingType;
import com.solvidor.timetocall.settings.voicemailsettings.VoicemailSettingsFragment;
import com.solvidor.timetocall.settings.voicemailsettings.VoicemailSettingsViewModel;
import com.vocalocity.Administration.R;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.voicemail2.EmailDialogListener;
import app.voicemail2.GreetingActionListener;
import dagger.hilt.android.AndroidEntryPoint;

/**
 * The settings screen the drawer opens: it hosts the settings navigation (the settings list and
 * the screens it leads to). Hilt_SettingsActivity supplies its activity component, which the Hilt
 * fragments and view models it hosts depend on. The voicemail greeting and e-mail dialogs report
 * to their host activity, which hands their results to the voicemail settings.
 */
@AndroidEntryPoint(AppCompatActivity.class)
public class SettingsActivity extends Hilt_SettingsActivity implements GreetingActionListener, EmailDialogListener,
        DownloadImagePolicyDialogFragment.DownloadAttachmentPolicyListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_host);
    }

    /**
     * The buttons of the data-bound settings layout (SettingsBinding) report here; the clicked view
     * tells them apart.
     */
    public void onSettingsButtonClicked(View view) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES,
                "SettingsActivity:onSettingsButtonClicked() view: " + getResources().getResourceEntryName(view.getId()));
    }

    private VoicemailSettingsViewModel voicemailSettings() {
        return new ViewModelProvider(this).get(VoicemailSettingsViewModel.class);
    }

    /**
     * The user chose to keep the recorded greeting: the voicemail settings screen uploads it.
     */
    @Override
    public void onRecordGreeting(GreetingType greetingType) {
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.settings_nav_host);
        Fragment current = host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
        if (current instanceof VoicemailSettingsFragment) {
            ((VoicemailSettingsFragment) current).loadGreetingSettings(greetingType);
        }
    }

    @Override
    public void onPlayGreeting(GreetingType greetingType) {
        voicemailSettings().onUserFinishedPlaying(greetingType);
    }

    @Override
    public void onDeleteGreeting(GreetingType greetingType) {
        voicemailSettings().cancelRecording(greetingType);
    }

    @Override
    public void onEmailEntered(String email) {
        voicemailSettings().setEmail(email);
    }

    /** The media download policy dialog stored a new policy; the messaging settings show it. */
    @Override
    public void onPolicyChanged() {
        new ViewModelProvider(this).get(MessagingSettingsViewModel.class).updateSelectedPolicy(this);
    }
}
