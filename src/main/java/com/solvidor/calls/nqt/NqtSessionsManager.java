package com.solvidor.calls.nqt;

import android.app.Notification;
import android.content.Intent;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import com.solvidor.calls.CallsSdk;
import com.solvidor.calls.IgnoredNumbersStore;

/**
 * Manages current NQT session.
 */
public class NqtSessionsManager implements NqtEventListener {

    /**
     * Created lazily by getInstance.
     */
    private static NqtSessionsManager instance;
    private NqtTorsarixEventAdapter eventAdapter;

    // Only one session can run at one time.
    private NqtSession session;

    private NqtSessionsManager() {}

    private void closeEventAdapter() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSessionsManager:closeEventAdapter() invoked.");
        if (eventAdapter != null) {
            eventAdapter.close(); // call before reference is removed.
            eventAdapter = null;
        }
    }

    public static NqtSessionsManager getInstance() {
        if (instance == null) {
            instance = new NqtSessionsManager();
        }
        return instance;
    }

    /**
     * Callback when detailed results of a test are available.
     *
     * @param uuid Uniquely identifies the test for which the notification is received.
     * @param nqtTestResultInfo NqtTestResult (Name/Bullets/main) of the test.
     */
    @Override
    public void onTestResultsAvailable(String uuid, NqtTestResultsInfo nqtTestResultInfo) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSessionsManager:onTestResultsAvailable() invoked with uuid: " + uuid + " nqtTestResult: " + nqtTestResultInfo.toString());
        // Event callbacks dereference session directly, so they require a current session.
        session.updateFinalTestResults(uuid, nqtTestResultInfo);
    }

    /**
     * Callback when a test finishes.
     *
     * @param testIndex index of test, {@link NqtTest#getIndex()}
     * @param result Result of test.
     * @param uuid Uniquely identifies the test for which the notification is received.
     */
    @Override
    public void onFinishTest(int testIndex, NqtTest.TestResult result, String uuid) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSessionsManager:onFinishTest() invoked with testIndex: " + testIndex + " uuid: " + uuid + " result: " + result);
        session.finishTestByIndex(testIndex, result, uuid);
    }

    /**
     * Callback when a test starts
     *
     * @param testIndex index of test, e.g. index of current test is {@link NqtTest#getIndex()}
     * @param uuid Uniquely identifies the test for which the notification is received.
     */
    @Override
    public void onStartTest(int testIndex, String uuid) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSessionsManager:onStartTest() invoked with testIndex: " + testIndex + " uuid: " + uuid);
        session.startTestByIndex(testIndex, uuid);
    }

    /**
     * Callback when tests complete.
     *
     * @param uuid Uniquely identifies the test for which the notification is received.
     * @param reason Completion reason string.
     */
    @Override
    public void onTestsCompleted(String uuid, String reason) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSessionsManager:onTestsCompleted() invoked with reason: " + reason);
        // The adapter is closed after the completion is passed on, even when the session ignores
        // that completion.
        session.onTestsCompleted(uuid, reason);
        closeEventAdapter();
    }

    /**
     * Callback on an incoming GSM call.
     */
    @Override
    public void onIncomingGsmCall() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSessionsManager:onIncomingGSMCall() invoked.");
        session.onAnsweredGsmCall();
    }

    /**
     * Protected factory methods let subclasses replace the session, event adapter, timer and wake
     * lock.
     */
    protected NqtSession createSession() {
        return new NqtSession();
    }

    protected NqtTorsarixEventAdapter createEventAdapter(NqtEventListener listener) {
        return new NqtTorsarixEventAdapter(listener);
    }

    public void deleteSession() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSessionsManager:deleteNqtSession() invoked.");
        // Clearing session allows a new start; listeners of the old session receive no finish
        // notification.
        session = null;
        closeEventAdapter();
    }

    protected void startSessionTimer(NqtSession session) {
        // The timer is reachable only through the session's listener list.
        new SessionTimer(session);
    }

    protected void startWakeLock(NqtSession session) {
        new SessionWakeLock(session);
    }

    public NqtSession getSession() {
        return session;
    }

    /**
     * Cancels the current NQT session for the specified reason.
     *
     * @param cancelReason Reason to cancel the test
     */
    public void cancelSession(NqtSession.CancelReason cancelReason) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSessionsManager:onCancelSession() invoked with cancelReason: " + cancelReason.toString());
        session.onCancel(CallsSdk.getContext(), cancelReason);
    }

    /**
     * @param numberToCall number to call.
     */
    public boolean startTorsarixQualityTest(String numberToCall,
                                          Notification notification, int notificationId) {

        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSessionsManager:startTorsarixQualityTest() invoked.");
        // Only one session may exist at a time. A start is refused until deleteSession clears the
        // previous session, even if that session has finished.
        if (session != null) {
            LoggerProvider.getLogger().logError(LogCategory.CALLS, "NqtSessionsManager:startTorsarixQualityTest() start a session while one is running");
            return false;
        }

        eventAdapter = createEventAdapter(this);
        session = createSession();
        // Timer, wake lock and foreground listeners must all be registered before startSession
        // fires onSessionStarted.
        startSessionTimer(session);
        startWakeLock(session);
        IgnoredNumbersStore.getInstance().addIgnoredNumber(numberToCall);
        // the foreground service stays alive until the session is over
        session.addListener(new ForegroundServiceListener(notification, notificationId));
        // Assigns uuid and notifies listeners in the order they were added.
        session.startSession(CallsSdk.getContext(), numberToCall);
        return true;
    }

    private static class ForegroundServiceListener implements NqtSession.SessionListener {

        private int notificationId;
        private Notification notification;

        ForegroundServiceListener(Notification notification, int notificationId) {
            this.notificationId = notificationId;
            this.notification = notification;
        }

        @Override
        public void onTestsUpdated(SparseArray<NqtTest> tests, int testUpdated) {
            // nothing to do here. The foreground service is stopped when the session finishes.
        }

        @Override
        public void onSessionStarted() {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "FGServiceNQTSessionListener:onStartSession() invoked.");
            Intent intent = NQTForegroundService.createIntent(CallsSdk.getContext(), notification, notificationId);
            // Android requires a service started this way to call startForeground shortly
            // afterwards; the notification and id to use travel in the intent.
            ContextCompat.startForegroundService(CallsSdk.getContext(), intent);
        }

        @Override
        public void onSessionFinished(NqtSession.CancelReason cancelReason) {
            // The service is stopped for any finish reason; stopService matches on the component,
            // so no extras are needed.
            Intent intent = new Intent(CallsSdk.getContext(), NQTForegroundService.class);
            CallsSdk.getContext().stopService(intent);
        }
    }
}
