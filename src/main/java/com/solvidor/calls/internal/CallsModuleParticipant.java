/*
 * Tracks one call leg (call state, timestamps, hold, mute, GSM and media flags, SIP-style headers
 * and a quality level) and keeps it in step with the native call layer through TorsarixApiProxy.
 * State moves from Connecting or Ringing to InProgress in callConnected, then to Idle in
 * callEnded. Each transition method that finds the participant in the wrong state logs an
 * InvalidParticipantStateException, posts a ParticipantErrorEvent on the app bus and returns
 * without throwing. Mute, GSM and hold changes post a ParticipantChangedEvent, and quality updates
 * post a JalvoToInfo. User actions such as answer and hangup change local state first, then call
 * the proxy, then notify the ParticipantListener.
 */
package com.solvidor.calls.internal;

import android.os.Handler;
import android.os.Looper;

import app.events.AppSingleton;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.torsarix.ParticipantListener;
import app.torsarix.VoipStateRecordCopy;
import app.torsarix.TorsarixApiProxy;

import com.solvidor.calls.JalvoToInfo;
import com.solvidor.calls.JalvoToInfo.JalvoTo;
import com.solvidor.calls.CallStateChangeNotification.CallEndedParam;
import com.solvidor.calls.Participant;
import com.solvidor.calls.ParticipantChangedEvent;
import com.solvidor.calls.ParticipantErrorEvent;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallsModuleParticipant implements Participant{
    private final String callID;
    private boolean isOnLocalHold;
    private boolean isOnRemoteHold;
    private boolean isGsmOn;
    private boolean isOnMute;
    private CallState callState;
    private final String farEndCallerID;
    private final String farEndDisplayName;
    private boolean isVoicemail;
    private final boolean isIncoming;
    private final Date startDate;
    private Date callConnectedTime;
    private Date endTime;
    private final String dtmfSequence;
    private boolean isMediaReceived;
    /**
     * Filled only by updateCallHeaders; getServerID reads its X-HDAP-TraceId entry, which is kept
     * apart from the hdapTraceId field set through setHdapTraceId.
     */
    private Map<String, String> callHeaders = new Hashtable<>();
    private String hdapTraceId;
    /**
     * Starts at JalvoToGood and is replaced only by handleJalvoToResponse.
     */
    private JalvoTo jalvoTo;
    private ParticipantListener callListener;
    /**
     * Starts at None and changes only through setTransferState; no call-state check guards it.
     */
    private TransferState2 transferState;


    public CallsModuleParticipant(String callID, String farEndCallerID, String farEndDisplayName, boolean isIncoming, String dtmfSequence,ParticipantListener callListener) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsModuleParticipant:CallsModuleParticipant() callID = " + callID + "farEndCallerID = " + farEndCallerID + ", farEndDisplayName = " + farEndDisplayName + ", isIncoming = " + isIncoming + ", dtmfSequence = " + dtmfSequence);
        this.jalvoTo = JalvoTo.JalvoToGood;
        this.callID = callID;
        this.farEndCallerID = farEndCallerID;
        this.farEndDisplayName = farEndDisplayName;
        this.isIncoming = isIncoming;
        // Incoming calls start in Ringing and outgoing calls in Connecting; callRinging and
        // callConnected check against these states.
        this.callState = isIncoming ? CallState.Ringing : CallState.Connecting;
        this.isOnRemoteHold = false;
        this.isOnLocalHold = false;
        this.isVoicemail = false;
        this.isGsmOn = false;
        this.isOnMute = false;
        this.isMediaReceived = false;
        this.startDate = new Date();
        // A null sequence is stored as an empty string, so getDtmf never returns null.
        this.dtmfSequence = dtmfSequence == null ? "" : dtmfSequence ;
        this.callListener = callListener;
        this.transferState = TransferState2.None;

        new Handler(Looper.getMainLooper());
    }

    /**
     * The proxy call is a toggle, so it is skipped when the flag already matches. Sending it
     * anyway would flip the native mute and leave it out of step with isOnMute. The local flag and
     * event come first, then the native toggle.
     */
    public void mute(boolean isMuteOn) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsModuleParticipant:Mute() setMuteOn = " + isMuteOn);

        if (this.isOnMute == isMuteOn) {
            return;
        }

        this.onMute(isMuteOn);
        TorsarixApiProxy.getInstance().toggleMute(this.getCallID());
    }

    /**
     * Builds the ParticipantErrorEvent that every rejected state transition posts. It is protected
     * so a subclass can supply its own event.
     */
    protected ParticipantErrorEvent createCallEndedEvent() {
        return new ParticipantErrorEvent();
    }

    /**
     * Posted after mute, GSM and hold changes. Listeners get no payload and must read the
     * participant's getters.
     */
    protected ParticipantChangedEvent createMuteChangedEvent() {
        return new ParticipantChangedEvent();
    }

    /**
     * A JSONException thrown while building the info escapes handleJalvoToResponse after jalvoTo
     * has already been updated.
     */
    protected JalvoToInfo createJalvoToEvent(VoipStateRecordCopy record, boolean isJalvoToChanged) throws JSONException {
        return new JalvoToInfo(record,isJalvoToChanged);
    }

    @Override
    public Date getCallConnectedTime() {
        return this.callConnectedTime;
    }

    @Override
    public Date getCallEndTime() {
        return this.endTime;
    }

    @Override
    public String getCallID() {
        return this.callID;
    }

    @Override
    public Date getCallStartTime() {
        return this.startDate;
    }

    @Override
    public CallState getCallState() {
        return this.callState;
    }

    @Override
    public String getDtmf() {
        return this.dtmfSequence;
    }

    @Override
    public String getFarEndCallerID() {
        return this.farEndCallerID;
    }

    @Override
    public String getFarEndDispalyName() {
        return this.farEndDisplayName;
    }

    @Override
    public String getHdapTraceId() {
        return this.hdapTraceId;
    }

    @Override
    public boolean getIsOnHold() {
        // Reports held if either side has placed the hold.
        return this.isOnLocalHold || this.isOnRemoteHold;
    }

    @Override
    public boolean getIsOnMute() {
        return this.isOnMute;
    }

    @Override
    public String getServerID() {
        // Returns null until updateCallHeaders has received a headers object containing this key.
        return this.callHeaders.get("X-HDAP-TraceId");
    }

    @Override
    public TransferState2 getTransferState() {
        return transferState;
    }

    public Map<String, String> getCallHeaders() {
        return this.callHeaders;
    }

    @Override
    public void hangup(boolean isDeleteMessageFromIVR) {
        // The one-argument form always notifies the listener.
        this.hangup(isDeleteMessageFromIVR,true);
    }

    @Override
    public void hangup(boolean isDeleteMessageFromIVR, boolean isNotifyListener) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsModuleParticipant:hangup() [callId = " + this.getCallID() + ", isDeleteMessageFromIVR = " + isDeleteMessageFromIVR + "]");
        callEnded();
        TorsarixApiProxy.getInstance().hangup(this.getCallID(), isDeleteMessageFromIVR);
        if(isNotifyListener){
            callListener.onCallEnded(this, CallEndedParam.endedLocaly);
        }

    }

    public JalvoTo getJalvoTo() {
        return jalvoTo;
    }

    @Override
    public boolean isGsmOn() {
        return this.isGsmOn;
    }

    @Override
    public boolean isIncoming() {
        return this.isIncoming;
    }

    @Override
    public boolean isMediaReceived() {
        return this.isMediaReceived;
    }

    @Override
    public boolean isOnLocalHold() {
        return this.isOnLocalHold;
    }

    @Override
    public boolean isOnRemoteHold() {
        return this.isOnRemoteHold;
    }

    @Override
    public boolean isVoicemail() {
        return this.isVoicemail;
    }

    /**
     * Stores the CalculatedQuality level from the record's data and posts a JalvoToInfo built from
     * the whole record.
     */
    public void handleJalvoToResponse(VoipStateRecordCopy response) throws JSONException {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "handleJalvoToResponse()");

        JalvoTo oldJalvoTo = this.jalvoTo;
        // getString throws JSONException when CalculatedQuality is missing; in that case
        // jalvoTo stays as it was and no event is posted.
        this.jalvoTo = JalvoTo.fromString(response.getData().getString("CalculatedQuality"));

        // An event is posted for every response; the flag only tells listeners whether the level
        // moved. The first response is compared against the initial JalvoToGood.
        boolean isJalvoToChanged = (oldJalvoTo == this.jalvoTo) ? false : true;

        AppSingleton.getInstance().getBus().post(createJalvoToEvent(response,isJalvoToChanged));
    }

    /**
     * Changes only the local flag and posts the changed event, without calling the native layer.
     * mute and toggleMute call this before they send the proxy toggle.
     */
    public  void onMute(boolean isOn) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsModuleParticipant:onMute() isOn = " + isOn);

        this.isOnMute = isOn;

        AppSingleton.getInstance().getBus().post(createMuteChangedEvent());
    }

    public void setHdapTraceId(String hdapTraceId) {
        this.hdapTraceId = hdapTraceId;
    }

    /**
     * Unlike the hold setters, this has no call-state check.
     */
    public void setIsOnGsm(boolean isOn) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsModuleParticipant:setIsOnGsm() isGsmOn = " + isOn);

        this.isGsmOn = isOn;

        AppSingleton.getInstance().getBus().post(createMuteChangedEvent());
    }

    public  void setIsOnLocalHold(boolean isOn){
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsModuleParticipant:setIsOnLocalHold() isOnLocalHold = " + isOn);

        // Hold is only meaningful on a connected call. In any other state the flags stay untouched
        // and no ParticipantChangedEvent is posted.
        if(this.callState != CallState.InProgress){
            LoggerProvider.getLogger().logErrorWithException(LogCategory.CALLS,"callState: "+this.callState,new InvalidParticipantStateException("CallsModuleParticipant:setIsOnLocalHold() Participant = " + this));
            AppSingleton.getInstance().getBus().post(createCallEndedEvent());
            return;
        }

        this.isOnLocalHold = isOn;
        // Media is treated as the inverse of hold: placing a hold clears isMediaReceived, and
        // releasing it sets the flag again.
        this.isMediaReceived = !isOn;

        AppSingleton.getInstance().getBus().post(createMuteChangedEvent());
    }

    public void setIsOnRemoteHold(boolean isOn) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsModuleParticipant:setIsOnRemoteHold() isOnRemoteHold = " + isOn);

        // Same InProgress rule as local hold.
        if(this.callState != CallState.InProgress){
            LoggerProvider.getLogger().logErrorWithException(LogCategory.CALLS,"callState: "+this.callState,new InvalidParticipantStateException("CallsModuleParticipant:setIsOnRemoteHold() Participant = " + this));
            AppSingleton.getInstance().getBus().post(createCallEndedEvent());
            return;
        }

        this.isOnRemoteHold = isOn;
        this.isMediaReceived = !isOn;

        AppSingleton.getInstance().getBus().post(createMuteChangedEvent());
    }

    public  void setIsVoicemail(boolean isVoicemail) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsModuleParticipant:setIsVoicemail() voicemail = " + isVoicemail);
        // No event is posted, so listeners learn of this only on a later event or query.
        this.isVoicemail = isVoicemail;
    }

    public void callConnected() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsModuleParticipant:callConnected()");

        // Only a call that has not yet connected may connect. A second callConnected on an
        // InProgress call is rejected, which keeps the first connected time.
        if(callState != CallState.Ringing && callState != CallState.Connecting) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.CALLS, "callState: " + this.callState, new InvalidParticipantStateException("CallsModuleParticipant:callConnected() Participant = " + this));
            AppSingleton.getInstance().getBus().post(createCallEndedEvent());
            return;
        }

        this.callState = CallState.InProgress;
        this.isMediaReceived = true;
        // callEnded relies on this being non-null to tell an answered call from an unanswered one.
        this.callConnectedTime = new Date();
    }

    public void callEnded() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsModuleParticipant:callEnded()");

        // Any non-Idle state may end, so a second callEnded is rejected and endTime keeps its
        // first value.
        if(callState == CallState.Idle) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.CALLS, "callState: " + this.callState, new InvalidParticipantStateException("CallsModuleParticipant:callEnded() Participant = " + this));
            AppSingleton.getInstance().getBus().post(createCallEndedEvent());
            return;
        }

        this.callState = CallState.Idle;
        this.isMediaReceived = false;

        //if we had call connected endTime is when we left the call --> now()
        //otherwise we never had call answered so callStart ==  callEnd
        if (getCallConnectedTime() != null) {
            this.endTime = new Date();
        } else {
            // Date is mutable, so the clone gives endTime its own object. For example, an
            // unanswered call started at 10:00:00 gets endTime 10:00:00 and a duration of zero,
            // and later changes to either Date leave the other alone.
            this.endTime = (Date) this.getCallStartTime().clone();
        }

    }

    public  void callRinging(boolean isRtpReceived){
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsModuleParticipant:callRinging()");

        // Only outgoing calls take ringing reports. An incoming participant is always rejected,
        // even though it starts in Ringing. Ringing to Ringing is allowed, so a later report can
        // update isMediaReceived from isRtpReceived.
        if( (callState != CallState.Connecting && callState != CallState.Ringing) || isIncoming ) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.CALLS, "callState: " + this.callState + "isIncoming: " + this.isIncoming, new InvalidParticipantStateException("CallsModuleParticipant:callRinging() Participant = " + this));
            AppSingleton.getInstance().getBus().post(createCallEndedEvent());
            return;
        }

        this.isMediaReceived = isRtpReceived;
        this.callState = CallState.Ringing;
    }

   /**
    * Every line starts with a prefix of a newline plus indentLevel tabs, and each field gets one
    * extra tab. For example, indentLevel 2 gives "\n\t\t{" followed by lines such as
    * "\n\t\t\tcallID = ...". hdapTraceId, jalvoTo and transferState are not printed.
    */
   public String toIndentedString(int indentLevel) {
        String indentationChars = "\n";

        for(int i = 0; i < indentLevel; ++i) {
            indentationChars = indentationChars + "\t";
        }

        String sb = indentationChars + "{" +
                indentationChars + "\tcallID = " + callID + "," +
                indentationChars + "\tisOnLocalHold = " + isOnLocalHold + "," +
                indentationChars + "\tisOnRemoteHold = " + isOnRemoteHold + "," +
                indentationChars + "\tisGsmOn = " + isGsmOn + "," +
                indentationChars + "\tisOnMute = " + isOnMute + "," +
                indentationChars + "\tcallState = " + callState + "," +
                indentationChars + "\tfarEndCallerID = " + farEndCallerID + "," +
                indentationChars + "\tfarEndDisplayName = " + farEndDisplayName + "," +
                indentationChars + "\tisVoicemail = " + isVoicemail + "," +
                indentationChars + "\tisIncoming = " + isIncoming + "," +
                indentationChars + "\tstartDate = " + startDate + "," +
                indentationChars + "\tconnectedDate = " + callConnectedTime + "," +
                indentationChars + "\tendDate = " + endTime + "," +
                indentationChars + "\tdtmfSequence = " + dtmfSequence + "," +
                indentationChars + "\tisMediaReceived = " + isMediaReceived + "," +
                indentationChars + "\tcallHeaders = " + callHeaders +
                indentationChars + "}" +
                '\n';
        return sb;
    }

    /**
     * Merges into the existing map without clearing it. Keys that are already present are
     * overwritten and the rest are kept. A null object, or one without a "headers" key, leaves the
     * map unchanged.
     */
    public void updateCallHeaders(JSONObject jsonProxy) {
        if (jsonProxy != null && jsonProxy.has("headers")) {
            JSONObject headersMap = jsonProxy.optJSONObject("headers");
            Iterator<String> keysOfMap = headersMap.keys();

            while(keysOfMap.hasNext()) {
                String key = keysOfMap.next();

                // The try sits inside the loop, so one unreadable value is logged and skipped
                // while the remaining headers are still stored.
                try {
                    this.callHeaders.put(key, headersMap.getString(key));
                } catch (JSONException e) {
                    LoggerProvider.getLogger().logErrorWithException(LogCategory.CALLS,"CallsModuleParticipant:updateCallHeadersMap() Failed to put header in JSON. Key: " + key,e);
                }
            }
        }
    }

    @Override
    public void sendDTMF(String dtmfKey) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsModuleParticipant:sendDTMF() [callId = " + this.getCallID() + ", dtmfKey = " + dtmfKey + "]");

        // Passed straight to the native layer with no call-state check; dtmfSequence is not
        // changed.
        TorsarixApiProxy.getInstance().sendDtmf(this.getCallID(), dtmfKey);
    }

    @Override
    public void setTransferState(TransferState2 transferState) {
        this.transferState = transferState;
    }

    @Override
    public String toString() {
        return this.toIndentedString(0);
    }

    @Override
    public void toggleMute() {
        // Unlike mute, this always flips the local flag and always sends the native toggle, so the
        // two stay paired only if every mute change goes through this class.
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsModuleParticipant:toggleMute() [callId = " + this.getCallID() + "]");

        this.onMute(!this.getIsOnMute());
        TorsarixApiProxy.getInstance().toggleMute(this.getCallID());
    }

    @Override
    public void answer() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsModuleParticipant:Answer() [callId = " + this.getCallID() + "]");

        // If callConnected rejects the state, it only posts the error event, and the native answer
        // and the listener notification below still run.
        this.callConnected();
        TorsarixApiProxy.getInstance().answer(this.getCallID());
        this.callListener.onParticipantChanged(this);
    }

    @Override
    public void transferCall(String number) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.CALLS, "CallsModuleParticipant:transferCall() [callId = " + this.getCallID() + ", number = " + number + "]");

        TorsarixApiProxy.getInstance().transferCall(this.getCallID(), number);
    }

    @Override
    public void updateHoldStatus(boolean hold, boolean isSwitchCalls) {
        // setIsOnLocalHold changes the local flag only while the call is InProgress, but the
        // native setHold below is sent in every state.
        LoggerProvider.getLogger().logInfoFormatted(LogCategory.CALLS,"CallsModuleParticipant:updateHoldStatus() - " +
                "enter. hold = " + hold + ", callId = " + this.getCallID(),
                ", isSwitchCalls = " + isSwitchCalls);

        this.setIsOnLocalHold(hold);
        TorsarixApiProxy.getInstance().setHold(hold, this.getCallID(),isSwitchCalls);
    }

    public void notifyCallFlag(boolean isRecordAudioToFileModeEnabled){
        // The mode is set on the proxy as a whole and carries no call ID, so it is not limited to
        // this participant.
        TorsarixApiProxy.getInstance().setRecordAudioToFileModeEnabled(isRecordAudioToFileModeEnabled);
    }

    /**
     * Built only as a log payload by the state checks and never thrown in this class. It extends
     * RuntimeException, so no caller has to declare it.
     */
    public static class InvalidParticipantStateException extends RuntimeException {
        public InvalidParticipantStateException(String errorMessage){
            super(errorMessage);
        }
    }
}
