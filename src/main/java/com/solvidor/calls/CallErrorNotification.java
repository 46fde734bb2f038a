package com.solvidor.calls;

/**
 * Posted on the app bus when a call can't be handled: which call (may be null when no call is
 * pending) and why.
 */
public class CallErrorNotification {
    private final String callId;
    private final CallsErrorCode errorCode;

    public CallErrorNotification(String callId, CallsErrorCode errorCode) {
        this.callId = callId;
        this.errorCode = errorCode;
    }

    public String getCallId() {
        return callId;
    }

    public CallsErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "CallErrorNotification{callId=" + callId + ", errorCode=" + errorCode + "}";
    }
}
