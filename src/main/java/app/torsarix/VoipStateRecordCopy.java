/*
 * Pairs an eVoipState with a JSONObject for CallStateInfo readers, both set once by the
 * constructor. The JSONObject is stored by reference, so later changes to it by the caller show in
 * getData and in the CRLF-separated toString output.
 */
package app.torsarix;

import com.solvidor.VOIPManagerAndroid.eVoipState;
import com.solvidor.calls.internal.calllog.CallStateInfo;

import org.json.JSONObject;

public class VoipStateRecordCopy implements CallStateInfo {
    private final eVoipState state;
    private final JSONObject data;

    public VoipStateRecordCopy(eVoipState state, JSONObject data) {
        this.state = state;
        this.data = data;
    }

    @Override
    public JSONObject getData() {
        return data;
    }

    @Override
    public eVoipState getState() {
        return state;
    }

    @Override
    public String toString() {
        String output = "";
        output = output + "state : " + getState().toString() + "\r\n";
        output = output + "data  : " + getData() + "\r\n";
        return output;
    }
}
