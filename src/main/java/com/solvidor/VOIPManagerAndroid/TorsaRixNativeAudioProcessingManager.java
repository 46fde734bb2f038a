/*
 * Sets up echo cancellation and noise suppression for one recording session. Each platform effect
 * is used only on listed models where the platform reports it available. When an effect is wanted
 * but cannot be created or enabled, a JSON entry enabling that feature is added to an override
 * passed to the bridge. The caller gets a handle whose release frees whichever platform effects
 * were kept.
 */
package com.solvidor.VOIPManagerAndroid;

import static com.solvidor.VOIPManagerAndroid.TorsaRixLogger.LogDebug;
import static com.solvidor.VOIPManagerAndroid.TorsaRixLogger.LogError;
import static com.solvidor.VOIPManagerAndroid.TorsaRixLogger.LogInfo;

import android.annotation.SuppressLint;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class TorsaRixNativeAudioProcessingManager {
	// Models on which the platform audio effects are used
	private static final String[] supportedModels = {"GT-I9300", "GT-I9500", "GT-N7105", "Nexus 4", "Nexus 5", "Nexus 7", "SM-N9005", "SM-T310", "LG-D850", "HTC One"};
	/**
	 * The recorder's session id ties each platform effect to that recording. For example, on an
	 * unlisted model neither effect is wanted and both stay null. An empty override is still sent,
	 * and a no-op handle is returned.
	 */
	@SuppressLint("NewApi")
	public static TorsaRixNativeAudioProcessing InitializeNativeAudioProcessing(AudioRecord recorder, TorsaRixBridge bridger) {
		AcousticEchoCanceler aec = null;
		NoiseSuppressor ns = null;
		JSONObject audioProcessingConfigOverride = new JSONObject();

		if(shouldUseAcousticEchoCanceler()) {
			aec = AcousticEchoCanceler.create(recorder.getAudioSessionId());
			if(aec == null) {
				LogError(" InitializeNativeAudioProcessingAcousticEchoCanceler.create failed");
			} else {
				// A status other than SUCCESS releases the effect and nulls it, so the override
				// below takes its place.
				int error = aec.setEnabled(true);
				if(error != AudioEffect.SUCCESS) {
					LogError("InitializeNativeAudioProcessing AcousticEchoCanceler error: " + error);
					aec.release();
					aec = null;
				} else {
					AudioEffect.Descriptor desc = aec.getDescriptor();
					LogDebug("InitializeNativeAudioProcessing AcousticEchoCanceler name: " + desc.name + ", implementer: " + desc.implementor + ", uuid: " + desc.uuid);
				}
			}
			// Reached when the echo canceller was wanted but could not be created or enabled. The
			// mode value is passed through as given.
			if(aec == null) {
				try {
					JSONObject echo_control_mobile = new JSONObject();
					echo_control_mobile.put("echo_control_mobile_enable", true);
					echo_control_mobile.put("echo_control_mobile_mode", 4);
					audioProcessingConfigOverride.put("echo_control_mobile", echo_control_mobile);
				} catch (JSONException e) {
					LogError("failed to override aec");
				}
			}
		}

		if(shouldUseNoiseSuppression()) {
			ns = NoiseSuppressor.create(recorder.getAudioSessionId());
			if(ns == null) {
				LogError("InitializeNativeAudioProcessing NoiseSuppressor.create failed");
			} else {
				int error = ns.setEnabled(true);
				if(error != AudioEffect.SUCCESS) {
					LogError("InitializeNativeAudioProcessing NoiseSuppressor setEnabled error: " + error);
					ns.release();
					ns = null;
				} else {
					AudioEffect.Descriptor desc = ns.getDescriptor();
					LogDebug("InitializeNativeAudioProcessing NoiseSuppressor name: " + desc.name + ", implementer: " + desc.implementor + ", uuid: " + desc.uuid);
				}
			}
			if(ns == null) {
				try {
					JSONObject noise_suppression = new JSONObject();
					noise_suppression.put("noise_suppression_enable", true);
					noise_suppression.put("noise_suppression_mode", 3);
					audioProcessingConfigOverride.put("noise_suppression", noise_suppression);
				} catch (JSONException e) {
					LogError("failed to override ns");
				}
			}
		}

		// Sent whenever either effect is missing, including effects that were never wanted. So the
		// override may be empty or hold only one entry.
		if(aec == null || ns == null) {
			bridger.SetAudioProcessingConfigOverride(audioProcessingConfigOverride);
		}

		TorsaRixNativeAudioProcessing result;
		// When exactly one effect is kept, the wrapper holds null for the other, and its release
		// skips it.
		if(aec == null && ns == null) {
			result = new TorsaRixNativeAudioProcessingNoOp();
		} else {
			result = new TorsaRixNativeAudioProcessingAECAndNS();
			((TorsaRixNativeAudioProcessingAECAndNS)result).create(aec, ns);
		}
		return result;
	}
	
	public abstract static class TorsaRixNativeAudioProcessing {
		public abstract void release();
	}
	
	private static class TorsaRixNativeAudioProcessingNoOp extends TorsaRixNativeAudioProcessing {
		@Override
		public void release() {
		}
	}
	
	/**
	 * Release can be called more than once. Each effect is released a single time and its field
	 * cleared.
	 */
	private static class TorsaRixNativeAudioProcessingAECAndNS extends TorsaRixNativeAudioProcessing {
		private AcousticEchoCanceler aec;
		private NoiseSuppressor ns;
		public void create(AcousticEchoCanceler aec, NoiseSuppressor ns) {
			this.aec = aec;
			this.ns = ns;
		}
		
		@Override
		public void release() {
			if(aec != null) {
				aec.release();
				aec = null;
			}
			if(ns != null) {
				ns.release();
				ns = null;
			}
		}
	}
	
	/**
	 * When set, this list replaces the built-in one rather than adding to it. An empty array turns
	 * platform effects off on every model.
	 */
	public static String[] OverrideSupportedNativeAudioProcessingModels = null;
	/**
	 * Matches Build.MODEL exactly and case-sensitively against the list: "Nexus 5" matches but
	 * "nexus 5" does not.
	 */
	public static boolean isNativeAudioProcessingSupported() {
		String[] models = supportedModels;
		if(OverrideSupportedNativeAudioProcessingModels != null) {
			models = OverrideSupportedNativeAudioProcessingModels;
		}
		return Arrays.asList(models).contains(Build.MODEL);
	}
	
	/**
	 * Returns true only when the model is listed and the platform reports an echo canceller.
	 * Availability is checked again on each call.
	 */
	@SuppressLint("NewApi")
	public static boolean shouldUseAcousticEchoCanceler() {
		if(!isNativeAudioProcessingSupported()) return false;
		// Identify if acoustic echo canceling is available on the device
		if(AcousticEchoCanceler.isAvailable()) {
			LogInfo("Acoustic echo canceler is available.");
		      return true;
		}else{
			LogInfo("Acoustic echo canceler is not available.");
		   return false;
		}
	}

	@SuppressLint("NewApi")
	public static boolean shouldUseNoiseSuppression() {
		if(!isNativeAudioProcessingSupported()) return false;
		if(NoiseSuppressor.isAvailable()) {
			LogInfo("Noise suppression is available.");
			return true;
		}else{
			LogInfo("Noise suppression is not available.");
			return false;
		}
	}

}
