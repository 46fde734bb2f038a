package com.solvidor.VOIPManagerAndroid;

import android.os.PowerManager;

import java.util.HashSet;
import java.util.Set;

/**
 * One partial wake lock shared by several owners: it is held while at least one owner has
 * acquired it and not released it yet. Acquiring or releasing twice under the same owner counts
 * once.
 */
public class SipWakeLock {

	private final PowerManager.WakeLock wakeLock;
	private final Set<Object> owners = new HashSet<>();

	public SipWakeLock(PowerManager powerManager) {
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TorsaRix:SipWakeLock");
		wakeLock.setReferenceCounted(false);
	}

	public synchronized void acquire(Object owner) {
		owners.add(owner);
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	public synchronized void release(Object owner) {
		owners.remove(owner);
		if (owners.isEmpty() && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	public synchronized void reset() {
		owners.clear();
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
