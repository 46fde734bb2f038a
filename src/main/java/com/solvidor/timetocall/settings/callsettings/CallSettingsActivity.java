/*
 * Builds the call settings screen, where the user picks the incoming-call ringtone, switches
 * calling over data and blocking of incoming calls, and opens the "Never Miss A Call" screen.
 * onCreate creates the sound player and ringtone settings, binds the views to stored values, and
 * then restarts a loader. The loader fills the ringtones map through onLoadFinished. Opening the
 * ringtone dialog copies that map's keys into ringtoneNames and tracks the tapped row in
 * selectedRingtone. The URI is saved only when OK is pressed. Turning data calling off needs the
 * CALL_PHONE permission, and the switch-off is completed in onActivityResult once that permission
 * is granted.
 */
package com.solvidor.timetocall.settings.callsettings;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.permissions.PermissionManager;
import com.solvidor.timetocall.settings.nmac.NeverMissACallActivity;
import com.solvidor.timetocall.ui.GeneralInfoDialogFragment;

import account.AccountManager;
import app.analytics2.AnalyticsTracker;
import app.sound.MediaPlayerWrapper;
import app.sound.NotificationSoundsSettings;
import app.chat.ActivityUtils;
import app.chat.OverridableLoader;
import app.chat.OverridableReader;
import app.features.FeaturesProvider;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.permissions.PermissionHandler;
import settings.AdministrationSettingsStore;
import sounds.SoundsLoader;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class implements the Call Settings activity.
 * This activity allows changing the ringtone for incoming calls sound,
 * blocking or unblocking incoming calls, enabling or disabling calling over data,
 * and opening the "Never Miss A Call" settings.
 */
public class CallSettingsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<LinkedHashMap<String, Uri>> {

	/**
	 * Holds no context of its own, so every read and write below passes the application context.
	 */
	private AdministrationSettingsStore settingsStore;

	/**
	 * Stays null until onLoadFinished runs, and while it is null a click on the ringtone cell
	 * shows the "no ringtone" dialog instead of the list. Its iteration order sets the order of
	 * rows in the dialog.
	 */
	@Nullable
	private LinkedHashMap<String, Uri> ringtones;
	/**
	 * Rebuilt from the ringtones keys each time the dialog opens, so the dialog's row indexes map
	 * into it.
	 */
	private String[] ringtoneNames;
	/**
	 * Row index into ringtoneNames, or -1 when the current ringtone name is not in the list.
	 */
	private int selectedRingtone;
	private SwitchCompat dataCallingToggle;
	private SwitchCompat blockIncomingSwitch;
	private TextView ringtoneText;

	private PermissionHandler callPhonePermission;

	/**
	 * Supplies the activity that starts the "Never Miss A Call" screen and serves as the Intent's
	 * context; by default it returns this activity.
	 */
	private OverridableLoader<AppCompatActivity> activityProvider;

	/**
	 * Assigned in onCreate from soundPlayerFactory, used to preview tapped ringtones and stopped
	 * when the ringtone dialog is dismissed.
	 */
	@NonNull
	private MediaPlayerWrapper soundPlayer;
	private NotificationSoundsSettings ringtoneManager;
	private FeaturesProvider neverMissACallFeature;

	/**
	 * Each call creates a new player bound to the given context.
	 */
	private final OverridableReader<MediaPlayerWrapper> soundPlayerFactory =
			new OverridableReader<MediaPlayerWrapper>() {

				@Override
				public MediaPlayerWrapper readWithContext(Context context) {
					return new MediaPlayerWrapper(context);
				}
			};

	private final OverridableReader<NotificationSoundsSettings> ringtoneManagerFactory =
			new OverridableReader<NotificationSoundsSettings>() {

				@Override
				public NotificationSoundsSettings readWithContext(Context context) {
					return new NotificationSoundsSettings(context);
				}
			};

	/**
	 * Default constructor.
	 */
	public CallSettingsActivity() {
		// Only objects that need no context are created here; those that do are created in
		// onCreate.
		settingsStore = new AdministrationSettingsStore();
		callPhonePermission = PermissionManager.getInstance().getPermission(Manifest.permission.CALL_PHONE);
		neverMissACallFeature = new FeaturesProvider();

		// Default provider
		activityProvider = new OverridableLoader<AppCompatActivity>() {

			@Override
			public AppCompatActivity load() {
				return CallSettingsActivity.this;
			}
		};
	}

	/**
	 * Changes the current ringtone UI.
	 */
	private void updateRingtoneText(String newRingtoneName) {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallSettingsActivity:changeCurrentSoundUI() invoked. currentSound: " + newRingtoneName);
		ringtoneText.setText(newRingtoneName);
	}

	// Facility method for performing sequential search of the index for a specific name
	// in a list of ringtone names.
	private int indexOfString(String[] sortedStrings, String searchStr) {
		// Linear scan that returns the first exact match, or -1 if there is none; searchStr must
		// be non-null because equals is called on it. Example: ["Bell", "Chime"] with "Chime"
		// gives 1, and with "Ring" gives -1.
		int len = sortedStrings.length;
		for (int i = 0; i < len; i++) {
			if (searchStr.equals(sortedStrings[i]))
				return i;
		}
		return -1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on request code 1, and only if the permission is now granted.
		// setChecked(false) fires the toggle listener, which reaches setDataCalling(false);
		// because the permission is granted there, that path also stores the disabled flag.
		if (1 == requestCode && callPhonePermission.isGranted()) {
			// Turn off data calling
			dataCallingToggle.setChecked(false);
			settingsStore.setDataCallingDisabled(true, getApplicationContext());
		}
	}

	/**
	 * Shows the "no ringtone" dialog.
	 */
	private void showNoRingtoneDialog() {
		GeneralInfoDialogFragment noRingtoneDialog = GeneralInfoDialogFragment.newInstanceWithButton(true,
				getString(R.string.call_settings_no_ringtone_dialog_settings_title),
				getString(R.string.call_settings_no_ringtone_dialog_settings_body),
				getString(R.string.call_settings_no_ringtone_dialog_settings_button_ok));
		// The tag names the fragment in the fragment manager.
		noRingtoneDialog.show(getFragmentManager(), "dialog_no_ringtone_frag_tag");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.call_settings_layout);

		// Created here rather than in the constructor because both need a Context.
		soundPlayer = soundPlayerFactory.readWithContext(this);
		ringtoneManager = ringtoneManagerFactory.readWithContext(this);

		initViews();

		// restartLoader discards any loader already under this id and starts a new one; the
		// results arrive in onLoadFinished.
		getSupportLoaderManager().restartLoader(2343, null, this);
	}

	/**
	 * Init the views for current layout.
	 */
	private void initViews() {
		// Show Data Calling row only on phones
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			// Devices without the telephony feature never see the data calling row.
			findViewById(R.id.data_calling_layout).setVisibility(View.GONE);
		}

		dataCallingToggle = (SwitchCompat) findViewById(R.id.data_calling_toggle_btn);
		blockIncomingSwitch = (SwitchCompat) findViewById(R.id.call_settings_block_incoming_calls_switch);
		// The store keeps a "disabled" flag, so the toggle shows its inverse. Both switches are
		// set before their listeners are attached, so these initial values trigger no writes or
		// analytics.
		dataCallingToggle.setChecked(!settingsStore.isDataCallingDisabled(getApplicationContext()));
		blockIncomingSwitch.setChecked(settingsStore.isIncomingCallsBlocked(getApplicationContext()));

		dataCallingToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onDataCallingToggled(buttonView, isChecked));

		blockIncomingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onBlockIncomingToggled(buttonView, isChecked));

		// When the feature is off, the row is hidden and gets no click handler.
		if (neverMissACallFeature.getFeatures().isNeverMissACallEnabled()) {
			findViewById(R.id.call_settings_never_miss_a_call).setOnClickListener(view -> onNeverMissACallClicked(view));
		} else {
			findViewById(R.id.call_settings_never_miss_a_call).setVisibility(View.GONE);
		}

		ringtoneText = (TextView) findViewById(R.id.ringtone_body);
		// Shows the current ringtone name right away, before the loader has delivered the list.
		ringtoneText.setText(ringtoneManager.getRingtoneName(this, RingtoneManager.TYPE_RINGTONE));
		findViewById(R.id.ringtones_cell).setOnClickListener(view -> onRingtonesCellClicked(view));

		TextView dataCallingInfoTextView = (TextView) findViewById(R.id.call_settings_data_calling_info_text_view);
		// The extra text is appended only when the session has a non-empty country code.
		if (!TextUtils.isEmpty(AccountManager.getInstance().getSession().getCountryCode())) {
			dataCallingInfoTextView.append(getString(R.string.settings_data_calling_info_non_us_addition));
		}
	}

	/**
	 * Called when the data calling toggle state is changed.
	 */
	private void onDataCallingToggled(CompoundButton buttonView, boolean isChecked) {
		setDataCalling(isChecked);
	}

	/**
	 * Called when the block incoming calls toggle state is changed.
	 */
	private void onBlockIncomingToggled(CompoundButton buttonView, boolean isChecked) {
		settingsStore.setIncomingCallsBlocked(getApplicationContext(), isChecked);
		// Blocking on means incoming calls are disabled, so isChecked true is logged as "Disable".
		trackSettingChange("Disable Incoming Calls", isChecked);
	}

	/**
	 * Called when the "Never Miss A Call" row is clicked.
	 */
	private void onNeverMissACallClicked(View neverMissACallRow) {
		// load() supplies both the activity that starts the screen and the Intent's context.
		activityProvider.load().startActivity(new Intent(activityProvider.load(), NeverMissACallActivity.class));
	}

	/**
	 * Called when the ringtones cell is clicked.
	 */
	private void onRingtonesCellClicked(View ringtonesCell) {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallSettingsActivity:onClick() invoked.");
		if (ringtones != null) {
			showRingtoneDialog();
		} else {
			showNoRingtoneDialog();
		}
	}

	/**
	 * Called when a new ringtone selection dialog has just been shown. Applies any
	 * additional changes to its UI if necessary.
	 */
	private void onRingtoneDialogShown(AlertDialog ringtoneDialog, DialogInterface dialogInterface) {
		ActivityUtils.applyDialogTypeface(ringtoneDialog, getApplicationContext());
	}

	/**
	 * Implements calling over data.
	 */
	private void setDataCalling(boolean isChecked) {
		// Three cases: turning on is always written at once; turning off is written at once only
		// if CALL_PHONE is granted; otherwise permission is requested and the toggle is reverted.
		if (isChecked) {
			// Turn data calling on
			settingsStore.setDataCallingDisabled(false, getApplicationContext());
		} else {
			// Turn data calling off, ask permissions first if necessary
			if (!callPhonePermission.isGranted()) {
				// The switch-off is not stored here; onActivityResult completes it once permission
				// is granted.
				requestCallPhonePermission();
				// Set toggle back on until we get the answer
				dataCallingToggle.setChecked(true);
			} else {
				settingsStore.setDataCallingDisabled(true, getApplicationContext());
			}
		}
	}

	/**
	 * Request call phone permission.
	 */
	private void requestCallPhonePermission() {
		PermissionManager.getInstance().requestPermission(this, android.Manifest.permission.CALL_PHONE, R.string.call_settings_no_call_phone_permission_dialog_rational_title,
				R.string.call_settings_no_call_phone_permission_dialog_rational_message, R.string.call_settings_no_call_phone_permission_dialog_settings_title,
				R.string.call_settings_no_call_phone_permission_dialog_settings_message, 0, 1);
	}

	// Facility method for tracking a setting change.
	// "settingName": the name of the setting being changed.
	// "settingValue": true is tracked as "Disable", false as "Enable".
	private static void trackSettingChange(String settingName, boolean settingValue) {
		// Example: ("Disable Incoming Calls", false) logs that event with {"Action": "Enable"}.
		Map<String, Object> eventInfo = new HashMap<>();
		eventInfo.put("Action", settingValue ? "Disable" : "Enable");
		AnalyticsTracker.getInstance().logEventWithParams(settingName, eventInfo);
	}

	// Called when the ringtone cell is clicked. Shows the sound selection
	// list dialog.
	private void showRingtoneDialog() {
		// The keys come in the map's iteration order, which for a LinkedHashMap is insertion
		// order, so dialog rows follow the loader's order.
		ringtoneNames = ringtones.keySet().toArray(new String[ringtones.keySet().size()]);
		// Preselects the ringtone now in use by matching its name; -1 leaves no row checked.
		selectedRingtone = indexOfString(ringtoneNames, ringtoneManager.getRingtoneName(getApplicationContext(), RingtoneManager.TYPE_RINGTONE));
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SolvidorAlertDialogStyle)
				.setSingleChoiceItems(ringtoneNames, selectedRingtone, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each tap only moves the selection and previews the sound; nothing is
						// saved until OK.
						selectedRingtone = which;
						// Play ringtone on selection. If the ringtone for some reason
						// does not exist we show an error dialog.
						Uri uriToPlay = ringtones.get(ringtoneNames[which]);
						// A false return from playRingtone means the sound could not be played.
						// The dialog tag includes the row index.
						if (!soundPlayer.playRingtone(ringtones.get(ringtoneNames[which]))) {
							LoggerProvider.getLogger().logError(LogCategory.CALLS, "Ringtone does not exist. Ringtone position: " +
									selectedRingtone + ", Uri to play: " + uriToPlay);
							GeneralInfoDialogFragment ringtoneDoesNotExistDialog = GeneralInfoDialogFragment.newInstanceWithButton(false,
									getString(R.string.notifications_sounds_ringtone_not_exists_dialog_title),
									getString(R.string.notifications_sounds_ringtone_not_exists_dialog_msg), getString(android.R.string.ok));
							ringtoneDoesNotExistDialog.show(getFragmentManager(), "ringtone_does_not_exist_" + which);
						}
					}
				})
				.setTitle(R.string.notifications_sounds_ringtone_dialog_title)
				.setNegativeButton(R.string.notifications_sounds_cancel_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ShowSoundsListTask:onClick() cancel clicked.");
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.notifications_sounds_ok_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ShowSoundsListTask:onClick() ok clicked.");

						// selectedRingtone is still -1 only when the current ringtone was not
						// found and no row was tapped, so OK just closes the dialog.
						if (selectedRingtone < 0) {
							dialog.dismiss();
							return;
						}
						// Example: with names ["Bell", "Chime"], tapping row 1 and then OK shows
						// "Chime" and saves Chime's URI as the ringtone.
						updateRingtoneText(ringtoneNames[selectedRingtone]);
						ringtoneManager.saveRingtoneUri(ringtones.get(ringtoneNames[selectedRingtone]), RingtoneManager.TYPE_RINGTONE);
						dialog.dismiss();
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "ShowSoundsListTask:onDismiss() invoked.");
						// Runs for OK, Cancel and any other dismissal, so a preview never keeps
						// playing after the dialog closes.
						soundPlayer.stopRingtone();
					}
				});

		AlertDialog ringtoneDialog = builder.create();
		// Set after create() because the listener needs the dialog instance itself.
		ringtoneDialog.setOnShowListener(dialogInterface -> onRingtoneDialogShown(ringtoneDialog, dialogInterface));
		ringtoneDialog.show();
	}

	@Override
	public Loader<LinkedHashMap<String, Uri>> onCreateLoader(int id, Bundle args) {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallSettingsActivity:onCreateLoader() invoked.");
		// Produces the map from ringtone name to URI for TYPE_RINGTONE sounds, which arrives in
		// onLoadFinished.
		return new SoundsLoader(CallSettingsActivity.this, RingtoneManager.TYPE_RINGTONE, ringtoneManager);
	}

	@Override
	public void onLoaderReset(Loader<LinkedHashMap<String, Uri>> loader) {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallSettingsActivity:onLoaderReset() invoked.");
	}

	@Override
	public void onLoadFinished(Loader<LinkedHashMap<String, Uri>> loader, LinkedHashMap<String, Uri> data) {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CallSettingsActivity:onLoadFinished() invoked. data: " + data);
		// Only stores the map; nothing is redrawn, and the dialog reads it the next time the
		// ringtone cell is clicked.
		ringtones = data;
	}
}
