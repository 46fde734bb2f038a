/*
 * Arbitrates which of GSM, Calls or Meetings holds audio, publishing one owner plus at most one
 * pending requester through a LiveData. requestAudio and freeAudioOwnership post their work to a
 * main-looper Handler, so every state change runs on the main thread, where setValue may be
 * called. listenForCalls feeds telephony call state in: off-hook claims audio for GSM, and any
 * other state frees it. Freeing by the owner promotes the pending requester to owner, and
 * identical states are dropped so observers see only changes.
 */
package app.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.logging.LoggerProvider;

import java.util.Objects;

import static app.logging.Logger2.LogCategory.AUDIO_MANAGER;

public class AudioOwnerManager {

	private static final AudioOwnerManager instance = new AudioOwnerManager();

	public static AudioOwnerManager getInstance() {
		return instance;
	}

	private final MutableLiveData<AudioOwnerInfo> ownerLiveData = new MutableLiveData<>();
	private PhoneStateListener phoneStateListener;
	private final Handler handler;

	private AudioOwnerManager() {
		LoggerProvider.getLogger().logDebugMessage(AUDIO_MANAGER, "AudioOwnerManager:AudioOwnerManager()");
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Skips the write when owner and pending both match the current value (Objects.equals treats
	 * null as equal to null), so observers registered through observe are notified only on real
	 * changes.
	 */
	private void setLiveData(AudioOwner owner, AudioOwner pending) {
		AudioOwnerInfo newValue = new AudioOwnerInfo(owner, pending);
		AudioOwnerInfo currentValue = getCurrentOwner();

		if (newValue.equals(currentValue)) {
			LoggerProvider.getLogger().logDebugFormattedIn(AUDIO_MANAGER, "AudioOwnerManager:setLiveData() try to post same value, ignoring cur=%s new=%s", currentValue, newValue);
			return;
		}

		LoggerProvider.getLogger().logDebugMessage(AUDIO_MANAGER, "AudioOwnerManager:setLiveData() " + newValue);
		ownerLiveData.setValue(newValue);
	}

	/**
	 * Only OFFHOOK claims audio for GSM; RINGING and IDLE both go to freeAudioOwnership, which
	 * does nothing unless GSM is the current owner.
	 */
	private void handleCallState(int state) {
		if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			requestAudio(AudioOwner.GSM);
		} else {
			freeAudioOwnership(AudioOwner.GSM);
		}
	}

	public void freeAudioOwnership(final AudioOwner freeingOwner) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				LoggerProvider.getLogger().logDebugMessage(AUDIO_MANAGER, "AudioOwnerManager:freeAudioOwnership() " + "freeingOwner = " + freeingOwner);

				AudioOwnerInfo info = getCurrentOwner();
				// A free request from anyone but the owner is ignored, even from the pending one.
				// Example: owner=Calls, pending=Meetings; freeing Calls yields owner=Meetings,
				// pending=null.
				if (info.owner == freeingOwner) {
					setLiveData(info.pending, null);
				}
			}
		});
	}

	@NonNull
	public AudioOwnerInfo getCurrentOwner() {
		// Before the first setValue the LiveData holds null, which is mapped to a fresh info with
		// both fields null.
		AudioOwnerInfo info = ownerLiveData.getValue();
		return info == null? new AudioOwnerInfo(null, null):info;
	}

	/**
	 * Reads the call state once before registering, so a call already off-hook when this runs is
	 * reflected at once; the listener is kept in a field.
	 */
	void listenForCalls(@NonNull Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		handleCallState(telephony.getCallState());
		telephony.listen(phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				LoggerProvider.getLogger().logDebugFormattedIn(AUDIO_MANAGER, "AudioOwnerManager:onCallStateChanged() - incomingNumber=%s, state=%s", incomingNumber, callStateName(state));
				handleCallState(state);
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}

	public boolean isGsmOwner() {
		return getCurrentOwner().owner == AudioOwner.GSM;
	}

	public void observe(@NonNull Observer<AudioOwnerInfo> observer) {
		ownerLiveData.observeForever(observer);
	}

	public void requestAudio(final AudioOwner requestingOwner) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				LoggerProvider.getLogger().logDebugFormattedIn(AUDIO_MANAGER, "AudioOwnerManager:requestAudio() requestingOwner=%s", requestingOwner);

				AudioOwnerInfo info = getCurrentOwner();

				// A repeat request from the current owner or from the pending requester changes
				// nothing.
				if (info.owner == requestingOwner || info.pending == requestingOwner) {
					LoggerProvider.getLogger().logDebugFormattedIn(AUDIO_MANAGER, "AudioOwnerManager:requestAudio() requestingOwner=%s already owner/pending, ignoring", requestingOwner);
					return;
				}

				// GSM preempts: it becomes owner at once and any pending requester is dropped, and
				// the previous owner is not queued.
				if (requestingOwner == AudioOwner.GSM) {
					setLiveData(AudioOwner.GSM, null);
					return;
				}

				// While GSM owns audio, other requesters are rejected outright and are not stored
				// as pending.
				if (info.owner == AudioOwner.GSM) {
					LoggerProvider.getLogger().logDebugMessage(AUDIO_MANAGER, "AudioOwnerManager:requestAudio() currently owned by GSM, rejecting request " + requestingOwner);
					return;
				}

				if (info.owner == null) {
					setLiveData(requestingOwner, null);
					return;
				}

				// Another owner holds audio, so the requester becomes pending and replaces any
				// earlier pending one. Example: owner=Calls, pending=null; Meetings requests and
				// the result is owner=Calls, pending=Meetings.
				setLiveData(info.owner, requestingOwner);
			}
		});
	}

	/**
	 * Used only for the log line; unknown values are reported as IDLE.
	 */
	private String callStateName(int state) {
		switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				return "IDLE";
			case TelephonyManager.CALL_STATE_OFFHOOK:
				return "OFFHOOK";
			case TelephonyManager.CALL_STATE_RINGING:
				return "RINGING";
			default:
				return "IDLE";
		}
	}

	public static class AudioOwnerInfo {
		public final AudioOwner owner;
		public final AudioOwner pending;

		private AudioOwnerInfo(AudioOwner owner, AudioOwner pending) {
			this.owner = owner;
			this.pending = pending;
		}

		@Override
		public boolean equals(@Nullable Object obj) {
			if (!(obj instanceof AudioOwnerInfo)) {
				return false;
			}
			return Objects.equals(owner, ((AudioOwnerInfo) obj).owner) && Objects.equals(pending, ((AudioOwnerInfo) obj).pending);
		}

		@NonNull
		@Override
		public String toString() {
			return String.format("AudioOwnerInfo: owner=%s pending=%s", owner, pending);
		}
	}

	public enum AudioOwner {
		GSM,
		Calls,
		Meetings
	}

}
