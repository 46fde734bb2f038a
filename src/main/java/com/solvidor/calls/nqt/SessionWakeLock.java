/*
 * Holds a partial wake lock for the length of an NQT session so the CPU keeps running. It
 * registers as a session listener in its constructor. It acquires the lock on onSessionStarted and
 * releases it on onSessionFinished, which NqtSession sends when onTestsCompleted accepts a reason
 * or when the UI timer times out.
 */
package com.solvidor.calls.nqt;

import android.annotation.SuppressLint;
import android.os.PowerManager;
import android.util.SparseArray;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import com.solvidor.calls.CallsSdk;

import power.WakeLockManager;

/**
 * Ensure CPU always remains switched on during an NQT session.
 */
class SessionWakeLock implements NqtSession.SessionListener {

    private WakeLockManager.WakeLock wakeLock;
    private WakeLockManager lockFactory;

    SessionWakeLock(NqtSession session) {
        session.addListener(this);
        lockFactory = new WakeLockManager(CallsSdk.getContext());
    }

    @SuppressLint("Wakelock")
    private void acquireWakeLock() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSessionWakeLock:acquireWakeLock() invoked.");

        // A lock still held from an earlier start is released first, so this object holds at most
        // one lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            LoggerProvider.getLogger().logError(LogCategory.CALLS, "NqtSessionWakeLock:acquirePartialLock() nqtWakeLock was already acquired.");
        }

        wakeLock = lockFactory.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "nqtWakeLock");
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSessionWakeLock:releaseWakeLock() invoked.");
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Cleared after release so a later acquire starts fresh and a repeated release does
        // nothing.
        wakeLock = null;
    }

    @Override
    public void onTestsUpdated(SparseArray<NqtTest> tests, int testUpdated) {
        // nothing to do here. The wake lock is released when the session finishes.
    }

    @Override
    public void onSessionStarted() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSessionWakeLock:onStartSession() invoked.");
        acquireWakeLock();
    }

    @Override
    public void onSessionFinished(NqtSession.CancelReason cancelReason) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSessionWakeLock:onFinishSession() nvoked.");
        releaseWakeLock();
    }
}
