package com.solvidor.calls.nqt;

import android.content.Context;
import android.util.SparseArray;

import app.account.InfrastructureManager;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.util.StringUtils;
import app.torsarix.TorsarixApiProxy;

import com.google.gson.Gson;
import com.solvidor.api.account.SIPData;
import com.solvidor.calls.CallsSdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session starts when the user starts the NQT test & finishes when tests end.
 */
public class NqtSession {

    private List<SessionListener> listeners;
    private String uuid;

    // whether the tests of this session finished
    private boolean testsFinished;
    /**
     * Stays null until a cancel with EXTERNAL_TIMEOUT, or until a completion whose reason matches
     * a CancelReason string.
     */
    private CancelReason cancelReason;
    /**
     * Separate from uuid, and stored only when onTestsCompleted accepts a completion.
     */
    private String completionUuid;

    // tests for the current session.
    private SparseArray<NqtTest> tests;

    public interface SessionListener {
        void onTestsUpdated(SparseArray<NqtTest> tests, int testUpdated);
        void onSessionStarted();
        void onSessionFinished(CancelReason cancelReason);
    }

    /**
     * Reason to cancel an NQT test and the following session.
     */
    public enum CancelReason {
        /**
         * Each string is compared exactly against the reason text given to onTestsCompleted to
         * map it back to a constant.
         */
        COMPLETED("Finished"),
        USER("CancelledByUser"),
        INTERNAL_TIMEOUT("Timeout"),
        ALREADY_RUNNING("AlreadyRunning"),
        GSM("CancelledByGSM"),
        EXTERNAL_TIMEOUT("CancelledByUITimer"),
        NETWORK_CHANGE("CancelledByNetworkChange"),
        OTHER("Other");

        String reason;
        CancelReason(String reason) {
            this.reason = reason;
        }

        String getStringReason() {
            return reason;
        }
    }

    NqtSession() {
        this.uuid = null;

        testsFinished = false;
        listeners = new ArrayList<>();
        tests = new SparseArray<>();
        completionUuid = null;
    }

    /**
     * Returns null for any index that loadTestsInfo did not store.
     */
    private NqtTest getTest(int index) {
        return tests.get(index);
    }

    private void notifySessionFinished() {
        // notify everyone
        if (listeners != null) {
            for (SessionListener listener : listeners) {
                listener.onSessionFinished(cancelReason);
            }
        }
    }

    private void notifyTestUpdated(NqtTest test) {
        if (listeners != null) {
            for (SessionListener listener : listeners) {
                // Every listener receives the whole tests array plus the index of the test that
                // changed.
                listener.onTestsUpdated(tests, test.getIndex());
            }
        }
    }

    public void addListener(SessionListener listener) {
        listeners.add(listener);
    }

    /**
     * Finish the test indicated by testIndex and store its result.
     *
     * @param testIndex index of the finished test.
     * @param finishReason Result of the test.
     * @param uuid Uniquely identifies the test for which the notification is received.
     */
    void finishTestByIndex(int testIndex, NqtTest.TestResult finishReason, String uuid) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSession:finishTestByIndex() invoked with testIndex= " + testIndex + " result= " + finishReason);
        NqtTest currentTest = getTest(testIndex);

        if (currentTest == null) {
            LoggerProvider.getLogger().logError(LogCategory.CALLS, "NqtSession:finishTestByIndex() the requested test doesn't exist.");
            return;
        }

        // Events carrying a uuid other than this session's are dropped. The uuid argument must be
        // non-null, because it is dereferenced here.
        if (!uuid.equals(this.uuid)) {
            LoggerProvider.getLogger().logError(LogCategory.CALLS, "NqtSession:finishTestByIndex() the test finished but the uuid is null or empty.");
            return;
        }

        currentTest.setState(NqtTest.TestState.FINISHED);
        currentTest.setResult(finishReason);
        notifyTestUpdated(currentTest);
    }

    public String getCompletionUuid() {
        return completionUuid;
    }

    /**
     * @return Returns the reason to cancel the NQT session.
     */
    public CancelReason getCancelReason() {
        return cancelReason;
    }

    /**
     * @return Returns the tests' info for current session.
     */
    public SparseArray<NqtTest> getTests() {
        return tests;
    }

    /**
     * The session's results as plain text, for the results file: a line per test with its name
     * and result, then the test's results text when the engine gave one.
     */
    public String getFinalResults() {
        StringBuilder results = new StringBuilder();
        for (int i = 0; i < tests.size(); i++) {
            NqtTest test = tests.valueAt(i);
            results.append(test.getReadableName()).append(": ").append(test.getResult()).append('\n');
            NqtTestResultsInfo info = test.getResultsInfo();
            if (info != null && info.getMain() != null) {
                results.append(info.getMain()).append('\n');
            }
        }
        return results.toString();
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Loads the descriptions of the NQT tests.
     */
    public void loadTestsInfo() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSession:getTestsInfo() invoked.");
        String testsJson = TorsarixApiProxy.getInstance().getNqtTestsDescriptions();
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSession:getTestsInfo() Nqt tests description: " + testsJson);

        try {
            JSONArray testsArray = new JSONArray(testsJson);
            Gson gson = new Gson();

            for (int i = 0; i < testsArray.length(); i++) {
                JSONObject jsonObject = testsArray.optJSONObject(i);
                NqtTestsDescription testDefinition = gson.fromJson(jsonObject.toString(), NqtTestsDescription.class);
                NqtTest test = new NqtTest(testDefinition);
                // Tests are keyed by their Index. A duplicate index replaces the earlier test, and
                // a missing index lands under -1.
                tests.put(testDefinition.getIndex(), test);
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; tests keeps whatever was stored before the failure.
            LoggerProvider.getLogger().logError(LogCategory.CALLS, "NqtSession:getTestsInfo() couldn't create a JSONArray from the given info");
        }
    }

    /**
     * @return If session finished, will return true, else false.
     */
    public boolean isTestsFinished() {
        return testsFinished;
    }

    void onAnsweredGsmCall() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSession:onAnsweredGSMCall() invoked.");
        // An answered GSM call takes the normal cancel path with reason GSM.
        onCancel(CallsSdk.getContext(), CancelReason.GSM);
    }

    void onCancel(Context context,
                   CancelReason cancelReason) {

        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSession:onCancel() invoked with finishReason= " + cancelReason.toString());

        // Before startSession assigns uuid there is nothing to cancel, so the request is logged
        // and ignored.
        if (StringUtils.isEmpty(uuid)) {
            LoggerProvider.getLogger().logError(LogCategory.CALLS, "NqtSession:onCancel() canceling test but the uuid is null or empty.");
            return;
        }

        // Only the UI timer's timeout finishes the session immediately, which stops the timer and
        // releases the wake lock before the cancel is sent. Other reasons wait for
        // onTestsCompleted.
        if (cancelReason == CancelReason.EXTERNAL_TIMEOUT) {
            this.cancelReason = cancelReason;
            testsFinished = true;
            notifySessionFinished();
        }
        TorsarixApiProxy.getInstance().cancelNqtTest(context, uuid, cancelReason);
    }

    void onTestsCompleted(String completionUuid,
                           String reason) {

        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSession:onTestsCompleted() invoked with reason: " + reason);

        // Ignores a completion that arrives after the session has already finished, for example
        // after an EXTERNAL_TIMEOUT cancel, so listeners are not told twice.
        if (testsFinished) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSession:onTestsCompleted() isTestsFinished already true.");
            return;
        }

        // Exact string match, so "Timeout" gives INTERNAL_TIMEOUT and "CancelledByUITimer" gives
        // EXTERNAL_TIMEOUT.
        CancelReason[] cancelReasons = CancelReason.values();
        for (CancelReason cancelReasonCandidate:cancelReasons) {
            if (cancelReasonCandidate.getStringReason().equals(reason)) {
                cancelReason = cancelReasonCandidate;
                LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSession:onTestsCompleted() cancel reason is " + cancelReason.toString());
                break;
            }
        }

        // An unknown reason leaves cancelReason null; the session then stays unfinished and no
        // listener is notified.
        if (cancelReason == null) {
            LoggerProvider.getLogger().logError(LogCategory.CALLS, "NqtSession:onTestsCompleted() cancel reason is null");
            return;
        }

        this.completionUuid = completionUuid;

        testsFinished = true;
        notifySessionFinished();
    }

    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    void startSession(Context context, String destinationNumber) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSession:startNqtSession() invoked with numberToCall: " + destinationNumber);

        // Requires account data with SIP details to be present when a session starts.
        SIPData sipData = InfrastructureManager.getInstance().getAccountData().getSipData();
        String hostName = sipData.getProxyServer();
        String port = sipData.getProxyPort();
        String userName = sipData.getUserId();

        // Later events must carry this uuid to be accepted by the session.
        this.uuid = TorsarixApiProxy.getInstance().startNqtTest(context,
                hostName, port, userName, destinationNumber,
                "sip-proxy.example", 5060);

        // Listeners react only now, after uuid is set, so a cancel from the timer can already
        // reach the running test.
        if (listeners != null) {
            for (SessionListener listener : listeners) {
                listener.onSessionStarted();
            }
        }
    }

    /**
     * Start the test indicated by testIndex.
     *
     * @param testIndex index of test to start. e.g. index of current test is {@link NqtTest#getIndex()}.
     * @param uuid Uniquely identifies the test for which the notification is received.
     */
    void startTestByIndex(int testIndex, String uuid) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSession:startTestByIndex() invoked with testIndex= " + testIndex);

        NqtTest currentTest = getTest(testIndex);

        if (currentTest == null) {
            LoggerProvider.getLogger().logError(LogCategory.CALLS, "NqtSession:startTestByIndex() the requested test doesn't exist.");
            return;
        }

        if (!uuid.equals(this.uuid)) {
            LoggerProvider.getLogger().logError(LogCategory.CALLS, "NqtSession:startTestByIndex() starting test but the uuid is null or empty.");
            return;
        }

        currentTest.setState(NqtTest.TestState.RUNNING);
        notifyTestUpdated(currentTest);
    }

    /**
     * Stores the final results of the test they belong to.
     *
     * @param uuid Uniquely identifies the test for which the notification is received.
     * @param rawTestResult all test results (Name/Bullets/main) from NQT.
     */
    void updateFinalTestResults(String uuid, NqtTestResultsInfo rawTestResult) {

        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "NqtSession:updateNqtFinalTestResults() invoked.");
        // rawTestResult must be non-null; its test index selects the test to update.
        NqtTest currentTest = getTest(rawTestResult.getTestIndex());

        if (currentTest == null) {
            LoggerProvider.getLogger().logError(LogCategory.CALLS, "NqtSession:updateNqtFinalTestResults() the requested test doesn't exist.");
            return;
        }

        if (!uuid.equals(this.uuid)) {
            LoggerProvider.getLogger().logError(LogCategory.CALLS, "NqtSession:updateNqtFinalTestResults() uuid doesn't match the current uuid.");
            return;
        }

        // Stores detail only. State and result are set by finishTestByIndex, and no listener is
        // notified here.
        currentTest.setResultsInfo(rawTestResult);
    }
}
