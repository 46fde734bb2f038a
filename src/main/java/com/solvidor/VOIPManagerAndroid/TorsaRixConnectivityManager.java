package com.solvidor.VOIPManagerAndroid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * This class deals with the connectivity of the device (WiFi, ThreeG or none).
 * It initializes the Android ConnectivityManager and sets the current
 * connectivity type.
 */
public class TorsaRixConnectivityManager implements TorsaRixConnectivityInterface {

	/**
	 * When this is null, GetConnectionType reports None.
	 */
	private ConnectivityManager connectivityManager;
    private WifiManager.WifiLock wifiLock;
    private WifiManager wifiManager;

    /**
     * Constructor of the class. Initialize the ConnectivityManager.
     * 
     * @param context
     *            Context.
     */
	public TorsaRixConnectivityManager(Context context) {
		TorsaRixLogger.LogScopeEnter();
		this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// WIFI_MODE_FULL keeps the Wi-Fi radio active. The lock is taken here and held until
		// StopTorsaRixConnectivityManager.
		this.wifiLock = this.wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "TorsaRix-WifiLock");
		if (!this.wifiLock.isHeld()) {
		    this.wifiLock.acquire();
		}
		TorsaRixLogger.LogScopeExit();
	}

	@Override
	public int GetConnectionType() {
		// Returns None without updating CurrentConnectionType.
		if (this.connectivityManager == null) { return TorsaRixDefaults.TorsaRixConectionType.None; }
		NetworkInfo oInfo = this.connectivityManager.getActiveNetworkInfo();
		// No active network, or one that is not available, counts as None.
		if ((oInfo == null) || (oInfo.isAvailable() == false)) {
			TorsaRixDefaultsInternal.CurrentConnectionType = TorsaRixDefaults.TorsaRixConectionType.None;
		} else {
			// Every non-Wi-Fi type, mobile or any other, is reported as ThreeG.
			if (oInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				TorsaRixDefaultsInternal.CurrentConnectionType = TorsaRixDefaults.TorsaRixConectionType.WiFi;
			} else {
				TorsaRixDefaultsInternal.CurrentConnectionType = TorsaRixDefaults.TorsaRixConectionType.ThreeG;
			}
		}
		// The result is also stored in TorsaRixDefaultsInternal.CurrentConnectionType for other
		// readers.
		return TorsaRixDefaultsInternal.CurrentConnectionType;
	}

	/**
	 * Stop the TorsaRixConnectivityManager.
	 */
	public void StopTorsaRixConnectivityManager() {
		TorsaRixLogger.LogScopeEnter();
        if (this.wifiLock != null) {
            if (this.wifiLock.isHeld()) {
                this.wifiLock.release();
            }
        }
		TorsaRixLogger.LogScopeExit();
	}

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled(); // if enabled means WIFI is ON
    }

    @Override
    public boolean setWifiEnabled(boolean enabled) {
        return wifiManager.setWifiEnabled(enabled);
    }
    
    public int getWifiRssi() {
       // Signal strength of the current Wi-Fi connection in dBm.
       return this.wifiManager.getConnectionInfo().getRssi(); 
    }
	
}
