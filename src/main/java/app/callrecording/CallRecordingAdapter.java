/*
 * Shows pages of call recordings in a RecyclerView and drives one shared player across the cells.
 * Each cell reports clicks and seek gestures through holderListener. The adapter keeps
 * per-recording AudioCardState in playbackStates, holds at most one VoicemailMediaPlayer, and
 * remembers the bound holder of the playing row so PlaybackCallback can push progress to it.
 * Starting a recording first releases the previous player, and hiding or detaching the list
 * releases it as well.
 */
package app.callrecording;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.databinding.DataBindingUtil;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;

import app.chat.OverridableReader;
import app.databinding2.PlayerControlsBinding;
import app.logging.LoggerProvider;

import com.vocalocity.Administration.R;
import com.solvidor.callRecording.database.CallRecording;

import java.util.HashMap;

import recordings.RecordingRepository;

import voicemail.AudioCardState;
import voicemail.VoicemailMediaPlayer;

import static app.logging.Logger2.LogCategory.ACTIVITIES;

public class CallRecordingAdapter extends PagedListAdapter<CallRecording, CallRecordingViewHolder> {

	private static final OverridableReader<VoicemailMediaPlayer> playerFactory = new OverridableReader<VoicemailMediaPlayer>() {
		@Override
		public VoicemailMediaPlayer readPlayback(
				VoicemailMediaPlayer.PlaybackListener listener, long recordingId, String url, boolean speakerOn, int initialPosition, Context context) {
			return new VoicemailMediaPlayer(listener, recordingId, url, speakerOn, initialPosition, context);
		}
	};

	/**
	 * Rows match by recording id; areContentsTheSame returns false, so a matched row is always
	 * treated as changed and rebound.
	 */
	private static DiffUtil.ItemCallback<CallRecording> diffCallback = new DiffUtil.ItemCallback<CallRecording>() {
		@Override
		public boolean areItemsTheSame(CallRecording oldItem, CallRecording newItem) {
			return oldItem.getRecordingId() == newItem.getRecordingId();
		}

		@Override
		public boolean areContentsTheSame(CallRecording oldItem, CallRecording newItem) {
			return false;
		}
	};
	/**
	 * Keyed by recording id; this is the state that outlives cell recycling and is handed out by
	 * getPlaybackStates.
	 */
	@SuppressLint("UseSparseArrays")
	private final HashMap<Long,AudioCardState> playbackStates = new HashMap<>();
	private final Context appContext;
	/**
	 * True only between a seek start on the playing recording and its stop, so onSeekStop resumes
	 * playback only when the seek paused it.
	 */
	private boolean seeking = false;
	private VoicemailMediaPlayer player;
	private CallRecordingViewHolder activeHolder;
	private CallRecordingViewHolder.CallRecordingListener holderListener = new CallRecordingViewHolder.CallRecordingListener() {
		@Override
		public void saveState(long recordingId, @NonNull AudioCardState state) {
			playbackStates.put(recordingId, state);
		}

		@Override
		public void onSeekStop(@NonNull CallRecordingViewHolder holder) {
			// Resumes only if the player still holds the holder's recording; the flag is cleared
			// either way, so a stray stop does nothing.
			if (seeking && player != null && player.getVoicemailId() == holder.getRecordingId()) {
				player.seekTo(holder.playbackState.getCurrentTime());
				player.play();
			}
			seeking = false;
		}

		@Override
		public void onSeekStart(@NonNull CallRecordingViewHolder holder) {
			// A seek on a row that isn't playing only moves its stored position, which
			// startPlayback later uses as the start offset.
			if (isPlayingRecording(holder.getRecordingId())) {
				player.pause();
				seeking = true;
			} else {
				seeking = false;
			}
		}

		@Override
		public void onPlayClick(@NonNull CallRecordingViewHolder holder) {
			// Tapping the playing row releases the player rather than pausing it; tapping any
			// other row switches playback to that row.
			if (isPlayingRecording(holder.getRecordingId())) {
				stopPlayback();
			} else {
				startPlayback(holder);
			}
		}

		@Override
		@UiThread
		public void onFavoriteClick(@NonNull CallRecordingViewHolder holder) {
			// The holder has already toggled its speaker flag before calling; the player picks it
			// up only if it is playing this row.
			if (isPlayingRecording(holder.getRecordingId())) {
				player.setSpeakerOn(holder.playbackState.isSpeakerOn());
			}
		}
	};

	/**
	 * states is typically a map from getPlaybackStates, used to restore positions and open cards;
	 * only the application context is kept, and it builds default states.
	 */
	protected CallRecordingAdapter(@Nullable HashMap<Long, AudioCardState> states, @NonNull Context appContext) {
		super(diffCallback);
		this.appContext = appContext.getApplicationContext();

		if (states != null) {
			playbackStates.putAll(states);
		}
	}

	private boolean isPlayingRecording(long recordingId) {
		return player != null && player.getVoicemailId() == recordingId && player.isPlaying();
	}

	@UiThread
	private void stopPlayback() {
		if (player != null) {
			releasePlayer();
		}
	}

	@UiThread
	private void startPlayback(@NonNull CallRecordingViewHolder holder) {
		long recordingId = holder.getRecordingId();
		// Read before the release; for an id with no entry this is a fresh default state that is
		// not stored in the map.
		AudioCardState state = getPlaybackState(recordingId);

		releasePlayer();

		RecordingRepository voicemailRepository = RecordingRepository.getInstance();
		// Plays the local recording file from the saved position and speaker setting; downloading
		// the file is the holder's job.
		player = playerFactory.readPlayback(new PlaybackCallback(), recordingId, voicemailRepository.getRecordingFile(recordingId)
				.getPath(), state.isSpeakerOn(), state.getCurrentTime(), holder.binding.getRoot().getContext());
		activeHolder = holder;
	}

	@UiThread
	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
			if (activeHolder != null) {
				// The cell being left redraws its progress as stopped, and clearing activeHolder
				// stops progress updates reaching it.
				activeHolder.onPlaybackStopped();
			}
			activeHolder = null;
		}
	}

	@NonNull
	private AudioCardState getPlaybackState(long recordingId) {
		AudioCardState state = playbackStates.get(recordingId);

		// Entries enter the map only through the constructor or saveState; for any other id each
		// call returns a new, unstored state.
		return state == null ? new AudioCardState(appContext) : state;
	}

	@Override
	public void onBindViewHolder(@NonNull CallRecordingViewHolder holder, int position) {
		CallRecording item = getItem(position);
		if (item != null) {
			// The previous item lets the holder decide on a date header; it is null for the first
			// position.
			CallRecording previousItem = position > 0 ? getItem(position - 1) : null;
			boolean isPlaying = isPlayingRecording(item.getRecordingId());
			holder.bind(item, previousItem, getPlaybackState(item.getRecordingId()), isPlaying);
			if (isPlaying) {
				// Rebinding re-attaches the playing row's holder, so progress follows a cell that
				// scrolls back into view.
				activeHolder = holder;
			}
		} else {
			holder.unbind();
		}
	}

	@NonNull
	@Override
	public CallRecordingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		PlayerControlsBinding playerControlsBinding = DataBindingUtil.inflate(inflater, R.layout.call_recording_cell, parent, false);

		return new CallRecordingViewHolder(playerControlsBinding, holderListener);
	}

	@Override
	public void onViewRecycled(@NonNull CallRecordingViewHolder holder) {
		super.onViewRecycled(holder);
		// A recycled holder may be reused for another row, so it stops being the progress target
		// while playback continues.
		if (activeHolder == holder) {
			LoggerProvider.getLogger().logDebugMessage(ACTIVITIES, "MAGIC NULL onViewRecycled");
			activeHolder = null;
		}
	}

	/**
	 * Hiding and detaching both release the player and reset the active cell.
	 */
	void onHidden() {
		releasePlayer();
	}

	void onDetached() {
		releasePlayer();
	}

	@SuppressLint("UseSparseArrays")
	public HashMap<Long, AudioCardState> getPlaybackStates() {
		return playbackStates;
	}

	class PlaybackCallback implements VoicemailMediaPlayer.PlaybackListener {

		@Override
		@SuppressLint("SetTextI18n")
		public void onProgressUpdated(long recordingId, int progress, int remaining) {
			// The position is written even when no cell is attached, so a later bind of a stored
			// state shows it.
			getPlaybackState(recordingId).setCurrentTime(progress);
			if (activeHolder == null) {
				return;
			}
			activeHolder.setProgressDisplay(progress, remaining, true);
		}

		@Override
		public void onPlaybackCompleted(long recordingId) {
			// Completion rewinds the position to 0 so the next play starts from the beginning; the
			// player itself is not released here.
			getPlaybackState(recordingId).setCurrentTime(0);
			if (activeHolder != null) {
				activeHolder.onPlaybackStopped();
			}
		}

		@Override
		public void onPlaybackPaused(long recordingId) {

		}

	}

}
