/*
 * Bridges Java code to the native VoIP library "TorsaRix": public methods log their arguments and
 * forward to static native methods, while most setters only store values in
 * TorsaRixDefaultsInternal for initTorsarixNative to push into native code later. The constructor
 * runs initBridge, which loads the library, checks its build number and creates the callback,
 * managers and device layer. InitTorsarix creates any missing managers and runs
 * initTorsarixNative, and DestroyTorsarix shuts native code down and drops the managers. Events
 * arrive through the inner callback class, which reacts to some states and then rebroadcasts each
 * string event inside the process to the app's package.
 */
package com.solvidor.VOIPManagerAndroid;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvidor.VxJDeviceLayer.VxJConnectivity;
import com.solvidor.VxJDeviceLayer.VxJDeviceLayer;
import com.solvidor.VxJDeviceLayer.VxJObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's DefaultLocale warning covers calls such as the toLowerCase() calls without a Locale in
 * initTorsarixNative.
 */
@SuppressLint("DefaultLocale")
public class TorsaRixBridge implements TorsaRixInterfaces {

	/**
	 * Instance handed to native code through SetCallbackNative. Its SendMessage overloads all
	 * synchronize on one private lock, so events are handled one at a time. Java monitors are
	 * reentrant, so the byte[] and no-data overloads can call the String overload while already
	 * holding the lock. The timer methods forward straight to TimerWrapper without taking the
	 * lock.
	 */
	public class JNITorsaRixCallBack {
		private final Object lock = new Object();
		/**
		 * Holds the application context rather than the caller's, so the callback does not keep an
		 * activity alive; it supplies the main looper for posting UninitTorsarix.
		 */
		private Context context = null;

		JNITorsaRixCallBack(Context i_context) {
			context = i_context.getApplicationContext();
		}

		/**
		 * Handles one event in a fixed order: set the logger context to the state name, log the
		 * data, apply per-code side effects, then broadcast. Side effects run before the
		 * broadcast, so a receiver reacting to StunResolved can already read the new value through
		 * getResolvedStunServerIP.
		 */
		public void SendMessage(int i_inMsg, String data) {

			synchronized (lock) {
				try {
					// Any exception here, for example from a code with no matching state, leaves
					// the logger context null instead of dropping the event.
					String onStackState = eVoipState.getState(i_inMsg)
													.toString();
					TorsaRixLogger.SetContext(onStackState);
				}
				catch (Exception e) {
					TorsaRixLogger.SetContext(null);
				}

				// Only the log copy of a new-message payload is censored; broadcastEvent still
				// receives the raw data.
				if (i_inMsg == eVoipState.MessageState_NewMessage.getCode())
					TorsaRixLogger.LogScopeEnter("inMsg", Integer.toString(i_inMsg), "data", VoXIPSMSUtils.censorJsonSMS(data));
				else
					TorsaRixLogger.LogScopeEnter("inMsg", Integer.toString(i_inMsg), "data", data);
				if(i_inMsg == eVoipState.DeviceState_StunResolved.getCode()) {
					TorsaRixLogger.LogDebug("TorsaRixEventDeviceState_StunResolved with " + data);
					// The resolved address stays in a static field until the next StunResolved
					// event and is read back by getResolvedStunServerIP.
					TorsaRixDefaultsInternal.resolvedStunIP = data;
				}
				if (i_inMsg == eVoipState.RegState_ReadyToRegister.getCode()) {
					// Codec priorities are pushed each time registration becomes ready, so flag
					// changes made through the codec setters take effect here. With every flag on,
					// the order is opus 100, ISAC 99, iLBC 98, PCMU 1 and PCMA 0. A disabled codec
					// gets 0, the same value PCMA gets unconditionally.
					SetCodecPriorityNative("PCMA", 0);
					SetCodecPriorityNative("ISAC",
							(TorsaRixDefaultsInternal.ISACEnabled) ? 99 : 0);
					SetCodecPriorityNative("iLBC",
							(TorsaRixDefaultsInternal.iLBCEnabled) ? 98 : 0);
					SetCodecPriorityNative("PCMU",
							(TorsaRixDefaultsInternal.PCMUEnabled) ? 1
									: 0);
					SetCodecPriorityNative("opus",
							(TorsaRixDefaultsInternal.OPUSEnabled) ? 100 : 0);
				}

				// Clearing callFromPush on a real incoming alert stops a later Register from
				// forwarding stale push data through NewCallFromPush.
				if (i_inMsg == eVoipState.CallState_AlertIncoming.getCode()
						|| i_inMsg == eVoipState.CallState_AlertIncomingOffnet.getCode())
					TorsaRixDefaultsInternal.callFromPush = false;

				// The null check matters because mediaManager is absent with an Android-managed
				// connection service, before InitTorsarix, and after DestroyTorsarix.
				if (i_inMsg == eVoipState.CallState_BluetoothOff.getCode() && mediaManager != null) {
					// 2 = Bluetooth route, -1 = unknown route
					if (mediaManager.getAudioRoute() == 2) {
						TorsaRixLogger.LogInfo("bluetooth disconnected, set audio route to unknown");
						mediaManager.setAudioRoute(-1);
					}
				}

				// Dumps every thread's stack to the warning log. Only the exact data "TorsaRix
				// stopped reading from queue" goes on to CrashTestNative(true).
				if (i_inMsg == eVoipState.DeviceState_CriticalFailure.getCode()) {
					// getAllStackTraces takes a snapshot of live threads, so a thread started
					// during the dump is not listed.
					Map<Thread, StackTraceElement[]> all = Thread.getAllStackTraces();
					TorsaRixLogger.LogWarn("Threads Stack Traces:");
					for (Map.Entry<Thread, StackTraceElement[]> item : all.entrySet()) {
						TorsaRixLogger.LogWarn("--Thread:" + item.getKey()
								.getId() + ":" + item.getKey()
								.getName());
						StackTraceElement frames[] = item.getValue();
						for (StackTraceElement frame : frames) {
							TorsaRixLogger.LogWarn("-----:" + frame.toString());
						}
					}

					// Only this exact message escalates to the native crash hook; any other
					// critical-failure text is only logged and broadcast.
					if (data.equals("TorsaRix stopped reading from queue"))
						CrashTestNative(true);
				}

				// UninitTorsarix is posted to the main looper instead of being called here. It
				// therefore runs on the main thread after this callback has returned and released
				// the lock.
				if (i_inMsg == eVoipState.TorsaRixState_NotInitialized.getCode()) {
					TorsaRixLogger.LogDebug("torsarix not init");
					// A new Handler is built per event on the application's main looper; the
					// posted call cannot take the callback lock, because it runs after this method
					// has returned.
					Handler handler = new Handler(context.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							UninitTorsarix();
						}
					});
				}

				// Every event that reaches this point is broadcast, including the ones handled
				// above, so app receivers see all states.
				broadcastEvent(i_inMsg, data);
				TorsaRixLogger.LogScopeExit();
			}
		}

		/**
		 * Decodes native bytes as UTF-8 before delegating. If decoding fails, the event is logged
		 * and dropped, and no broadcast happens.
		 */
		public void SendMessage(int inMsg, byte[] data) {
			synchronized (lock) {
				String message = null;
				try {
					message = new String(data, "UTF-8");
				}
				catch (Exception e) {
					TorsaRixLogger.LogError("couldn't parse byte[] as string", e);
					return;
				}
				SendMessage(inMsg, message);
			}
		}

		/**
		 * Events without a payload are forwarded with the literal text "no data", which is what
		 * broadcast receivers get in the "data" extra.
		 */
		public void SendMessage(int inMsg) {
			synchronized (lock) {
				TorsaRixLogger.LogScopeEnter("inMsg", Integer.toString(inMsg));
				SendMessage(inMsg, "no data");
				TorsaRixLogger.LogScopeExit();
			}
		}

		/**
		 * The timer methods return TimerWrapper's result unchanged and share no state with the
		 * event lock.
		 */
		public int timerCancel(long timerId) {
			return TimerWrapper.cancel(timerId);
		}

		public int timerSchedule(long timerId, int ms) {
			return TimerWrapper.schedule(timerId, ms);
		}

		public int stopTimerThreads() {
			return TimerWrapper.stopTimerThreads();
		}

		public int destroyHeap(long heapId) {
			return TimerWrapper.destroyHeap(heapId);
		}
	};

	/**
	 * Only the ordinal of a constant is stored, by setREMBConfig, so reordering or inserting
	 * constants changes the value native code receives.
	 */
	public enum RembNegotiationConfig {
		RembDisabled,
		RembAlwaysOn,
		RembAlwaysOnWithSDP,
		RembNegotiated
	};

	/**
	 * setNACKConfig stores the ordinal, so the declaration order here is part of the contract with
	 * native code.
	 */
	public enum NackNegotiationConfig {
		NackDisabled,
		NackAlwaysOn,
		NackAlwaysOnWithSDP,
		NackNegotiated
	};

	/**
	 * Both stay null until setApplicationId or resolveAppInfo fills them; packageName limits the
	 * broadcast intents to that package.
	 */
	private String appName = null;
	private String packageName = null;

	private Context appContext;
	/**
	 * Wraps the application context; it is used to register and unregister the headset receiver
	 * and to get the LocalBroadcastManager instance.
	 */
	private ContextWrapper contextWrapper;

	private JNITorsaRixCallBack callback;

	private WifiManager wifiManager;
	/**
	 * Replaced by a new lock on each initTorsarixNative call; DestroyTorsarix releases whichever
	 * lock is current if it is held.
	 */
	private WifiManager.WifiLock wifiLock;

	private VxJDeviceLayer deviceLayer = null;
	private VxJObserver observer = null;
	private VxJConnectivity connectivity = null;

	/**
	 * torsarixLibLoaded becomes true only when the native build number matches; torsarixInit
	 * records whether StartTorsaRixNative ran and is cleared only by UninitTorsarix.
	 */
	private boolean torsarixLibLoaded = false;
	private boolean torsarixInit = false;

	/**
	 * Last values passed to Register, replayed by ReRegister; the "Unregistered" value tells
	 * ReRegister that Register has never been called.
	 */
	private String lastServer = "Unregistered";
	private String lastPort = "";
	private String lastUsername = "";
	private String lastPassword = "";

	/**
	 * Set by the constructor before initBridge runs, because initBridge passes it to
	 * VxJConnectivity; InitTorsarix reads it to skip creating mediaManager.
	 */
	private boolean androidManagedConnectionService = false;

	/**
	 * These managers are created by initBridge or InitTorsarix and set to null by DestroyTorsarix,
	 * so each getter below can return null.
	 */
	private TorsaRixConnectivityManager connectivityManager;
	private TorsaRixDeviceManager deviceManager;
	private TorsaRixMediaManager mediaManager;

	/**
	 * Created only together with mediaManager in InitTorsarix and cleared in DestroyTorsarix.
	 */
	private TelephonyManager telephonyManager;
	/**
	 * Registered whenever deviceManager is created and unregistered by DestroyTorsarix. A missing
	 * "state" extra counts as 0; the value is stored in HeadsetState and then sent through the
	 * callback as a HeadsetChange event.
	 */
	private BroadcastReceiver headsetStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					  .equals(Intent.ACTION_HEADSET_PLUG)) {
				int state = intent.getIntExtra("state", 0);

				TorsaRixDefaultsInternal.Logi("Headset connected: ", "state:" + state + " name:" + intent.getStringExtra("name") + " HasMic:"
						+ intent.getIntExtra("microphone", 0) + " At time:" + SystemClock.uptimeMillis());
				TorsaRixDefaultsInternal.HeadsetState = state;
				SetHeadsetState(context, state);
			}
		}
	};

	/**
	 * Reads the installed version name of this app; if the package cannot be found, it falls back
	 * to "0.0", which initBridge stores as appVersion.
	 */
	private String getVersionName() {
		PackageInfo pi;
		String versionName;
		try {
			pi = appContext.getPackageManager()
						   .getPackageInfo(appContext.getPackageName(), 0);
			versionName = pi.versionName;
			TorsaRixLogger.LogDebug("Main UI - Version Name " + versionName);
		}
		catch (PackageManager.NameNotFoundException e) {
			TorsaRixLogger.LogError("Main UI - Failed to get Version Name, setting to default 0.0", e);
			versionName = "0.0";
		}
		return versionName;
	}

	/**
	 * Stops media playback and unregisters before destroying native code. Callers read manager
	 * fields only after this returns, because DestroyTorsarix nulls them afterwards.
	 */
	private void shutdownNative() {
		TorsaRixLogger.LogScopeEnter();
		if (mediaManager != null) {
			mediaManager.stopPlaying();
		}

		TorsaRixLogger.LogDebug("destroying native");
		UnRegisterNative();

		// Wait briefly before destroying the native layer
		try {
			// wait needs the monitor on this, hence the synchronized block. wait releases the
			// monitor while pausing, so the synchronized releaseIncallLocksAndListeners can run
			// during the pause. An interrupt ends the pause early, but DestroyNative still runs.
			synchronized (this) {
				wait(1000);
			}
		}
		catch (InterruptedException e) {
		}

		DestroyNative();
	}

	@SuppressLint("DefaultLocale")
    private void initTorsarixNative() {
        TorsaRixLogger.LogScopeEnter("isTorsarixInit="
                + Boolean.toString(torsarixInit));

        // Device, brand and manufacturer are lowercased with the default locale, while the model
        // keeps its case.
        String phoneDevice = android.os.Build.DEVICE.toLowerCase();
        String phoneModel = android.os.Build.MODEL;
        String phoneBrand = android.os.Build.BRAND.toLowerCase();
        String phoneManufacturer = android.os.Build.MANUFACTURER.toLowerCase();

        // Runs before the Wi-Fi lock log line because that line and the later
        // initVOIPServicesNative call read appName and packageName.
        resolveAppInfo();

		// The asset copy runs on its own thread, concurrently with the rest of initialization.
		// SendDTMF builds paths into dtmf_wav, so those files exist only once this thread has
		// copied them.
		new Thread() {
			@Override
			public void run() {
				copyDtmfAssets();
				copyVapiAssets();
			}
		}.start();

        String version = android.os.Build.VERSION.RELEASE;

        //Create Wi-Fi Lock ...
        wifiManager = (WifiManager) appContext
                .getSystemService(Context.WIFI_SERVICE);
        // The lock keeps Wi-Fi active; DestroyTorsarix releases it if it is held.
        wifiLock = wifiManager.createWifiLock(
                WifiManager.WIFI_MODE_FULL, "tmp_TorsaRix-WifiLock");

        // isHeld is checked on the lock just created, so it normally acquires it here.
        if(!wifiLock.isHeld()) {
            wifiLock.acquire();
        }

        TorsaRixLogger.LogDebug("InnerInitVOIP app name = " + appName + ", package name = " + packageName);

		// StartTorsaRixNative runs only once until UninitTorsarix clears torsarixInit. The callback is
		// re-registered on every call.
		if (!torsarixInit) {
			TorsaRixBridge.StartTorsaRixNative(appContext, deviceLayer);
			torsarixInit = true;
		}
        // Re-registering on each call points native code at the current callback even when
        // StartTorsaRixNative is skipped.
        TorsaRixBridge.SetCallbackNative(callback);

		// The app's private files directory, passed to SetTempFolderNative below.
		String tempFolder = appContext.getFilesDir()
									  .toString();

		TorsaRixLogger.LogDebug("SetTCPEnabledNative with " + TorsaRixDefaultsInternal.isTCPEnabled + " " +
                "SetICEEnabledNative with " + TorsaRixDefaultsInternal.isICEEnabled + " " +
                "SetStunServerNative with " + TorsaRixDefaultsInternal.stunServer + " " +
                "SetREDEnabledNative with " + TorsaRixDefaultsInternal.isREDEnabled + " " +
                "SetCallHandoffNative with " + TorsaRixDefaultsInternal.isCallHandoffEnabled + " " +
                "SetNoAudioTimeoutNative with "+ TorsaRixDefaultsInternal.noAudioTimeout);


        // Sends audio processing defaults before the initial parameters; if neither echo
        // cancellation nor noise suppression applies, nothing is sent.
        SetAudioProcessingConfigDefault();

        SetInitialParams(TorsaRixDefaultsInternal.isTCPEnabled,
                TorsaRixDefaultsInternal.isTLSEnabled,
                TorsaRixDefaultsInternal.isICEEnabled,
                TorsaRixDefaultsInternal.isREDEnabled,
                TorsaRixDefaultsInternal.stunServer,
                TorsaRixDefaultsInternal.isCallHandoffEnabled,
                TorsaRixDefaultsInternal.noAudioTimeout,
                TorsaRixDefaultsInternal.isLogsEnabled,
                TorsaRixDefaultsInternal.QualityServerSocketType,
                TorsaRixDefaultsInternal.QualityServer,
                TorsaRixDefaultsInternal.QualityPort,
                TorsaRixDefaultsInternal.QualityServerSendData
               );

        // Gives native code the numeric API level, separate from the release string passed later
        // in initVOIPServicesNative.
        SetSdkVersionNative(android.os.Build.VERSION.SDK_INT);

        // These values come from setters on this class that only stored them, so a setter call
        // reaches native code at the next initTorsarixNative.
        SetTreatAudioInterruptAsGsmNative(TorsaRixDefaultsInternal.treatAudioInterruptAsGsm);
		SetIsReceivingRemoteHoldMusicNative(TorsaRixDefaultsInternal.receivingHoldMusicFromRemote);
		SetMaxActiveCallsNative(TorsaRixDefaultsInternal.maxActiveCalls);
		SetISACEnabledNative(TorsaRixDefaultsInternal.ISACEnabled);
		SetILBCEnabledNative(TorsaRixDefaultsInternal.iLBCEnabled);
		SetOPUSEnabledNative(TorsaRixDefaultsInternal.OPUSEnabled);
		SetOPUSStereoEnabledNative(TorsaRixDefaultsInternal.OPUSStereoEnabled);
		SetPCMUEnabledNative(TorsaRixDefaultsInternal.PCMUEnabled);
		SetSRTPEnabledNative(TorsaRixDefaultsInternal.SRTPEnabled);
		SetCrashTelemetrics(TorsaRixDefaultsInternal.isCrashTelemetries);
		SetTempFolderNative(tempFolder);
		SetDesiredRegExpirationNative(TorsaRixDefaultsInternal.desiredRegExpiration);
		// The ANDROID_ID secure setting is passed unchanged, unlike the device fields, which are
		// sanitized below.
		final String android_id = Settings.Secure.getString(appContext.getContentResolver(),
												   Settings.Secure.ANDROID_ID);

		// Hyphens and commas become underscores; the brand also has spaces replaced, so a brand
		// "ab-c d" becomes "ab_c_d". appName gets the same treatment, so resolveAppInfo must have
		// set it first.
		String safeDevice = phoneDevice.replace('-', '_')
									   .replace(',', '_');
		String safeModel = phoneModel.replace('-', '_')
									 .replace(',', '_');
		String safeBrand = phoneBrand.replace('-', '_')
									 .replace(',', '_')
									 .replace(' ', '_');
		String safeManufacturer = phoneManufacturer.replace('-', '_')
												   .replace(',', '_');
		String safePlatform = "Android".replace('-', '_')
									   .replace(',', '_');
		String safeVersion = version.replace('-', '_')
									.replace(',', '_');
		String safeAppName = appName.replace('-', '_')
									.replace(',', '_');

		// The carrier name comes from the VxJConnectivity created in initBridge.
		TorsaRixBridge.initVOIPServicesNative(safeBrand, safeModel, safeDevice, safeManufacturer, safePlatform,
				   safeVersion, safeAppName, TorsaRixDefaultsInternal.appVersion,
				   TorsaRixDefaultsInternal.appEnv, android_id, connectivity.getCarrierName());
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Returns true when dataDir/dtmf_wav exists as a directory or could be created. mkdir creates
	 * only that last level, so it depends on the data directory already existing.
	 */
	private boolean checkDtmfFolder() {
		TorsaRixLogger.LogScopeEnter();
		String fullPath = appContext.getApplicationInfo().dataDir + "/dtmf_wav";
		File obj = new File(fullPath);
		if (!obj.isDirectory()) {
			if (!obj.mkdir()) {
				TorsaRixLogger.LogError("error make dir");
				return false;
			}
		}
		TorsaRixLogger.LogScopeExit();
		return true;
	}

	/**
	 * Same check as checkDtmfFolder for the dataDir/vapi directory used by copyVapiAssets.
	 */
	private boolean checkVapiFolder() {
		TorsaRixLogger.LogScopeEnter();
		String fullPath = appContext.getApplicationInfo().dataDir + "/vapi";
		File obj = new File(fullPath);
		if (!obj.isDirectory()) {
			if (!obj.mkdir()) {
				TorsaRixLogger.LogError("error make dir");
				return false;
			}
		}
		TorsaRixLogger.LogScopeExit();
		return true;
	}

	/**
	 * Copies every asset under "dtmf_wav" into dataDir/dtmf_wav, where SendDTMF looks for
	 * digit_N.wav files. If the folder check fails, nothing is copied.
	 */
	private void copyDtmfAssets() {
		TorsaRixLogger.LogScopeEnter();
		if (!checkDtmfFolder()) {
			TorsaRixLogger.LogError("checkDTMFLocalFolder error");
			return;
		}
		AssetManager assetManager = appContext.getAssets();
		String[] files = null;

		try {
			files = assetManager.list("dtmf_wav");
		}
		catch (IOException e) {
			TorsaRixLogger.LogError("Failed to get asset file list.", e);
		}
		String fullPath = appContext.getApplicationInfo().dataDir + "/dtmf_wav/";

		// The loop relies on files being set, so the asset list must have been read successfully.
		for (String filename : files) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open("dtmf_wav/" + filename);
				File outFile = new File(fullPath, filename);
				// Existing files are skipped, so later runs copy only missing files and never
				// replace a file already on disk. A failure on one file is logged and the loop
				// goes on to the next.
				if (!outFile.exists()) {
					out = new FileOutputStream(outFile);
					copyStream(in, out);
					in.close();
					out.flush();
					out.close();
				}
			}
			catch (IOException e) {
				TorsaRixLogger.LogError("Failed to copy asset file: " + filename, e);
			}
		}
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1 at end of stream. It closes neither stream;
	 * callers do that.
	 */
	private void copyStream(InputStream in, OutputStream out) throws IOException {
		TorsaRixLogger.LogScopeEnter();
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Mirrors copyDtmfAssets for the "vapi" asset folder and dataDir/vapi.
	 */
	private void copyVapiAssets() {
		TorsaRixLogger.LogScopeEnter();
		if (!checkVapiFolder()) {
			TorsaRixLogger.LogError("checkVapiLocalFolder error");
			return;
		}
		AssetManager assetManager = appContext.getAssets();
		String[] files = null;

		try {
			files = assetManager.list("vapi");
		}
		catch (IOException e) {
			TorsaRixLogger.LogError("Failed to get asset file list.", e);
		}
		String fullPath = appContext.getApplicationInfo().dataDir + "/vapi/";

		// Each file is opened, checked and copied independently; an IOException stops only that
		// file.
		for (String filename : files) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = assetManager.open("vapi/" + filename);
				File outFile = new File(fullPath, filename);
				// As with DTMF assets, a file already present is left untouched.
				if (!outFile.exists()) {
					out = new FileOutputStream(outFile);
					copyStream(in, out);
					in.close();
					out.flush();
					out.close();
				}
			}
			catch (IOException e) {
				TorsaRixLogger.LogError("Failed to copy asset file: " + filename, e);
			}
		}
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Reports state by emitting events through the callback, so each report is logged and
	 * broadcast like a native event. With true only the audio route is sent; with false Bluetooth,
	 * proximity and the native state follow. Without mediaManager it sends nothing.
	 */
	private void sendCurrentState(boolean i_receivingCurrentAudioRouteOnly) {
		if (mediaManager == null)
			return;

		int audioRoute = mediaManager.getAudioRoute();

		// Audio routes: 0 = earpiece, 1 = speaker, 2 = Bluetooth
		if (audioRoute == 1)
			callback.SendMessage(eVoipState.CallState_SpeakerOn.getCode());
		else if (audioRoute == 2)
			callback.SendMessage(eVoipState.CallState_BluetoothOn.getCode());
		else if (audioRoute == 0)
			callback.SendMessage(eVoipState.CallState_EarpieceOn.getCode());
		else
			TorsaRixLogger.LogDebug("TorsaRix_CURRENTSTATE: Unknown Audio Route at this stage");

		// A route of -1 is logged above and sends no route event, but the remaining state below is
		// still sent.
		if (i_receivingCurrentAudioRouteOnly == false) {
			if (mediaManager.isBluetoothRouteAvailable()) {
				callback.SendMessage(eVoipState.DeviceState_BluetoothEnabled.getCode(), "State"); // Bluetooth enabled
			}
			else {
				callback.SendMessage(eVoipState.DeviceState_BluetoothDisabled.getCode(), "State"); // Bluetooth disabled
			}

			// isScreenLock is set false in initBridge; the Proximity event sent here mirrors
			// whatever that flag holds now.
			if (TorsaRixDefaultsInternal.isScreenLock) {
				callback.SendMessage(eVoipState.Proximity_On.getCode());
			}
			else {
				callback.SendMessage(eVoipState.Proximity_Off.getCode());
			}

			// Native code is asked for its state last, after the Java-side route, Bluetooth and
			// proximity events.
			GetCurrentStateNative();
		}
	}

	/**
	 * Calls straight into mediaManager, so callers must have checked it is not null;
	 * setInitialCallAudioRoute does.
	 */
	private void logAudioRouteState(String place) {
		mediaManager.logAudioState(place);
	}

	/**
	 * Before deviceManager exists, no native call is made; the caller instead gets an Inactive
	 * event with data such as {"CID":"abc"} for uuid "abc", so the call's UUID is ended cleanly.
	 */
	private void placeCall(String uuid, String number) {
		if (deviceManager == null) {
			TorsaRixLogger.LogDebug(" not init yet");
			JSONObject data = new JSONObject();
			try {
				data.put("CID", uuid);
				callback.SendMessage(eVoipState.CallState_Inactive.getCode(), data.toString());
			}
			catch (JSONException e) {
				TorsaRixLogger.LogError("failed to set call-id for inactive event");
			}
			return;
		}

		MakeCallNative(uuid, number);
	}

	/**
	 * Wraps one event as a local broadcast on the action from TorsaRixDefaults.getIntentFilter,
	 * with "msg" holding the code and "data" the payload.
	 */
	private void broadcastEvent(int inMsg, String inData) {
		Intent intent = new Intent(TorsaRixDefaults.getIntentFilter());
		intent.setPackage(packageName);
		Bundle extras = new Bundle();
		extras.putInt("msg", inMsg);
		extras.putString("data", inData);
		// Only the three connectivity-change codes carry "oldType" and "newType", read from the
		// static connection-type fields at broadcast time.
		if (inMsg == eVoipState.ConnectivityChange_None.getCode() ||
			inMsg == eVoipState.ConnectivityChange_ThreeG.getCode() ||
			inMsg == eVoipState.ConnectivityChange_WiFi.getCode()) {
			extras.putInt("oldType", TorsaRixDefaultsInternal.PrevConnectionType);
			extras.putInt("newType", TorsaRixDefaultsInternal.CurrentConnectionType);
		}
		intent.putExtras(extras);
		// LocalBroadcastManager delivers within this process only; receivers must register with
		// the same action.
		LocalBroadcastManager
				.getInstance(contextWrapper)
				.sendBroadcast(intent);
	}

	/**
	 * Values set by setApplicationId win; only null fields are filled. appName becomes the last
	 * segment of the application class name, so "com.example.MyApplication" gives "MyApplication".
	 * Without a class name or package info it is "TorsaRix".
	 */
	private void resolveAppInfo() {
        String theAppName = null;
		// This local shadows the field, which is why the field is written as this.packageName.
		String packageName = appContext.getPackageName();
        PackageManager pm = appContext.getPackageManager();

		if (this.packageName == null)
			this.packageName = packageName;
        if (appName == null) {
            ApplicationInfo ai = null;
            try {
                ai = pm.getApplicationInfo(packageName, 0);
            }
            catch (final PackageManager.NameNotFoundException ex) {
            }

            // A class name without a dot is kept whole; lastIndexOf then finds no separator and
            // substring is skipped.
            if (ai != null && ai.className != null) {
                theAppName = ai.className;
                if(theAppName.contains("."))
                    theAppName = theAppName.substring(theAppName.lastIndexOf(".") + 1);
            }
            else {
                theAppName = "TorsaRix";
            }
            appName = theAppName;
        }
    }

	/**
	 * Answer and the similar wrappers below take no action in Java apart from logging; call
	 * identity and state live in native code.
	 */
	public void Answer(String i_uuid, String i_number) {
		TorsaRixLogger.LogScopeEnter("Answer", i_uuid, i_number);
		AnswerNative(i_uuid, i_number);
		TorsaRixLogger.LogScopeExit();
	}

	public void AnswerAndHold(String i_uuid, String i_number) {
		TorsaRixLogger.LogScopeEnter("AnswerAndHold", i_uuid, i_number);
		AnswerAndHoldNative(i_uuid, i_number);
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Reads mediaManager and telephonyManager without null checks, so call this only while both
	 * exist, after InitTorsarix without an Android-managed connection service. The result is true
	 * only when a Bluetooth route is available and the phone call state is idle.
	 */
	public boolean CanUseBluetooth() {
		TorsaRixLogger.LogScopeEnter();
		boolean isBtAvailable = mediaManager.isBluetoothRouteAvailable();
		boolean noCallState = telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
		TorsaRixLogger.LogDebug("isBtAvailable=" + isBtAvailable + " callState=" + noCallState);
		return isBtAvailable && noCallState;
	}

	/**
	 * The reason is sent as its ordinal, so the order of the eNQTFinishedReasons constants matters
	 * to native code.
	 */
	public void CancelNqtTest(String i_testUUID, eTorsaRixVersion.eNQTFinishedReasons Reason) {
		TorsaRixLogger.LogScopeEnter("testUUID", i_testUUID);
		CancelNqtTestNative(i_testUUID, Reason.ordinal());
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * False if the architecture check failed, if the library could not load, or if its build
	 * number did not match.
	 */
	public boolean CheckTorsarixLibrary() {
		return torsarixLibLoaded;
	}

	/**
	 * Passes false, unlike the critical-failure path in the callback, which passes true.
	 */
	public void CrashTest() {
		CrashTestNative(false);
	}

	/**
	 * Native shutdown runs first, while the managers still exist. The managers are nulled so that
	 * InitTorsarix creates fresh ones and registers the headset receiver again. torsarixInit is not
	 * cleared here; only UninitTorsarix resets it.
	 */
	public void DestroyTorsarix() {
		TorsaRixLogger.LogScopeEnter();
		shutdownNative();

		if (headsetStateReceiver != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException when the receiver was never
				// registered, for example when the build check failed and deviceManager was never
				// created; that case is logged and skipped.
				contextWrapper.unregisterReceiver(headsetStateReceiver);
			}
			catch (IllegalArgumentException e) {
				TorsaRixLogger.LogWarn("Unable to unregister receiver for mHeadsetStateReceiver. Probably not registered");
			}
		}

		if (deviceManager != null) {
			deviceManager.StopTorsaRixDeviceManager();
			deviceManager = null;
		}

		if (connectivityManager != null) {
			connectivityManager.StopTorsaRixConnectivityManager();
			connectivityManager = null;
		}

		if (mediaManager != null) {
			mediaManager.StopTorsaRixMediaManager();
			mediaManager = null;
		}

		telephonyManager = null;

		// Releases only the lock from the latest initTorsarixNative.
		if ((wifiLock != null) && wifiLock.isHeld()) {
			wifiLock.release();
		}

		// InitTorsarix checks TimerWrapper.timerExist and recreates the timers after this.
		TimerWrapper.destroy();
		TorsaRixLogger.LogScopeExit();
	}

	public void EnableOSCallService(boolean i_enabled) {
		TorsaRixLogger.LogScopeEnter("enabled", Boolean.toString(i_enabled));
		EnableOSCallServiceNative(i_enabled);
		TorsaRixLogger.LogScopeExit();
	}

	public void EnableUseDeadRtpLogic(boolean i_enabled) {
		TorsaRixLogger.LogScopeEnter("enable:"+i_enabled);
		EnableDeadRtpLogicNative(i_enabled);
		TorsaRixLogger.LogScopeExit();
	}

	public void GetCurrentAudioState() {
		TorsaRixLogger.LogScopeEnter("GetCurrentAudioState");
		sendCurrentState(true);
		TorsaRixLogger.LogScopeExit();
	}

	public void GetCurrentState() {
		TorsaRixLogger.LogScopeEnter("GetCurrentState");
		sendCurrentState(false);
		TorsaRixLogger.LogScopeExit();
	}

	public JNITorsaRixCallBack GetJNITorsaRixCallBack() {
		return callback;
	}

	public String GetNqtTestsDescriptions() {
		return GetNqtTestsDescriptionsNative();
	}

	@Override
	public void Handle3GConnectivityCall() {
		// 1 = cellular connection
		if (TorsaRixDefaultsInternal.CurrentConnectionType == 1) {
			TorsaRixLogger.LogDebug("call is being made over 3G");

			if (connectivityManager != null && connectivityManager.isWifiEnabled()) {
				TorsaRixLogger.LogDebug("Wifi is ON, disabling WiFi");
				if (connectivityManager.setWifiEnabled(false)) {
					TorsaRixLogger.LogDebug("Wifi disabled succesfuly");
				}
				else {
					TorsaRixLogger.LogWarn("could not disable wifi");
				}
				// The flag is set true whenever Wi-Fi was found on, even if turning it off failed.
				TorsaRixDefaultsInternal.isShouldEnableWifiAtEndOfCall = true;
			}
			else {
				TorsaRixLogger.LogDebug("Wifi is OFF");
				TorsaRixDefaultsInternal.isShouldEnableWifiAtEndOfCall = false;
			}
		}
	}

	/**
	 * Plain hangup; the three-argument overload can instead send DTMF "D".
	 */
	public void Hangup(String i_uuid, String i_number) {
		Hangup(i_uuid, i_number, false);
	}

	public void Hold(String i_uuid, Boolean i_hold) {
		HoldNative(i_uuid, i_hold);
	}

	/**
	 * Observer updates go in a fixed order: resigned-active before background here, and foreground
	 * before active in InCallAppToForeground.
	 */
	public void InCallAppToBackground() {
		TorsaRixLogger.LogScopeEnter();
		observer.UpdateObserver(TorsaRixDefaults.VxApplicationState.VXAS_RESIGNED_ACTIVE.value());
		observer.UpdateObserver(TorsaRixDefaults.VxApplicationState.VXAS_BACKGROUND.value());
		TorsaRixLogger.LogScopeExit();
	}

	public void InCallAppToForeground() {
		TorsaRixLogger.LogScopeEnter();
		observer.UpdateObserver(TorsaRixDefaults.VxApplicationState.VXAS_FORGROUND.value());
		observer.UpdateObserver(TorsaRixDefaults.VxApplicationState.VXAS_ACTIVE.value());
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Can be called repeatedly: each manager is created only if missing, so a second call reuses
	 * them and repeats only initTorsarixNative. It returns true whether or not the library loaded.
	 */
	public boolean InitTorsarix(TorsaRixStartInfo startInfo) {
		TorsaRixLogger.LogScopeEnter("torsarixLibLoaded=" + torsarixLibLoaded);

		// Repeats initBridge's creation step so that a call after DestroyTorsarix gets fresh
		// managers and re-registers the headset receiver.
		if (torsarixLibLoaded == true) {
			if (connectivityManager == null) {
				connectivityManager = new TorsaRixConnectivityManager(appContext);
			}

			if (deviceManager == null) {
				deviceManager = new TorsaRixDeviceManager(appContext, callback);
				contextWrapper.registerReceiver(headsetStateReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
			}
		}

		// Recreates the timers after DestroyTorsarix has destroyed them.
		if (TimerWrapper.timerExist == false) {
			TimerWrapper.create(appContext);
		}

		// Push data from startInfo is read only when mediaManager is being created; later calls
		// that reuse it ignore startInfo.
		if (mediaManager == null && !isAndroidManagedConnectionService()) {
			TorsaRixLogger.LogDebug("TorsaRixMediaManager init");

			TorsaRixDefaultsInternal.callFromPush = startInfo.callFromPush;
			// Null and empty values become "", so Register can forward them without null checks.
			TorsaRixDefaultsInternal.pushCallId = (startInfo.pushCallId != null && !startInfo.pushCallId.isEmpty()) ? startInfo.pushCallId : "";
			TorsaRixDefaultsInternal.pushToken = (startInfo.pushToken != null && !startInfo.pushToken.isEmpty()) ? startInfo.pushToken : "";

			mediaManager = new TorsaRixMediaManager(appContext, callback,
												 startInfo.busyResource,
												 startInfo.ringingResource,
												 startInfo.ringingCallWaitingResource,
												 startInfo.alertResource,
												 startInfo.alertCallWaitingResource,
												 startInfo.alertNewCallWaitingResource,
												 startInfo.endCallResource,
												 startInfo.holdResource,
												 startInfo.beginHoldResource,
												 startInfo.endHoldResource);

			telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		}

		// Runs on each call; torsarixInit keeps StartTorsaRixNative from running twice while
		// everything else is reapplied.
		initTorsarixNative();
		TorsaRixLogger.LogScopeExit();

		return true;
	}

	/**
	 * Kill has the same effect as DestroyTorsarix and adds an extra logging scope.
	 */
	public void Kill() {
		TorsaRixLogger.LogScopeEnter();
		DestroyTorsarix();
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Generates a fresh UUID per call and returns it, so the caller can later pass it to Hangup,
	 * Hold or other call methods.
	 */
	public String MakeCall(String i_number) {
		return MakeCall(TorsaRixJavaHelper.getUUID(), i_number);
	}

	public void NewCallFromPush(String i_callId, String i_callValue) {
		NewCallFromPushNative(i_callId, i_callValue);
	}

	/**
	 * Does nothing until Register has run once; after that it repeats the last server, port and
	 * credentials.
	 */
	public void ReRegister() {
		TorsaRixLogger.LogScopeEnter();

		if (lastServer.equals("Unregistered")) {
			TorsaRixLogger.LogDebug("mLastServer is Unregistered, returning");
			return;
		}

		Register(lastServer, lastPort, lastUsername, lastPassword);

		TorsaRixLogger.LogScopeExit();
	}

	public void Register(String i_server, String i_port, String i_username, String i_password) {

		// The values are stored before the native call, so ReRegister replays them even if this
		// registration fails.
		lastServer = i_server;
		lastPort = i_port;
		lastUsername = i_username;
		lastPassword = i_password;

		// The password is masked in the log and passed in clear text to RegisterNative.
		TorsaRixLogger.LogScopeEnter("server", i_server, "port", i_port, "username", i_username, "password", "****", "isFromPush",
								  String.valueOf(TorsaRixDefaultsInternal.callFromPush));

		TorsaRixBridge.RegisterNative(i_server, i_port, i_username, i_password, TorsaRixDefaultsInternal.callFromPush);

		// On the first Register after a push start, the push call id and token go to
		// NewCallFromPush and are then cleared to null, so later Register calls skip this step.
		if (TorsaRixDefaultsInternal.callFromPush) {
			NewCallFromPush(TorsaRixDefaultsInternal.pushCallId, TorsaRixDefaultsInternal.pushToken);
			TorsaRixDefaultsInternal.callFromPush = false;
			TorsaRixDefaultsInternal.pushCallId = null;
			TorsaRixDefaultsInternal.pushToken = null;
		}

		TorsaRixLogger.LogScopeExit();
	}

	public void Reject(String i_uuid, String i_number, eRejectReason i_rejectReason) {
		TorsaRixLogger.LogScopeEnter("Reject", i_uuid, i_number);
		// The reject reason travels as its code from getCode, not as an ordinal.
		RejectNative(i_uuid, i_number, i_rejectReason.getCode());
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Routes are 0 earpiece, 1 speaker and 2 Bluetooth. Each route method sets the Java-side route
	 * on mediaManager first and then tells native code; without mediaManager neither step runs.
	 */
	public void RouteAudioThruBluetooth() {
		TorsaRixLogger.LogScopeEnter("RouteAudioThruBluetooth");

		if (mediaManager == null) {
			TorsaRixLogger.LogDebug("TorsaRix_AUDIOBLUETOOTH - Media Manager not created yet. not doing anything.");
			return;
		}

		// Set local state
		mediaManager
				.setAudioRoute(2);
		SetMediaNative(2);

		TorsaRixLogger.LogScopeExit();
	}

	public void RouteAudioThruEarpiece() {
		TorsaRixLogger.LogScopeEnter("RouteAudioThruEarpiece");
		if (mediaManager == null) {
			TorsaRixLogger.LogDebug("TorsaRix_AUDIOEARPIECE - Media Manager not created yet. not doing anything.");
			return;
		}

		// Set local state
		mediaManager
				.setAudioRoute(0);

		SetMediaNative(0);
		TorsaRixLogger.LogScopeExit();
	}

	public void RouteAudioThruSpeaker() {
		TorsaRixLogger.LogScopeEnter("RouteAudioThruSpeaker");

		if (mediaManager == null) {
			TorsaRixLogger.LogDebug("TorsaRix_AUDIOSPEAKER - Media Manager not created yet. not doing anything.");
			return;
		}

		// Set local state
		mediaManager
				.setAudioRoute(1);

		SetMediaNative(1);
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Digits map to dataDir/dtmf_wav/digit_N.wav, the files copyDtmfAssets writes. The path is
	 * built from the context argument, not appContext.
	 */
	public void SendDTMF(Context context, String uuid, String i_signal, boolean i_writeToSocket) {
		TorsaRixLogger.LogScopeEnter("VOIPManagerAPI.SendDTMF - begin");

		switch (i_signal) {
			case "0":
			case "1":
			case "2":
			case "3":
			case "4":
			case "5":
			case "6":
			case "7":
			case "8":
			case "9":
				SendDTMFNative(i_signal,
					i_writeToSocket,
					context.getApplicationInfo().dataDir + "/dtmf_wav/" + "digit_" + i_signal + ".wav",
					uuid);
				break;

			case "*":
			case "#":
				// "*" maps to digit_10.wav and "#" to digit_11.wav, so "#" sends the path
				// dataDir/dtmf_wav/digit_11.wav.
				String suf = (i_signal.equals("*")) ? "10" : "11";
				SendDTMFNative(i_signal,
					i_writeToSocket,
					context.getApplicationInfo().dataDir + "/dtmf_wav/" + "digit_" + suf + ".wav",
					uuid);
				break;
			default:
				TorsaRixLogger.LogWarn("unknown dtmf string");
				// Any other signal, such as "A", is still sent, but with an empty audio path.
				SendDTMFNative(i_signal, i_writeToSocket, "", uuid);
				break;
		}
		TorsaRixLogger.LogScopeExit();
	}

	public void SetAnswerIntersecting(boolean isAnswerIntersectingEnabled) {
		SetAnswerIntersectingNative(isAnswerIntersectingEnabled);
	}

	public void SetApigwInfo(String i_url, String i_key) {
		TorsaRixLogger.LogScopeEnter();
		SetApigwInfoNative(i_url, i_key);
		TorsaRixLogger.LogScopeExit();
	}

	public void SetAudioActive(boolean i_enable) {
		TorsaRixLogger.LogScopeEnter("enable", Boolean.toString(i_enable));
		SetAudioActiveNative(i_enable);
		TorsaRixLogger.LogScopeExit();
	}

	public void SetAudioAlerts(JSONObject inAlerts) {
		TorsaRixLogger.LogScopeEnter(inAlerts.toString());
		SetAudioAlertsNative(inAlerts.toString());
		TorsaRixLogger.LogScopeExit();
	}

	public void SetAudioAlertsMute(JSONObject inAlertsMute) {
		TorsaRixLogger.LogScopeEnter(inAlertsMute.toString());
		SetAudioAlertsMuteNative(inAlertsMute.toString());
		TorsaRixLogger.LogScopeExit();
	}

	public void SetAudioFileNameForRecording(String audioFileName) {
		TorsaRixLogger.LogScopeEnter("audioFileName", audioFileName);
		SetAudioFileNameForRecordingNative(audioFileName);
		TorsaRixLogger.LogScopeExit();
	}

	public void SetAudioFileNameToSend(String audioFileName) {
		TorsaRixLogger.LogScopeEnter("audioFileName", audioFileName);
		SetAudioFileNameToSendNative(audioFileName);
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Builds {"default":{...}} holding "echo_control_mobile" and/or "noise_suppression" blocks
	 * chosen by TorsaRixNativeAudioProcessingManager. If neither applies, no config is sent at
	 * all.
	 */
	public void SetAudioProcessingConfigDefault() {
		JSONObject global_config = new JSONObject();
		boolean audio_constraints_set = false;

		if (TorsaRixNativeAudioProcessingManager.shouldUseAcousticEchoCanceler()) {
			try {
				JSONObject aec = new JSONObject();
				aec.put("echo_control_mobile_enable", false);
				aec.put("echo_control_mobile_mode", 1);
				global_config.put("echo_control_mobile", aec);
				audio_constraints_set = true;
			}
			catch (JSONException e) {
				TorsaRixLogger.LogError("failed to set default aec");
			}
		}

		if (TorsaRixNativeAudioProcessingManager.shouldUseNoiseSuppression()) {
			try {
				JSONObject ns = new JSONObject();
				ns.put("noise_suppression_enable", true);
				ns.put("noise_suppression_mode", 3);
				global_config.put("noise_suppression", ns);
				audio_constraints_set = true;
			}
			catch (JSONException e) {
				TorsaRixLogger.LogError("failed to set default ns");
			}
		}

		if (audio_constraints_set) {
			SetAudioProcessingConfigDefault(global_config);
		}
	}

	/**
	 * Wraps the given object under "default"; SetAudioProcessingConfigOverride sends the same
	 * shape under "override".
	 */
	public void SetAudioProcessingConfigDefault(JSONObject inConfig) {
		JSONObject apu_conf = new JSONObject();
		try {
			apu_conf.put("default", inConfig);
			SetAudioProcessingConfigNative(apu_conf.toString());
		}
		catch (JSONException e) {
			TorsaRixLogger.LogError("failed to set default audio processing config");
		}
	}

	public void SetAudioProcessingConfigOverride(JSONObject inConfig) {
		JSONObject apu_conf = new JSONObject();
		try {
			apu_conf.put("override", inConfig);
			SetAudioProcessingConfigNative(apu_conf.toString());
		}
		catch (JSONException e) {
			TorsaRixLogger.LogError("failed to set override audio processing config");
		}
	}

	public void SetAwsKeys(String i_awsKey, String i_awsSecret, String i_awsToken, String i_region) {
		// The secret and token are masked in the log only; all four values go to native code
		// unchanged.
		TorsaRixLogger.LogScopeEnter("awsKey", i_awsKey, "awsSecret", "****", "awsToken",
								  "****", "awsRegion", i_region);
		SetAwsKeysNative(i_awsKey, i_awsSecret, i_awsToken, i_region);
		TorsaRixLogger.LogScopeExit();
	}

	public void SetCallRejectDelayTime(int miliseconds) {
		SetCallRejectDelayTimeNative(miliseconds);
	}

	/**
	 * The totals are unboxed when passed to the native method.
	 */
	public void SetCallTimeout(String i_uuid, Integer i_totalSeconds, Integer i_secondsLeftWarning) {
		TorsaRixLogger.LogScopeEnter(
			"uuid", i_uuid,
			"secondsLeft", i_totalSeconds.toString(),
			"alertSeconds", i_secondsLeftWarning.toString()
		);
		SetCallTimoutAlertNative(i_uuid, i_totalSeconds, i_secondsLeftWarning);
		TorsaRixLogger.LogScopeExit();
	}

	public void SetDisplayName(String i_displayName) {

		// A null name is only logged; the native display name keeps its previous value.
		if (i_displayName == null) {
			TorsaRixLogger.LogDebug("displayName is NULL");
		}
		else {
			TorsaRixLogger.LogScopeEnter("displayName", i_displayName);
			SetDisplayNameNative(i_displayName);
			TorsaRixLogger.LogScopeExit();
		}
	}

	/**
	 * Goes through callback.SendMessage, so a headset change is logged under the callback lock and
	 * broadcast like a native event.
	 */
	public void SetHeadsetState(Context i_context, int headsetState) {
		TorsaRixLogger.LogScopeEnter("headsetState", Integer.toString(headsetState));
		callback.SendMessage(eVoipState.DeviceState_HeadsetChange.getCode(), Integer.toString(headsetState));
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Only stored; it reaches native code at the next initTorsarixNative.
	 */
	public void SetIsReceivingRemoteHoldMusic(boolean i_receivingHoldMusicFromRemote) {
		TorsaRixLogger.LogScopeEnter("receivingHoldMusicFromRemote",
								  Boolean.toString(i_receivingHoldMusicFromRemote));
		TorsaRixDefaultsInternal.receivingHoldMusicFromRemote = i_receivingHoldMusicFromRemote;
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Only stored; it is passed through SetInitialParams at the next initTorsarixNative.
	 */
	public void SetLogLevel(boolean enabled) {
		TorsaRixLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
		TorsaRixDefaultsInternal.isLogsEnabled = enabled;
		TorsaRixLogger.LogScopeExit();
		return;
	}

	/**
	 * Only stored; it reaches native code at the next initTorsarixNative.
	 */
	public void SetMaxNumberOfActiveCalls(int maxActiveCalls) {
		TorsaRixLogger.LogScopeEnter("maxActiveCalls", Integer.toString(maxActiveCalls));
		TorsaRixDefaultsInternal.maxActiveCalls = maxActiveCalls;
		TorsaRixLogger.LogScopeExit();
	}

	public void SetMergedCallEnabled(String i_setterUUID, boolean i_isEnabled) {
		TorsaRixLogger.LogScopeEnter();
		SetMergedCallEnabledNative(i_setterUUID, i_isEnabled);
		TorsaRixLogger.LogScopeExit();
	}

	public void SetMute(String uuid) {
		TorsaRixLogger.LogScopeEnter("SetMute", uuid);
		SetMuteNative(uuid);
		TorsaRixLogger.LogScopeExit();
	}

	public void SetMuteThisDevice(boolean i_enable) {
		TorsaRixLogger.LogScopeEnter("enable", Boolean.toString(i_enable));
		SetMuteThisDeviceNative(i_enable);
		TorsaRixLogger.LogScopeExit();
	}

	public void SetPacketstormServer(String packetstormServer) {
		TorsaRixLogger.LogScopeEnter("packetstormServer", packetstormServer);
		SetPacketstormServerNative(packetstormServer);
		TorsaRixLogger.LogScopeExit();
	}

	public void SetPlayAudioFromFileModeEnabled(boolean enabled) {
		TorsaRixLogger.LogScopeEnter("isPlayAudioFromFileModeEnabled", Boolean.toString(enabled));
		SetPlayAudioFromFileModeEnabledNative(enabled);
		TorsaRixLogger.LogScopeExit();
	}

	public void SetPostponeCreationOfAudioSessionToFG(boolean i_isEnabled) {
		TorsaRixLogger.LogScopeEnter("enable", Boolean.toString(i_isEnabled));
		SetPostponeCreationOfAudioSessionToFGNative(i_isEnabled);
		TorsaRixLogger.LogScopeExit();
	}

	public void SetPushEnhancements(boolean i_isEnabled) {
		TorsaRixLogger.LogScopeEnter("enable", Boolean.toString(i_isEnabled));
		SetPushEnhancementsNative(i_isEnabled);
		TorsaRixLogger.LogScopeExit();
	}

	public void SetQualityDeveloperMode(boolean i_isOn) {
		SetQualityDeveloperModeNative(i_isOn);
	}

	public void SetRecordAudioToFileModeEnabled(boolean enabled) {
		TorsaRixLogger.LogScopeEnter("isRecordingAudioToFileModeEnabled", Boolean.toString(enabled));
		SetRecordAudioToFileModeEnabledNative(enabled);
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Only stored; it reaches native code through SetTreatAudioInterruptAsGsmNative at the next
	 * initTorsarixNative.
	 */
	public void SetTreatAudioInterruptAsGsm(boolean TreatAudioInterruptAsGsm) {
		TorsaRixLogger.LogScopeEnter("receivingHoldMusicFromRemote",
								  Boolean.toString(TreatAudioInterruptAsGsm));
		TorsaRixDefaultsInternal.treatAudioInterruptAsGsm = TreatAudioInterruptAsGsm;
		TorsaRixLogger.LogScopeExit();
	}

	public void SetUpBreakpad(String breadpadFolderPath) {
		TorsaRixLogger.LogScopeEnter(breadpadFolderPath);
		SetUpBreakpadNative(breadpadFolderPath);
		TorsaRixLogger.LogScopeExit();
	}

	public String StartNqtTest(String i_sipServerAddress, String i_username, String i_password,
							   String i_numberToCall, String i_speedTestServer, int i_speedTestPort) {
		TorsaRixLogger.LogScopeEnter("server", i_sipServerAddress, "user", i_username, "password",
								  "****", "numberToCall", i_numberToCall, "speedTestServer",
								  i_speedTestServer, "speedTestPort", Integer.toString(i_speedTestPort));

		// The UUID generated here is returned, and CancelNqtTest needs it to cancel this test.
		String testUUID = TorsaRixJavaHelper.getUUID();
		StartNqtTestNative(testUUID, i_sipServerAddress, i_username, i_password, i_numberToCall,
						   i_speedTestServer, i_speedTestPort);
		TorsaRixLogger.LogScopeExit();

		return testUUID;
	}

	public void TransferCall(String i_uuid, String i_target) {
		TorsaRixLogger.LogScopeEnter("TransferCall", i_uuid, i_target);
		TransferCallNative(i_uuid, i_target);
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * lastServer and the other stored values are kept, so ReRegister still repeats the last
	 * registration after this.
	 */
	public void UnRegister() {
		TorsaRixLogger.LogScopeEnter();
		UnRegisterNative();
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Safe to call more than once: after the first call torsarixInit is false and the native call
	 * is skipped. The callback posts this on the main thread when native code reports it is not
	 * initialized.
	 */
	public void UninitTorsarix() {
		TorsaRixLogger.LogScopeEnter();
		// Clearing torsarixInit makes the next initTorsarixNative start native code again.
		if (torsarixInit) {
			TorsaRixBridge.UninitTorsaRixNative();
			torsarixInit = false;
		}
		TorsaRixLogger.LogScopeExit();
	}

	public void WarmTransferCall(String i_uuid, String i_target) {
		TorsaRixLogger.LogScopeEnter("WarmTransferCall", i_uuid, i_target);
		WarmTransferCallNative(i_uuid, i_target);
		TorsaRixLogger.LogScopeExit();
	}

	@Override
	public void acquireIncallLocksAndListeners(boolean i_notify) {
		// Requires deviceManager, which exists only after a matching library load and before
		// DestroyTorsarix.
		deviceManager.acquireScreenWakeLock(i_notify);
	}

	/**
	 * Without a matching library it returns a fixed message instead of calling native code.
	 */
	public String getCurrentFrameworkVersion() {
		if (!torsarixLibLoaded) {
			TorsaRixLogger.LogDebug("TorsaRix native library was not loaded");
			return "TorsaRix library not loaded";
		}
		return GetTorsarixVersionNative();
	}

	/**
	 * Holds the last StunResolved payload, or whatever TorsaRixDefaultsInternal started with if
	 * none has arrived.
	 */
	public String getResolvedStunServerIP() {
		return TorsaRixDefaultsInternal.resolvedStunIP;
	}

	@Override
	public TorsaRixAudioPlayingInterface getTorsarixAudioPlaying() {
		// Null with an Android-managed connection service, before InitTorsarix, or after
		// DestroyTorsarix.
		return mediaManager;
	}

	/**
	 * Null after a build mismatch or load failure, and after DestroyTorsarix until InitTorsarix
	 * runs again.
	 */
	@Override
	public TorsaRixConnectivityInterface getTorsarixConnectivityInterface() {
		return connectivityManager;
	}

	/**
	 * Same lifetime as the connectivity manager; acquireIncallLocksAndListeners and
	 * releaseIncallLocksAndListeners depend on it.
	 */
	@Override
	public TorsaRixDeviceInterface getTorsarixDeviceInterface() {
		return deviceManager;
	}

	/*
	 * Returns whether the connection service is managed by Android
	 */
	public boolean isAndroidManagedConnectionService() {
		return androidManagedConnectionService;
	}

	/*
	 * Creates the bridge and loads the native TorsaRix library
	 */
	public TorsaRixBridge(Context i_context, boolean isAndroidManagedConnectionService) {
		TorsaRixLogger.LogScopeEnter("android.os.Build.VERSION.SDK_INT is " + android.os.Build.VERSION.SDK_INT + " isAndroidManagedConnectionService=" + isAndroidManagedConnectionService);

		// Must come before initBridge, which passes this flag into VxJConnectivity.
		setAndroidManagedConnectionService(isAndroidManagedConnectionService);

		initBridge(i_context);

		TorsaRixLogger.LogScopeExit();
		// Clears the logger context so that later log lines are not tagged with construction
		// details.
		TorsaRixLogger.SetContext(null);
	}

	/**
	 * If the architecture check fails, nothing is created, so appContext, callback and the
	 * managers stay null and every later call that uses them fails.
	 */
	protected void initBridge(Context i_context) {
		TorsaRixLogger.LogScopeEnter("initBridge");
		if (DeviceSpecific.ArchitectureValidForWebrtc()) {
			TorsaRixLogger.LogInfo("Loading TorsaRix library");
			try {
				appContext = i_context.getApplicationContext();

				// The callback must exist before the managers and SetCallbackNative, which are
				// both given it.
				callback = new JNITorsaRixCallBack(appContext);

				contextWrapper = new ContextWrapper(appContext);

				// The timers are created before the library loads.
				TimerWrapper.create(appContext);

				System.loadLibrary("TorsaRix");
				String nativeBuildNumber = "";
				String torsarixVersion = GetTorsarixVersionNative();
				// Parses the text between the first "(" and the first ")". For "x (730)" that
				// gives "730". A missing "(" makes openBracket 0, ")" before "(" fails the
				// ordering test, and "()" yields nothing, so nativeBuildNumber stays "".
				int openBracket = torsarixVersion.indexOf('(') + 1;
				int closeBracket = torsarixVersion.indexOf(')');
				if (openBracket > 0 && closeBracket > 1 && closeBracket > openBracket)
					nativeBuildNumber = torsarixVersion.substring(openBracket, closeBracket);
				TorsaRixLogger.LogDebug("JavaBuild=730, NativeBuild=" + nativeBuildNumber + ", torsarixVersion=" + torsarixVersion);

				// The library counts as loaded only when the build number parsed from the native
				// version string equals the Java-side build "730". On a mismatch torsarixLibLoaded
				// stays false even though System.loadLibrary succeeded, so the managers below are
				// not created.
				torsarixLibLoaded = "730".equals(nativeBuildNumber);
				if (torsarixLibLoaded == true) {
					if (connectivityManager == null) {
						connectivityManager = new TorsaRixConnectivityManager(appContext);
					}

					if (deviceManager == null) {
						deviceManager = new TorsaRixDeviceManager(appContext, callback);
						contextWrapper.registerReceiver(headsetStateReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
					}
				}

				// Runs even on a build mismatch; StartTorsaRixNative itself waits for
				// InitTorsarix.
				SetCallbackNative(callback);

				observer = new VxJObserver();
				connectivity = new VxJConnectivity(appContext, isAndroidManagedConnectionService());

				// The device layer takes the observer, the connectivity object and this bridge;
				// initTorsarixNative later hands it to StartTorsaRixNative.
				deviceLayer = new VxJDeviceLayer(appContext, observer, connectivity, this);

				TorsaRixDefaultsInternal.appVersion = getVersionName();
				TorsaRixDefaultsInternal.isScreenLock = false;
			}
			catch (UnsatisfiedLinkError e) {
				// An UnsatisfiedLinkError from loading or from the first native call ends up here.
				// Objects created after the failing step, such as observer and deviceLayer, stay
				// null.
				torsarixLibLoaded = false;
				TorsaRixLogger.LogCritical("Loading TorsaRix library Failed: " + e.getMessage());
			}
		}
		else {
			TorsaRixLogger.LogError("ERROR!!! Unsupported Architecture!!");
		}

		TorsaRixLogger.LogScopeExit();
	}

	@Override
	public synchronized void releaseIncallLocksAndListeners() {
		// Requires deviceManager, which exists only after a matching library load and before
		// DestroyTorsarix.
		deviceManager.releaseLock();
	}

	public void setAMR2Enabled(boolean enabled) {
		TorsaRixLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
		TorsaRixDefaultsInternal.AMREnabled = enabled;
		TorsaRixLogger.LogScopeExit();
	}

	public void setAndroidManagedConnectionService(boolean isAndroidManagedConnectionService) {
		this.androidManagedConnectionService = isAndroidManagedConnectionService;
	}

	/**
	 * Null becomes ""; the value is passed to initVOIPServicesNative at the next
	 * initTorsarixNative.
	 */
	public void setAppEnv(String env) {
		if (env == null)
			env = "";
		TorsaRixLogger.LogDebug("appEnv=" + env);
		TorsaRixDefaultsInternal.appEnv = env;
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Values set here win over resolveAppInfo, which fills only null fields. Call this before
	 * InitTorsarix so native init and the broadcast package use them.
	 */
	public void setApplicationId(String i_appName, String i_pkName) {
		appName = i_appName;
		packageName = i_pkName;
	}

	/**
	 * Only stored; it reaches native code through SetInitialParams at the next initTorsarixNative.
	 */
	public void setCallHandoffEnabled(boolean isCallHandoffEnabled) {
		TorsaRixLogger.LogScopeEnter("callHandoffEnabled",
								  Boolean.toString(isCallHandoffEnabled));
		TorsaRixDefaultsInternal.isCallHandoffEnabled = isCallHandoffEnabled;
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Only stored; SetCrashTelemetrics sends it at the next initTorsarixNative.
	 */
	public void setCrashTelemetries(boolean i_enable) {
		TorsaRixLogger.LogScopeEnter("enabled", Boolean.toString(i_enable));
		TorsaRixDefaultsInternal.isCrashTelemetries = i_enable;
		TorsaRixLogger.LogScopeExit();
	}

	public void setDNSResolveEnabled(boolean isDnsResolveEnabled) {
		TorsaRixLogger.LogScopeEnter("dnsResolveEnabled", Boolean.toString(isDnsResolveEnabled));
		TorsaRixDefaultsInternal.isDnsResolveEnabled = isDnsResolveEnabled;
		TorsaRixLogger.LogScopeExit();
	}

	public void setDebugTimers(boolean enable) {
		TorsaRixDefaultsInternal.DebugTimers = enable;
	}

	/**
	 * Only stored; SetDesiredRegExpirationNative sends it at the next initTorsarixNative.
	 */
	public void setDesiredRegExpiration(int i_seconds) {
		TorsaRixLogger.LogScopeEnter("seconds", Integer.toString(i_seconds));
		TorsaRixDefaultsInternal.desiredRegExpiration = i_seconds;
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Only stored; it reaches native code through SetInitialParams at the next initTorsarixNative.
	 */
	public void setICE2Enabled(boolean isICEEnabled) {
		TorsaRixLogger.LogScopeEnter("iceenabled", Boolean.toString(isICEEnabled));
		TorsaRixDefaultsInternal.isICEEnabled = isICEEnabled;
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Applied at the next initTorsarixNative and through the codec priorities sent at the next
	 * ReadyToRegister event.
	 */
	public void setISAC2Enabled(boolean enabled) {
		TorsaRixLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
		TorsaRixDefaultsInternal.ISACEnabled = enabled;
		TorsaRixLogger.LogScopeExit();
	}

	@Override
	public void setInitialCallAudioRoute(String context, boolean inCall, int requestedRoute) {
		TorsaRixDefaultsInternal
				.Logi("setInitialCallAudioRoute", "- begin from - " + context);

		if (mediaManager == null) {
			TorsaRixLogger.LogDebug("setInitialCallAudioRoute - Media Manager not created yet. returning...");
			return;
		}

		// -1 means no route was requested
		if (requestedRoute != -1) {
			TorsaRixDefaultsInternal.Log("setInitialCallAudioRoute", "User took control, routing [" + requestedRoute + "]", false);
			mediaManager
					.setAudioRoute(requestedRoute);
		}
		else if (inCall) {
			// telephonyManager exists whenever mediaManager does, because InitTorsarix creates both
			// together and DestroyTorsarix clears both.
			boolean isInGsmCall = (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE);
			TorsaRixDefaultsInternal.Log("setInitialCallAudioRoute", "In a call, doing audio routing. isInGsmCall=" + isInGsmCall, false);
			logAudioRouteState("setInitialCallAudioRoute1-" + context);
			// A wired headset is selected with route value 0, the same value the earpiece branch
			// uses.
			if (mediaManager.isWiredHeadsetOn()) {
				TorsaRixDefaultsInternal.Log("setInitialCallAudioRoute", "audio routed through HEADPHONE", false);
				mediaManager.setAudioRoute(
						0);

			}
			else if (mediaManager.isBluetoothRouteAvailable() && !isInGsmCall) {
				TorsaRixDefaultsInternal.Log("setInitialCallAudioRoute", "isBluetoothRouteAvailable", false);
				mediaManager.setAudioRoute(
						2);
			}
			else {
				TorsaRixDefaultsInternal.Log("setInitialCallAudioRoute", "audio routed through EARPIECE", false);
				mediaManager.setAudioRoute(
						0);
			}

			logAudioRouteState("setInitialCallAudioRoute21-" + context);

		}
		else {
			TorsaRixDefaultsInternal.Log("setInitialCallAudioRoute", "Not in a call, no audio routing needed", false);
		}

		TorsaRixDefaultsInternal.Logi("setInitialCallAudioRoute", "- end from - " + context);
	}

	/**
	 * Stores the ordinal, so NackNegotiated is sent as 3.
	 */
	public void setNACKConfig(NackNegotiationConfig i_NACKConfig) {
		TorsaRixLogger.LogScopeEnter("enabled", i_NACKConfig.toString());
		TorsaRixDefaultsInternal.NACKConfig = i_NACKConfig.ordinal();
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Only stored; it reaches native code through SetInitialParams at the next initTorsarixNative.
	 */
	public void setNoAudioTimeout(int i_noAudioTimeout) {
		TorsaRixLogger.LogScopeEnter("noAudioTimeout", Integer.toString(i_noAudioTimeout));
		TorsaRixDefaultsInternal.noAudioTimeout = i_noAudioTimeout;
		TorsaRixLogger.LogScopeExit();
	}

	/*
	 * Set the notification ID and the notification of the calling service.
	 */
	public void setNotificationIntent(int iNotID, Notification intent, boolean bNotification) {
		TorsaRixDefaultsInternal.notificationID = iNotID;
		TorsaRixDefaultsInternal.notificationIntent = intent;
		TorsaRixDefaultsInternal.bNotification = bNotification;
	}

	/**
	 * Applied at the next initTorsarixNative and through the codec priorities sent at the next
	 * ReadyToRegister event.
	 */
	public void setOPUS2Enabled(boolean enabled) {
		TorsaRixLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
		TorsaRixDefaultsInternal.OPUSEnabled = enabled;
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Only stored; SetOPUSStereoEnabledNative sends it at the next initTorsarixNative.
	 */
	public void setOPUSStereo2Enabled(boolean enabled) {
		TorsaRixLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
		TorsaRixDefaultsInternal.OPUSStereoEnabled = enabled;
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Applied at the next initTorsarixNative and through the codec priorities sent at the next
	 * ReadyToRegister event.
	 */
	public void setPCMU2Enabled(boolean enabled) {
		TorsaRixLogger.LogScopeEnter("enabled", Boolean.toString(enabled));
		TorsaRixDefaultsInternal.PCMUEnabled = enabled;
		TorsaRixLogger.LogScopeExit();
	}


	/**
	 * Only stored; it reaches native code through SetInitialParams at the next initTorsarixNative.
	 */
	public void setRED2Enabled(boolean isREDEnabled) {
		TorsaRixLogger.LogScopeEnter("redEnabled", Boolean.toString(isREDEnabled));
		TorsaRixDefaultsInternal.isREDEnabled = isREDEnabled;
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Stores the ordinal, so RembNegotiated is sent as 3.
	 */
	public void setREMBConfig(RembNegotiationConfig i_REMBNegotiatationConfig) {
		TorsaRixLogger.LogScopeEnter("enabled", i_REMBNegotiatationConfig.toString());
		TorsaRixDefaultsInternal.REMBConfig = i_REMBNegotiatationConfig.ordinal();
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Unlike most setters, this one both stores the value for the next initTorsarixNative and
	 * sends it to native code right away.
	 */
	public void setSRTPEnabled(boolean i_SRTPEnabled) {
		TorsaRixLogger.LogScopeEnter("enabled", Boolean.toString(i_SRTPEnabled));
		TorsaRixDefaultsInternal.SRTPEnabled = i_SRTPEnabled;
		TorsaRixBridge.SetSRTPEnabledNative(i_SRTPEnabled);
		TorsaRixLogger.LogScopeExit();
	}

	public void setSendSolvidorLegacyCustomHeadersEnabled(boolean isSendSolvidorLegacyCustomHeadersEnabled) {
		TorsaRixLogger.LogScopeEnter("sendSolvidorLegacyCustomHeadersEnabled",
								  Boolean.toString(isSendSolvidorLegacyCustomHeadersEnabled));
		TorsaRixDefaultsInternal.isSendSolvidorLegacyCustomHeadersEnabled = isSendSolvidorLegacyCustomHeadersEnabled;
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Takes effect in native code at once; the stored flag keeps the Java side in step.
	 */
	public void setShouldCensorSMSLogs(boolean i_censorSMS) {
		TorsaRixLogger.LogScopeEnter("censoringEnabled", Boolean.toString(i_censorSMS));
		TorsaRixDefaultsInternal.shouldCensorSMS = i_censorSMS;
		SetShouldCensorSMSLogsNative(i_censorSMS);
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Only stored; SetInitialParams sends it at the next initTorsarixNative.
	 */
	public void setStunServer(String server) {
		TorsaRixLogger.LogScopeEnter("server", server);
		TorsaRixDefaultsInternal.stunServer = server;
		TorsaRixLogger.LogScopeExit();
		return;
	}

	/**
	 * Only stored; SetInitialParams sends it at the next initTorsarixNative, as with setTLSEnabled
	 * below.
	 */
	public void setTCP2Enabled(boolean isTCPEnabled) {
		TorsaRixLogger.LogScopeEnter("tcpenabled", Boolean.toString(isTCPEnabled));
		TorsaRixDefaultsInternal.isTCPEnabled = isTCPEnabled;
		TorsaRixLogger.LogScopeExit();
	}

	public void setTLSEnabled(boolean isTLSEnabled) {
		TorsaRixLogger.LogScopeEnter("tlsenabled", Boolean.toString(isTLSEnabled));
		TorsaRixDefaultsInternal.isTLSEnabled = isTLSEnabled;
		TorsaRixLogger.LogScopeExit();
	}


	public void setTMMBREnabled(boolean i_TMMBREnabled) {
		TorsaRixLogger.LogScopeEnter("enabled", Boolean.toString(i_TMMBREnabled));
		TorsaRixDefaultsInternal.TMMBREnabled = i_TMMBREnabled;
		TorsaRixLogger.LogScopeExit();
	}

	public void setUseRegisterBasedReadyForCall(boolean isUsingRegisterBasedReadyForCall) {
		TorsaRixLogger.LogScopeEnter("isEnabled",
								  Boolean.toString(isUsingRegisterBasedReadyForCall));
		TorsaRixDefaultsInternal.isUsingRegisterBasedReadyForCall = isUsingRegisterBasedReadyForCall;
		TorsaRixLogger.LogScopeExit();
	}

	public void setVP9Enabled(boolean vp9Enabled) {
		TorsaRixLogger.LogScopeEnter("enabled", Boolean.toString(vp9Enabled));
		TorsaRixDefaultsInternal.vp9Enabled = vp9Enabled;
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Applied at the next initTorsarixNative and through the codec priorities sent at the next
	 * ReadyToRegister event.
	 */
	public void setiLBC2Enabled(boolean iLBCEnabled) {
		TorsaRixLogger.LogScopeEnter("enabled", Boolean.toString(iLBCEnabled));
		TorsaRixDefaultsInternal.iLBCEnabled = iLBCEnabled;
		TorsaRixLogger.LogScopeExit();
	}

	/**
	 * Does not touch lastServer or the other stored values, so ReRegister still replays the values
	 * from the last Register call.
	 */
	public void updateSipServer(String i_server, String i_port, String i_username, String i_password) {
		TorsaRixBridge.UpdateSipServerNative(i_server, i_port, i_username, i_password);
	}

	/**
	 * With dtmfD set, it sends DTMF "D" with no audio file instead of calling HangupNative; the
	 * number is then only logged.
	 */
	public void Hangup(String i_uuid, String number, boolean dtmfD) {
		TorsaRixLogger.LogScopeEnter("Hangup", i_uuid, number);
		if (dtmfD) {
			TorsaRixBridge.SendDTMFNative("D", false, "", i_uuid);
		} else {
			HangupNative(i_uuid, number);
		}
		TorsaRixLogger.LogScopeExit();
	}

	public String MakeCall(String uuid, String i_number) {
		TorsaRixLogger.LogScopeEnter("number", i_number);
		// Only an empty number is rejected here; the UUID is still returned, though no call was
		// placed and no Inactive event was sent.
		if (0 == "".compareTo(i_number))
		{
			TorsaRixLogger.LogError("error! empty number");
		}
		else
			placeCall(uuid, i_number);

		TorsaRixLogger.LogScopeExit();
		return uuid;
	}

	/**
	 * These native methods bind to the library loaded in initBridge; calling one before that load
	 * succeeds throws UnsatisfiedLinkError.
	 */
	static native void StartTorsaRixNative(Object contextObj, Object deviceLayerObj);

	static native void DestroyNative();

	static native void initVOIPServicesNative(String brand, String model, String device,
											  String manufacturer, String platform, String version,
											  String appName, String appVersion, String appEnv,
											  String android_id, String carrierName);
	static native void SetSRTPEnabledNative(boolean i_SRTPEnabled);

	static native void UninitTorsaRixNative();

	static native void CrashTestNative(boolean i_enabled);

	static native void SetCrashTelemetrics(boolean i_enable);

	static native void SetQualityDeveloperModeNative(boolean i_isOn);

	static native void SetTempFolderNative(String i_TempFolder);

	static native void UnRegisterNative();

	static native void GetCurrentStateNative();

	static native void SetUpBreakpadNative(String i_BreadCrumbsFolderPath);

	static native void AnswerAndHoldNative(String i_UUID, String i_Number);

	static native void HoldNative(String i_UUID, boolean i_Hold);

	static native void AnswerNative(String i_UUID, String i_Number);

	static native void TransferCallNative(String i_UUID, String i_Target);

	static native void WarmTransferCallNative(String i_UUID, String i_Target);

	static native void UpdateSipServerNative(String i_server, String i_port, String i_username, String i_password);

	static native void SendDTMFNative(String i_signal, boolean i_writeToSocket,
									  String i_audioFilePath, String i_uuid);

	/**
	 * Receives the inner callback instance; initBridge and initTorsarixNative both call it.
	 */
	static native void SetCallbackNative(JNITorsaRixCallBack callback);

	static native void MakeCallNative(String uuid, String number);

	static native void SetMediaNative(int i_route);

	static native void HangupNative(String i_uuid, String i_number);

	static native void RejectNative(String i_uuid, String i_number, int i_rejectReason);

	static native void RegisterNative(String i_server, String i_port, String i_username, String i_password, boolean isFromPush);

	static native void NewCallFromPushNative(String i_callId, String i_callValue);

	static native void SetSdkVersionNative(int i_sdkVersion);

	static native void SetTreatAudioInterruptAsGsmNative(boolean treatAudioInterruptAsGsm);

	static native void SetIsReceivingRemoteHoldMusicNative(boolean i_receivingHoldMusicFromRemote);

	static native void SetMaxActiveCallsNative(int maxActiveCalls);

	static native void SetAudioAlertsNative(String i_alerts);

	static native void SetAudioAlertsMuteNative(String i_alertsMute);

	static native void SetMuteThisDeviceNative(boolean i_enabled);

	static native void SetAudioFileNameForRecordingNative(String i_audioFileName);

	static native void SetAudioFileNameToSendNative(String i_audioFileName);

	static native void SetMuteNative(String uuid);

	static native void SetPlayAudioFromFileModeEnabledNative(boolean enabled);

	static native void SetRecordAudioToFileModeEnabledNative(boolean enabled);

	static native void SetAudioActiveNative(boolean i_enabled);

	static native void SetAnswerIntersectingNative(boolean enabled);

	static native void SetApigwInfoNative(String i_url, String i_key);

	static native void SetAwsKeysNative(String i_awsKey, String i_awsSecret, String i_awsToken, String i_region);

	static native void SetShouldCensorSMSLogsNative(boolean enabled);

	static native void SetCallRejectDelayTimeNative(int seconds);

	static native void SetPushEnhancementsNative(boolean i_enabled);

	static native void SetPostponeCreationOfAudioSessionToFGNative(boolean i_enabled);

	static native void EnableOSCallServiceNative(boolean i_enabled);

	static native void EnableDeadRtpLogicNative(boolean i_enabled);

	static native void SetPacketstormServerNative(String packetstormServer);

	static native void SetInitialParams(boolean tcpEnabled, boolean tlsEnabled,
			boolean iceEnabled, boolean redEnabled, String stunServer,
			boolean callHandoffEnabled, int noAudioTimeout, boolean logsEnabled, String qualityServerSocketType, String qualityServer, int qualityPort, boolean qualityServerSendData);

	static native void SetDesiredRegExpirationNative(int desiredRegExpiration);

	static native void SetMergedCallEnabledNative(String i_setterUUID, boolean i_isEnabled);

	static native void StartNqtTestNative(String i_testUUID, String i_server, String i_username, String i_password, String i_numberToCall, String i_speedTestServer, int i_speedTestPort);

	static native void CancelNqtTestNative(String i_testUUID, int Reason);

	static native String GetNqtTestsDescriptionsNative();

	static native void SetAudioProcessingConfigNative(String i_config);

	static native void SetCallTimoutAlertNative(String i_uuid, int i_totalSeconds, int i_secondsLeftWarning);

	static native String GetTorsarixVersionNative();

	static native void SetDisplayNameNative(String i_displayName);

	static native void SetILBCEnabledNative(boolean i_enabled);

	static native void SetISACEnabledNative(boolean i_enabled);

	static native void SetOPUSEnabledNative(boolean i_enabled);

	static native void SetOPUSStereoEnabledNative(boolean i_enabled);

	static native void SetPCMUEnabledNative(boolean i_enabled);

	/**
	 * Called from the callback on each ReadyToRegister event, with the priorities computed there.
	 */
	static native void SetCodecPriorityNative(String codecName, int priority);
}
