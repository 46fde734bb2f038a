/*
 * Binds one call recording to an expandable player card and forwards its user actions. bind must
 * run before any click or seek handler, because they all read recording and playbackState; unbind
 * clears recording so late download callbacks are ignored. Opening the card starts a download when
 * the file is absent, and the download callback refreshes the card on the UI thread. Play, speaker
 * and seek actions go to the adapter's CallRecordingListener, which owns the player and pushes
 * progress back through setProgressDisplay and onPlaybackStopped.
 */
package app.callrecording;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ActivityUtils;
import app.chat.ContactsUtils;
import app.databinding2.PlayerControlsBinding;
import app.format.RelativeDateFormatter;

import com.google.android.material.snackbar.Snackbar;
import com.vocalocity.Administration.R;
import com.solvidor.callRecording.database.CallRecording;
import com.solvidor.infrastructure.i18n.PhoneUtils;
import com.solvidor.timetocall.ui.GeneralDialogFragment2;
import com.solvidor.timetocall.ui.contacts.ContactDetailsActivity;

import contacts2.Contact;

import lookup.ContactLookup;

import java.io.File;
import java.util.Locale;

import recordings.RecordingRepository;

import voicemail.AudioCardState;

public class CallRecordingViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Each callback posts to the root view and then checks that the holder is still bound to the
	 * same recording id, since the holder may have been recycled or unbound meanwhile.
	 */
	private final RecordingRepository.DownloadCallback downloadListener = new RecordingRepository.DownloadCallback() {

		private void refreshAfterDownload() {
			updateExpandedView();
		}

		// Shows nextButton, whose click runs updateExpandedView again and so retries the download.
		private void showDownloadFailure() {
			binding.nextButton.setVisibility(View.VISIBLE);
			binding.progressBar.setVisibility(View.GONE);
			Snackbar.make(binding.getRoot(), R.string.call_recording_fragment_download_call_recording_failed, Snackbar.LENGTH_LONG).show();
		}

		private boolean isBoundTo(long identifier) {
			return recording != null && recording.getRecordingId() == identifier;
		}

		@Override
		public void onDownloadFailed(long identifier, String message) {
			binding.getRoot().post(() -> {
				if (isBoundTo(identifier)) {
					showDownloadFailure();
				}
			});
		}

		@Override
		public void onDownloadCompleted(long identifier, File localFile) {
			binding.getRoot().post(() -> {
				if (isBoundTo(identifier)) {
					refreshAfterDownload();
				}
			});
		}

	};
	PlayerControlsBinding binding;
	AudioCardState playbackState;
	CallRecordingListener listener;
	/**
	 * Set on any expand click; it is static, so it is shared by every holder, and nothing here
	 * resets it.
	 */
	public static boolean userInteracted;
	private CallRecording recording;
	/**
	 * Only user drags update the stored position; setProgress calls from setProgressDisplay arrive
	 * with fromUser false and are skipped.
	 */
	private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				playbackState.setCurrentTime(progress);
				updateProgress();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			listener.onSeekStart(CallRecordingViewHolder.this);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			listener.onSeekStop(CallRecordingViewHolder.this);
		}
	};

	public CallRecordingViewHolder(@NonNull PlayerControlsBinding binding, @NonNull CallRecordingListener listener) {
		super(binding.getRoot());

		this.binding = binding;
		this.listener = listener;

		// Several views do things their names don't suggest: prevButton toggles the speaker,
		// statusText opens contact details, subtitleText deletes, timeText shares and nextButton
		// retries the download.
		binding.playerRoot.setOnClickListener(this::onExpandClick);
		binding.playButton.setOnClickListener(this::onPlayClickView);
		binding.prevButton.setOnClickListener(this::onFavoriteClickView);
		binding.statusText.setOnClickListener(this::onContactClick);
		binding.subtitleText.setOnClickListener(this::onDeleteClick);
		binding.timeText.setOnClickListener(this::onShareClick);
		binding.seekBar.setOnSeekBarChangeListener(seekListener);
		binding.nextButton.setOnClickListener(this::onRefreshClick);
	}

	/**
	 * A collapsed card only gets the chevron and hidden controls; the file check and download run
	 * only while open, and again on every call while the file is still missing.
	 */
	private void updateExpandedView() {
		binding.artworkView.setImageResource(playbackState.isCardOpen()?
				R.drawable.ic_vlt_icon_chevron_up_blue:
				R.drawable.ic_vlt_icon_chevron_down_blue);
		binding.controlsLayout.setVisibility(playbackState.isCardOpen()?View.VISIBLE:View.GONE);
		if (playbackState.isCardOpen()) {
			RecordingRepository recordingRepository = RecordingRepository.getInstance();
			boolean downloaded = recordingRepository.getRecordingFile(recording.getRecordingId()).exists();
			if (!downloaded) {
				recordingRepository.download(recording.getRecordingId(), downloadListener);
			}
			binding.progressBar.setVisibility(downloaded ? View.GONE : View.VISIBLE);
			// Sharing through timeText is enabled and fully opaque only once the file exists;
			// otherwise it is dimmed to 0.2.
			binding.timeText.setEnabled(downloaded);
			binding.timeText.setAlpha(downloaded? 1f:0.2f);
			// The seek bar range is the recording duration, which formatDuration treats as
			// milliseconds.
			binding.seekBar.setMax(recording.getDuration());
			binding.playButton.setVisibility(downloaded ? View.VISIBLE : View.GONE);
			binding.nextButton.setVisibility(View.GONE);
		}
	}

	private void updatePlayButton(boolean isPlaying) {
		binding.playButton.setImageResource(isPlaying? R.drawable.btn_voicemail_pause:R.drawable.ic_vlt_play);
	}

	private void updateProgress() {
		// Remaining time is duration minus position; for example 90000 and 30000 show 00:30
		// elapsed and -01:00 remaining.
		setProgressDisplay(playbackState.getCurrentTime(), recording.getDuration() - playbackState.getCurrentTime(), false);
	}

	private void updateFavoriteButton() {
		binding.prevButton.setSelected(playbackState.isSpeakerOn());
	}

	/**
	 * With a matched contact this shows the formatted duration; otherwise it shows the caller name
	 * (cnam) of an incoming call, or Unknown for outgoing calls or an empty cnam.
	 */
	private void updateDisplayName(boolean recordingValid) {
		binding.elapsedText.setText(recordingValid ? formatDuration() :
				recording.getDirection() == CallRecording.DIRECTION_OUTGOING ||
						TextUtils.isEmpty(recording.getCnam()) ?
						getString(R.string.general_Unknown) :
						recording.getCnam());
	}

	/**
	 * Returns whether a contact matched; an empty number shows Blocked, and an unmatched number
	 * falls back to ContactsUtils' display name or the number.
	 */
	private boolean bindContactName() {
		String displayValue;
		boolean found = false;
		String normalizedNumber = formatPhoneNumber();

		if (TextUtils.isEmpty(normalizedNumber)) {
			displayValue = getString(R.string.general_Blocked);
		} else {
			Contact contact = ContactLookup.getInstance().findByNumber(normalizedNumber);
			if (contact == null) {
				displayValue = ContactsUtils.getDisplayNameOrNumber(normalizedNumber, getContext());
			} else {
				displayValue = contact.getDisplayName();
				found = true;
			}
		}

		binding.durationText.setText(displayValue);

		return found;
	}

	private void showDeleteDialog() {
		Bundle bundle = new Bundle();
		// The recording travels to the dialog in the bundle, together with the fragment found by
		// findAppsFragment.
		bundle.putSerializable("KEY_CALL_RECORDING", recording);

		GeneralDialogFragment2.getInstance(null, getContext().getString(R.string.call_recording_fragment_delete_dialog_message), getContext().getString(R.string.general_Delete), getContext().getString(R.string.general_Cancel), bundle, findAppsFragment()).show(ActivityUtils.findAppCompatActivity(
				getContext()).getSupportFragmentManager(), "TAG_DELETE_CALL_RECORDING_DIALOG");
	}

	private void openContactDetails() {
		String normalizedNumber = formatPhoneNumber();
		Contact contact = ContactLookup.getInstance().findByNumber(normalizedNumber);

		if (contact != null) {
			ContactDetailsActivity.startWithContact(getContext(), contact);
		} else {
			ContactDetailsActivity.startWithPhoneNumber(getContext(), normalizedNumber);
		}
	}

	private String formatPhoneNumber() {
		String formatE164 = ContactsUtils.getFormattedNumber(getContext(), recording.getPhoneNumber(), PhoneUtils.PhoneNumberFormat.E164);
		// Falls back to the raw stored number when E.164 formatting returns null.
		return formatE164 == null ? recording.getPhoneNumber() : formatE164;
	}

	/**
	 * Converts ms to mm:ss without capping minutes; for example 3725000 ms gives 62:05.
	 */
	private static String formatTime(long ms) {
		long seconds = ms / 1000;

		return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
	}

	private Context getContext() {
		return binding.getRoot().getContext();
	}

	/**
	 * Example: 3725000 ms gives seconds 5, minutes 62 and hours 1, so "1:02" plus the hour label;
	 * 95000 gives "1:35" plus the min label; 42000 gives "42" plus the sec label. Seconds are
	 * dropped when hours are shown, and the result is prefixed with the recording label.
	 */
	private String formatDuration() {
		String result;
		int seconds = recording.getDuration() / 1000 % 60;
		int minutes = recording.getDuration() / 1000 / 60;
		int hours = recording.getDuration() / 1000 / 3600;
		boolean hasMinutes = minutes > 0;
		boolean hasHours = hours > 0;

		if (hasHours) {
			result = String.format(Locale.ENGLISH, "%d:%02d %s", hours, minutes % 60, getString(R.string.call_recording_fragment_cell_hour));
		} else if (hasMinutes) {
			result = String.format(Locale.ENGLISH, "%d:%02d %s", minutes, seconds, getString(R.string.call_recording_fragment_cell_min));
		} else {
			result = String.format(Locale.ENGLISH, "%d %s", seconds, getString(R.string.call_recording_fragment_cell_sec));
		}

		return String.format(Locale.ENGLISH, "%s, %s", getString(R.string.call_recording_fragment_cell_recording), result);
	}

	private Fragment findAppsFragment() {
		return ActivityUtils.findAppCompatActivity(getContext()).getSupportFragmentManager()
				.findFragmentByTag("TAG_APPS_CENTER_APP_FRAGMENT");
	}

	private String getString(@StringRes int stringRes) {
		return binding.getRoot().getResources().getString(stringRes);
	}

	/**
	 * The open flag is saved through the listener into the adapter's map, so it survives
	 * recycling.
	 */
	private void onExpandClick(View view) {
		userInteracted = true;
		playbackState.setCardOpen(!playbackState.isCardOpen());
		listener.saveState(recording.getRecordingId(), playbackState);
		updateExpandedView();
	}

	private void onPlayClickView(View view) {
		listener.onPlayClick(this);
	}

	private void onFavoriteClickView(View view) {
		playbackState.setSpeakerOn(!playbackState.isSpeakerOn());
		updateFavoriteButton();
		listener.onFavoriteClick(this);
	}

	private void onContactClick(View view) {
		openContactDetails();
	}

	private void onDeleteClick(View view) {
		showDeleteDialog();
	}

	private void onShareClick(View view) {
		shareRecording();
	}

	private void onRefreshClick(View view) {
		updateExpandedView();
	}

	private void bindDate(@Nullable CallRecording previousRecording) {
		// The first row passes 0 as the previous date; a null relative date hides titleText.
		long previousDate = previousRecording == null ? 0 : previousRecording.getCreateTime();
		String dateText = RelativeDateFormatter.INSTANCE.getRelativeDate(previousDate, recording.getCreateTime());

		binding.titleText.setVisibility(dateText == null ? View.GONE : View.VISIBLE);
		binding.titleText.setText(dateText);
	}

	public void shareRecording() {
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("audio/*");

		File file = RecordingRepository.getInstance().getRecordingFile(recording.getRecordingId());
		// Builds a content URI through FileProvider with the fixed authority; the trigger
		// (timeText) is enabled only once the file exists, see updateExpandedView.
		Uri uri = FileProvider.getUriForFile(getContext(), "com.vocalocity.Administration.provider", file);
		intent.putExtra(Intent.EXTRA_STREAM, uri);

		getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.call_recording_fragment_cell_share_recording)));
	}

	public void onPlaybackStopped() {
		updateProgress();
	}

	@SuppressLint("SetTextI18n")
	public void setProgressDisplay(int current, int remaining, boolean playing) {
		binding.labelText.setText(formatTime(current));
		// The dash is omitted at position 0, so a fresh card shows 00:00 and 01:30 rather than
		// -01:30.
		binding.remainingText.setText((current == 0?"":"-")+formatTime(remaining));
		binding.seekBar.setProgress(current);
		updatePlayButton(playing);
	}

	/**
	 * recording and playbackState are assigned first because every update reads them; the contact
	 * match decides what the display-name line shows.
	 */
	public void bind(@NonNull CallRecording recording, @Nullable CallRecording previousRecording, @NonNull AudioCardState playbackState, boolean playing) {
		this.recording = recording;
		this.playbackState = playbackState;
		bindDate(previousRecording);
		updateDisplayName(bindContactName());
		updateExpandedView();
		updateProgress();
		updatePlayButton(playing);
		updateFavoriteButton();

		int iconId = recording.isIncoming()? R.drawable.ic_calls_incoming:R.drawable.ic_calls_outgoing;
		binding.iconView.setImageResource(iconId);
	}

	public void unbind() {
		recording = null;
	}

	/**
	 * Requires a bound recording; after unbind recording is null.
	 */
	public long getRecordingId() {
		return recording.getRecordingId();
	}

	interface CallRecordingListener {
		void saveState(long recordingId, @NonNull AudioCardState state);
		void onSeekStop(@NonNull CallRecordingViewHolder holder);
		void onSeekStart(@NonNull CallRecordingViewHolder holder);
		void onPlayClick(@NonNull CallRecordingViewHolder holder);
		void onFavoriteClick(@NonNull CallRecordingViewHolder holder);
	}

}
