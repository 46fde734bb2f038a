/*
 * Contract for controlling one call session and its participants: lookup by call id, hold, mute,
 * transfer, hangup, DTMF and answer, plus read-only status of the session.
 */
package com.solvidor.calls;

import androidx.lifecycle.MutableLiveData;

import java.util.Date;
import java.util.List;

public interface CallSessionManager {

    List<Participant> getParticipants();

    int count();

    boolean hasParticipant(Participant participant);

    Participant findParticipant(String callId);

    JalvoToInfo.JalvoTo getJalvoTo();

    /**
     * Park progress is exposed as MutableLiveData, so observers receive each new CallParkState
     * that is posted.
     */
    MutableLiveData<CallParkState> getParkStateLiveData();

    void transferCall(String transferTo);

    boolean isOnLocalHold();

    void holdCall(String callId);

    void hangup(boolean notifyReaminUser);

    /**
     * Same as the one-argument hangup, plus a flag for whether the call ends in GSM.
     */
    void hangup(boolean notifyReaminUser, boolean endCallInGSM);

    void toggleMute();

    void updateHoldStatus(boolean onRemoteHold, boolean onLocalHold);

    void sendDTMF(String sequence);

    void answer();

    boolean isGsmOn();

    boolean getIsOnMute();

    String getFarEndDispalyName();

    boolean getIsOnHold();

    boolean isVoicemail();

    Date getCallConnectedTime();

    String getCallID();

    void setTransferState(Participant.TransferState2 transferState);

    boolean isMediaReceived();
}
