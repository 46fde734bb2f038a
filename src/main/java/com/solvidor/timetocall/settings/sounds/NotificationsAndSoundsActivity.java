/*
 * Settings screen that shows the current ringtone and notification sound and lets the user pick
 * new ones. Tapping a row runs a RingtoneListTask on the thread pool. It builds an ordered
 * name-to-Uri map off the UI thread, then shows a single-choice dialog. Picking a row previews the
 * sound, OK saves its Uri and updates the label, and any dismissal stops the preview. All dialogs
 * share the activity's selectedIndex, ringtonePlayer and ringtoneRepository, which onCreate
 * creates before the click listeners can use them.
 */
package com.solvidor.timetocall.settings.sounds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ui.GeneralInfoDialogFragment;

import app.analytics2.AnalyticsTracker;
import app.chat.OverridableReader;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.sound.MediaPlayerWrapper;
import app.sound.NotificationSoundsSettings;

import java.util.LinkedHashMap;

/**
 * This is a settings menu where the user can select notification sounds.
 */
public class NotificationsAndSoundsActivity extends AppCompatActivity {

    /**
     * Builds a new MediaPlayerWrapper for the given context. onCreate calls it once, with the
     * application context.
     */
    private final OverridableReader<MediaPlayerWrapper> playerFactory = new OverridableReader<MediaPlayerWrapper>() {
        @Override
        public MediaPlayerWrapper readWithContext(Context p1) {
            return new MediaPlayerWrapper(p1);
        }
    };

    private final OverridableReader<NotificationSoundsSettings> repositoryFactory = new OverridableReader<NotificationSoundsSettings>() {
        @Override
        public NotificationSoundsSettings readWithContext(Context p1) {
            return new NotificationSoundsSettings(p1);
        }
    };

    /**
     * Row chosen in the open dialog, shared by every task of this activity. It is -1 when the
     * saved sound's name is not among the listed names.
     */
    private int selectedIndex;

    private MediaPlayerWrapper ringtonePlayer;

    private NotificationSoundsSettings ringtoneRepository;

    /**
     * Failures here are logged and swallowed, so an analytics error cannot break onResume.
     */
    private void reportScreenView() {
        try {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "InCallActivity:reportInCallScreen() - sending to Analytics screen: " + "Ringtone");
            AnalyticsTracker.getInstance().logScreen("Ringtone");
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "NotificationsAndSoundsActivity:report() ", e);
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NotificationsAndSounds:onCreate()");
		setContentView(R.layout.settings_notifications_and_sounds_layout);

        // Both helpers use the application context and are set here, before either click listener
        // is attached.
        ringtoneRepository = repositoryFactory.readWithContext(getApplicationContext());
        ringtonePlayer = playerFactory.readWithContext(getApplicationContext());

		final TextView ringtoneNameView = findViewById(R.id.notifications_sounds_ringtone_name);
		ringtoneNameView.setText(ringtoneRepository.getRingtoneName(getApplicationContext(), RingtoneManager.TYPE_RINGTONE));

		LinearLayout ringtonesLayout = findViewById(R.id.notifications_sounds_ringtone_layout);
		ringtonesLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View p1) {
                // The type is passed twice: to the constructor as prefIndex, for reading and
                // saving the choice, and as params[0], for building the list. THREAD_POOL_EXECUTOR
                // lets the task run in parallel with other AsyncTasks instead of queuing on the
                // serial executor.
                new RingtoneListTask(getApplicationContext(), R.string.notifications_sounds_ringtone_dialog_title, RingtoneManager.TYPE_RINGTONE, ringtoneNameView)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, RingtoneManager.TYPE_RINGTONE);
			}
		});

        final TextView notificationNameView = findViewById(R.id.notifications_sounds_notification_name);
        notificationNameView.setText(ringtoneRepository.getRingtoneName(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION));

        LinearLayout notificationSoundLayout = findViewById(R.id.notifications_sounds_notification_layout);
        notificationSoundLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View p1) {
                new RingtoneListTask(getApplicationContext(), R.string.notifications_sounds_notification_dialog_title, RingtoneManager.TYPE_NOTIFICATION, notificationNameView)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, RingtoneManager.TYPE_NOTIFICATION);
            }
        });
	}
	
	@Override
	public void onPause() {
		super.onPause();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NotificationsAndSoundsActivity:onPause() invoked.");
        // Releases the preview player whenever the screen leaves the foreground.
        ringtonePlayer.releasePlayer();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NotificationsAndSoundsActivity:onResume() invoked.");
        // Runs on every resume, so returning to the screen logs another screen view.
        reportScreenView();
	}

    /**
     * The task is an inner class and uses the activity's fields and its dialog context directly.
     */
    @SuppressLint("StaticFieldLeak")
	private class RingtoneListTask extends AsyncTask<Integer, Void, LinkedHashMap<String, Uri>> {

        private final Context context;
        /**
         * A RingtoneManager type constant, TYPE_RINGTONE or TYPE_NOTIFICATION.
         */
        private final int prefIndex;
        private final TextView nameView;
		private final int titleResId;

		public RingtoneListTask(Context context, int titleResId, int prefIndex, TextView nameView) {
			this.context =  context;
			this.titleResId = titleResId;
			this.prefIndex = prefIndex;
			this.nameView = nameView;
		}

		/**
		 * Linear search for the first exact match, or -1. For example, array ["A","B"] and what
		 * "B" give 1. what must not be null, since equals is called on it.
		 */
		private int indexOf(String[] array, String what) {
			for (int i = 0; i < array.length; i ++) {
				if (what.equals(array[i])) {
					return i;
				}
			}
			return -1;
		}


		@Override
		protected LinkedHashMap<String, Uri> doInBackground(Integer...params) {
            Thread.currentThread().setName("ShowSoundsListTask");
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ShowSoundsListTask:doInBackground() Params: " + params);
			// The LinkedHashMap keeps insertion order, so dialog positions follow the order the
			// repository built.
			return ringtoneRepository.buildSoundOptions(context, params[0], new RingtoneManager(context));
		}

		@Override
		protected void onPostExecute(final LinkedHashMap<String, Uri> sounds) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ShowSoundsListTask:onPostExecute() invoked. Sounds map: " + sounds);
			// Dialog position i maps to names[i] and, through the map, to its Uri.
			final String[] names = sounds.keySet().toArray(new String[sounds.keySet().size()]);
            // Preselects the saved sound. If it is the third key, selectedIndex is 2; at -1, no
            // row starts checked.
            selectedIndex = indexOf(names, ringtoneRepository.getRingtoneName(getApplicationContext(), prefIndex));
            new AlertDialog.Builder(NotificationsAndSoundsActivity.this, R.style.SolvidorAlertDialogStyle)
					.setSingleChoiceItems(names, selectedIndex, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							// A tap only records the index and plays a preview. Nothing is saved
							// until OK.
							selectedIndex = which;
                            Uri uri = sounds.get(names[which]);
                            // When playback fails, the failure is logged and an info dialog is
                            // shown. Its tag includes the position, so each failing row gets a
                            // distinct tag.
                            if (!ringtonePlayer.playRingtone(sounds.get(names[which]))) {
                                LoggerProvider.getLogger().logError(Logger2.LogCategory.CALLS, "Ringtone does not exist. Ringtone position: " + selectedIndex + ", Uri to play: " + uri);
                                GeneralInfoDialogFragment.newInstanceWithButton(false, getString(R.string.notifications_sounds_ringtone_not_exists_dialog_title), getString(R.string.notifications_sounds_ringtone_not_exists_dialog_msg),  getString(android.R.string.ok))
                                        .show(getFragmentManager(), "ringtone_does_not_exist_" + which);
                            }
						}
					})
					.setTitle(titleResId)
					.setNegativeButton(R.string.notifications_sounds_cancel_button, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface di, int p2) {
                                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ShowSoundsListTask:onClick() cancel clicked.");
                                di.dismiss();
							}
					})
					.setPositiveButton(R.string.notifications_sounds_ok_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int p2) {
                                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ShowSoundsListTask:onClick() ok clicked.");
                                // Skips saving when no row was ever selected and the saved name
                                // was not in the list.
                                if (selectedIndex >= 0) {
                                    nameView.setText(names[selectedIndex]);
                                    ringtoneRepository.saveRingtoneUri(sounds.get(names[selectedIndex]), prefIndex);
                                }
                                di.dismiss();
							}
					})
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface p1) {
                            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "ShowSoundsListTask:onDismiss() invoked.");
                            // Dismissal follows OK, Cancel and back alike, so the preview stops in
                            // every case.
                            ringtonePlayer.stopRingtone();
						}
					})
					.create()
					.show();
		}
	}
}
