/*
 * Asks the connectivity service for the active network and returns the DNS servers from that
 * network's link properties as host address strings, in the order the link properties list them.
 */
package com.solvidor.VxJDeviceLayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the DNS servers of the active network, as host addresses. Empty when there is no active
 * network.
 */
public class VxJDnsServersDetector {

	private final Context context;

	public VxJDnsServersDetector(Context context) {
		this.context = context;
	}

	public String[] getServers() {
		List<String> servers = new ArrayList<>();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any missing step (no service, no active network, no link properties) leaves the list
		// empty, so callers get a zero-length array instead of an exception.
		Network network = cm != null ? cm.getActiveNetwork() : null;
		LinkProperties linkProperties = network != null ? cm.getLinkProperties(network) : null;
		if (linkProperties != null) {
			for (InetAddress server : linkProperties.getDnsServers()) {
				servers.add(server.getHostAddress());
			}
		}
		return servers.toArray(new String[0]);
	}
}
