package com.solvidor.VOIPManagerAndroid;

/**
 * Platform hooks used by the TorsaRix layer. Per their docs, the in-call acquire and release methods
 * bracket a call, so each acquire should be followed by a release.
 */
public interface TorsaRixInterfaces {
	/**
	 * Function to get the device interface implementation.
	 * @return device specific implementation.
	 */
	TorsaRixDeviceInterface getTorsarixDeviceInterface();

	/**
	 * Gets the object that handles connectivity.
	 * @return The object to use.
	 */
	TorsaRixConnectivityInterface getTorsarixConnectivityInterface();

	/**
	 * Sets the initial audio route of a call.
	 * @param routes The routes that can be used by the platform.
	 * @param defaultRoute Whether the default route is used.
	 * @param deviceType the type of platform/device being used.
	 */
	void setInitialCallAudioRoute(String routes, boolean defaultRoute, int deviceType);

	/**
	 * Releases locks and listeners that are used at the same time as the call.
	 */
	void releaseIncallLocksAndListeners();

	/**
	 * Starts locks and listeners that are used at the same time as the call.
	 */
	void acquireIncallLocksAndListeners(boolean aIsSpeakerOn);

	/**
	 * Gets an object that can manage playing audio under the same conditions of a call.
	 * @return the audio playing object.
	 */
	TorsaRixAudioPlayingInterface getTorsarixAudioPlaying();

	/**
	 * Handle connectivity decisions at the time of a call.
	 */
	void Handle3GConnectivityCall();


}
