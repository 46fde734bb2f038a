/*
 * Contract for a call state value: a VOIP state paired with its JSON data.
 */
package com.solvidor.calls.internal.calllog;

import com.solvidor.VOIPManagerAndroid.eVoipState;

import org.json.JSONObject;

public interface CallStateInfo {
    JSONObject getData();
    eVoipState getState();
}
