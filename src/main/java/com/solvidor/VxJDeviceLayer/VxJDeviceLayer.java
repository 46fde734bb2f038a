/*
 * Groups the device-layer objects behind plain Object getters and resolves host names to lists of
 * IPv4 addresses. The connectivity and bridge come from the caller, while the device state is
 * built here from the context and observer. The layer also hands itself out as the DNS resolver.
 */
package com.solvidor.VxJDeviceLayer;

import android.content.Context;

import com.solvidor.VOIPManagerAndroid.TorsaRixBridge;
import com.solvidor.VOIPManagerAndroid.TorsaRixLogger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONArray;

public class VxJDeviceLayer {

    private VxJDeviceState deviceState;

    private TorsaRixBridge bridge;
	private VxJConnectivity connectivity;

	public VxJDeviceLayer(Context c, VxJObserver vxJObserver, VxJConnectivity connectivity, TorsaRixBridge bridge) {

        this.connectivity = connectivity;
        this.bridge = bridge;

        this.deviceState = new VxJDeviceState(c, vxJObserver);
	}
	
	/**
	 * Serializes lookups, so only one blocking getAllByName call runs at a time across threads.
	 */
	private final Object lock = new Object();
	public String VxJDNSResolveAsJson(String strDNS) {
		synchronized(lock) {

			TorsaRixLogger.LogScopeEnter("strDNS", strDNS);
			JSONArray toResolve = new JSONArray();

			try {
				InetAddress[] addrs = InetAddress.getAllByName(strDNS);

				if(addrs != null && addrs.length > 0) {

					// At most the first ten addresses are examined; IPv6 ones still count toward
					// the ten even though they are skipped.
					for(int i=0; i<addrs.length && i < 10; ++i) {

					    TorsaRixLogger.LogDebug("resolved with: " + addrs[i].toString());

					    if( addrs[i] instanceof Inet4Address ){

                            String str = addrs[i].toString();
                            int nPos = str.indexOf("/");
                            str = str.substring(nPos + 1, str.length());
                            toResolve.put(str);
                        }
                        else{
                            TorsaRixLogger.LogWarn("Unsupported IP address " + addrs[i].toString());
                        }
					}
				} else {
					TorsaRixLogger.LogError("Failed to resolve dns");
				}
			} catch (UnknownHostException e) {
				// On failure the array stays empty and the method returns "[]".
				TorsaRixLogger.LogError("Failed to resolve dns (ERROR)", e);
			}

			TorsaRixLogger.LogDebug("Resolved JSON: " + toResolve.toString());
			TorsaRixLogger.LogScopeExit();

			return toResolve.toString();
		}
	}
	
	public Object getConnectivity() {
		return connectivity;
	}
	
	public Object getDeviceState() {
		return deviceState;
	}
	
	public Object getMediaManager() {
		return bridge.getTorsarixAudioPlaying();
	}
	
	public Object getDNSResolver() {
		return this;
	}

}
