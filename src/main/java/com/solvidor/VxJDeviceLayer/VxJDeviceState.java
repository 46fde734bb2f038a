/*
 * Builds and holds the device observers handed to callers as Object. Battery level and headset
 * plug state come from broadcast intents, voice-call volume is read from AudioManager on demand,
 * and the application observer is taken from the caller. It also answers whether recording audio
 * is permitted.
 */
package com.solvidor.VxJDeviceLayer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.solvidor.VOIPManagerAndroid.TorsaRixLogger;

public class VxJDeviceState {

	/* An observer for the apllication active state */
	private VxJObserver applicationObserver;
	private VxJObserver batteryObserver;
	private VxJObserver headsetObserver;
	private VxJObserver ringVolumeObserver;
	private VxJObserver audioSessionObserver;

	private Context context;

	/**
	 * Polled rather than notified: each getState call reads the current voice-call stream volume,
	 * not the ring stream, and no receiver is registered.
	 */
	private static class RingVolumeObserver extends VxJObserver {

		private AudioManager audioManager;
		private Context context;

		RingVolumeObserver(Context ctx) {
			context = ctx;
			audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		}

		@Override
		public int getState() {
			return audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		}
	};

	public VxJDeviceState(Context c, VxJObserver applicationObserver) {

    	TorsaRixLogger.LogScopeEnter();

	    context = c;

	    // Each intent observer reads one int extra from its broadcast: the battery level from
	    // ACTION_BATTERY_CHANGED, and the "state" extra from ACTION_HEADSET_PLUG.
	    batteryObserver = new VxJIntentObserver(context, Intent.ACTION_BATTERY_CHANGED, BatteryManager.EXTRA_LEVEL);
	    headsetObserver = new VxJIntentObserver(context, Intent.ACTION_HEADSET_PLUG, "state");
	    ringVolumeObserver = new RingVolumeObserver(context);
	    audioSessionObserver = new VxJObserver();

        this.applicationObserver = applicationObserver;

	    TorsaRixLogger.LogScopeExit();

	}

	public void StopVxJDeviceState() {
		// Only logs; the intent observers unregister their receivers in their own StopObserving.
		TorsaRixLogger.LogScopeEnter();
		TorsaRixLogger.LogScopeExit();
	}

	public Object getApplicationObserver() {
		return applicationObserver;
	}

	public Object getAudioSessionObserver() {
		return audioSessionObserver;
	}
    public Object getBatteryObserver() {
        return batteryObserver;
    }

    public boolean getHasMicPermissions()
    {
        // Below API 23 permissions are granted at install, so the answer is true; from API 23 on
        // the runtime grant is checked.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        else
            return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public Object getHeadsetObserver() {
        return headsetObserver;
    }

    public Object getRingVolumeObserver() {
        return ringVolumeObserver;
    }
}
