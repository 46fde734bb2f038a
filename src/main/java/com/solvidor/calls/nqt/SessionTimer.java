/*
 * Cancels an NQT session that runs too long. The constructor registers the timer as a session
 * listener, so it must be built before the session starts, as NqtSessionsManager does.
 * onSessionStarted posts a delayed task. On expiry the task cancels with EXTERNAL_TIMEOUT, which
 * NqtSession.onCancel treats as an immediate finish, so onSessionFinished comes back and clears
 * the handler. The default delay is 200000 ms, or 200 seconds, on the main looper.
 */
package com.solvidor.calls.nqt;

import android.os.Looper;
import android.util.SparseArray;

import com.solvidor.calls.CallsSdk;
import com.solvidor.infrastructure.wrapper.IHandlerWrapper;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import app.handler.MainHandlerWrapper;

/**
 * Timer for an NQT session.
 * When a session lasts longer than 200 seconds, stop the session and call listener.
 */
class SessionTimer implements NqtSession.SessionListener {

    private final int timeoutMillis;
    private final NqtSession session;
    private final IHandlerWrapper handler;

    SessionTimer(NqtSession session) {
        this(session,
                200000,
                new MainHandlerWrapper(Looper.getMainLooper()));
    }

    /**
     * Takes the delay and handler as parameters so either can be supplied in place of the
     * defaults.
     */
    SessionTimer(NqtSession session,
                 int timeoutMillis,
                 IHandlerWrapper handler) {

        this.timeoutMillis = timeoutMillis;
        this.session = session;
        this.handler = handler;
        session.addListener(this);
    }

    private void closeTimer() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSessionTimer:closeTimer() invoked.");
        // A null token, as with Handler, removes every pending callback, so a session that
        // finishes before expiry drops the timeout task.
        handler.removeCallbacksAndMessages(null);
    }

    private void onTimeout() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSessionTimer:onTimeout() invoked.");
        // Cleared first so no timeout task is left queued while the cancel is sent.
        handler.removeCallbacksAndMessages(null);
        session.onCancel(CallsSdk.getContext(), NqtSession.CancelReason.EXTERNAL_TIMEOUT);
    }

    private void startTimer() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSessionTimer:startTimer() invoked.");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        }, timeoutMillis);
    }

    @Override
    public void onTestsUpdated(SparseArray<NqtTest> tests, int testUpdated) {
        // nothing to do here. The timer is closed when the session finishes.
    }

    @Override
    public void onSessionStarted() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSessionTimer:onStartSession() invoked.");
        startTimer();
    }

    @Override
    public void onSessionFinished(NqtSession.CancelReason cancelReason) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSessionTimer:onFinishSession() invoked.");
        closeTimer();
    }
}
