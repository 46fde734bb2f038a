package app.torsarix;

import androidx.lifecycle.MutableLiveData;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.solvidor.calls.JalvoToInfo;
import com.solvidor.calls.CallSessionManager;
import com.solvidor.calls.CallParkState;
import com.solvidor.calls.Participant;
import com.solvidor.calls.internal.CallsModuleParticipant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A wrapper class for a list of @CallsModuleParticipant objects. This class is used in order to hangup, mute ,send dtmf operations on all participant at once.
 */
public class ParticipantCallObject implements CallSessionManager {

    /**
     * Starts with one participant. removeParticipant and takeParticipantsFrom can leave it empty,
     * but getCallConnectedTime and getFarEndDispalyName read index 0 and need at least one entry.
     */
    protected ArrayList<Participant> participants;           // list of Participant objects
    /**
     * Set once by the constructor and separate from the participants' own call ids, which are what
     * findParticipant matches.
     */
    protected String                 callId;    // main call id
    /**
     * startOperation and setOperationResult change this object in place, while
     * resetOperationStatus replaces it with a new instance.
     */
    private CallParkState operationStatus;
    private MutableLiveData<CallParkState> operationStatusLiveData;

    public ParticipantCallObject(CallsModuleParticipant participant, String callId) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsModuleCallObject:CallsModuleCallObject() " + "callID = " + participant.getCallID() + "farEndCallerID = " + participant.getFarEndCallerID() + ", farEndDisplayName = " + participant.getFarEndDispalyName());

        this.participants = new ArrayList<>();
        participants.add(participant);
        this.callId = callId;
        operationStatus = new CallParkState();
        operationStatusLiveData = new MutableLiveData<>();
        // postValue delivers on the main thread later, so observers do not get this value
        // synchronously. If several posts land before that runs, only the last is delivered.
        operationStatusLiveData.postValue(operationStatus);
    }

    private void transferCallToNumber(String number, Participant.TransferState2 transferState2) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsModuleCallObject:transferCall() " + "[number = " + number + "]");

        // Every participant gets the new transfer state before any of them is asked to transfer.
        setTransferState(transferState2);

        for (Participant p : participants) {
            p.transferCall(number);
        }
    }

    @Override
    public Participant findParticipant(String callId) {
        // Matches each participant's own call id, not this object's main callId, and returns null
        // when none matches.
        for (Participant p : participants) {
            if (p.getCallID().equals(callId))
                return p;
        }
        return null;
    }

    /**
     * Answers all participants of this call object
     */
    @Override
    public void answer() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsModuleCallObject:Answer()");

        for (Participant p : participants) {
            p.answer();
        }
    }

    /**
     * Transfers the call to voice mail
     */
    @Override
    public void transferCall(String transferNumber) {
        // The target gets a "**" prefix: for "123", participants are transferred to "**123".
        transferCallToNumber("**" + transferNumber, Participant.TransferState2.VoicemailTransferStarted);
    }

    /**
     * Blind-transfers the call to the given number
     *
     * @param dialStringForHold - number to transfer to
     */
    @Override
    public void holdCall(String dialStringForHold) {
        transferCallToNumber(dialStringForHold, Participant.TransferState2.BlindTransferStarted);
    }

    /**
     * Returns number of participants
     */
    @Override
    public int count() {
        return participants.size();
    }

    /**
     * Report call quality for all participants of this call object
     */
    @Override
    public JalvoToInfo.JalvoTo getJalvoTo() {
        // Starts from the best value and keeps the lowest seen, so an empty list yields
        // JalvoToGood.
        JalvoToInfo.JalvoTo quality = JalvoToInfo.JalvoTo.JalvoToGood;

        for (Participant p : participants) {
            // Every participant must be a CallsModuleParticipant, or this cast throws
            // ClassCastException.
            JalvoToInfo.JalvoTo participantQuality = ((CallsModuleParticipant) p).getJalvoTo();

            // return the worst status report - lowest quality
            if (JalvoToInfo.JalvoTo.isLowerQuality(participantQuality, quality))
                quality = participantQuality;
        }
        return quality;
    }

    /**
     * Returns list of all participants
     */
    @Override
    public List<Participant> getParticipants() {
        // A read-only view backed by the list: callers cannot modify it, but later additions and
        // removals show through it.
        return Collections.unmodifiableList(participants);
    }

    @Override
    public MutableLiveData<CallParkState> getParkStateLiveData() {
        return operationStatusLiveData;
    }

    @Override
    public boolean hasParticipant(Participant participant) {
        return participants.contains(participant);
    }

    /**
     * Return the earliest call connected time
     */
    @Override
    public Date getCallConnectedTime() {
        // Needs at least one participant, since get(0) on an empty list throws
        // IndexOutOfBoundsException. Connected times must be non-null for before() to compare
        // them.
        Date              callConnectedTime = participants.get(0).getCallConnectedTime();
        Participant p                 = null;

        for (int i = 1; i < count(); i++) {
            p = participants.get(i);
            if (p.getCallConnectedTime().before(callConnectedTime)) {
                callConnectedTime = p.getCallConnectedTime();
            }
        }
        return callConnectedTime;
    }

    /**
     * Return the main call id of this call object
     */
    @Override
    public String getCallID() {
        return callId;
    }

    /**
     * Return display name - if we have several participants - a " & " delimited list of names is returned
     */
    @Override
    public String getFarEndDispalyName() {
        String displayName;

        // Needs at least one participant. Names are joined in list order, so A, B, C gives "A & B
        // & C".
        displayName = participants.get(0).getFarEndDispalyName();
        for (int i = 1; i < count(); i++) {
            Participant p = participants.get(i);
            displayName = displayName + " & " + p.getFarEndDispalyName();
        }
        return displayName;
    }

    /**
     * Hold status for all participants. Returns true if all participants are in hold
     */
    @Override
    public boolean getIsOnHold() {
        // A participant counts as held when on remote or local hold. An empty list returns true.
        for (Participant p : participants) {
            if (!p.isOnRemoteHold() && p.isOnLocalHold() == false)
                return false;
        }
        return true;
    }

    /**
     * Mute status for all participants. Returns true if all participants are on mute
     */
    @Override
    public boolean getIsOnMute() {
        // An empty list returns true.
        for (Participant p : participants) {
            if (p.getIsOnMute() == false)
                return false;
        }
        return true;
    }

    public CallParkState getOperationStatus() {
        return operationStatus;
    }

    /**
     * call hangup()
     *
     * @param isDeleteMessageFromIVR whether this hangup should delete the message from the IVR
     * @param doubleHungup           passed on to each participant's hangup
     */
    @Override
    public void hangup(boolean isDeleteMessageFromIVR, boolean doubleHungup) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,
                "CallsModuleCallObject:hangup() " + "[isDeleteMessageFromIVR = " + isDeleteMessageFromIVR + "]");

        // Hangups iterate a shallow copy so the list may change while they run. Structurally
        // changing the list being iterated would throw ConcurrentModificationException.
        List<Participant> participantsClone = (List<Participant>) this.participants.clone();
        for (Participant p : participantsClone) {
            p.hangup(isDeleteMessageFromIVR, doubleHungup);
        }
    }

    /**
     * Holds all in-progress participants that are not on hold
     */
    public void holdInProgressParticipants() {
        for (Participant p : participants) {
            // Only in-progress calls not already on hold are held, and switchHolds is passed as
            // false.
            if (p.getCallState() == Participant.CallState.InProgress && !p.getIsOnHold()) {
                p.updateHoldStatus(true, false);
            }
        }
    }

    @Override
    public boolean isGsmOn() {
        // True only when every participant reports GSM on. An empty list returns true.
        for (Participant p : participants) {
            if (!p.isGsmOn()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isMediaReceived() {
        // True as soon as any participant has received media. An empty list returns false.
        for (Participant p : participants) {
            if (p.isMediaReceived()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isOnLocalHold() {
        // Checks local hold only, unlike getIsOnHold, which also accepts remote hold. An empty
        // list returns true.
        for (Participant p : participants) {
            if (!p.isOnLocalHold()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isVoicemail() {
        // True when any participant is voicemail. An empty list returns false.
        for (Participant p : participants) {
            if (p.isVoicemail()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if all participants are in hold
     */
    public boolean areAllOnHold() {
        // Relies on each participant's own getIsOnHold. An empty list returns true.
        for (Participant p : participants) {
            if (p.getIsOnHold() != true)
                return false;
        }
        return true;
    }

    public void setParticipantsActive(boolean isActive) {
        // Every participant must be a CallsModuleParticipant, or the cast throws.
        for (Participant p : participants) {
            ((CallsModuleParticipant) p).notifyCallFlag(isActive);
        }
    }

    public void setOperationResult(boolean result) {
        if (result) {
            operationStatus.setParkState(CallParkState.ParkState.SUCCESSFUL);
        } else {
            operationStatus.setParkState(CallParkState.ParkState.FAILED);
        }
        // The same CallParkState instance is posted each time, so observers read its current
        // fields rather than a snapshot taken at posting time.
        operationStatusLiveData.postValue(operationStatus);
    }

    public void startOperation(long requestId) {
        operationStatus.setParkId(requestId);
        operationStatus.setParkState(CallParkState.ParkState.STARTED);
        operationStatusLiveData.postValue(operationStatus);
    }

    public void resetOperationStatus() {
        // A new instance drops the earlier park id. Observers still holding the old object keep
        // its last values.
        operationStatus = new CallParkState();
        operationStatus.setParkState(CallParkState.ParkState.STARTED);
        operationStatusLiveData.postValue(operationStatus);
    }

    public boolean removeParticipant(Participant participant) {
        // Removes the first equal entry and returns false when it is absent. This may leave the
        // list empty.
        return participants.remove(participant);
    }

    public boolean takeParticipantsFrom(ParticipantCallObject callObject) {
        // Every incoming participant is checked before anything changes, so a duplicate throws
        // with both lists untouched. Passing this object while it has participants always throws,
        // since each is already present.
        for (Participant p : callObject.getParticipants()) {
            if (hasParticipant(p)) {
                throw new RuntimeException("takeParticipantsFromCallObject - taking participant that already exists");
            }
        }
        // addAll returns true only when the source had participants. The source is then emptied,
        // so each participant ends up held by one object.
        boolean result =  participants.addAll(callObject.participants);
        callObject.participants.clear();
        return result;
    }

    /**
     * Sends dtmf String to all participants
     *
     * @param dtmfKey the DTMF key to send
     */
    @Override
    public void sendDTMF(String dtmfKey) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,
                "CallsModuleCallObject:sendDTMF() " + "[dtmfKey = " + dtmfKey + "]");

        for (Participant p : participants) {
            p.sendDTMF(dtmfKey);
        }
    }

    @Override
    public void setTransferState(Participant.TransferState2 transferState2) {
        for (Participant p : participants) {
            p.setTransferState(transferState2);
        }
    }

    @Override
    public String toString() {
        String participantStr = "\n{";
        for (int i = 0; i < count(); i++) {
            // Participants are numbered from 0, and each must be a CallsModuleParticipant for the
            // cast.
            CallsModuleParticipant p = (CallsModuleParticipant) participants.get(i);
            participantStr = participantStr + "\n\tParticipant " + Integer.toString(i) + ":" + p.toIndentedString(1);
        }
        participantStr = participantStr + "\n}\n";
        return participantStr;
    }

    /**
     * Toggles all participants mute
     */
    @Override
    public void toggleMute() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsModuleCallObject:toggleMute()");

        for (Participant p : participants) {
            p.toggleMute();
        }
    }

    /**
     * Changes hold status of all participants
     *
     * @param hold        true for hold. false for unhold
     * @param switchHolds whether this is part of switching holds between calls
     */
    @Override
    public void updateHoldStatus(boolean hold, boolean switchHolds) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS,
                "CallsModuleCallObject:updateHoldStatus() - enter. hold = " + hold + ", isSwitchHod = " + switchHolds);

        for (Participant p : participants) {
            p.updateHoldStatus(hold, switchHolds);
        }
    }

    @Override
    public void hangup(boolean isDeleteMessageFromIVR) {
        // doubleHungup defaults to true.
        hangup(isDeleteMessageFromIVR, true);
    }
}
