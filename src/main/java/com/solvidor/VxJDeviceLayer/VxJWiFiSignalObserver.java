/*
 * Reports Wi-Fi signal strength to native code. StartObserving records the id through the base
 * class and registers for RSSI-changed broadcasts, and each broadcast passes the new RSSI through
 * UpdateObserver. StartObserving and getState return the live RSSI read from WifiManager, not the
 * stored state.
 */
package com.solvidor.VxJDeviceLayer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.solvidor.VOIPManagerAndroid.TorsaRixLogger;

public class VxJWiFiSignalObserver extends VxJObserver {
    private Context context;
    private WifiManager wifiManager;

    private wifiRssiChangeReceiver rssiChangeReceiver = new wifiRssiChangeReceiver();

    VxJWiFiSignalObserver(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public int StartObserving(int observerId) {
        super.StartObserving(observerId);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        context.registerReceiver(rssiChangeReceiver, intentFilter);
        // getState here is the override below, so the start result is the current RSSI, or -1 when
        // there is no connection info.
        return getState();
    }

    @Override
    public void StopObserving() {
        super.StopObserving();
        context.unregisterReceiver(rssiChangeReceiver);
    }

    private class wifiRssiChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            TorsaRixLogger.LogScopeEnter("intent", intent.getAction());
            // A broadcast without the RSSI extra reports 0.
            int newRssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
            UpdateObserver(newRssi);
            TorsaRixLogger.LogScopeExit();
        }
    }

    @Override
    public int getState() {
        if (null != wifiManager) {
            @SuppressLint("HardwareIds") WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (null != wifiInfo) {
                return wifiInfo.getRssi();
            }
        }
        // Returns -1 when there is no WifiManager or no connection info; the state stored by
        // UpdateObserver is never read here.
        return -1;
    }
}
