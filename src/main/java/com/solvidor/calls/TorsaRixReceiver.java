/*
 * Broadcast receiver that turns TORSARIX intents into events on the app bus. It reads an int state
 * code from the msg extra and a JSON string from the data extra, wraps them in a state record and
 * posts it. GSM and NQT states become VoipStateRecord, and all other states become
 * VoipStateRecordCopy. The protected helpers let a subclass change how events are created and how
 * JSON is parsed.
 */
package com.solvidor.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvidor.VOIPManagerAndroid.eVoipState;

import org.json.JSONException;
import org.json.JSONObject;

import app.events.AppSingleton;
import app.logging.LoggerProvider;
import app.logging.Logger2;
import app.torsarix.VoipStateRecord;
import app.torsarix.VoipStateRecordCopy;
import com.solvidor.calls.internal.calllog.CallStateInfo;

class TorsaRixReceiver extends BroadcastReceiver {

    private boolean isNonEmpty(String string) {
        return string != null && !string.isEmpty();
    }

    /**
     * create event class
     */
    protected CallStateInfo createEvent(eVoipState state, JSONObject data) {
        // Four listed states get VoipStateRecord; the default branch sends every other state to
        // VoipStateRecordCopy.
        switch (state) {

            case DeviceState_GSM_State:
            case NQTState_Test_Start:
            case NQTState_Test_Stop:
            case NQTState_Final_Result:
                return new VoipStateRecord(state, data);

            default:
                return new VoipStateRecordCopy(state, data);
        }

    }

    /**
     * Create empty JSON object
     */
    protected JSONObject createEmptyJson() {
        return new JSONObject();
    }

    /**
     * Parse json
     *
     * @param rawString source string
     */
    protected JSONObject parseJson(String rawString) throws JSONException {
        return new JSONObject(rawString);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "TorsaRixReceiver:onReceive() - enter");
        // A missing msg extra gives -1. When getState returns null for the code, the receiver
        // throws, which stops onReceive before anything is posted.
        eVoipState state = eVoipState.getState(intent.getIntExtra("msg", -1));
        if (state == null) {
            throw new CallsManager.IllegalTorsaRixEventDataException("the state coming from torsarix is null");
        }

        // data stays null when the extra is null or empty, and the event is then built with null
        // data.
        JSONObject data = null;
        String strData = intent.getStringExtra("data");
        if (isNonEmpty(strData)) {
            try {
                data = parseJson(strData);
            } catch (Exception e) {
                LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.CALLS, "TorsaRixReceiver:onReceive() failed to parse JSON. Data: " + strData, e);
                // in case of parse exception
                data = createEmptyJson();
                try {
                    data.put("data", strData);
                } catch (JSONException e1) {
                    LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.CALLS, "TorsaRixReceiver:onReceive() Second exception block. Data: " + strData, e1);
                }
            }
        }

        // Posts on the thread onReceive runs on, so subscribers receive the record that
        // createEvent built.
        AppSingleton.getInstance().getBus().post(createEvent(state, data));
    }
}
