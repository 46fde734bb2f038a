package com.solvidor.calls;

import java.util.Date;

/**
 * Per-call state and controls. CallSessionManager exposes similar methods at session level.
 */
public interface Participant {

    CallState getCallState();

    /**
     * @return - Incoming/Outgoing call
     */
    boolean isIncoming();

    /**
     * @return - is on mute call
     */
    boolean getIsOnMute();

    /**
     * @return - is on hold call
     */
    boolean getIsOnHold();

    /**
     * @return - is voicemail call
     */
    boolean isVoicemail();

    /**
     * @return - is on remote hold
     */
    boolean isOnRemoteHold();

    /**
     * @return - is on local hold
     */
    boolean isOnLocalHold();

    /**
     * @return - is media traffic received
     */
    boolean isMediaReceived();

    /**
     * @return - is on GSM call
     */
    boolean isGsmOn();

    /**
     * @return - call Id
     */
    String getCallID();

    String getServerID();

    /**
     * @return - Far end caller ID
     */
    String getFarEndCallerID();

    /**
     * @return - Far end display name
     */
    String getFarEndDispalyName();

    /**
     * @return - get DTMF string
     */
    String getDtmf();


    /**
     * @return - HDAP Trace Id
     */
    String getHdapTraceId();

    /**
     * @return - call time
     */
    Date getCallStartTime();

    /**
     * @return - call connected time
     */
    Date getCallConnectedTime();

    /**
     * @return - call termination time
     */
    Date getCallEndTime();

    /**
     * The transfer phase is stored separately from CallState. TransferState2 runs from None
     * through a started kind to TransferFinished.
     */
    void setTransferState(TransferState2 state);

    TransferState2 getTransferState();

    void transferCall(String destination);

    /**
     * Toggle mute
     */
    void toggleMute();

    /**
     * Answers the call.
     */
    void answer();

    /**
     * Hangs up the call.
     *
     * @param notifyRemote whether to notify the remote side
     */
    void hangup(boolean notifyRemote);

    /**
     * Hangs up the call.
     *
     * @param notifyRemote whether to notify the remote side
     * @param endInGsm     whether the call ends in GSM
     */
    void hangup(boolean notifyRemote, boolean endInGsm);

    /**
     * Both hold flags are set together in one call, so pass the current value for the one not
     * changing.
     */
    void updateHoldStatus(boolean onRemoteHold, boolean onLocalHold);

    /**
     * @param digits DTMF character(s).
     */
    void sendDTMF(String digits);

    /**
     * No shown code relies on the order of these values.
     */
    enum CallState {
        Idle,
        Connecting,
        Ringing,
        InProgress
    }

    enum TransferState2 {
        None,
        AttendedTransferStarted,
        BlindTransferStarted,
        VoicemailTransferStarted,
        ParkCallTransferStarted,
        AttendedTransferredTo,
        TransferFinished;
    }
}
