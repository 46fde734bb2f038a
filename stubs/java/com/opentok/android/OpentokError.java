// Stand-in for the OpenTok video SDK (com.opentok.android): an error handed to session and publisher listeners.
package com.opentok.android;

public class OpentokError {
    public enum ErrorCode { ConnectionDropped, ConnectionRefused, SessionDisconnected, SessionNullOrInvalidParameter }

    private final ErrorCode errorCode;
    private final String message;
    private final Exception exception;

    OpentokError(ErrorCode errorCode, String message, Exception exception) {
        this.errorCode = errorCode;
        this.message = message;
        this.exception = exception;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public Exception getException() {
        return exception;
    }
}
