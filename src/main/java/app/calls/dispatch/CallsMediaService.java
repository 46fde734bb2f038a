package app.calls.dispatch;

import app.account2.UserAccount;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import androidx.annotation.VisibleForTesting;

import app.events.AppSingleton;
import com.squareup.otto.Subscribe;
import app.meetings.incoming.IncomingMeetingDetails;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.sound.NotificationSoundsSettings;
import com.vocalocity.Administration.R;
import com.solvidor.calls.CallSessionManager;
import com.solvidor.calls.CallStateChangeNotification;
import com.solvidor.calls.CallStateChangeNotification.CallEndedParam;
import com.solvidor.calls.CallsManager;
import com.solvidor.calls.Participant;
import com.solvidor.calls.Participant.CallState;
import com.solvidor.timetocall.utils.international.CountryRelatedValues;
import meetings.MeetingsHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/** A service that manages access to the audio and vibrate managers
 * 	as well as playing a sound for incoming, ring back, and call waiting tones. */
public class CallsMediaService {
	/**
	 * Re-runs media selection when a one-shot tone ends or playback is stopped by hand.
	 */
	protected class CompletionListener implements OnCompletionListener {
		protected CompletionListener() {
		}

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:onCompletion() enter. Player: " + mediaPlayer +
					" Outer self: " + this);

			// Checks the service's own player, not the argument, because manual calls pass null. A
			// looping player does not complete on its own, so only one-shot tones (busy, call end)
			// and manual stops get past this check.
			boolean loop = CallsMediaService.this.mediaPlayer != null && CallsMediaService.this.mediaPlayer.isLooping();
			if (loop == false) {
				LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:onCompletion() no looping ending media");
				// Clearing the type before re-evaluating lets the next play method pass its
				// already-playing check.
				currentMediaType = MediaType2.None;
				updateCallMedia(null);
			}
		}
	}

	@VisibleForTesting
	public static CallsMediaService instance;

	/**
	 * On and off durations in milliseconds for startVibrating. 400 + 600 gives one pulse per
	 * second.
	 */
	private static long vibrationOnMillis = 400;
	private static long vibrationOffMillis = 600;

	/**
	 * Static, so it tracks bus registration across instances. createInstance sets it, releaseAudio
	 * clears it, and updateCallMediaIfNeeded uses it to re-register.
	 */
	private static boolean busRegistered = false;
	private boolean audioFocusRequested = false;
	private MediaType2 currentMediaType;

	@VisibleForTesting
	public AudioManager audioManager;
	protected Vibrator vibrator;

	protected WeakReference<Context> context;

	protected MediaPlayer mediaPlayer;
	protected OnCompletionListener onCompletionListener;

	Map<Integer, String> focusMessages = new HashMap<Integer, String>() {{
		put(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, "CallsMediaService:onAudioFocusChange() audio focus temporarily lost");
		put(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, "CallsMediaService:onAudioFocusChange() audio focus temporarily lost");
		put(AudioManager.AUDIOFOCUS_GAIN, "CallsMediaService:onAudioFocusChange() audio focus gained");
		put(AudioManager.AUDIOFOCUS_LOSS, "CallsMediaService:onAudioFocusChange() audio focus lost");
	}};

	private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener =
			focusChange -> onAudioFocusChange(focusChange);

	/** Call to get this service as a singleton.
	 * @param context
	 * 		A context to which the audio and vibrate services can be bound.
	 * @return
	 * 		The singleton CallsMediaService object. */
	synchronized public static CallsMediaService getInstance(Context context) {
		// Created lazily. audioManager and vibrator stay null until updateCallMediaIfNeeded runs.
		if (instance == null) {
			instance = createInstance(context);
		}
		return instance;
	}

	/**
	 * Keeps only a weak reference to the given context. getInstance passes the application
	 * context.
	 */
	@VisibleForTesting
	public CallsMediaService(MediaType2 type, Context context) {
		super();
		currentMediaType = type;
		this.context = new WeakReference<>(context);
	}

	/** A helper method to create a single instance of the CallsMediaService
	 * 	using the provided context for the audio and vibrate services. */
	private static CallsMediaService createInstance(Context context) {
		// Stores the application context, so the weak reference holds no activity and stays
		// reachable for the life of the process.
		CallsMediaService mediaService = new CallsMediaService(MediaType2.None, context.getApplicationContext());

		// Register with the bus to receive call state notifications.
		AppSingleton.getInstance().getBus().register(mediaService);
		busRegistered = true;

		return mediaService;
	}

	/**
	 * Requires a non-null mediaPlayer; callers check it or have just created it. When isPlaying
	 * throws, stop() is skipped but release() still runs.
	 */
	private void stopAndReleaseMediaPlayer() {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:stopAndReleaseMediaPlayer() invoked. Self: " + this);

		if (isMediaPlayerPlaying()) {
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:stopAndReleaseMediaPlayer() media is playing.");
			mediaPlayer.stop();
		} else {
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:stopAndReleaseMediaPlayer() media is not playing.");
		}

		mediaPlayer.release();
		mediaPlayer = null;
	}

	private void stopVibrating() {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:stopVibrating() invoked. Self: " + this);
		if (vibrator !=null) vibrator.cancel();
	}

	/**
	 * Only logs, so focus changes never alter playback. Codes missing from focusMessages, such as
	 * AUDIOFOCUS_GAIN_TRANSIENT, log a null message.
	 */
	private void onAudioFocusChange(int focusChange) {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:onAudioFocusChange() [focusChange = " + focusChange + "]. Outer self: " + this);
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, focusMessages.get(focusChange));
	}

	/** Request audio focus from the audio manager, once until it is abandoned. */
	protected void requestAudioFocus() {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:requestAudioFocus() enter. Self: " + this);
		//If we have not already requested audio focus, do so now.
		if (audioFocusRequested == false) {
			// The flag is set whether or not the request is granted, so a denied request is not
			// retried.
			int result = audioManager.requestAudioFocus(
					audioFocusChangeListener,
					AudioManager.STREAM_VOICE_CALL,
					getAudioFocusGainType());
			LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
					"CallsMediaService:requestAudioFocus() audio focus request granted = " + (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED));
			audioFocusRequested = true;
		}
	}

	/** Set the audio manager to silence an incoming call. */
	public void silenceIncomingCall() {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:silenceIncomingCall() invoked. Self: " + this);
		// Only incoming ringing is silenced. Busy, end, ring-back and waiting tones keep playing.
		if (currentMediaType == MediaType2.IncomingCallRinging) {
			stopPlayingInternal();
		}
	}

	/** Start vibrate according to the default timing parameters. */
	protected void startVibrating() {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:startVibrating() enter. Self: " + this);
		// Starts at once, vibrates 400 ms and pauses 600 ms. Repeat index 0 loops that 1-second
		// cycle until vibrator.cancel() in stopVibrating.
		long[] pattern = {
				0, // No delay
				vibrationOnMillis,
				vibrationOffMillis
		};
		// vibrator is assigned only in updateCallMediaIfNeeded, so this expects that method to
		// have run.
		vibrator.vibrate(pattern, 0);
	}

	/** Stop vibrating and any audio playing. */
	protected void stopPlayingInternal() {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:stopPlayingInternal() enter. Self: " + this);

		stopVibrating();
		if (mediaPlayer == null) {
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:stopPlayingInternal() media player is null");
		} else {
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:stopPlayingInternal() stopping");

			stopAndReleaseMediaPlayer();
			if (onCompletionListener != null) {
				// Called by hand with a null player. stopAndReleaseMediaPlayer has already nulled
				// mediaPlayer, so the listener sees no looping, resets currentMediaType to None
				// and re-runs updateCallMedia to pick whatever the call state now needs.
				onCompletionListener.onCompletion(null);
				onCompletionListener = null;
			}
		}
	}

	/** Choose and play the media that fits the current state of the active and waiting calls,
	 * 	and set the audio manager mode accordingly. */
	protected void updateCallMedia(CallStateChangeNotification notification) {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:updateCallMedia() - enter. Self: " + this + ", notification: " + notification);

		// Runs on every bus notification, LiveData update and completion callback. Several
		// branches use audioManager directly, and it is assigned in updateCallMediaIfNeeded.
		CallSessionManager activeCall = CallsManager.getInstance().getActiveCall();
		CallSessionManager waitingCall = CallsManager.getInstance().getWaitingCall();

		// Only the first participant of each call is used.
		Participant activeParticipant = activeCall !=null ? activeCall.getParticipants().get(0) : null;
		// Each participant list must hold at least one entry whenever its call is non-null,
		// because an empty list throws on get(0).
		Participant waitingParticipant  = waitingCall !=null ? waitingCall.getParticipants().get(0) : null;
		IncomingMeetingDetails pushCall = MeetingsHandler.INSTANCE.getCallState().getIncomingMeeting();

		boolean mediaReceived = activeCall != null && activeCall.isMediaReceived();

		// Branch order sets priority. End tones for a notification win over everything. A pending
		// incoming meeting rings even with no active call. A merged call (count > 1) is silenced
		// before any ringing check. The first matching state decides.
		if (notification != null &&
				notification.getCallEndParam() == CallEndedParam.busy) {
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:updateCallMedia() call ended with busy");
			playCallBusyTone();
		} else if (notification != null &&
				notification.getParticipant().getCallState() == CallState.Idle) {
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:updateCallMedia() call ended");
			playCallEndTone();
		} else if (activeCall==null || activeParticipant ==null){
			if (pushCall!=null){
				playIncomingRinging();
			} else {
				LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "no active calls this service should not be active");
				stopPlayingInternal();
				audioManager.setMode(AudioManager.MODE_NORMAL);
				// Also leaves the bus. Later bus notifications arrive only after
				// updateCallMediaIfNeeded re-registers, while the LiveData observer still calls
				// in.
				releaseAudio();
			}
		} else if (activeCall.count() > 1) {
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:updateCallMedia() in merged call. No media should be played");
			stopPlayingInternal();
		} else if (activeParticipant.getCallState() == CallState.Ringing
				&& activeParticipant.isIncoming()
				&& waitingCall == null) {
			// An incoming ring with a waiting call present matches no later branch, since those
			// need an InProgress active call, so it ends in the final branch and stops media.
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:updateCallMedia() single incoming call");
			playIncomingRinging();
		} else if (activeParticipant.getCallState() == CallState.Ringing
				&& !activeParticipant.isIncoming()
				&& !mediaReceived) {
			// Local ring-back is chosen only until the active call reports media received. After
			// that, a ringing outgoing call falls to the final branch and media stops.
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:updateCallMedia() single outgoing call");
			playOutgoingRinging();
		} else if (activeParticipant.getCallState() == CallState.InProgress
				&& waitingParticipant==null) {
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:updateCallMedia() single call is in progress");
			stopPlayingInternal();
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else if (activeParticipant.getCallState() == CallState.InProgress
				&& waitingParticipant.getCallState() == CallState.Ringing
				&& waitingParticipant.isIncoming()) {
			// An InProgress active call reaches here only when the previous branch saw a non-null
			// waitingParticipant, so this condition cannot dereference null.
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:updateCallMedia() second incoming call waiting");
			playSecondIncomingCallWaiting();
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else if (activeParticipant.getCallState() == CallState.InProgress
				&& waitingParticipant.getCallState() == CallState.InProgress) {
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:updateCallMedia() call waiting");

			playCallWaiting();
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:updateCallMedia() No media should be played");

			stopPlayingInternal();
		}
	}

	/**
	 * Entry point for starting playback. A null audioManager doubles as the one-time flag for
	 * getting services and adding the LiveData observer.
	 */
	public void updateCallMediaIfNeeded(){
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:updateCallMediaIfeNeeded() - enter. Self: " + this);

		IncomingMeetingDetails pushCall = MeetingsHandler.INSTANCE.getCallState().getIncomingMeeting();

		// With neither an active call nor an incoming meeting, audio is released and nothing is
		// set up.
		if(CallsManager.getInstance().getActiveCall() == null && pushCall ==null){
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:onStartCommand() active call is null");
			releaseAudio();
			return;
		}

		if(audioManager == null){
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:updateCallMediaIfeNeeded() initializing vibrator and audio manager");
			audioManager = (AudioManager) context.get().
					getSystemService(Context.AUDIO_SERVICE);
			vibrator = (Vibrator) context.get().
					getSystemService(Context.VIBRATOR_SERVICE);
			requestAudioFocus();
			//call it one time manually in case there are no call state updated after active call.
			updateCallMedia(null);
			// Added once per instance, because audioManager stays non-null after releaseAudio.
			// LiveData requires observeForever to be called on the main thread.
			MeetingsHandler.INSTANCE.getCallState().getIncomingMeetingLiveData().observeForever(this::onCallStateUpdated);
		}

		requestAudioFocus();

		// If not registered with the bus, register again.
		if (busRegistered == false) {
			AppSingleton.getInstance().getBus().register(this);
			busRegistered = true;

			// Re-evaluate, because notifications sent while unregistered were not received.
			updateCallMedia(null);
		}
	}

	private void onCallStateUpdated(IncomingMeetingDetails pushCall) {
		updateCallMedia(null);
	}

	/** The focus gain type used when requesting audio focus. */
	protected int getAudioFocusGainType() {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:getAudioFocusGainType() invoked. Self: " + this);
		return getDefaultFocusGainType();
	}

	/** Create a new media player. */
	protected MediaPlayer createMediaPlayer() {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:getMediaPlayer() enter. Self: " + this);
		return new MediaPlayer();
	}

	/** Create an onCompletionHandler for the media player to notify when completed. */
	protected OnCompletionListener createCompletionListener() {
		//TODO: What happens if I play this twice (in a 2 call conference)?
		return new CompletionListener();
	}

	/** Get the user's configured ringtone URI from the settings.  */
	protected Uri getRingtoneUri() {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:getRingtoneURI() enter. Self: " + this);

		NotificationSoundsSettings ns = new NotificationSoundsSettings(context.get());
		return ns.getRingtoneUri(context.get(), RingtoneManager.TYPE_RINGTONE);
	}

	protected void logAudioMode() {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:" +
				"logAudioMode() audio mode is " + audioManager.getMode() + "]. Self: " + this);

		if(audioManager.getMode() == AudioManager.MODE_IN_CALL){
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:logAudioMode() audio mode is MODE_IN_CALL");
		} else if (audioManager.getMode() == AudioManager.MODE_RINGTONE){
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:logAudioMode() audio mode is MODE_RINGTONE");
		} else if (audioManager.getMode() == AudioManager.MODE_NORMAL){
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:logAudioMode() audio mode is MODE_NORMAL");
		} else if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION){
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:logAudioMode() audio mode is MODE_IN_COMMUNICATION");
		}
	}

	/**
	 * Stops sound and vibration, restores MODE_NORMAL, abandons focus and leaves the bus. The type
	 * is reset so the next play call is not skipped.
	 */
	public void releaseAudio() {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:onDestroy() - enter. Self: " + this);

		stopPlayingInternal();
		if(audioManager != null) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			int audioFocusAbandon = audioManager.abandonAudioFocus(audioFocusChangeListener);
			audioFocusRequested = false;
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:abandonAudioFocus() Self: " + this);
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "abandonAudioFocus res: " + audioFocusAbandon);
		}

		if (busRegistered) {
			AppSingleton.getInstance().getBus().unregister(this);
			busRegistered = false;
		}

		currentMediaType = MediaType2.None;
	}

	@Subscribe
	public void onCallStateChangeNotification(CallStateChangeNotification notification) {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:onCallStateChangeNotification()" +
				" [notification = " + notification + "] Self: " + this);

		updateCallMedia(notification);
	}

	/** Play a call busy tone. */
	protected void playCallBusyTone() {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:playCallBusyTone() enter. Self: " + this);

		// One-shot tone that does not set currentMediaType, so repeated busy notifications replay
		// it. When it ends, CompletionListener re-evaluates the call state.
		playMediaFromFile(R.raw.busy, false);
	}

	/** This is the call end beeper tone that is played when the call ends. */
	protected void playCallEndTone() {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:playCallEndTone() enter. Self: " + this);

		int resId = R.raw.call_end_tone;
		playMediaFromFile(resId, false);
	}

	/** Switch the audio out mode to play call waiting. */
	protected void playCallWaiting() {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:playCallWaiting() enter. Self: " + this);

		// Keeps a looping tone from restarting on each repeated notification with the same call
		// state.
		if (currentMediaType == MediaType2.CallWaiting) {
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:playCallWaiting() already playing call waiting");
			return;
		}

		// Set the current media type and alert sound.
		currentMediaType = MediaType2.CallWaiting;
		playMediaFromFile(R.raw.alert_incall_waiting, true);
	}

	/** Start either playing a ring or vibrating the phone.  Choose based on phone configuration. */
	protected void playIncomingRinging() {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:playIncomingRinging() - enter. Self: " + this);

		if (currentMediaType == MediaType2.IncomingCallRinging) {
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:playIncomingRinging() current media is incoming call no change should happen");
			return;
		}
		// Set the current media type and alert sound.
		currentMediaType = MediaType2.IncomingCallRinging;

		// The mode switches to ringtone before the previous media is stopped and before the new
		// player is set up.
		audioManager.setMode(AudioManager.MODE_RINGTONE);

		stopPlayingInternal();

		// Vibrates in both vibrate and normal ringer modes, but not in silent mode.
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE ||
				audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:playIncomingRinging() start vibrate");

			startVibrating();
		}

		Uri alert = getRingtoneUri();

		// Check for silent mode
		if ((String.valueOf(alert)).equals("context://dummy/media/solvidor/silent")) {
			// A ringtone URI equal to this fixed string means a silent ringtone. Vibration started
			// above continues and no player is created. String.valueOf turns a null URI into
			// "null", so null does not throw here.
			return;
		}

		UserAccount loginSession = new UserAccount();

		// Sound plays when the ringer mode is normal or loginSession.isLoggedIn() is true, so a
		// logged-in session rings even in vibrate or silent mode.
		if (!(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL || loginSession.isLoggedIn())) {
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
				LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:playIncomingRinging() silent mode");
			}
		} else {

			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:playIncomingRinging() StartIncomingAlertSound: start ringing");

			if (mediaPlayer == null) {
				LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:playIncomingRinging() StartIncomingAlertSound: Creating new MediaPlayer");

				mediaPlayer = createMediaPlayer();

				LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:playIncomingRinging() Created new media player. Self: " + this);
			}

			// If either step fails, the player is released but vibration and MODE_RINGTONE stay in
			// effect.
			boolean validDataSource = setMediaDataSourceFromUri(alert);

			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:playIncomingRinging() Data source exists: " + validDataSource + ", Self: " + this);
			if (!validDataSource) {
				LoggerProvider.getLogger().logError(LogCategory.CALLS, "Data source: " + alert + " does not exist. Self: " + this);
				stopAndReleaseMediaPlayer();
				return;
			}

			// Uses the ring stream, so volume follows the ring setting. Loops until stopped.
			boolean mediaPlayerPrepared = setUpMediaPlayer(AudioManager.STREAM_RING, true);
			if (!mediaPlayerPrepared) {
				LoggerProvider.getLogger().logError(LogCategory.CALLS, "Failed to prepare media player. Alert:  " + alert + ", Self: " + this);
				stopAndReleaseMediaPlayer();
				return;
			}

			// Keeps any player callback out of CompletionListener, so the ringtone never triggers
			// re-evaluation itself.
			mediaPlayer.setOnCompletionListener(null);
			audioManager.setSpeakerphoneOn(true);
		}
	}

	/** Stop the current media, then set the datasource, prepare the media player, set the
	 * 	stream to play the media on, and start playing the media.
	 *
	 * 	@param resId
	 * 		The resource ID of the file to read the datasource from.
	 * 	@param loop
	 * 		true to loop the media.
	 * */
	protected void playMediaFromFile(int resId, boolean loop) {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:playMediaFromFile() [resId = " + resId + ", loop = " + loop + "] Self: " + this);

		if (mediaPlayer != null) {
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:playMediaFromFile() stop current media");
			// Detach so the old player cannot call the completion listener on its own.
			// stopPlayingInternal still calls the stored listener once by hand.
			mediaPlayer.setOnCompletionListener(null);
		}
		stopPlayingInternal();
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:playMediaFromFile() After stop playing internal. Self: " + this);

		// Skipped when the completion callback fired inside stopPlayingInternal has already
		// started another player through updateCallMedia. In that case this call plays nothing
		// itself.
		if (mediaPlayer == null) {
			// A fresh listener is made for every file played here. Ringtone playback creates none,
			// so stopping a ringtone does not trigger a re-evaluation.
			onCompletionListener = createCompletionListener();
			mediaPlayer = createMediaPlayer();
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:playMediaFromFile() created new media player. Self: " + this);

			setMediaDataSource(resId);
			logAudioMode();
			setUpMediaPlayer(AudioManager.STREAM_VOICE_CALL, loop);
			mediaPlayer.setOnCompletionListener(onCompletionListener);
		}
	}

	private boolean isMediaPlayerPlaying() {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:isMediaPlayerPlaying() Self: " + this);
		if (mediaPlayer == null) return false;

		boolean isPlaying = false;
		// An invalid player state is reported as not playing rather than thrown.
		try {
			isPlaying = mediaPlayer.isPlaying();
		}
		catch (IllegalStateException e) {
			// isPlaying() throws when the media player is in an invalid state.
			LoggerProvider.getLogger().logErrorWithException(LogCategory.CALLS, "CallsMediaService:isMediaPlayerPlaying() Self: " + this, e);
		}
		return isPlaying;
	}

	/** Set the data source from the resource ID.
	 * 	@param resourceId
	 * 		 The resource ID of the media file to use as a datasource. */
	protected void setMediaDataSource(int resourceId) {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:" +
				"setMediaDataSource() [resourceId = " + resourceId + "] Self: " + this);

		AssetFileDescriptor afd = null;
		try {
			// reset() returns the player to idle, where setDataSource is allowed whatever state it
			// was in.
			mediaPlayer.reset();
			afd = context.get().getResources().openRawResourceFd(resourceId);
			mediaPlayer.setDataSource(
					afd.getFileDescriptor(),
					afd.getStartOffset(),
					afd.getLength());
		} catch(IOException e) {
			LoggerProvider.getLogger().logErrorWithException(LogCategory.CALLS, "CallsMediaService:setMediaDataSource() first catch block. ", e);
		} finally {
			// MediaPlayer allows the descriptor to be closed once setDataSource returns. An
			// IOException above only logs and leaves the player without a data source.
			if (afd != null) {
				try {
					afd.close();
				} catch (IOException e1) {
					LoggerProvider.getLogger().logErrorWithException(LogCategory.CALLS, "CallsMediaService:setMediaDataSource() second catch block. ", e1);
				}
			}
		}
	}

	/** Set the data source from the URI.
	 * 	@param mediaUri
	 * 		The URI of the media file to use as a datasource.
	 * 	@return
	 * 		true when the media data source is valid or false if an exception occurs. */
	protected boolean setMediaDataSourceFromUri(Uri mediaUri) {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:setMediaDataSource() [mediaUri = " + mediaUri + "] . Self: " + this);

		// Only IOException counts as missing. Other exceptions from setDataSource reach the
		// caller.
		boolean exists = true;
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(context.get(), mediaUri);
		} catch (IOException e) {
			LoggerProvider.getLogger().logErrorWithException(LogCategory.CALLS, "CallsMediaService:setMediaDataSource() Uri does not exist: " + mediaUri, e);
			exists = false;
		}
		return exists;
	}

	/** Set the stream used to play the media, prepare the media player to play,
	 * 	make the media loop or not loop, and start the media.  Returns false if
	 * 	preparing the media player fails with an IOException.
	 *
	 * 	@param audioStream
	 * 			The audio stream to set on the media player.
	 * 	*/
	protected boolean setUpMediaPlayer(int audioStream, boolean loop) {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:setUpMediaPlayer() Stream type: " + audioStream + " loop: " + loop + " Self: " + this);

		boolean result = true;
		try {
			// audioStream = AudioManager.STREAM_RING or AudioManager.STREAM_VOICE_CALL
			mediaPlayer.setAudioStreamType(audioStream);
			// prepare() is synchronous and blocks the calling thread. Only IOException becomes
			// false; IllegalStateException reaches the caller.
			mediaPlayer.prepare();
			mediaPlayer.setLooping(loop);
			mediaPlayer.start();
		} catch(IOException e) {
			LoggerProvider.getLogger().logErrorWithException(LogCategory.CALLS, "CallsMediaService:setUpMediaPlayer() Audio " +
					"manager stream type: " + audioStream +
					", loop: " + loop,
					e);
			result = false;
		}
		return result;
	}

	/** Play the alert tone for a second incoming call waiting. */
	protected void playSecondIncomingCallWaiting() {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:playSecondIncomingCallWaiting() enter. Self: " + this);

		if (currentMediaType == MediaType2.SecondsIncomingCallWaiting) {
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:playSecondIncomingCallWaiting() already playing second incoming call waiting");
			return;
		}

		currentMediaType = MediaType2.SecondsIncomingCallWaiting;
		// The tone resource is chosen through CountryRelatedValues, as is ring-back.
		int tone = CountryRelatedValues.getResId(CountryRelatedValues.CountryValue.ALERT_INCOMING_WAITING);
		playMediaFromFile(tone, true);
	}

	@Override
	public String toString() {
		return "CallsMediaService{" +
				"wasAudioFocusRequested=" + audioFocusRequested +
				", audioManager=" + audioManager +
				", vibrateManager=" + vibrator +
				", mediaPlayer=" + mediaPlayer +
				", currentMediaTypePlaying=" + currentMediaType +
				", audioFocusChangeListener=" + audioFocusChangeListener +
				", onCompletionListener=" + onCompletionListener +
				'}';
	}

	/** This is the audio that plays for the outgoing call tone. */
	protected void playOutgoingRinging() {
		LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:playOutgoingRinging() enter. Self: " + this);

		if (currentMediaType == MediaType2.OutgoingCallRinging) {
			LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsMediaService:playOutgoingRinging() already in ringing state");
			return;
		}

		currentMediaType = MediaType2.OutgoingCallRinging;
		int resId = CountryRelatedValues.getResId(CountryRelatedValues.CountryValue.RING_BACK);
		playMediaFromFile(resId, true);
	}

	/**
	 * AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE exists from API 19, matching the annotation. It asks
	 * other audio to stay silent rather than duck.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected int getDefaultFocusGainType() {
		return AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
	}

	/**
	 * Records which looping or ringing media is active so repeated updates do not restart it. Busy
	 * and end tones are never recorded.
	 */
	public enum MediaType2 {
		None,
		IncomingCallRinging,
		OutgoingCallRinging,
		SecondsIncomingCallWaiting,
		CallWaiting
	}

}
