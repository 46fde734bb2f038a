/*
 * Plays call tones and incoming-call alerts through a single MediaPlayer, and controls the audio
 * mode, speakerphone, Bluetooth route and audio focus for a VoIP call. playResource and PlayFile
 * replace whatever is playing. Each one attaches a completion listener that clears the current
 * tone and calls playLoopingTonesByPriority. That call restarts the highest-priority looping tone
 * whose flag is set: incoming call waiting first, then in-call waiting, then hold. The three flags
 * and currentPlayingRes are shared by every play and stop method, and each stop method decides
 * what to stop by comparing currentPlayingRes with the configured ids. Route changes are reported
 * back through the callback's SendMessage.
 */
package com.solvidor.VOIPManagerAndroid;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.solvidor.VxBluetooth.TorsaRixBluetooth;
import com.solvidor.VxBluetooth.TorsaRixBluetoothManager;

import java.io.IOException;

/**
 * Manager of media. It will take care of any media interaction while in a call/ background.
 */
public class TorsaRixMediaManager implements TorsaRixAudioPlayingInterface
{
	/**
	 * Used to open raw resources, to fetch system services and as the source context for the
	 * default ringtone URI.
	 */
	private Context							context						= null;
	private AudioManager					audioManager				= null;
	private MediaPlayer						mediaPlayer					= null;
	/**
	 * Set by StartIncomingAlertSound, even in silent mode. Cleared by StopIncomingAlertSound, and
	 * by stopPlayingInternal only when it actually stops a playing player.
	 */
	private boolean							alertSoundPlaying			= false;
	private Vibrator						vibrator					= null;
	/**
	 * Listener attached to the current player. stopPlayingInternal calls it by hand after
	 * releasing the player, so clearing this field before a stop keeps the stop from chaining into
	 * a looping tone.
	 */
	private MediaPlayer.OnCompletionListener completionListener			= null;
	private TelephonyManager				telephonyManager			= null;
	/**
	 * Raw resource ids supplied by the constructor, with -1 meaning none. getToneName and the play
	 * and stop methods compare currentPlayingRes against these values.
	 */
	private int								busyToneRes					= -1;
	private int								ringingToneRes				= -1;
	private int								ringingCallWaitingToneRes	= -1;
	private int								alertToneRes				= -1;
	private int								alertCallWaitingToneRes		= -1;
	private int								alertNewCallWaitingToneRes	= -1;
	private int								endCallToneRes				= -1;
	private int								holdToneRes					= -1;
	private int								beginHoldToneRes			= -1;
	private int								endHoldToneRes				= -1;
	/**
	 * Receives the route state codes from setAudioRoute and is also handed to the Bluetooth
	 * factory.
	 */
	private TorsaRixBridge.JNITorsaRixCallBack		callback					= null;
	private TorsaRixBluetooth					bluetooth					= null;
	/**
	 * Pending looping tones. playLoopingTonesByPriority consults them in the order incoming
	 * waiting, in-call waiting, hold, and only the first one that is set is audible.
	 */
	private boolean							isPlayingHold				= false;
	private boolean							isPlayingIncomingWaiting	= false;
	private boolean							isPlayingInCallWaiting		= false;

	/**
	 * Id of the resource currently loaded by playResource, or -1. PlayFile and
	 * StartIncomingAlertSound leave it at -1, so the id-based stop methods do not stop what those
	 * two play.
	 */
	private int								currentPlayingRes			= -1;
	/**
	 * URL handed to PlayFile, shown in the log lines of its completion listeners.
	 */
	private String							currentUrl					= null;
	/**
	 * Pairs PauseMediaPlayer with RestartMediaPlayer so that focus is requested and abandoned at
	 * most once each.
	 */
	private boolean							audioFocusRequested			= false;

	/**
	 * Last route accepted by setAudioRoute: 0 is earpiece, 1 is speaker and 2 is Bluetooth. It
	 * stays -1 until the first accepted call.
	 */
	private int								audioRoute					= -1;

	/******************************************
	 * CTOR
	 ******************************************/

	public TorsaRixMediaManager(Context context, TorsaRixBridge.JNITorsaRixCallBack callback, int busyToneRes, int ringingToneRes, int ringingCallWaitingToneRes, int alertToneRes,
			int alertCallWaitingToneRes, int alertNewCallWaitingToneRes, int endCallToneRes, int holdToneRes, int beginHoldToneRes, int endHoldToneRes)
	{
		// System services and the Bluetooth helper are fetched once here, and every later method
		// uses them without a null check.
		TorsaRixLogger.LogScopeEnter();

		this.context = context;
		this.callback = callback;
		this.busyToneRes = busyToneRes;
		this.ringingToneRes = ringingToneRes;
		this.ringingCallWaitingToneRes = ringingCallWaitingToneRes;
		this.alertToneRes = alertToneRes;
		this.alertCallWaitingToneRes = alertCallWaitingToneRes;
		this.alertNewCallWaitingToneRes = alertNewCallWaitingToneRes;
		this.endCallToneRes = endCallToneRes;
		this.holdToneRes = holdToneRes;
		this.beginHoldToneRes = beginHoldToneRes;
		this.endHoldToneRes = endHoldToneRes;

		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
		this.bluetooth = TorsaRixBluetoothManager.getBluetooth(this.context, this.callback);
		this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

		TorsaRixLogger.LogScopeExit();
	}
	
	/******************************************
	 * METHODS
	 ******************************************/
	
	private String getToneName(int resId){
		// -1 is tested before the configured ids, so a -1 request logs as None even when some tone
		// fields are unset. When two fields share an id, the first match in this order names it.
		if(resId == -1){			
			return "None";
		}
		else if(resId == busyToneRes){
			return "BusyTone";
		}
		else if(resId == ringingToneRes){
			return "RingingTone";
		}
		else if(resId == ringingCallWaitingToneRes){
			return "RingingCallWaitingTone";
		}
		else if(resId == alertToneRes){
			return "AlertTone";
		}
		else if(resId == alertCallWaitingToneRes){
			return "AlertCallWaitingTone";
		}
		else if(resId == alertNewCallWaitingToneRes){
			return "AlertNewCallWaitingTone";
		}
		else if(resId == endCallToneRes){
			return "EndCallTone";
		}
		else if(resId == holdToneRes){
			return "HoldTone";
		}
		else if(resId == beginHoldToneRes){
			return "BeginHoldTone";
		}
		else if(resId == endHoldToneRes){
			return "EndHoldTone";
		}
		else{
			return "Unknown";
		}
	}

	/**
	 * Stops the current sound, then loads a raw resource into a new player on the voice-call
	 * stream and starts it. The completion listener resumes pending looping tones when a
	 * non-looping tone ends or is stopped. Failures are logged and not thrown.
	 */
	private void playResource(final int resId, final boolean isLooping, final boolean resetSpeakerOnEnd)
	{
		TorsaRixLogger.LogScopeEnter();

		AssetFileDescriptor afd = null;
		try
		{
			TorsaRixLogger.LogDebug("PlayFile: playing file: " + resId + ":" + getToneName(resId));

			// The old listener is detached first. Otherwise stopPlayingInternal would call it, it
			// could start a looping tone in a nested playResource, and that nested player would
			// then be overwritten by the new MediaPlayer below without being released.
			if (this.completionListener != null)
			{
				this.completionListener = null;
				if (this.mediaPlayer != null)
				{
					this.mediaPlayer.setOnCompletionListener(null);
				}
			}

			this.stopPlayingInternal();

			this.currentPlayingRes = resId;
			TorsaRixLogger.LogDebug("PlayFile: Creating new MediaPlayer");
			this.mediaPlayer = new MediaPlayer();
			
			// The descriptor points into the packaged resource by offset and length. It is closed
			// in the finally block, because the player does not need it to stay open after
			// setDataSource returns.
			afd = context.getResources().openRawResourceFd(resId);			
			TorsaRixLogger.LogDebug("PlayFile: setting source");
			this.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());			
			TorsaRixLogger.LogDebug("PlayFile: After setting source");
			this.logAudioMode();
						
			// The stream type must be set before prepare. Putting tones on the voice-call stream
			// makes them follow the in-call volume and the speaker or earpiece routing.
			this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);			
			TorsaRixLogger.LogDebug("PlayFile: before prepare");
			this.mediaPlayer.prepare();
			this.mediaPlayer.setLooping(isLooping);
			
			if (resetSpeakerOnEnd == true)
			{
				// With resetSpeakerOnEnd the listener also turns the speakerphone off.
				// playBusyTone and playEndCallTone(true) use this after a tone that may have been
				// played on the speaker.
				this.completionListener = new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						// The listener reads the mediaPlayer field, not mp. When
						// stopPlayingInternal calls it with null, the field is already null, so
						// isLooping is false and pending looping tones always resume after a stop.
						boolean isLooping = false;
						if (mediaPlayer != null)
						{
							if (mediaPlayer.isLooping())
							{
								isLooping = true;
							}
						}

						TorsaRixLogger.LogDebug("PlayFile.onCompletion 1: isLooping = " + isLooping + ", current resource = " + getToneName(currentPlayingRes));
						
						// A looping player is treated as still running, so nothing is resumed.
						if (isLooping == false)
						{
							audioManager.setSpeakerphoneOn(false);
							currentPlayingRes = -1;
							playLoopingTonesByPriority();
						}
					}
				};
				this.mediaPlayer.setOnCompletionListener(this.completionListener);
			}
			else
			{
				// Same as the listener above, but leaves the speaker state unchanged.
				this.completionListener = new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{

						boolean isLooping = false;
						if (mediaPlayer != null)
						{
							if (mediaPlayer.isLooping())
							{
								isLooping = true;
							}
						}

						TorsaRixLogger.LogDebug("PlayFile.onCompletion 2: isLooping = " + isLooping + ", current resource = " + getToneName(currentPlayingRes));

						if (isLooping == false)
						{
							currentPlayingRes = -1;
							playLoopingTonesByPriority();
						}
					}
				};
				this.mediaPlayer.setOnCompletionListener(this.completionListener);
			}

			TorsaRixLogger.LogDebug("PlayFile: before start");
			this.mediaPlayer.start();
			TorsaRixLogger.LogDebug("PlayFile: after start playing file");
		}
		catch (IllegalArgumentException e)
		{
			TorsaRixLogger.LogError("PlayFile: IllegalArgumentException: " + e.getMessage());
		}
		catch (IllegalStateException e)
		{
			TorsaRixLogger.LogError("PlayFile: IllegalStateException:[" + e.getMessage() + "]");
		}
		catch (IOException e)
		{
			TorsaRixLogger.LogError("PlayFile: IOException: " + e.getMessage());
		}
		finally
		{
			if (afd != null)
			{
				try
				{
					afd.close();
				}
				catch (IOException e)
				{
					TorsaRixLogger.LogError("PlayFile: IOException: " + e.getMessage());
				}
			}			
		}		
		
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Example: hold and in-call waiting are both set and the waiting tone is playing.
	 * stopInCallWaitingTone clears its flag and stops the player, the listener resets
	 * currentPlayingRes to -1, and this method falls through to the hold branch and starts
	 * holdToneRes. With no flag set it does nothing, so the player stays released.
	 */
	private void playLoopingTonesByPriority()
	{
		TorsaRixLogger.LogScopeEnter("isPlayingIncomingWaiting", Boolean.toString(this.isPlayingIncomingWaiting), 
								  "isPlayingInCallWaiting", Boolean.toString(this.isPlayingInCallWaiting),
								  "isPlayingHold", Boolean.toString(this.isPlayingHold),
								  "currentPlayingRes", getToneName(this.currentPlayingRes));
		
		if (this.isPlayingIncomingWaiting == true)
		{
			// Skipping when the wanted tone is already current keeps the loop from restarting from
			// the beginning on every call.
			if (this.currentPlayingRes != this.alertNewCallWaitingToneRes)
			{
				playResource(this.alertNewCallWaitingToneRes, true, false);
				TorsaRixLogger.LogDebug("PlayLoopingTonesByPriority play incoming waiting: currentPlayingRes=" + getToneName(this.currentPlayingRes));
			}
		}
		else if (this.isPlayingInCallWaiting == true)
		{
			if (this.currentPlayingRes != this.alertCallWaitingToneRes)
			{
				playResource(this.alertCallWaitingToneRes, true, false);
				TorsaRixLogger.LogDebug("PlayLoopingTonesByPriority play incall waiting: currentPlayingRes=" + getToneName(this.currentPlayingRes));
			}
		}
		else if (this.isPlayingHold == true)
		{
			if (this.currentPlayingRes != this.holdToneRes)
			{
				playResource(this.holdToneRes, true, false);
				TorsaRixLogger.LogDebug("PlayLoopingTonesByPriority play hold: currentPlayingRes=" + getToneName(this.currentPlayingRes));
			}
		}
		
		TorsaRixLogger.LogScopeExit();
	}	

	public int GetRingVolume()
	{
		// Reads the voice-call stream, which is the stream playResource uses, not the ring stream.
		int vol = this.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		
		TorsaRixDefaultsInternal.Log("TorsaRixMediaManager.GetRingVolume", "called , GetRingVolume is = " + vol, false);

		return vol;		
	}

	@Override
	public void PauseMediaPlayer()
	{
		try
		{
			TorsaRixLogger.LogScopeEnter();
			
			// make sure to request the audio focus only once
			if (audioFocusRequested == false)
			{
				int result = this.audioManager.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
				if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
					TorsaRixLogger.LogDebug("audio focus request greanted");
				}
				else
				{
					// Failed to acquire audio focus.
					TorsaRixLogger.LogWarn("audio focus request failed");
				}
				
				audioFocusRequested = true;
			}
			else
			{
				TorsaRixLogger.LogWarn("trying to request audio focus more then once");
			}
		}
		finally
		{
			TorsaRixLogger.LogScopeExit();
		}
	}
	
	// Logs audio focus changes.
	AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
	    @Override
	    public void onAudioFocusChange(int focusChange) {
	    	try
	    	{
	    		TorsaRixLogger.LogScopeEnter("focusChange", Integer.toString(focusChange));
	    		
		    	if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
		    		// Lost focus for a short time.
		    		TorsaRixLogger.LogDebug("audio focus temporarily lost");
		    	} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
		    		// Lost focus for a short time, ducking is ok (ducking is when the OS attenuates the channel volume)
		    		TorsaRixLogger.LogDebug("audio focus temporarily lost and we may duck");
		    	} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
		    		// Gained focus.
		    		TorsaRixLogger.LogDebug("audio focus gained");
		    	} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
		    		TorsaRixLogger.LogDebug("audio focus lost");		    		
		    	}
	    	}
	    	finally
	    	{
	    		TorsaRixLogger.LogScopeExit();
	    	}
	    }
	};	
	
	@Override
	public void PlayFile(String url, boolean isLooping, boolean resetSpeakerOnEnd)
	{
		TorsaRixLogger.LogScopeEnter();
		
		try
		{
			TorsaRixLogger.LogDebug("PlayFile: playing file from url: " + url);

			if (this.completionListener != null)
			{
				this.completionListener = null;

				if (this.mediaPlayer != null)
				{
					this.mediaPlayer.setOnCompletionListener(null);
				}
			}

			this.stopPlayingInternal();

			this.currentUrl = url;
			TorsaRixLogger.LogDebug("PlayFile: Creating new MediaPlayer");
			this.mediaPlayer = new MediaPlayer();

			TorsaRixLogger.LogDebug("PlayFile: setting source");
			this.mediaPlayer.setDataSource(url);
			
			TorsaRixLogger.LogDebug("PlayFile: After setting source");
			this.logAudioMode();
			
			this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			TorsaRixLogger.LogDebug("PlayFile: before prepare");
			// prepare is synchronous, so for a network URL the calling thread waits until enough
			// data is buffered.
			this.mediaPlayer.prepare();
			this.mediaPlayer.setLooping(isLooping);

			if (resetSpeakerOnEnd == true)
			{
				this.completionListener = new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{

						boolean isLooping = false;
						if (mediaPlayer != null)
						{
							if (mediaPlayer.isLooping())
							{
								isLooping = true;
							}
						}
						
						TorsaRixLogger.LogDebug("PlayFile.onCompletion 1: isLooping = " + isLooping + ", current url = " + currentUrl);

						if (isLooping == false)
						{
							audioManager.setSpeakerphoneOn(false);
							currentUrl = null;
							playLoopingTonesByPriority();
						}
					}
				};
				this.mediaPlayer.setOnCompletionListener(this.completionListener);
			}
			else
			{
				this.completionListener = new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{

						boolean isLooping = false;
						if (mediaPlayer != null)
						{
							if (mediaPlayer.isLooping())
							{
								isLooping = true;
							}
						}

						TorsaRixLogger.LogDebug("PlayFile.onCompletion 2: isLooping = " + isLooping + ", current url = " + currentUrl);

						if (isLooping == false)
						{
							currentUrl = null;
							playLoopingTonesByPriority();
						}
					}
				};
				this.mediaPlayer.setOnCompletionListener(this.completionListener);
			}

			TorsaRixLogger.LogDebug("PlayFile: before start");
			this.mediaPlayer.start();
			TorsaRixLogger.LogDebug("PlayFile: after start playing file");
		}
		catch (IllegalArgumentException e)
		{
			TorsaRixLogger.LogError("PlayFile: IllegalArgumentException: " + e.getMessage());
		}
		catch (IllegalStateException e)
		{
			TorsaRixLogger.LogError("PlayFile: IllegalStateException:[" + e.getMessage() + "]");
		}
		catch (IOException e)
		{
			TorsaRixLogger.LogError("PlayFile: IOException: " + e.getMessage());
		}
		finally
		{
			this.currentUrl = null;
		}
		
		TorsaRixLogger.LogScopeExit();
	}

	@Override
	public void RestartMediaPlayer()
	{
		try
		{
			TorsaRixLogger.LogScopeEnter();
			
			// make sure to release the audio focus only once
			if (audioFocusRequested == true)
			{				
				this.audioManager.abandonAudioFocus(this.audioFocusListener);
				audioFocusRequested = false;
			}
			else
			{
				TorsaRixLogger.LogWarn("trying to abandon audio focus more then once");
			}
		}
		finally
		{
			TorsaRixLogger.LogScopeExit();
		}
	}

	@Override
	public void StartCallWaitingDialTone()
	{
		TorsaRixLogger.LogScopeEnter();
		
		// The two configured ids are compared with each other, not with currentPlayingRes. When
		// they are equal, nothing is played and the current tone keeps running.
		if(ringingCallWaitingToneRes == this.ringingToneRes){
			TorsaRixLogger.LogScopeExit();
			return;
		}

		playResource(this.ringingCallWaitingToneRes, true, false);
		
		TorsaRixLogger.LogScopeExit();
	}

	@Override
	public void StartIncomingAlertSound()
	{		
		// A resource id of 0 selects the system default ringtone.
		this.StartIncomingAlertSound(0);
		
	}

	@Override
	public void StartRinging()
	{		
		TorsaRixLogger.LogScopeEnter();
		
		// Calling again while ringing is already loaded does not restart the loop.
		if(this.currentPlayingRes == this.ringingToneRes){
			TorsaRixLogger.LogScopeExit();
			return;
		}
		
		playResource(this.ringingToneRes, true, false);
		
		TorsaRixLogger.LogScopeExit();
	}

	@Override
	public void StopIncomingAlertSound()
	{		
		TorsaRixLogger.LogScopeEnter();
		
		// Acts only while an alert is marked as playing. The speaker is turned off because
		// StartIncomingAlertSound turned it on in normal ringer mode.
		if (this.alertSoundPlaying == true)
		{
			TorsaRixLogger.LogDebug("StopIncomingAlertSound: execute");
			this.alertSoundPlaying = false;

			this.stopPlayingInternal();
			this.vibrator.cancel();

			this.setSpeakerphoneOn(false);
		}
		
		TorsaRixLogger.LogScopeExit();
	}

	@Override
	public void StopRinging()
	{	
		TorsaRixLogger.LogScopeEnter();
		
		// Either ringing tone is stopped, and other tones are left alone. The stop runs the
		// ringing tone's listener, so any flagged looping tone starts next.
		if (this.currentPlayingRes == this.ringingToneRes || this.currentPlayingRes == this.ringingCallWaitingToneRes)
		{
			if (this.mediaPlayer != null)
			{
				this.mediaPlayer.setLooping(false);
			}

			this.stopPlayingInternal();
		}
		
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Meant as the final call. The player is released directly without calling the completion
	 * listener, so nothing resumes, and afterwards bluetooth is null for the methods that use it.
	 */
	public void StopTorsaRixMediaManager()
	{
		TorsaRixLogger.LogScopeEnter();
		
		try
		{
			this.bluetooth.Close();
			this.bluetooth = null;

			if (this.mediaPlayer != null)
			{
				this.mediaPlayer.release();
				this.mediaPlayer = null;
			}
		}
		catch (Exception ex)
		{
			TorsaRixLogger.LogError("Error while stopping manager", ex);
		}		
		
		TorsaRixLogger.LogScopeExit();
	}

	@Override
	public int getAudioRoute()
	{
		return audioRoute;
	}

	public boolean isAudioThroughBluetooth()
	{
		return this.bluetooth.isAudioThroughBluetooth();
	}

	public boolean isBluetoothRouteAvailable()
	{
		// A route counts as usable only when Bluetooth is both available and connected.
		return this.bluetooth.isBluetoothAvailable() && this.bluetooth.isBluetoothConnected();
	}

	public boolean isInRingtoneMode()
	{		
		return this.audioManager.getMode() == AudioManager.MODE_RINGTONE;
	}

	@Override
	public boolean isIncomingAlertSoundPlaying()
	{
		return this.alertSoundPlaying;
	}

	@Override
	public boolean isSpeakerphoneOn()
	{
		// The speaker state is queried twice, once for the log and once for the returned value.
		TorsaRixDefaultsInternal.Log("TorsaRixMediaManager.isSpeakerphoneOn", "called , AudioManager speaker is = " + audioManager.isSpeakerphoneOn(), false);						

		boolean speakerOn = audioManager.isSpeakerphoneOn();
		
		TorsaRixDefaultsInternal.Log("TorsaRixMediaManager.isSpeakerphoneOn", "result = " + speakerOn, false);						

		return speakerOn;
	}

	/**
	 * @return True if wired headset is turned on
	 */
	public boolean isWiredHeadsetOn()
	{		
		return this.audioManager.isWiredHeadsetOn();
	}

	public void logAudioMode(){
		// The raw mode number is always logged. Only the four modes named below get a second,
		// named line.
		TorsaRixDefaultsInternal.Log("TorsaRixMediaManager.logAudioMode", "audio mode is ["+ audioManager.getMode() + "]", false);		
		
		if (audioManager.getMode() == AudioManager.MODE_IN_CALL)
		{
			TorsaRixDefaultsInternal.Log("TorsaRixMediaManager.logAudioMode", "audio mode is MODE_IN_CALL " + audioManager.getMode(), false);
		}
		else if (audioManager.getMode() == AudioManager.MODE_RINGTONE)
		{
			TorsaRixDefaultsInternal.Log("TorsaRixMediaManager.logAudioMode", "audio mode is MODE_RINGTONE " + audioManager.getMode(), false);
		}
		else if (audioManager.getMode() == AudioManager.MODE_NORMAL)
		{
			TorsaRixDefaultsInternal.Log("TorsaRixMediaManager.logAudioMode", "audio mode is MODE_NORMAL " + audioManager.getMode(), false);
		}
		else if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION)
		{
			TorsaRixDefaultsInternal.Log("TorsaRixMediaManager.logAudioMode", "audio mode is MODE_IN_COMMUNICATION " + audioManager.getMode(), false);
		}
	}

	/**
	 * Prints the current audio mode, speaker state and stream volumes
	 * to debug
	 * 
	 * @param msg not used
	 */
	public void logAudioState(String msg){
		
		TorsaRixLogger.LogDebug("Start");
		
		logAudioMode();
		
		TorsaRixLogger.LogDebug("Speaker state=[" + this.audioManager.isSpeakerphoneOn() + "]");
		
		TorsaRixLogger.LogDebug("Voice Call MaxVolume=[" + this.audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) + "]");
		TorsaRixLogger.LogDebug("Voice Call Volume=[" + this.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) + "]");

		TorsaRixLogger.LogDebug("Ring MaxVolume=[" + this.audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) + "]");
		TorsaRixLogger.LogDebug("Ring Volume=[" + this.audioManager.getStreamVolume(AudioManager.STREAM_RING) + "]");
		TorsaRixLogger.LogDebug("Alarm MaxVolume=[" + this.audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) + "]");
		TorsaRixLogger.LogDebug("Alarm Volume=[" + this.audioManager.getStreamVolume(AudioManager.STREAM_ALARM) + "]");
		TorsaRixLogger.LogDebug("System MaxVolume=[" + this.audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) + "]");
		TorsaRixLogger.LogDebug("System Volume=[" + this.audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) + "]");
		TorsaRixLogger.LogDebug("Music MaxVolume=[" + this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + "]");
		TorsaRixLogger.LogDebug("Music Volume=[" + this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + "]");
		
		TorsaRixLogger.LogDebug("End");		
	}

	@Override
	public void playAlertTone()
	{
		TorsaRixLogger.LogScopeEnter();
		
		// A one-shot tone. When it ends, its listener resumes any flagged looping tone.
		playResource(this.alertToneRes, false, false);		
		
		TorsaRixLogger.LogScopeExit();
	}

	@Override
	public void playBeginHoldTone()
	{
		TorsaRixLogger.LogScopeEnter();
		
		// The flag is set before the begin tone plays, so its completion starts the hold loop. If
		// begin or hold is already current, the existing sound continues.
		this.isPlayingHold = true;

		if (this.currentPlayingRes != this.beginHoldToneRes && this.currentPlayingRes != this.holdToneRes)
		{
			playResource(this.beginHoldToneRes, false, false);
		}

		
		TorsaRixLogger.LogScopeExit();
	}

	@Override
	public void playBusyTone()
	{
		TorsaRixLogger.LogScopeEnter();
		
		// Not looping, and turns the speaker off when it ends or is stopped.
		playResource(this.busyToneRes, false, true);

		
		TorsaRixLogger.LogScopeExit();
	}

	@Override
	public void playEndCallTone(boolean reset)
	{		
		TorsaRixLogger.LogScopeEnter();
		
		// A repeated call while the end tone is current is ignored. reset only chooses whether the
		// speaker is turned off when the tone ends.
		if (this.currentPlayingRes != this.endCallToneRes)
		{
			if (reset)
			{
				playResource(this.endCallToneRes, false, true);
			}
			else
			{
				playResource(this.endCallToneRes, false, false);
			}
		}
		
		TorsaRixLogger.LogScopeExit();
	}

	@Override
	public void playEndHoldTone()
	{
		TorsaRixLogger.LogScopeEnter();
		
		// The flag is cleared before playing, so neither stopping the hold loop nor the end tone's
		// completion restarts hold.
		this.isPlayingHold = false;

		
		playResource(this.endHoldToneRes, false, false);

		TorsaRixLogger.LogScopeExit();
	}

	public void playHoldTone()
	{
		TorsaRixLogger.LogScopeEnter();
		
		// If a waiting tone is flagged, hold stays queued. Otherwise any non-hold sound currently
		// playing, including a one-shot tone, is replaced by the hold loop.
		this.isPlayingHold = true;

		playLoopingTonesByPriority();
		
		TorsaRixLogger.LogScopeExit();
	}

	@Override
	public void playInCallWaitingTone()
	{
		TorsaRixLogger.LogScopeEnter();
		
		this.isPlayingInCallWaiting = true;
		playLoopingTonesByPriority();
		
		TorsaRixLogger.LogScopeExit();
	}

	@Override
	public void playIncomingCallWaitingTone()
	{
		TorsaRixLogger.LogScopeEnter();
		
		// Highest priority: it replaces a playing hold or in-call waiting loop, and those come
		// back when this flag is cleared and the tone is stopped.
		this.isPlayingIncomingWaiting = true;

		playLoopingTonesByPriority();
		
		TorsaRixLogger.LogScopeExit();
	}

	@Override
	public void setAudioInCallMode()
	{
		TorsaRixLogger.LogDebug("audio mode set to MODE_IN_COMMUNICATION");

		// Communication mode is what lets voice-call stream playback follow call routing.
		this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

	}

	@Override
	public void setAudioInNormalMode()
	{
		TorsaRixLogger.LogScopeEnter();
		
		this.audioManager.setMode(AudioManager.MODE_NORMAL);

		
		TorsaRixLogger.LogScopeExit();
	}

	@Override
	public void setAudioInRingtoneMode()
	{
		TorsaRixDefaultsInternal.Log("TorsaRixMediaManager.setAudioInRingtoneMode", "Start", false);
		
		this.audioManager.setMode(AudioManager.MODE_RINGTONE);
	}

	@Override
	public void setAudioRoute(final int audioNewRoute)
	{
		TorsaRixDefaultsInternal.Log("setAudioRoute", "Start. activeAudioRoute=[" + this.audioRoute + "], New=[" + audioNewRoute + "]", false);				
		
		// 2 is the bluetooth route
		if (audioNewRoute == 2)
		{
			if (isBluetoothRouteAvailable() == false)
			{
				TorsaRixDefaultsInternal.Log("setAudioRoute", "Can't set bluetooth route, BT not available.", false);				
				return;
			}

			if (this.telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE)
			{
				TorsaRixDefaultsInternal.Log("setAudioRoute", "Can't set bluetooth route while in a GSM call.", false);				
				return;
			}
		}

		this.audioRoute = audioNewRoute;

		
		switch (this.audioRoute)
		{
		case 2: // bluetooth
			TorsaRixDefaultsInternal.Log("setAudioRoute", "AUDIO_ROUTE_BLUETOOTH", false);
			setSpeakerphoneOn(false);
			this.bluetooth.setBluetoothOn();

			// BluetoothOn is reported only if the audio has actually moved to Bluetooth by the
			// time setBluetoothOn returns. Otherwise no message is sent.
			if (this.bluetooth.isAudioThroughBluetooth() == true)
			{
				this.callback.SendMessage(eVoipState.CallState_BluetoothOn.getCode());
			}

			break;
		case 1: // speaker
			TorsaRixDefaultsInternal.Log("setAudioRoute", "AUDIO_ROUTE_SPEAKER", false);
			// Bluetooth is turned off before the speaker is enabled, so audio is not left on the
			// headset.
			this.bluetooth.setBluetoothOff();
			setSpeakerphoneOn(true);

			this.callback.SendMessage(eVoipState.CallState_SpeakerOn.getCode());
			break;
		case 0: // earpiece
			TorsaRixDefaultsInternal.Log("setAudioRoute", "AUDIO_ROUTE_EARPIECE", false);
			setSpeakerphoneOn(false);
			this.bluetooth.setBluetoothOff();
			this.callback.SendMessage(eVoipState.CallState_EarpieceOn.getCode());
			break;
		}
	}

	@Override
	public void setSpeakerphoneOn(final boolean on)
	{
		TorsaRixDefaultsInternal.Log("setSpeakerphoneOn", "[" + on + "]", false);
		
		this.audioManager.setSpeakerphoneOn(on);
		
		TorsaRixDefaultsInternal.Log("setSpeakerphoneOn", "End", false);
	}

	@Override
	public void stopBlueTooth()
	{
		this.bluetooth.setBluetoothOff();
	}

	@Override
	public void stopHoldTone()
	{
		TorsaRixLogger.LogScopeEnter("currentPlayingRes", getToneName(this.currentPlayingRes));
		
		// The flag is cleared in every case, but the player is stopped only when hold is the
		// current tone. The stop then resumes any waiting tone that is still flagged.
		this.isPlayingHold = false;

		if (this.currentPlayingRes == this.holdToneRes)
		{
			this.stopPlayingInternal();
		}
		
		TorsaRixLogger.LogScopeExit();
	}

	@Override
	public void stopInCallWaitingTone()
	{
		TorsaRixLogger.LogScopeEnter("currentPlayingRes", getToneName(this.currentPlayingRes));
		
		this.isPlayingInCallWaiting = false;

		if (this.currentPlayingRes == this.alertCallWaitingToneRes)
		{
			this.stopPlayingInternal();
		}
		
		TorsaRixLogger.LogScopeExit();
	}

	@Override
	public void stopIncomingCallWaitingTone()
	{
		TorsaRixLogger.LogScopeEnter("currentPlayingRes", getToneName(this.currentPlayingRes));
		
		this.isPlayingIncomingWaiting = false;

		if (this.currentPlayingRes == this.alertNewCallWaitingToneRes)
		{
			this.stopPlayingInternal();
		}
		
		TorsaRixLogger.LogScopeExit();
	}

	@Override
	public void stopPlaying()
	{
		TorsaRixLogger.LogScopeEnter();
		
		if (this.mediaPlayer != null)
		{
			this.completionListener = null;
			this.mediaPlayer.setOnCompletionListener(null);
		}

		this.stopPlayingInternal();

		this.isPlayingHold = false;
		this.isPlayingInCallWaiting = false;
		this.isPlayingIncomingWaiting = false;
		
		TorsaRixLogger.LogScopeExit();
	}

	public void stopPlayingInternal()
	{
		TorsaRixLogger.LogScopeEnter();
		
		// stop vibrating regardless if we are playing any sounds or not. we could've stopped playing
		// in the middle but maybe we still vibrating...
		this.vibrator.cancel();

		if (this.mediaPlayer != null)
		{
			TorsaRixLogger.LogDebug("stopPlayingInternal: stopping");
			// alertSoundPlaying is cleared only here, so stopping a player that was prepared but
			// not playing leaves the flag as it was.
			if (this.mediaPlayer.isPlaying())
			{
				this.mediaPlayer.stop();
				this.alertSoundPlaying = false;
			}
			else
			{
				TorsaRixLogger.LogDebug("stopPlayingInternal: nothing playing, mPlayer.isPlaying() is false");
			}

			// after stopping the mediaplayer, run the completion listener so the next
			// looping tone by priority can start.
			this.mediaPlayer.reset();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
			this.currentPlayingRes = -1;

			// The listener is copied and the field cleared before the call. A new listener
			// installed by the resumed tone's playResource therefore survives, and a re-entrant
			// stop does not call the old listener again.
			MediaPlayer.OnCompletionListener listener = this.completionListener;
			if (listener != null)
			{
				this.completionListener = null;
				listener.onCompletion(null);
			}
		}
		else
		{
			TorsaRixLogger.LogDebug("stopPlayingInternal: nothing playing, mPlayer is null");
		}
		
		TorsaRixLogger.LogScopeExit();
	}

	@Override
	public void StartIncomingAlertSound(int resourceId)
	{
		TorsaRixLogger.LogScopeEnter();
		AssetFileDescriptor afd = null;
		
		try
		{
			// Detach the old listener before stopping, so stopping the old tone does not start a
			// looping tone on the player this alert is about to use.
			this.completionListener = null;
			this.stopPlayingInternal();
			this.alertSoundPlaying = true;

			// Used only when resourceId is 0, in which case no descriptor is opened and nothing
			// needs closing.
			Uri ringerUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			// Sound plays in normal ringer mode, or always on the device matched by
			// DeviceSpecific. Vibrate mode gets vibration only.
			if ((this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) || DeviceSpecific.isHTCOneX()) {

				TorsaRixLogger.LogDebug("StartIncomingAlertSound: start ringing");
				// stopPlayingInternal has just released the player, so a new one is created here.
				if (this.mediaPlayer == null)
				{
					TorsaRixLogger.LogDebug("StartIncomingAlertSound: Creating new MediaPlayer");
					this.mediaPlayer = new MediaPlayer();
				}

				if (resourceId == 0){
					this.mediaPlayer.setDataSource(this.context, ringerUri);
				}else{

					afd = context.getResources().openRawResourceFd(resourceId);						
					TorsaRixLogger.LogDebug("StartIncomingAlertSound: setting source");
					this.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				}				
				TorsaRixLogger.LogDebug("StartIncomingAlertSound: after setDataSource");
				// The ring stream is chosen before prepare, so the alert follows the ringer volume
				// rather than the call volume.
				this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				TorsaRixLogger.LogDebug("StartIncomingAlertSound: after setAudioStreamType");
				this.mediaPlayer.setLooping(true);
				TorsaRixLogger.LogDebug("StartIncomingAlertSound: after setAudioStreamType");
				this.mediaPlayer.prepare();
				TorsaRixLogger.LogDebug("StartIncomingAlertSound: after prepare");
				this.mediaPlayer.start();

				this.setSpeakerphoneOn(true);
				TorsaRixLogger.LogDebug("StartIncomingAlertSound: after start");
			}
			else if (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
			{
				TorsaRixLogger.LogDebug("StartIncomingAlertSound: silent mode");
			}

			// Start vibration in vibrate and normal ringer modes
			if (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
			{
				TorsaRixLogger.LogDebug("StartIncomingAlertSound: start vibrate");
				// Standard Vibrator pattern: 0 ms wait, 400 ms on, 600 ms off. Repeat index 0
				// loops this one-second cycle until cancel is called by a stop method.
				long[] pattern = { 0, 400, 600 };
				this.vibrator.vibrate(pattern, 0);
			}
		}
		catch (IOException ioe)
		{
			TorsaRixLogger.LogError("StartIncomingAlertSound: IOException: " + ioe.getMessage());
		}
		finally
		{
			if (afd != null)
			{
				try
				{
					afd.close();
				}
				catch (IOException e)
				{
					TorsaRixLogger.LogError("StartIncomingAlertSound: IOException: " + e.getMessage());
				}
			}
		}
		
		TorsaRixLogger.LogScopeExit();
	}
}
