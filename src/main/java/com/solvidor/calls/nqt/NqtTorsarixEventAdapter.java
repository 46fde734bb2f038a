/*
 * Turns NQT and device events from the app event bus into calls on an NqtEventListener. The
 * constructor registers the adapter on the bus and close() unregisters it, so events keep arriving
 * until close() runs. Each bus event goes through handleState, which picks a handler by state. The
 * handlers read fields from the event's JSON data and pass index, test ID and result to the
 * listener. The final-results event is also split into per-test NqtTestResultsInfo objects before
 * onTestsCompleted is called.
 */
package com.solvidor.calls.nqt;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solvidor.calls.internal.calllog.CallStateInfo;

import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.torsarix.VoipStateRecord;

import com.squareup.otto.Subscribe;

class NqtTorsarixEventAdapter implements Closeable {

    private final NqtEventListener listener;

    NqtTorsarixEventAdapter(NqtEventListener listener) {
        this.listener = listener;
        AppSingleton.getInstance().getBus().register(this);
    }

    /**
     * A missing "bullets" array gives an empty list rather than null, so callers can always
     * iterate the result.
     */
    private ArrayList<String> parseExtraInfoBullets(JSONObject extraInfo) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"NqtTorsarixEventAdapter:getExtraInfoBullets() invoked.");

        JSONArray nqtBulletsAbstracts = extraInfo.optJSONArray("bullets");
        ArrayList<String> bulletsAbstracts = new ArrayList<>();

        if (nqtBulletsAbstracts != null) {
            for (int j = 0; j < nqtBulletsAbstracts.length(); j++) {
                bulletsAbstracts.add(nqtBulletsAbstracts.optString(j));
            }
        }

        return bulletsAbstracts;
    }

    /**
     * Maps exactly "Success" to SUCCESS and "Fail" to FAILURE, comparing case-sensitively. A null
     * or any other text is logged and returns null, and onFinishTest passes that null on to the
     * listener.
     */
    private NqtTest.TestResult parseTestResult(String objectResult) {

        final  NqtTest.TestResult result = null;

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"NqtTorsarixEventAdapter:getTestResult() invoked with result: " + objectResult);

        if(objectResult == null)
        {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.CALLS,"NqtTorsarixEventAdapter:getTestResult() the test result is null");
        } else {
            if(objectResult.equals("Success")) {
                return NqtTest.TestResult.SUCCESS;
            }
            if(objectResult.equals("Fail")) {
                return NqtTest.TestResult.FAILURE;
            }
            LoggerProvider.getLogger().logError(Logger2.LogCategory.CALLS,"NqtTorsarixEventAdapter:getTestResult() unknown result = " + objectResult);
        }
        return result;
    }

    private void handleState(CallStateInfo torsarixObject) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"NqtTorsarixEventAdapter:handleState():  [" + "torsarixObject " + torsarixObject + "]");

        // A switch on an enum throws NullPointerException if getState() returns null. States not
        // listed here are logged and dropped.
        switch (torsarixObject.getState()) {

            //NQT states
            case NQTState_Final_Result:
                onFinalResults(torsarixObject);
                break;
            case NQTState_Test_Start:
                onStartTest(torsarixObject);
                break;
            case NQTState_Test_Stop:
                onFinishTest(torsarixObject) ;
                break;
            //deviceState
            case DeviceState_GSM_State:
                onIncomingGsmCall(torsarixObject);
                break;
            default:
                LoggerProvider.getLogger().logError(Logger2.LogCategory.CALLS, "NqtTorsarixEventAdapter:handleState() undefined event state. state = " + torsarixObject.getState());
                return;
        }
    }

    private void onFinalResults(CallStateInfo torsarixObject) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"NqtTorsarixEventAdapter:onFinalResults() invoked.");
        JSONObject object = torsarixObject.getData();
        // Captured before the removals below, so the listener gets the full payload, Reason and
        // TestID included.
        String nqtResults = object.toString();
        // Removing Reason and TestID leaves only per-test entries for updateTestsResults to
        // iterate. This also changes the object held by torsarixObject. The payload must carry a
        // string Reason.
        String reason = (String) object.remove("Reason");
        String uuid = (String) object.remove("TestID");

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"NqtTorsarixEventAdapter:onFinalResults() nqtTestsResults: " + nqtResults + " reason: " + reason + " uuid: " + uuid);

        // When the session reports ALREADY_RUNNING, no per-test results are sent. onTestsCompleted
        // still fires in every case.
        if (!reason.equals(NqtSession.CancelReason.ALREADY_RUNNING.getStringReason())) {
            updateTestsResults(object, uuid);
        }

        listener.onTestsCompleted(nqtResults, reason);
    }

    private void onFinishTest(CallStateInfo torsarixObject) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"NqtTorsarixEventAdapter:onFinishTest() invoked.");

        JSONObject object = torsarixObject.getData();
        // A missing index gives -1 and a missing TestID gives null; both are forwarded to the
        // listener unchanged.
        int index = object.optInt("index", -1);
        String uuid = object.optString("TestID", null);
        NqtTest.TestResult result = parseTestResult(object.optString("Result", null));

        listener.onFinishTest(index, result, uuid);
    }

    private void onIncomingGsmCall(CallStateInfo torsarixObject) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"NqtTorsarixEventAdapter:onIncomingGSMCall() invoked.");

        // optString returns "" when "data" is absent, so only the exact text "Connected" notifies
        // the listener.
        String data = torsarixObject.getData().optString("data");

        if(data.equals("Connected"))
        {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"NqtTorsarixEventAdapter:onIncomingGSMCall() GSM call was answered.");
            listener.onIncomingGsmCall();
        }
    }

    private void onStartTest(CallStateInfo torsarixObject) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"NqtTorsarixEventAdapter:onStartTest() invoked.");

        JSONObject object = torsarixObject.getData();
        int index = object.optInt("index", -1);
        String uuid = object.optString("TestID", null);

        listener.onStartTest(index, uuid);
    }

    /**
     * Each key left after onFinalResults removes Reason and TestID names one test and must map to
     * a JSON object. Its "Index" field (capital I, unlike the "index" in start and stop events)
     * defaults to -1.
     */
    private void updateTestsResults(JSONObject nqtTestsResults, String uuid) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"NqtTorsarixEventAdapter:updateTestsResults() invoked.");

        Iterator<String> iterator = nqtTestsResults.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject testResultObjectJSON = nqtTestsResults.optJSONObject(key);
            int index = testResultObjectJSON.optInt("Index", -1);
            JSONObject extraInfo = testResultObjectJSON.optJSONObject("extraInfo");

            // Entries without extraInfo produce no callback. The listener therefore gets one call
            // per test that has extra info, and every call carries the same uuid.
            if(extraInfo == null) {
                continue;
            }

            String extraInfoMain = extraInfo.optString("main");
            ArrayList<String> extraInfoBullets = parseExtraInfoBullets(extraInfo);
            NqtTestResultsInfo resultsInfo = new NqtTestResultsInfo(key, index, extraInfoMain, extraInfoBullets);
            listener.onTestResultsAvailable(uuid, resultsInfo);
        }
    }

    @Override
    public void close()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"NqtTorsarixEventAdapter:close() invoked.");
        AppSingleton.getInstance().getBus().unregister(this);
    }

    /**
     * Bus entry point; every VoipStateRecord posted on the bus while registered is routed through
     * handleState.
     */
    @Subscribe
    public void onNqtNotification(final VoipStateRecord torsarixObject) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"NqtTorsarixEventAdapter:onNqtNotification():  [" + "torsarixObject " + torsarixObject + "]");
        handleState(torsarixObject);
    }
}
