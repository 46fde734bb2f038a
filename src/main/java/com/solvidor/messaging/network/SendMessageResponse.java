/*
 * Holds the server's reply to a sent message: message id, creation time, track id and process
 * status, plus an optional error code and per-recipient status updates. The status and error
 * getters turn the stored strings into eProcessStatus values on each call.
 */
package com.solvidor.messaging.network;

import ed.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * This data type is place holder of the message send response fetched from the server.
 */
public class SendMessageResponse {

    @c_2("messageId")
    private final String messageId;
    @c_2("creationTime")
    private final long creationTime;
    @c_2("trackId")
    private final String trackId;

    @c_2("processStatus")
    private final String processStatus;

    @c_2("errorCode")
    private String errorCode;

    private List<UpdateMessagePayload> remoteUserStatus;

    public SendMessageResponse(String messageId, long creationTime, String trackId, String processStatus) {
        this.messageId = messageId;
        this.creationTime = creationTime;
        this.trackId = trackId;
        this.processStatus = processStatus;
    }


    public long getCreationTime() {
        return creationTime;
    }

    /**
     * Recognizes only OUTSIDE_OF_THE_ALLOWED_WINDOW, matched against that constant's toString();
     * any other stored code, including null, returns null.
     */
    public eProcessStatus.eErrorCode getErrorCode() {
        eProcessStatus.eErrorCode error = eProcessStatus.eErrorCode.OUTSIDE_OF_THE_ALLOWED_WINDOW;
        if (error.toString().equals(this.errorCode)) {
            return error;
        }
        return null;
    }

    public String getMessageId() {
        return messageId;
    }


    public eProcessStatus getProcessStatus() {
        return eProcessStatus.valueOf(processStatus);
    }


    /**
     * Lazily creates an empty list so callers never see null; later calls return that same list,
     * so a caller's additions persist.
     */
    public List<UpdateMessagePayload> getRemoteUserStatus() {
        if (remoteUserStatus == null) {
            remoteUserStatus = new ArrayList<>();
        }
        return remoteUserStatus;
    }


    public String getTrackId() {
        return trackId;
    }
}
