/*
 * Tracks network connectivity for native code identified by an opaque handle, and answers native
 * queries about the current Wi-Fi link, the transport of a named interface and that interface's
 * DNS servers. StartObserving registers a connectivity broadcast receiver and a
 * ConnectivityManager callback and takes a Wi-Fi lock. StopObserving releases the lock and
 * unregisters both listeners. Both listeners report through nativeConnectivityChanged with the
 * same handle, and link-property changes also push a JSON map of interface name to DNS addresses
 * through nativeDnsServersChanged. The query methods read the system services directly and use
 * none of the listener state.
 */
package com.solvidor.VxJDeviceLayer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;

import com.solvidor.VOIPManagerAndroid.TorsaRixLogger;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VxJNetworkObserver {
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;
    private NetworkRequest networkRequest;
    private Context context;
    /**
     * Opaque value handed back unchanged on every native call; each listener keeps its own copy,
     * taken when the listener is created.
     */
    private long observerHandle;
    /**
     * Null while stopped. registerListeners treats both listener fields being null as the
     * not-started state, and StopObserving sets them back to null so a later start registers fresh
     * listeners.
     */
    private ConnectivityReceiver connectivityReceiver = null;
    private VxNetworkCallback networkCallback = null;
    /**
     * Null when the device has no WifiManager service; in that case start and stop skip the lock.
     */
    private WifiManager.WifiLock wifiLock;

    public VxJNetworkObserver(Context context, long observerHandle) {
        // Stores the application context rather than the caller's, so the receiver registered
        // later and the service lookups are tied to the application instead of to the component
        // that created this object.
        this.context = context.getApplicationContext();
        this.observerHandle = observerHandle;
        connectivityManager =
                (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        // Track internet-capable networks, VPNs included
        networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .build();
        if (null != wifiManager) {
            // The lock is only created here and is acquired in registerListeners. A WifiLock is
            // reference-counted by default, so the isHeld checks at start and stop keep acquire
            // and release paired.
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "TorsaRix-WifiLock");
        }
    }

    private void registerListeners() {
        TorsaRixLogger.LogScopeEnter();
        // A second start while listeners exist only logs a warning and keeps the current
        // registrations, so neither the receiver nor the callback is registered twice.
        if (null == connectivityReceiver && null == networkCallback) {
            connectivityReceiver = new ConnectivityReceiver(observerHandle);
            networkCallback = new VxNetworkCallback(observerHandle);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(connectivityReceiver, intentFilter);
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
        } else {
            TorsaRixLogger.LogWarn("StartObserving: called when allready started. Ignoring");
        }
        // Runs even on a repeated start; the isHeld check prevents a second acquire that would
        // need a second release.
        if (null != wifiLock && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }
        TorsaRixLogger.LogScopeExit();
    }

    public int StartObserving() {
        TorsaRixLogger.LogScopeEnter();
        registerListeners();
        TorsaRixLogger.LogScopeExit();
        return 0;
    }

    public void StopObserving() {
        TorsaRixLogger.LogScopeEnter();
        if (null != wifiLock) {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
        // Only the receiver field decides whether the warning is logged; the network callback is
        // checked and unregistered separately.
        if (null != connectivityReceiver) {
            context.unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        } else {
            TorsaRixLogger.LogWarn("StopObserving: called when allready stopped. Ignoring");
        }
        if (null != networkCallback) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }

        TorsaRixLogger.LogScopeExit();
    }

    @SuppressLint("HardwareIds")
    public String getBSSID() {
        String bssid = null;
        // Returns null when there is no WifiManager or it gives no connection info; otherwise the
        // result is whatever WifiInfo reports.
        android.net.wifi.WifiInfo wifiInfo = null != wifiManager ? wifiManager.getConnectionInfo() : null;
        if (null != wifiInfo)
        {
            bssid = wifiInfo.getBSSID();
        }
        return bssid;
    }

    public String getSSID() {
        String ssid = null;
        android.net.wifi.WifiInfo wifiInfo = null != wifiManager ? wifiManager.getConnectionInfo() : null;
        if (null != wifiInfo) {
            ssid = wifiInfo.getSSID();

            // Strips one pair of surrounding double quotes, which WifiInfo can place around the
            // name: "Office" in quotes becomes Office. A value that starts with a quote but does
            // not end with one is returned unchanged, and so is an unquoted one.
            if (null != ssid && !ssid.isEmpty()) {
                int offset = 0;
                if (ssid.charAt(0) == '\"') {
                    offset = 1;
                }
                if (offset != 0) {
                    if (ssid.charAt(ssid.length() - 1) == '\"') {
                        ssid = ssid.substring(offset, ssid.length() - 1);
                    }
                }
            }
        }
        return ssid;
    }


    public int getNetworkType(String interfaceName) {
        TorsaRixLogger.LogScopeEnter(interfaceName);
        // Stays 0 when no network with the given interface is validated and internet-capable on a
        // cellular or Wi-Fi transport.
        int networkKind = 0;
        Network[] networks = connectivityManager.getAllNetworks();
        // Networks are scanned in the order getAllNetworks returns them, and the first match ends
        // the loop, so when several networks match, the earliest one decides the result.
        for (Network aNetwork : networks) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(aNetwork);
            LinkProperties linkProperties = connectivityManager.getLinkProperties(aNetwork);
            TorsaRixLogger.LogDebug("linkProperties=" + (null != linkProperties ? linkProperties.toString() : "linkProperties null"));
            if (null != linkProperties) {
                if ((null != networkCapabilities) &&
                        (Objects.equals(linkProperties.getInterfaceName(), interfaceName) || Objects.equals("v4-" + linkProperties.getInterfaceName(), interfaceName))) {
                    TorsaRixLogger.LogDebug("networkCapabilities=" + networkCapabilities.toString());
                    // Cellular is tested before Wi-Fi on each network. A matching network that
                    // lacks INTERNET or VALIDATED is skipped, and the search moves on to the next
                    // network.
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                        networkKind = 1; // Cellular
                        break;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                        networkKind = 2; // WiFi
                        break;
                    }
                }
            }
        }
        return networkKind;
    }

    public String getDNSServers(String interfaceName) {
        // Collects addresses from every network that matches by the same exact-or-v4- rule as
        // getNetworkType. If two networks match, both lists are added, possibly with repeats. With
        // no match, the result is the string [].
        JSONArray dnsServerJsonArray = new JSONArray();
        Network[] networks = connectivityManager.getAllNetworks();
        for (Network aNetwork : networks) {
            LinkProperties linkProperties = connectivityManager.getLinkProperties(aNetwork);
            TorsaRixLogger.LogDebug("linkProperties=" + (null != linkProperties ? linkProperties.toString() : "linkProperties null"));
            if (null == linkProperties) {
                continue;
            }
            if (Objects.equals(linkProperties.getInterfaceName(), interfaceName) || Objects.equals("v4-" + linkProperties.getInterfaceName(), interfaceName)) {
                for (InetAddress dnsServerInetAddr : linkProperties.getDnsServers()) {
                    dnsServerJsonArray.put(dnsServerInetAddr.getHostAddress());
                }
            }
        }
        return dnsServerJsonArray.toString();
    }

    private native void nativeConnectivityChanged(long observerHandle);

    /**
     * Receives a JSON object string that maps one interface name to an array of DNS server address
     * strings.
     */
    private native void nativeDnsServersChanged(long observerHandle, String dnsJsonArray);

    private class VxNetworkCallback extends ConnectivityManager.NetworkCallback {
        private final long observerHandle;
        /**
         * Holds the last capabilities seen for each network, keyed by the Network's hash code.
         * onCapabilitiesChanged compares against it, and onLost removes the entry.
         */
        Map<Integer, NetworkCapabilities> networkCapabilitiesMap = new HashMap<Integer, NetworkCapabilities>();

        public VxNetworkCallback(long observerHandle) {
            this.observerHandle = observerHandle;
        }

        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            TorsaRixLogger.LogDebug("onAvailable network=" + network.toString());
            // These lookups only feed the log line; native code is notified whether or not they
            // return null.
            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities
                    (network);
            if (null != linkProperties && null != networkCapabilities) {
                TorsaRixLogger.LogDebug("onAvailable LinkProperties=" + linkProperties.toString() +
                        " NetworkCapabilities=" + networkCapabilities.toString());

            }
            nativeConnectivityChanged(observerHandle);
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network,
                                          @NonNull NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            TorsaRixLogger.LogDebug("onCapabilitiesChanged networkCapabilities=" + networkCapabilities.toString() +
                    " network=" + network.toString());

            // The first capabilities report for a network always notifies native code; later
            // reports notify only when VALIDATED or INTERNET changes. For example, a network that
            // stays validated and internet-capable while only its bandwidth changes gives
            // shouldUpdate false.
            boolean shouldUpdate = true;
            NetworkCapabilities oldNetworkCapabilities = networkCapabilitiesMap.get(network.hashCode());
            if (null != oldNetworkCapabilities) {
                shouldUpdate = !(oldNetworkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                        (oldNetworkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)));
            }
            TorsaRixLogger.LogDebug("shouldUpdate=" + String.valueOf(shouldUpdate));
            // Stored before notifying and whatever shouldUpdate is, so the next report is compared
            // with this one.
            networkCapabilitiesMap.put(network.hashCode(), networkCapabilities);
            if (shouldUpdate) {
                nativeConnectivityChanged(observerHandle);
            }
        }

        @Override
        public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            TorsaRixLogger.LogDebug("onLinkPropertiesChanged linkProperties=" + linkProperties.toString() +
                    " network=" + network.toString());
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities
                    (network);
            if (null != networkCapabilities) {
                TorsaRixLogger.LogDebug("onLinkPropertiesChanged networkCapabilities=" + networkCapabilities.toString());
            }
            JSONArray dnsServerJsonArray = new JSONArray();
            for (InetAddress dnsServerInetAddr : linkProperties.getDnsServers()) {
                dnsServerJsonArray.put(dnsServerInetAddr.getHostAddress());
            }
            JSONObject jsonMap = new JSONObject();
            try {
                jsonMap.put(linkProperties.getInterfaceName(), dnsServerJsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String dnsServersJson = jsonMap.toString();
            // Every link-property change notifies native code twice: connectivity first, then the
            // DNS map.
            nativeConnectivityChanged(observerHandle);
            nativeDnsServersChanged(observerHandle, dnsServersJson);
            TorsaRixLogger.LogScopeExit();
        }

        @Override
        public void onLosing(@NonNull Network network, int maxMsToLive) {
            // Only logs; the loss reaches native code when onLost arrives.
            super.onLosing(network, maxMsToLive);
            TorsaRixLogger.LogDebug("onLosing network=" + network.toString() + " maxMsToLive=" +
                    String.valueOf(maxMsToLive));
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            TorsaRixLogger.LogDebug("onLost network=" + network.toString());
            // Dropping the stored capabilities makes the network's next capabilities report count
            // as a first report, which always notifies native code.
            networkCapabilitiesMap.remove(network.hashCode());
            nativeConnectivityChanged(observerHandle);
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            TorsaRixLogger.LogDebug("onUnavailable");
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        private final long observerHandle;

        ConnectivityReceiver(long observerHandle) {
            this.observerHandle = observerHandle;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null intent is logged and dropped without notifying native code.
                if (null == intent) {
                    TorsaRixLogger.LogError("got null intent! Android incorrect behavior");
                    return;
                }
                TorsaRixLogger.LogScopeEnter("intent", intent.getAction());
                // Any broadcast that matches the filter notifies native code. This runs alongside
                // the network callback, so one change can reach native code through both
                // listeners.
                nativeConnectivityChanged(observerHandle);
            } catch (Exception ex) {
                TorsaRixLogger.LogError("Error in ConnectivityReceiver", ex);
            }
            TorsaRixLogger.LogScopeExit();
        }
    }
}
