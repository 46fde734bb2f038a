/*
 * Turns TorsaRix engine state records, which arrive on the app event bus at transport(), into
 * changes to at most two call objects: an active one and a waiting one. The static
 * TorsarixEventRouter picks a handler for each state. A handler looks up the participant by the
 * record's "CID", updates its flags, and may move calls between the two slots, re-route audio,
 * release audio ownership, or post notifications and LiveData values for the UI. User actions such
 * as dialing, swapping, merging and transfers go the other way: they update the slots first and
 * then call TorsarixApiProxy. All mutable state lives in the lazily created singleton, apart from
 * four static LiveData flags.
 */
package com.solvidor.calls;

import android.Manifest;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvidor.VOIPManagerAndroid.eVoipState;
import com.solvidor.api.account.SIPData;
import com.solvidor.calls.audioroute.AudioRouteState;
import com.solvidor.calls.audioroute.CallsAudioRouter;
import com.solvidor.calls.internal.CallsModuleParticipant;
import com.solvidor.calls.telemetry.TelemetryReporter;
import com.solvidor.infrastructure.utils.MyAppLifecycleEvent;

import app.account.AudioOwnerManager;
import app.account.InfrastructureManager;
import app.events.AppSingleton;
import com.squareup.otto.Subscribe;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.torsarix.ParticipantCallObject;
import app.torsarix.ParticipantListener;
import app.torsarix.VoipStateRecordCopy;
import app.torsarix.TorsarixApiProxy;
import fcm.FcmCallManager;
import jalvoto.JalvoToAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the bridge between the SDK layer and the Torsarix layer, and provides the following functions:
 * <ul>
 * <li>Handle TorsaRix events.</li>
 * <li>Call routing in terms of mapping between the call objects created by the SDK layer and the call objects created by the TorsaRix framework.</li>
 * <li>Hold Call object, active status indicator and reference to audio router.</li>
 * <li>Audio routing support including changing from on device audio routing to a bluetooth device and back.</li>
 * <li>Observe different event such as ringing and notify the relevant UI components.</li>
 * </ul>
 */
public class CallsManager implements ParticipantListener, CallsAudioRouter.RouteCallback {

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object and not a partly initialised one.
     */
    private static volatile CallsManager instance;
    /**
     * Monitor used only by getInstance to serialise the first construction.
     */
    private static final Object lock = new Object();
    /**
     * These flags are static so the static TorsarixEventRouter can post callsActive directly. They
     * are shared by every caller of the getters.
     */
    private final static MutableLiveData<Boolean> callsActive  = new MutableLiveData<>();
    /**
     * Posted by updateInCallState. It is true only when the active call's first participant is
     * InProgress or Connecting and the router's current device is EARPIECE; otherwise it is false.
     */
    private final static MutableLiveData<Boolean> earpieceActive  = new MutableLiveData<>();
    /**
     * Posted by updateRingingState. It is true when the active call's first participant is
     * incoming and Ringing, and false when there is no active call.
     */
    private final static MutableLiveData<Boolean> incomingRinging  = new MutableLiveData<>();
    /**
     * Posted by updateRingingState for the waiting call's first participant. Unlike
     * incomingRinging, it does not check whether the call is incoming, only whether it is Ringing.
     */
    private final static MutableLiveData<Boolean> waitingRinging  = new MutableLiveData<>();
    /**
     * Mirrors activeCall for observers. setActiveCall posts to it with postValue, so observers see
     * the change later on the main thread, and quick successive swaps may reach them only as the
     * last value.
     */
    protected MutableLiveData<ParticipantCallObject> activeCallData = new MutableLiveData<>();
    /**
     * The call that audio routing follows: getAudioRouteForCall depends only on whether this is
     * null. Assign it through setActiveCall so activeCallData stays in step.
     */
    protected ParticipantCallObject activeCall;
    /**
     * Second call slot. The shown code fills it only while an active call exists: a new incoming
     * call, the held previous call, or the call swapped out by switchCalls. onCallEnded promotes
     * it when the active call empties.
     */
    protected ParticipantCallObject waitingCall;
    /**
     * Last visibility reported by lifecycle events. handleReadyToRegister replays it so the engine
     * learns visibility that was set before it was ready.
     */
    private boolean appVisible = false;
    /**
     * Raw data of each MessageState_SendArsMessage record, for observers. The enriched copy goes
     * to the telemetry reporter instead.
     */
    private final MutableLiveData<JSONObject> telemetryData = new MutableLiveData<>();
    /**
     * Built in the constructor with the device lists from buildAudioRouteMap. It calls back into
     * this object through onRouteChanged.
     */
    private CallsAudioRouter audioRouter;
    /**
     * Created lazily by getTelemetryReporter on the first telemetry record, then reused.
     */
    private TelemetryReporter telemetryReporter;
    /**
     * Last registration state from the engine. Only handleRegistrationChanged writes it, and it
     * posts a notification only when the value flips.
     */
    private boolean registered = false;
    /**
     * Set from the TorsaRixState_Initialized and TorsaRixState_NotInitialized records; exposed
     * through isInitialized.
     */
    private boolean initialized = false;

    /**
     * Keeps TorsaRix audio in step with audio ownership. Audio is enabled only when Calls owns audio
     * with nothing pending. It is disabled when another owner is pending, or when the owner is not
     * Calls and Calls is not pending.
     */
    private Observer<AudioOwnerManager.AudioOwnerInfo> callStateObserver = new Observer<AudioOwnerManager.AudioOwnerInfo>() {
        @Override
        public void onChanged(@Nullable final AudioOwnerManager.AudioOwnerInfo info) {
            // A null ownership value is ignored, so audio stays in whatever state it was last set
            // to.
            if (info == null) {
                return;
            }

            // Example: owner Calls with pending null enables audio. If the owner is another module
            // and pending is Calls, neither branch runs, so nothing changes until the handover
            // completes and a new value arrives with pending cleared.
            if (info.owner == AudioOwnerManager.AudioOwner.Calls && info.pending == null) {
                TorsarixApiProxy.getInstance().setAudioActive(true);
            } else if (info.pending != AudioOwnerManager.AudioOwner.Calls) {
                // In-progress participants of both calls are put on hold before engine audio is
                // switched off, so no call stays live while audio belongs to another owner.
                if (activeCall != null) {
                    activeCall.holdInProgressParticipants();
                }
                if (waitingCall != null) {
                    waitingCall.holdInProgressParticipants();
                }
                TorsarixApiProxy.getInstance().setAudioActive(false);
            }
        }
    };

    /**
     * The constructor runs once per process through getInstance(). It subscribes to the config
     * event bus, prepares audio routing, copies names into CallsPreferences, and starts listening
     * for TorsaRix UI broadcasts and audio ownership changes.
     */
    protected CallsManager() {
        // Bus registration is what lets transport() and onApplicationLifecycleEvent receive
        // events. No record is routed until the first getInstance() call has built this object.
        AppSingleton.getInstance().getBus().register(this);
        // The route map must exist before the router starts. Passing this as the callback makes
        // route changes arrive at onRouteChanged.
        audioRouter = new CallsAudioRouter(buildAudioRouteMap(),this);
        audioRouter.init(CallsSdk.getContext());
        CallsPreferences.getInstance().setApplicationName(CallsSdk.getConfig().getApplicationName());
        CallsPreferences.getInstance().setPackageName(CallsSdk.getConfig().getPackageName());
        LocalBroadcastManager.getInstance(CallsSdk.getContext()).registerReceiver(new TorsaRixReceiver(), new IntentFilter("TorsaRix_Callback_On_UI_State.version_2"));
        // Ownership is observed last, after audioRouter and the call slots exist, because the
        // observer reads activeCall and waitingCall.
        AudioOwnerManager.getInstance().observe(callStateObserver);
    }

    /**
     * Double-checked locking. The unlocked check avoids synchronising once the instance exists.
     * The second check inside the lock stops two racing threads from both constructing, which
     * would register two bus subscribers and two broadcast receivers.
     */
    public static CallsManager getInstance(){
            if (instance == null){
                synchronized (lock) {
                    if (instance == null) {
                        instance = new CallsManager();
                    }
                }
            }
            return instance;
    }

    /**
     * Single point that changes activeCall, so that activeCallData always posts the new value. A
     * null is posted too, for example when onCallEnded promotes an empty waiting slot.
     */
    private void setActiveCall(ParticipantCallObject participantCallObject) {
        activeCall = participantCallObject;
        activeCallData.postValue(activeCall);
    }

    /**
     * Posts a CallErrorNotification for the given call id on the bus. The router uses it for
     * registration authentication errors with the pending push call id.
     */
    private void notifyError(String callId, CallsErrorCode reason) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsManager:onCreateIncomingCallFlowEvent(): - enter");
        AppSingleton.getInstance().getBus().post(createErrorNotification(callId,reason));
    }

    /**
     * GSM start only marks the participant; the router then falls through to handleHold, which may
     * release audio ownership. GSM end marks the participant and restarts routing for the current
     * state: None when there is no active call, Audio otherwise.
     */
    private void handleGsmState(VoipStateRecordCopy voipEventObject, boolean isOnGsm) throws JSONException {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsManager:onGsmState(): - enter with torsarixObject" + voipEventObject + ", GSM is " + (isOnGsm ? "On" : "Off"));
        // getString throws JSONException when CID is missing, and the router turns that into
        // IllegalTorsaRixEventDataException. That is stricter than the optString lookup the router
        // uses for headers.
        String callId = voipEventObject.getData().getString("CID");
        CallsModuleParticipant participant = findParticipantById(callId);
        if (participant != null) {
            participant.setIsOnGsm(isOnGsm);
        }
        if (!isOnGsm) {
            audioRouter.startRouting(getAudioRouteForCall());
        }
    }

    /**
     * Marks a local hold, then checks whether every participant of both calls is now held. If so,
     * refreshCallsState gives up the Calls audio ownership.
     */
    private void handleHold(VoipStateRecordCopy voipObject) throws JSONException {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:onHold():  [torsarixObject " + voipObject + "]");
        String localCallId = voipObject.getData().getString("CID");
        CallsModuleParticipant participant = findParticipantById(localCallId);
        if (participant != null) {
            participant.setIsOnLocalHold(true);
        }
        refreshCallsState();
    }

    /**
     * Runs once for every idle or inactive state. It resets transfer states, settles a pending
     * park on the waiting call, picks an end reason, removes the participant through onCallEnded,
     * then recomputes the ringing flags and audio ownership.
     */
    private void handleIdle(VoipStateRecordCopy voipEventObject) throws JSONException {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsManager:onIdle(): - enter with torsarixObject" + voipEventObject);
        String callId = voipEventObject.getData().getString("CID");
        // Transfer states of both slots are reset on any idle record, even when the idle call is
        // not part of the transfer.
        clearTransferStates();
        // This runs before the participant is removed, while waitingCall still holds this call id,
        // so a park that was STARTED can still be reported as failed.
        resumeWaitingCall(callId);
        CallsModuleParticipant participantOnIdle = findParticipantById(callId);
        if (participantOnIdle == null) {
            LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:onIdle() Call not found for call ID: " + callId);
        } else {
            voipEventObject.getData().optString("IdleType");
            CallStateChangeNotification.CallEndedParam callEndedParam;
            // Examples: Idle_Busy becomes busy, Idle_GSM becomes inGSM, Idle_WrongDest becomes
            // invalidNumber, and Idle_NotReg or Idle_NotAuth becomes generalError. NoAnswer,
            // NoBalance, NoPlan, plain Idle, Inactive and any other state end with none.
            switch (voipEventObject.getState()) {
                case CallState_Idle_Busy:
                    callEndedParam = CallStateChangeNotification.CallEndedParam.busy;
                    break;
                case CallState_Idle_GSM:
                    callEndedParam = CallStateChangeNotification.CallEndedParam.inGSM;
                    break;
                case CallState_Idle_WrongDest:
                    callEndedParam = CallStateChangeNotification.CallEndedParam.invalidNumber;
                    break;
                case CallState_Idle_General:
                case CallState_Idle_NotReg:
                case CallState_Idle_NotAuth:
                    callEndedParam = CallStateChangeNotification.CallEndedParam.generalError;
                    break;
                case CallState_Idle_NoAnswer:
                case CallState_Idle_NoBalance:
                case CallState_Idle_NoPlan:
                case CallState_Idle:
                case CallState_Inactive:
                default:
                    callEndedParam = CallStateChangeNotification.CallEndedParam.none;
                    break;
            }

            // The SIP reason overrides the state mapping. Example: an Idle_Busy record whose
            // Reason is Cause "200" and Protocol "SIP" ends as answeredElsewhere, not busy.
            if (isAnsweredElsewhere(voipEventObject)) {
                callEndedParam = CallStateChangeNotification.CallEndedParam.answeredElsewhere;
            }

            // The participant's own ended state is set before onCallEnded removes it and posts the
            // notification, so listeners see the participant already ended.
            participantOnIdle.callEnded();
            onCallEnded(participantOnIdle, callEndedParam);

            // The ringing flags and the release check run after onCallEnded has shifted the slots,
            // so they read the remaining calls.
            updateRingingState();
            refreshCallsState();
        }
    }

    /**
     * A media stream change only re-applies routing for the current state; the call slots and
     * participant flags are left alone.
     */
    private void handleMediaStreamChange(VoipStateRecordCopy voipEventObject) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:onMediaStreamChange() [torsarixEventObject = " + voipEventObject + "]");
        audioRouter.onCallStateChange(getAudioRouteForCall());
    }

    /**
     * Clears the mute flag of the matching participant. Records for unknown call ids are ignored.
     */
    private void handleMuteOff(VoipStateRecordCopy voipEventObject) throws JSONException {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsManager:onMuteOff(): - enter with torsarixObject" + voipEventObject);
        String callId = voipEventObject.getData().getString("CID");
        CallsModuleParticipant participant = findParticipantById(callId);
        if (participant != null) {
            participant.onMute(false);
        }
    }

    /**
     * Sets both slots' transfer state to None. Only handleIdle calls it, on every idle record.
     */
    private void clearTransferStates() {
        if (activeCall != null) {
            activeCall.setTransferState(Participant.TransferState2.None);
        }
        if (waitingCall != null) {
            waitingCall.setTransferState(Participant.TransferState2.None);
        }
    }

    /**
     * Sets the mute flag of the matching participant. Records for unknown call ids are ignored.
     */
    private void handleMuteOn(VoipStateRecordCopy voipEventObject) throws JSONException {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsManager:onMuteOn(): - enter with torsarixObject" + voipEventObject);
        String callId = voipEventObject.getData().getString("CID");
        CallsModuleParticipant participant = findParticipantById(callId);
        if (participant != null) {
            participant.onMute(true);
        }
    }

    /**
     * Acts only for a known call id. It marks the participant connected, tells the router that
     * calls exist, posts the state change, and then recomputes the earpiece flag from the router's
     * current device.
     */
    private void handleNewCallBegan(VoipStateRecordCopy voipEventObject) throws JSONException {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsManager:onNewCallBegan(): - enterwith torsarixObject" + voipEventObject);
        String callId = voipEventObject.getData().getString("CID");
        CallsModuleParticipant callsModuleParticipant = findParticipantById(callId);
        if (callsModuleParticipant != null) {
            callsModuleParticipant.callConnected();
            AudioRouteState audioRouteForCall = getAudioRouteForCall();
            audioRouter.onCallStateChange(audioRouteForCall);
            AppSingleton.getInstance().getBus().post(createCallStateNotification(callsModuleParticipant));
            updateInCallState();
        }
    }

    /**
     * Posts the raw record data as the latest telemetry value. The router calls this after
     * handleSendTelemetry has stored the enriched copy.
     */
    private void handleNewTelemetry(@NonNull VoipStateRecordCopy voipEventObject) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:onNewTelemetry() [torsarixEventObject = " + voipEventObject + "]");
        telemetryData.postValue(voipEventObject.getData());
    }

    private void handleReadyToRegister(VoipStateRecordCopy voipEventObject) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:onReadyToRegister() [torsarixEventObject = " + voipEventObject + "]");
        // Foreground state is sent again before registering, so TorsaRix learns the visibility that
        // was set before it was ready.
        if (appVisible) {
            setAppToGoForeground();
        }

        // The account's SIP data supplies the proxy server and credentials. TCP mode only changes
        // which port is sent.
        SIPData sipData = InfrastructureManager.getInstance().getAccountData().getSipData();
        String port = "5060";

        // Example: with TCP disabled, the fixed port above is used; with TCP enabled, the
        // account's proxy port replaces it.
        if (CallsPreferences.getInstance().isTcpEnabled()){
            port = sipData.getProxyPort();
        }
        TorsarixApiProxy.getInstance().register(sipData.getProxyServer(), port, sipData.getUserId(), sipData.getPassword());
    }

    /**
     * Maps each AudioRouteState to the devices the router may use. None, chosen by
     * getAudioRouteForCall when there is no active call, allows only the earpiece. Audio allows
     * headset, bluetooth, earpiece and speaker, listed in that order.
     */
    private Map<AudioRouteState, AudioDevice[]> buildAudioRouteMap() {
        Map<AudioRouteState, AudioDevice[]> audioRouteMap = new HashMap<>();

        AudioDevice [] initialRoutes = {
                AudioDevice.HEADSET,
                AudioDevice.BLUETOOTH,
                AudioDevice.EARPIECE,
                AudioDevice.SPEAKER,
        };

        AudioDevice [] audioRoutes = {
                AudioDevice.EARPIECE
        };

        audioRouteMap.put(AudioRouteState.None, audioRoutes);
        audioRouteMap.put(AudioRouteState.Audio, initialRoutes);

        return audioRouteMap;
    }

    /**
     * Sets the remote hold flag only. Unlike a local hold, it does not re-check audio ownership.
     * handleConnected and handleConnectedVoicemail clear it.
     */
    private void handleRemoteHold(@NonNull VoipStateRecordCopy voipEventObject) throws JSONException {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsManager:onRemoteHold(): - enter with torsarixObject" + voipEventObject);
        String callId = voipEventObject.getData().getString("CID");
        CallsModuleParticipant participant = findParticipantById(callId);
        if (participant != null) {
            participant.setIsOnRemoteHold(true);
        }
    }

    /**
     * Handles both CallState_Ringing and CallState_In_Progress, and passes true only for the
     * latter. Incoming participants are skipped, since their ringing state comes from the
     * AlertIncoming record.
     */
    private void handleRinging(VoipStateRecordCopy voipEventObject) throws JSONException {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsManager:onRinging(): - enter with torsarixObject" + voipEventObject);
        String callId = voipEventObject.getData().getString("CID");
        CallsModuleParticipant participant = findParticipantById(callId);
        boolean isRemoteInProgress = voipEventObject.getState() == eVoipState.CallState_In_Progress;
        if (participant != null && !participant.isIncoming()) {
            participant.callRinging(isRemoteInProgress);
            AppSingleton.getInstance().getBus().post(createCallStateNotification(participant));
        }
    }

    /**
     * Adds JalvoToAdapter prediction fields to the record data and hands the result to the
     * reporter. The reporter is created on this first use, so its account fields reflect the
     * account at that moment.
     */
    private void handleSendTelemetry(VoipStateRecordCopy voipEventObject) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:onSendTelemetry() [torsarixEventObject = " + voipEventObject + "]");
        JSONObject data = JalvoToAdapter.addPredictionData(voipEventObject.getData());
        getTelemetryReporter().saveTelemetry(data);
    }

    /**
     * Posts a SipDataChangedEvent. The router calls this for CallState_Idle_NotAuth and
     * RegState_NotAuthErr.
     */
    private void handleSipDataChanged() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsManager:onSipDataChanged(): - enter");
        AppSingleton.getInstance().getBus().post(createSipRegistrationNotification2());
    }

    /**
     * Stores the engine's initialisation flag for isInitialized; nothing else reacts to it here.
     */
    private void handleTorsarixInitializationChanged(boolean isTorsarixInitialized) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:onTorsarixInitializationChanged() isTorsarixInitizlied: " + isTorsarixInitialized);
        initialized = isTorsarixInitialized;
    }

    /**
     * Posts only when the value flips. Example: Registering and then UnRegistered both map to
     * false, so only the first of them posts, and only if the state was registered before.
     */
    private void  handleRegistrationChanged(boolean isRegistered) {
        if (registered != isRegistered) {
            registered = isRegistered;
            AppSingleton.getInstance().getBus().post(createSipRegistrationNotification());
        }
    }

    /**
     * Ownership is released when each slot is either empty or has every participant on hold.
     * Example: no active call and a waiting call fully on hold releases it. An active call with
     * one in-progress participant keeps it.
     */
    private void refreshCallsState() {
        boolean isReleaseNeeded = (activeCall == null || activeCall.areAllOnHold()) && (waitingCall == null || waitingCall.areAllOnHold());
        if (isReleaseNeeded) {
            AudioOwnerManager.getInstance().freeAudioOwnership(AudioOwnerManager.AudioOwner.Calls);
        }
    }

    /**
     * Requests an attended transfer between the first participants of the two calls. By default
     * the active call is the source and the waiting call the destination. Example: if the active
     * participant is AttendedTransferStarted, the roles swap and the waiting call becomes the
     * source. With either call missing, it posts transferFailed for the remaining participant and
     * returns false.
     */
    private boolean transferCallsNow() {

        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:transferNow()");

        Participant participantActive = getActiveCall() == null ? null :
                getActiveCall().getParticipants().get(0);
        Participant participantWaiting =
                getWaitingCall() == null ? null : getWaitingCall().getParticipants().get(0);


        if (participantActive != null && participantWaiting != null) {
            String destinationCallId = participantWaiting.getCallID();
            String sourceCallId = participantActive.getCallID();
            if (participantActive.getTransferState() == Participant.TransferState2.AttendedTransferStarted) {
                sourceCallId = participantWaiting.getCallID();
                destinationCallId = participantActive.getCallID();
            }
            // The destination call id goes first and the source second, matching how the ids were
            // chosen above.
            TorsarixApiProxy.getInstance().warmTransferCall(destinationCallId, sourceCallId);
            return true;
        } else {
            LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:transferNow() - we got null on one of the call objects while trying to attended transfer them, probably one of the calls got hangup while trying to attended transfer.");
            Participant participant = participantActive != null ? participantActive : participantWaiting;
            CallStateChangeNotification notification =
                    getInstance().createCallEndedNotification(participant, CallStateChangeNotification.CallEndedParam.transferFailed);
            AppSingleton.getInstance().getBus().post(notification);
            return false;
        }
    }

    /**
     * Each flag is posted every time, as false when its slot is empty, so observers always get a
     * fresh value after slots change.
     */
    private void updateRingingState() {
        boolean incomingRingingState = false;
        boolean waitingRingingState = false;
        if (activeCall != null && !activeCall.getParticipants().isEmpty()){
            Participant participant = activeCall.getParticipants().get(0);
            if (participant != null && participant.isIncoming() && participant.getCallState() == Participant.CallState.Ringing) {
                incomingRingingState = true;
            }
            else {
                incomingRingingState = false;
            }
        }
        incomingRinging.postValue(incomingRingingState);

        if (waitingCall != null && !waitingCall.getParticipants().isEmpty()) {
            Participant participant = waitingCall.getParticipants().get(0);
            if (participant != null && participant.getCallState() == Participant.CallState.Ringing) {
                waitingRingingState = true;
            }
            else {
                waitingRingingState = false;
            }
        }
        waitingRinging.postValue(waitingRingingState);
    }

    /**
     * Recomputes earpieceActive from the router's current device and the active call's first
     * participant. Example: InProgress on EARPIECE gives true; InProgress on SPEAKER, or Ringing
     * on EARPIECE, gives false.
     */
    private void updateInCallState() {
        AudioDevice newAudioRoute = audioRouter.getCurrentDevice();
        boolean isEarpieceActive = false;
        if (activeCall != null){
            Participant participant = activeCall.getParticipants().get(0);
            if (participant != null) {
                boolean isCallConnected = participant.getCallState() == Participant.CallState.InProgress ||
                        participant.getCallState() == Participant.CallState.Connecting;
                if (isCallConnected && newAudioRoute == AudioDevice.EARPIECE) {
                    isEarpieceActive = true;
                } else {
                    isEarpieceActive = false;
                }
            }
        }
        earpieceActive.postValue(isEarpieceActive);
    }

    /**
     * A SIP info record with a ParkLot value, received while a waiting call exists, transfers the
     * active call into the waiting one. It marks both calls ParkCallTransferStarted and starts the
     * park operation on the waiting call with that lot. The result is reported later by
     * handleTransferAccepted on success, or by resumeWaitingCall on idle for failure.
     */
    private void handleParkLot(VoipStateRecordCopy voipEventObject) throws JSONException {
        if (waitingCall != null && voipEventObject.getData().has("ParkLot")) {
            Long parkLot = voipEventObject.getData().getLong("ParkLot");
            if (transferCallsNow()) {
                getActiveCall().setTransferState(Participant.TransferState2.ParkCallTransferStarted);
                getWaitingCall().setTransferState(Participant.TransferState2.ParkCallTransferStarted);
                if (waitingCall != null) {
                    waitingCall.startOperation(parkLot);
                }
            }
        }
    }

    /**
     * A waiting call that goes idle while its park is STARTED reports a failed park.
     * handleTransferAccepted reports success for the same state.
     */
    private void resumeWaitingCall(String callId) {
        if (waitingCall != null && waitingCall.getCallID().equals(callId) &&
                waitingCall.getOperationStatus().getParkState() == CallParkState.ParkState.STARTED) {
            waitingCall.setOperationResult(false);
        }
    }

    /**
     * Has three outcomes. An attended transfer in progress is ignored here, because
     * handleTransferFinished reports it. A started park on the matching waiting call is marked
     * successful. Any other accepted transfer posts transferAccepted and hangs up the active call.
     */
    private void handleTransferAccepted(VoipStateRecordCopy voipEventObject) throws JSONException {
        String callId = voipEventObject.getData().getString("CID");
        CallsModuleParticipant participantOnTransferAccep = CallsManager.getInstance().findParticipantById(callId);
        if (participantOnTransferAccep == null) {
            LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:handleTransferAccepted() Call not found for call ID: " + callId);
        } else {
            Participant.TransferState2 transferState = participantOnTransferAccep.getTransferState();
            if (transferState == Participant.TransferState2.AttendedTransferStarted) {
                LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:handleTransferAccepted() Call is in attended transfer flow");
                return;
            }
            if (waitingCall != null && waitingCall.getCallID().equals(callId) &&
                    waitingCall.getOperationStatus().getParkState() == CallParkState.ParkState.STARTED){
                waitingCall.setOperationResult(true);
                return;
            }
            CallStateChangeNotification notification =
                    CallsManager.getInstance().createCallEndedNotification(participantOnTransferAccep, CallStateChangeNotification.CallEndedParam.transferAccepted);
            AppSingleton.getInstance().getBus().post(notification);
            // This is the call in the active slot, which need not be the call named by CID.
            CallSessionManager activeCall = CallsManager.getInstance().getActiveCall();
            if (activeCall == null) {
                LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:handleTransferAccepted() - active call is NULL");
                return;
            }
            activeCall.hangup(false);
        }
    }

    /**
     * Reports an attended transfer result for the participant that did not start it. Example:
     * active is AttendedTransferStarted and waiting is None, so the notification names the waiting
     * participant. If both or neither started, nothing is posted.
     */
    private void handleTransferFinished(@NonNull CallStateChangeNotification.CallEndedParam callEndedParam) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:handleTransferFinished()");
        Participant participantActive = getActiveCall() == null ? null :
                getActiveCall().getParticipants().get(0);
        Participant participantWaiting =
                getWaitingCall() == null ? null : getWaitingCall().getParticipants().get(0);
        if (participantActive != null && participantWaiting != null) {
            // the notification is sent for the participant that did not start the attended transfer
            Participant participant;
            if (participantActive.getTransferState() == Participant.TransferState2.AttendedTransferStarted &&
                    participantWaiting.getTransferState() != Participant.TransferState2.AttendedTransferStarted) {
                participant = participantWaiting;
            }
            else if (participantWaiting.getTransferState() == Participant.TransferState2.AttendedTransferStarted &&
                    participantActive.getTransferState() != Participant.TransferState2.AttendedTransferStarted){
                participant = participantActive;
            }
            else {
                LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS,
                        "CallsManager:handleTransferFinished() no call has a transferred state");
                return;
            }

            AppSingleton.getInstance().getBus().post(createCallEndedNotification(participant, callEndedParam));
        } else {
            LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS,
                    "CallsManager:handleTransferFinished() less than two calls (no active or no waiting)");
        }
    }

    /**
     * Checks the record's optional Reason object. Example: Cause "200" with Protocol "SIP" gives
     * true; Cause "486", another protocol, or no Reason gives false.
     */
    private boolean isAnsweredElsewhere(@NonNull VoipStateRecordCopy voipEventObject) {
        JSONObject reason = voipEventObject.getData().optJSONObject("Reason");
        if (reason == null) {
            return false;
        }
        String cause = reason.optString("Cause");
        String protocol = reason.optString("Protocol");
        return cause != null && cause.equals("200") && protocol != null && protocol.equals("SIP");
    }

    private void handleAlertIncoming(VoipStateRecordCopy voipEventObject) throws JSONException {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsManager:onAlertIncoming(): - enter with torsarixObject" + voipEventObject);
        // CID, VID and DisplayName are required, so a missing one throws JSONException, and the
        // router rethrows that as IllegalTorsaRixEventDataException. Incoming calls start with an
        // empty DTMF sequence.
        ParticipantCallObject participantCallObject = createCallObject(voipEventObject.getData().getString("CID"),
                voipEventObject.getData().getString("VID"),
                voipEventObject.getData().getString("DisplayName"),
                true,
                "");

        // Goes into the active slot when both are empty, or into the waiting slot when only an
        // active call exists. The existing active call is not put on hold here.
        setNewCallActiveOrWaiting(participantCallObject);

        // The cast holds because createCallObject always builds a CallsModuleParticipant.
        // updateCallHeaders is only on that type.
        CallsModuleParticipant participant = (CallsModuleParticipant)participantCallObject.getParticipants().get(0);
        participant.updateCallHeaders(voipEventObject.getData());

        AppSingleton.getInstance().getBus().post(createCallStateNotification(participantCallObject.getParticipants().get(0)));
    }

    /**
     * Quality responses are passed only to a participant of the active call. Participants of the
     * waiting call are just logged.
     */
    private void handleJalvoTo(VoipStateRecordCopy voipEventObject) throws JSONException {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:onJalvoTo()");
        String callId = voipEventObject.getData().getString("CID");
        CallsModuleParticipant participant = findParticipantById(callId);
        if (participant != null && getActiveCall().hasParticipant(participant)) {
            participant.handleJalvoToResponse(voipEventObject);
        } else {
            LoggerProvider.getLogger().logInfoFormatted(Logger2.LogCategory.CALLS, "onJalvoTo none active call CID:%s", callId);
        }
    }

    /**
     * The confirmed state needs no action; it is only logged.
     */
    private void handleConfirmed(VoipStateRecordCopy voipEventObject) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsManager:onConfirmed(): - enter with torsarixObject" + voipEventObject);
        // Do nothing
    }

    /**
     * A connected record clears both hold flags and stores the X-HDAP-TraceId header. The trace id
     * becomes null when the record has no headers object. The ringing flags are then recomputed,
     * because a call that was ringing may now be connected.
     */
    private void handleConnected(VoipStateRecordCopy voipEventObject) throws JSONException {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsManager:onConnected(): - enter with torsarixObject" + voipEventObject);
        JSONObject eventData = voipEventObject.getData();
        String callId = eventData.getString("CID");
        JSONObject headers = eventData.optJSONObject("headers");
        String traceId = headers != null ? headers.optString("X-HDAP-TraceId") : null;
        CallsModuleParticipant participant = findParticipantById(callId);
        if (participant != null) {
            participant.setIsOnRemoteHold(false);
            participant.setIsOnLocalHold(false);
            participant.setHdapTraceId(traceId);
        }
        updateRingingState();
    }

    /**
     * Marks the participant as a voicemail connection and clears both hold flags, as
     * handleConnected does. The ringing flags and trace id are not touched.
     */
    private void handleConnectedVoicemail(VoipStateRecordCopy voipEventObject) throws JSONException {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsManager:onConnectedVoicemail(): - enter with torsarixObject" + voipEventObject);
        String callId = voipEventObject.getData().getString("CID");
        CallsModuleParticipant participant = findParticipantById(callId);
        if (participant != null) {
            participant.setIsVoicemail(true);
            participant.setIsOnRemoteHold(false);
            participant.setIsOnLocalHold(false);
        }
    }

    /**Adds the input call and makes it the Active Call.
     * If there is no active call, then the input becomes the new Active Call
     * If there is an active call but no waiting call, the active call is put on hold and becomes the Waiting Call,
     * and the input becomes the new Active Call
     * If there are existing Active and Waiting calls, then the input call is ignored.
     *
     * @param callObjectToAdd  Call Object to be added to calls
     * @return true if able to add call or false if not.
     */
    protected boolean addToCallsAndMakeActive(ParticipantCallObject callObjectToAdd) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:addToCallsAndMakeActive() [callObject = " + callObjectToAdd + "]");
        if (callObjectToAdd == null) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.CALLS, "CallsManager:addToCallsAndMakeActive() - tried to add a null call object");
            return false;
        }
        if (activeCall != null && waitingCall != null){
            LoggerProvider.getLogger().logError(Logger2.LogCategory.CALLS, "CallsManager:addToCallsAndMakeActive() - there are two active calls, cannot add another");
            return false;
        }
        if (activeCall == null){
            LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:addToCallsAndMakeActive() - no active calls creating one");
            setActiveCall(callObjectToAdd);
        } else {
            LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:addToCallsAndMakeActive() - an active call exists putting it on hold");
            // The current active call is put on hold before it moves to the waiting slot.
            activeCall.updateHoldStatus(true,false);
            // The old active call is saved into waitingCall before setActiveCall replaces it;
            // reversing these two lines would lose it.
            waitingCall = activeCall;
            setActiveCall(callObjectToAdd);
        }
        return true;
    }

    /**
     * After the transfer request succeeds, the participant that did not start the attended
     * transfer is marked AttendedTransferredTo. Example: waiting is AttendedTransferStarted, so
     * the active participant is marked. If transferCallsNow fails, no state is changed.
     */
    public void completeAttendedTransfer() {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:attendedTransferTransferNow()");
        if (transferCallsNow()) {
            Participant participantActive = getActiveCall().getParticipants().get(0);
            Participant participantWaiting = getWaitingCall().getParticipants().get(0);

            if (participantActive.getTransferState() == Participant.TransferState2.AttendedTransferStarted) {
                participantWaiting.setTransferState(Participant.TransferState2.AttendedTransferredTo);
            } else if (participantWaiting.getTransferState() == Participant.TransferState2.AttendedTransferStarted) {
                participantActive.setTransferState(Participant.TransferState2.AttendedTransferredTo);
            }
        }
    }

    /**
     * Asks the router only; engine state is not consulted.
     */
    public boolean isAudioDeviceAvailable(AudioDevice device) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:audioDeviceAvailable() device: "+device);
        return audioRouter.isDeviceAvailable(device);
    }

    /**
     * The router chooses the device. The chosen device is then readable through getAudioRoute.
     */
    public void changeAudioRoute(AudioDevice newRouting) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:changeAudioRoute() newRouting: "+ newRouting);
        audioRouter.selectDevice(newRouting);
    }

    public boolean checkTorsarixLibrary(){
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:checkTorsarixLibrary()");
        return TorsarixApiProxy.getInstance().checkTorsarixLibrary();
    }

    /**
     * Resets only the stored mute-incoming preference, which later startTorsarix calls read.
     * Unlike setAudioPathEnabled, it sends nothing to the running engine.
     */
    public void resetAudioSettings() {
        CallsPreferences.getInstance().setMuteIncomingCalls(false);
    }

    /**Creates a Call Object
     *
     * @param callId   Unique identifier of the call
     * @param callerId  Far end caller ID
     * @param callerDisplayName  Display Name used for call
     * @param incoming  Boolean to denote if call is incoming or outgoing
     * @return  ParticipantCallObject
     */
    protected ParticipantCallObject createCallObject(String callId, String callerId, String callerDisplayName, boolean incoming, String dtmfSequence) {
        // The participant gets this manager as its listener, so its changes come back through
        // onParticipantChanged and onCallEnded. The call object takes the same callId as its own
        // id.
        final CallsModuleParticipant newParticipant = new CallsModuleParticipant(callId,
                callerId, callerDisplayName, incoming, dtmfSequence, this);

        return new ParticipantCallObject(newParticipant, callId);
    }

    /***
     * @param participant the call party associated with this event
     * @return an indicative event object that represents a call state change.
     */
    protected CallStateChangeNotification createCallStateNotification(Participant participant){
        // Notification factories are protected, so a subclass can substitute its own notification
        // objects for everything this class posts.
        return new CallStateChangeNotification(participant);
    }

    /***
     * @param participant the call party associated with this event
     * @param callEndedParam the reason for the call being ended
     * @return an indicative event object that represents a call state change.
     */
    protected CallStateChangeNotification createCallEndedNotification(Participant participant,
                                                                      CallStateChangeNotification.CallEndedParam callEndedParam){
        return new CallStateChangeNotification(participant,callEndedParam);
    }

    protected CallsStateNotification createCallsStateNotification() {
        return new CallsStateNotification();
    }

    /**
     * The router consumes the device or route record first, so the earpiece flag recomputed next
     * sees the updated current device.
     */
    void handleAudioRouteEvent(VoipStateRecordCopy voipEventObject){
        audioRouter.onVoipEvent(voipEventObject);
        updateInCallState();
    }

    protected CallErrorNotification createErrorNotification(String callId, CallsErrorCode reason){
        return new CallErrorNotification(callId, reason);
    }

    protected SipConnectionRegistrationChangedNotification createSipRegistrationNotification(){
        return new SipConnectionRegistrationChangedNotification();
    }

    protected SipDataChangedEvent createSipRegistrationNotification2(){
        return new SipDataChangedEvent();
    }

    /**
     * If an active call exists, its park state is reset before the park service's number is dialed.
     */
    public void dialParkService() {
        if (activeCall != null) {
            activeCall.resetOperationStatus();
        }
        makeCall("*103", "*103","");
    }

    public static class IllegalTorsaRixEventDataException extends RuntimeException {

        public IllegalTorsaRixEventDataException(String torsarixObjectJson) {
            super(torsarixObjectJson);
            LoggerProvider.getLogger().logError(Logger2.LogCategory.CALLS, "IllegalTorsaRixEventDataException:IllegalTorsaRixEventDataException():  [torsarixObject.toString]" + torsarixObjectJson);
        }

    }

    /**
     * Example: with no active call, routing uses None, which allows only the earpiece. With any
     * active call, including one that is still ringing, it uses Audio.
     */
    protected AudioRouteState getAudioRouteForCall() {
        if (activeCall == null) return AudioRouteState.None;
        return AudioRouteState.Audio;
    }

    public CallSessionManager getActiveCall() {
        return activeCall;
    }

    /**
     * Forwards background state to the engine. onApplicationLifecycleEvent calls it when the app
     * becomes invisible.
     */
    public void setAppToGoBackground() {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:setAppToGoBackground()");
        TorsarixApiProxy.getInstance().setAppGoToBackground();
    }

    public MutableLiveData<ParticipantCallObject> getActiveCallData() {
        return activeCallData;
    }

    /**
     * Forwards foreground state to the engine. Called on visibility and again when the engine
     * becomes ready to register.
     */
    public void setAppToGoForeground() {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:setAppToGoForeground()");
        TorsarixApiProxy.getInstance().setAppGoToForeground();
    }

    public boolean isAudioQualityDevModeEnabled(){
        return CallsPreferences.getInstance().isAudioQualityDevMode();
    }

    /**
     * The preference is stored for later startTorsarix calls and also applied to the running
     * engine now.
     */
    public void setAudioQualityDevMode(boolean enable){
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:setAudioQualityDevMode() [enable =" +  enable + "]");
        CallsPreferences.getInstance().setAudioQualityDevMode(enable);
        TorsarixApiProxy.getInstance().setQualityDeveloperMode(enable);
    }

    public String getTorsarixFrameworkVersion() {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:getTorsaRixFrameworkVersion()");
        return TorsarixApiProxy.getInstance().getFrameworkVersion();
    }

    /**
     * Applies only to the running engine and is not stored. startTorsarix sets it again from its
     * own argument.
     */
    public void setDeadRtpLogicMode(boolean enable){
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:setDeadRtpLogicMode() [enable =" +  enable + "]");
        TorsarixApiProxy.getInstance().enableUseDeadRtpLogic(enable);
    }

    public AudioDevice getAudioRoute() {
        return audioRouter.getCurrentDevice();
    }

    public void setDisplayName(String displayName){
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:setDisplayName() [displayName = " + displayName + "]");
        TorsarixApiProxy.getInstance().setDisplayName(displayName);
    }

    public MutableLiveData<Boolean> getIncomingRinging() {
        return incomingRinging;
    }

    /**
     * The flag is stored as the mute-incoming preference, which later startTorsarix calls pass on,
     * and is also applied to the running engine as the mute-this-device setting.
     */
    public void setAudioPathEnabled(boolean accessEnable){
        CallsPreferences.getInstance().setMuteIncomingCalls(accessEnable);
        TorsarixApiProxy.getInstance().setMuteThisDevice(accessEnable);
    }

    @Override
    public void onCallEnded(Participant participant, CallStateChangeNotification.CallEndedParam callEndedParam) {
        if (activeCall != null && activeCall.removeParticipant(participant)){
            if (activeCall.count() == 0){
                setActiveCall(waitingCall);
                waitingCall = null;
            } else if (activeCall.count() == 1){
                activeCall.setParticipantsActive(false);
            }
        } else if (waitingCall != null && waitingCall.removeParticipant(participant)) {
            if (waitingCall.count() == 0){
                waitingCall = null;
            }
        }

        // Routing is re-applied after the slots change, so ending the last call moves routing to
        // None.
        audioRouter.onCallStateChange(getAudioRouteForCall());
        AppSingleton.getInstance().getBus().post(createCallEndedNotification(participant, callEndedParam));
    }

    public MutableLiveData<Boolean> getWaitingRinging() {
        return waitingRinging;
    }

    /**
     * Used for incoming calls. Unlike addToCallsAndMakeActive, the new call never displaces the
     * active one. With both slots already filled, the call object is not stored, but the ringing
     * flags are still recomputed.
     */
    protected void setNewCallActiveOrWaiting(ParticipantCallObject newCallObject) {
        if (activeCall == null && waitingCall == null) {
            LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:setNewCallActiveOrWaiting():  set as active call");
            setActiveCall(newCallObject);
        } else if (activeCall != null && waitingCall == null) {
            LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:setNewCallActiveOrWaiting():  set as waiting call");
            waitingCall = newCallObject;
        } else {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.CALLS, "CallsManager:setNewCallActiveOrWaiting():  incoming call arrive from torsarix even though two calls are already placed");
        }
        updateRingingState();
    }

    @Override
    public void onRouteChanged() {
        AppSingleton.getInstance().getBus().post(createCallsStateNotification());
    }

    public MutableLiveData<Boolean> getCallsActive() {
        return callsActive;
    }

    /**
     * The SRTP preference is stored and also applied to the running engine.
     */
    public void setSrtp(boolean srtp){
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:setSrtp() [enable =" +  srtp + "]");
        CallsPreferences.getInstance().setAudioSrtpMode(srtp);
        TorsarixApiProxy.getInstance().setSrtpEnabled(srtp);
    }

    @Override
    public void onParticipantChanged(Participant participant) {
        AppSingleton.getInstance().getBus().post(createCallStateNotification(participant));
    }

    public MutableLiveData<Boolean> getEarpieceActive() {
        return earpieceActive;
    }

    /**
     * TorsaRix starts only with a registered user and RECORD_AUDIO granted. Otherwise an error is
     * posted for the pending push call id and nothing starts. The dead-RTP setting is applied
     * before startTorsarix so the start uses it.
     */
    public void startTorsarix(String sipHeaderFields, String inviteTimeout, String pushToken, boolean useDeadrtp) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsManager:startTorsaRix - enter");
        // Missing account data counts the same as a logged-out user.
        if (InfrastructureManager.getInstance().getAccountData() == null || !InfrastructureManager.getInstance().getAccountData().isLoggedIn()) {
            LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:startTorsaRix() - No user registered. Not starting TorsaRix");
            AppSingleton.getInstance().getBus().post(createErrorNotification(FcmCallManager.getInstance().getPendingCallId(), CallsErrorCode.USER_NOT_REGISTERED));
            return;
        }


        if (!hasRecordAudioPermission()) {
            LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:startTorsaRix() - No audio permission. Not starting TorsaRix");
            AppSingleton.getInstance().getBus().post(createErrorNotification(FcmCallManager.getInstance().getPendingCallId(), CallsErrorCode.NO_AUDIO_PERMISSION));
            return;
        }

        TorsarixApiProxy.getInstance().enableUseDeadRtpLogic(useDeadrtp);

        // Other options are read from CallsPreferences at this moment. A later change reaches the
        // running engine only through its own setter, such as setAudioQualityDevMode or
        // setAudioPathEnabled.
        TorsarixApiProxy.getInstance().startTorsarix("",
            InfrastructureManager.getInstance().getAccountData().isMobileTlsEnabled(),
            true,
            true,
            100000,
            inviteTimeout,
            2,
            600,
            CallsPreferences.getInstance().getApplicationName(),
            CallsPreferences.getInstance().getPackageName(),
            CallsPreferences.getInstance().isAudioQualityDevMode(),
            CallsPreferences.getInstance().getCallRejectDelayTime(),
            sipHeaderFields,
            CallsPreferences.getInstance().isMuteIncomingCalls(),
            pushToken);
    }

    /**
     * Find a Participant by its call Id
     * @param callId callId of participant
     * @return the participant of the active or waiting call, or null if none has this call Id
     */
    protected CallsModuleParticipant findParticipantById(@NonNull String callId) {
        // The active call is searched first, so if both calls held the same id, the active
        // participant would be returned.
        if (activeCall != null && activeCall.findParticipant(callId) != null) {
            return (CallsModuleParticipant) activeCall.findParticipant(callId);
        }
        if (waitingCall != null && waitingCall.findParticipant(callId) != null) {
            return (CallsModuleParticipant) waitingCall.findParticipant(callId);
        }
        return null;
    }

    /**
     * Marks the active call as the one that started an attended transfer. transferCallsNow,
     * completeAttendedTransfer and handleTransferFinished read this state to decide direction and
     * whom to report. It expects an active call.
     */
    public void startAttendedTransfer() {
        activeCall.setTransferState(Participant.TransferState2.AttendedTransferStarted);
    }

    /**
     * Random UUID strings are used both for outgoing calls and for push-started calls.
     */
    protected String generateCallId() {
        return UUID.randomUUID().toString();
    }

    /**
     * The waiting call is hung up first, then the active one, and only then is the engine
     * destroyed.
     */
    public void stopService() {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:stopService()");
        if (waitingCall != null) {
            waitingCall.hangup(false);
        }
        if (activeCall != null) {
            activeCall.hangup(false);
        }
        TorsarixApiProxy.getInstance().destroyTorsarix();
    }

    public boolean isSrtpEnabled(){
        return CallsPreferences.getInstance().isAudioSrtpMode();
    }

    /**
     * Example: A is active and B is waiting. A is held and B resumed, then B becomes active and A
     * waiting, and routing is re-applied. With fewer than two calls, only a log line is written.
     */
    public void switchCalls() {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:switchCalls()");
        if (activeCall == null || waitingCall == null) {
            LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:switchCalls() less than two call objects available. activeCallObject = " + activeCall + " waitingCallObject = " + waitingCall);
            return;
        }
        activeCall.updateHoldStatus(true,true);
        waitingCall.updateHoldStatus(false,true);
        ParticipantCallObject temp = activeCall;
        setActiveCall(waitingCall);
        waitingCall = temp;
        audioRouter.onCallStateChange(getAudioRouteForCall());
    }

    public boolean isRegistered() {
        return registered;
    }

    public MutableLiveData<JSONObject> getTelemetryData() {
        return telemetryData;
    }

    /**
     * Built once, on first use. Without account data, the identity fields are empty strings, and
     * the reporter keeps them for the life of the process. start() is called only on creation.
     */
    protected TelemetryReporter getTelemetryReporter() {
        if (telemetryReporter == null) {
            if (InfrastructureManager.getInstance().getAccountData() != null) {
                SIPData sipData = InfrastructureManager.getInstance().getAccountData().getSipData();
                telemetryReporter = new TelemetryReporter(
                        CallsSdk.getContext().getFilesDir(),
                        InfrastructureManager.getInstance().getAccountData().getEmail(),
                        InfrastructureManager.getInstance().getAccountData().getAccountId(),
                        InfrastructureManager.getInstance().getAccountData().getUsername(),
                        sipData.getUserId(),
                        InfrastructureManager.getInstance().getAccountData().getExtension(),
                        TelemetryReporter.Topic.torsarix,
                        3000,
                        1800L,
                        CallsSdk.getContext());
            } else {
                telemetryReporter = new TelemetryReporter(
                        CallsSdk.getContext().getFilesDir(),
                        "",
                        "",
                        "",
                        "",
                        "",
                        TelemetryReporter.Topic.torsarix,
                        3000,
                        1800L,
                        CallsSdk.getContext());
            }
            telemetryReporter.start();
        }
        return telemetryReporter;
    }

    public CallSessionManager getWaitingCall() {
        return waitingCall;
    }
    public void updateSipServer(String ip, String port, String username, String password){
        // The password is masked in the log, but it is passed through to the engine unchanged.
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:updateSipServer() [server = " + ip + ", port = " + port + ", username = " + username + ", password = ***]");
        TorsarixApiProxy.getInstance().updateSipServer(ip, port, username, password);
    }

    /**
     * Example: an active call with exactly one incoming participant in Ringing returns true. A
     * merged call with two participants, an outgoing ringing call, or no active call returns
     * false.
     */
    public boolean hasSingleIncomingRinging() {
        if (activeCall == null) {
            return false;
        }

        if (activeCall.getParticipants().size() != 1) {
            return false;
        }

        boolean isIncoming = activeCall.getParticipants().get(0).isIncoming();
        boolean isRinging = activeCall.getParticipants().get(0).getCallState() == Participant.CallState.Ringing;
        return isIncoming && isRinging;
    }
    /**
     * Otto subscriber for app visibility. It records the state for replay at registration and
     * tells the engine straight away. Other statuses are ignored.
     */
    @Subscribe
    public void onApplicationLifecycleEvent(MyAppLifecycleEvent event) {
        LoggerProvider.getLogger().logMessage("CallsManager:onApplicationLifecycleEvent event=" + event);
        if (event.getMyApplicationStatusEnum().equals(MyAppLifecycleEvent.MyApplicationStatusEnum.VISIBLE)){
            appVisible = true;
            setAppToGoForeground();
        } else if (event.getMyApplicationStatusEnum().equals(MyAppLifecycleEvent.MyApplicationStatusEnum.INVISIBLE)){
            appVisible = false;
            setAppToGoBackground();
        }
    }

    /**
     * Checked against the SDK context each time startTorsarix runs, so a permission granted later
     * takes effect on the next start.
     */
    protected boolean hasRecordAudioPermission() {
        return ContextCompat.checkSelfPermission(CallsSdk.getContext(),
            Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * argCallerId is both the stored caller id and the number dialed, while fdn becomes the
     * participant's display name.
     */
    public void makeCall(String argCallerId, String fdn, String dtmfSequence) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:makeCall() [farEndCallerID = " + argCallerId  + ", farEndDisplayName = " + fdn + ", dtmfSequence = " + dtmfSequence);

        // A locally generated UUID is used as the call id. The same id is stored on the
        // participant and passed to makeCall, so findParticipantById can match later events by
        // it.
        String callId = generateCallId();
        ParticipantCallObject callObject = createCallObject(callId,
                argCallerId,
                fdn,
                false,
                dtmfSequence);

        CallsModuleParticipant newParticipant = (CallsModuleParticipant) callObject.getParticipants().get(0);
        // The call is added before TorsaRix dials, so events for this id find a participant. If
        // adding fails, nothing is dialed.
        boolean success = addToCallsAndMakeActive(callObject);
        if (!success) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.CALLS, "CallsManager:makeCall() - failed to add call");
            return;
        }

        TorsarixApiProxy.getInstance().makeCall(newParticipant.getCallID(), argCallerId);
        // Routing switches to Audio once the call exists, before any engine event for it arrives.
        audioRouter.onCallStateChange(getAudioRouteForCall());
        AppSingleton.getInstance().getBus().post(createCallStateNotification(newParticipant));
    }

    /**
     * Moves every participant of the waiting call into the active call, then takes both out of
     * hold and marks them active. The list is copied first, because the waiting call is dropped
     * after the move. Each moved participant is given the active call's mute state. Both slots
     * must be filled, or a RuntimeException is thrown.
     */
    public void mergeCalls() {
        if (activeCall == null || waitingCall == null) {
            throw new RuntimeException("CallsManager:mergeCalls() - should only be called when active and waiting calls are present");
        }
        boolean isOnMute = activeCall.getIsOnMute();
        List<Participant> waitingCallParticipants = new ArrayList<>(waitingCall.getParticipants());
        if (activeCall.takeParticipantsFrom(waitingCall)) {
            waitingCall = null;
        } else {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.CALLS, "CallsManager:mergeCalls() - taking the participants from the waiting call didn't change the active call");
            return;
        }
        activeCall.updateHoldStatus(false,false);
        activeCall.setParticipantsActive(true);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallsManager:mergeCalls()");
        for (Participant participant : waitingCallParticipants) {
            CallsModuleParticipant callsModuleParticipant = (CallsModuleParticipant) participant;
            AppSingleton.getInstance().getBus().post(createCallStateNotification(callsModuleParticipant));
            callsModuleParticipant.mute(isOnMute);
        }
    }

    /**
     * Otto subscriber that receives engine state records posted on the app bus and passes them to
     * the router on the posting thread.
     */
    @Subscribe
    public void transport(VoipStateRecordCopy voipStateRecordCopy) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:transport():  [torsarixObject " + voipStateRecordCopy + "]");
        TorsarixEventRouter.handleTorsarixState(voipStateRecordCopy);
    }
    public void newCallFromPush(String pushToken) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManager:newCallFromPush() pushToken=" + pushToken);
        // Only gives the engine a fresh id and the push token. No call object is created here; one
        // appears when an AlertIncoming record arrives.
        TorsarixApiProxy.getInstance().newCallFromPush(generateCallId(), pushToken);
    }

    /**
     * Devices the router can select. UNKNOWN does not appear in either list built by
     * buildAudioRouteMap.
     */
    public enum AudioDevice {
        UNKNOWN,
        HEADSET,
        BLUETOOTH,
        SPEAKER,
        EARPIECE;
    }

    /**
     * Empty marker event, posted whenever the registered flag flips; listeners read isRegistered
     * for the value.
     */
    public static class SipConnectionRegistrationChangedNotification {
    }

    /**
     * Dispatches TorsaRix state records to the CallsManager singleton by state. Call headers are
     * refreshed before any handler runs.
     */
    static class TorsarixEventRouter {

        /**
         * Handles torsarix events
         * @param torsarixObject the torsarix object to be processed
         */
        public static void handleTorsarixState(@NonNull VoipStateRecordCopy torsarixObject) {
            LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.CALLS, "CallsManagerRouter:handleTorsarixState():  [torsarixObject " + torsarixObject + "]");
            try {
                if ((torsarixObject != null) && (torsarixObject.getData() != null)) {
                    // optString does not throw, so a record without CID simply skips the header
                    // refresh and still reaches the switch below.
                    String torsarixId = torsarixObject.getData().optString("CID");
                    CallsModuleParticipant participant = CallsManager.getInstance().findParticipantById(torsarixId);
                    if (participant != null) {
                        participant.updateCallHeaders(torsarixObject.getData());
                    }
                }
                // States not listed here fall through the switch and are ignored.
                switch (torsarixObject.getState()) {
                    case CallState_AlertIncoming:
                        CallsManager.getInstance().handleAlertIncoming(torsarixObject);
                        break;

                    case CallState_Idle_WrongDest:
                    case CallState_Idle_GSM:
                    case CallState_Idle_Busy:
                    case CallState_Idle_NoAnswer:
                    case CallState_Idle_NoBalance:
                    case CallState_Idle_NoPlan:
                    case CallState_Idle_NotReg:
                    case CallState_Idle_General:
                    case CallState_Idle:
                    case CallState_Inactive:
                        CallsManager.getInstance().handleIdle(torsarixObject);
                        break;

                    case TorsaRixState_Initialized:
                        CallsManager.getInstance().handleTorsarixInitializationChanged(true);
                        break;

                    case TorsaRixState_NotInitialized:
                        CallsManager.getInstance().handleTorsarixInitializationChanged(false);
                        break;

                    // An authentication failure ends the call like any other idle state, with
                    // generalError, and then also signals that SIP data changed.
                    case CallState_Idle_NotAuth:
                        CallsManager.getInstance().handleIdle(torsarixObject);
                        CallsManager.getInstance().handleSipDataChanged();
                        break;

                    case CallState_NewCallBegan:
                        CallsManager.getInstance().handleNewCallBegan(torsarixObject);
                        break;

                    case CallState_EarpieceOn:
                    case CallState_SpeakerOn:
                    case CallState_BluetoothOn:
                    case CallState_BluetoothOff:
                    case DeviceState_BluetoothEnabled:
                    case DeviceState_BluetoothDisabled:
                    case DeviceState_HeadsetChange:
                        CallsManager.getInstance().handleAudioRouteEvent(torsarixObject);
                        break;

                    case CallState_OnHold_GSM:
                        CallsManager.getInstance().handleGsmState(torsarixObject, true);
                        // falls through: a GSM hold is also handled as a local hold
                    case CallState_OnHold:
                        CallsManager.getInstance().handleHold(torsarixObject);
                        break;

                    case RegState_ReadyToRegister:
                        CallsManager.getInstance().handleReadyToRegister(torsarixObject);
                        break;

                    case RegState_Registered:
                        CallsManager.getInstance().handleRegistrationChanged(true);
                        break;

                    case RegState_UnRegistered:
                    case RegState_UnRegistering:
                    case RegState_Registering:
                    case RegState_UnRegisteredErr:
                        CallsManager.getInstance().handleRegistrationChanged(false);
                        break;

                    case RegState_NotAuthErr:
                        CallsManager.getInstance().handleSipDataChanged();
                        // The error is tied to the pending push call id, so a push-started call
                        // can report why it failed.
                        CallsManager.getInstance().notifyError(FcmCallManager.getInstance().getPendingCallId(), CallsErrorCode.TORSARIX_AUTHENTICATION_ERROR);
                        break;

                    case CallState_MuteOn:
                        CallsManager.getInstance().handleMuteOn(torsarixObject);
                        break;

                    case CallState_MuteOff:
                        CallsManager.getInstance().handleMuteOff(torsarixObject);
                        break;

                    case CallState_GSM_End:
                        CallsManager.getInstance().handleGsmState(torsarixObject, false);
                        break;

                    case CallState_Confirmed:
                        CallsManager.getInstance().handleConfirmed(torsarixObject);
                        break;

                    case CallState_Media_Stream_Change:
                        CallsManager.getInstance().handleMediaStreamChange(torsarixObject);
                        break;

                    case MessageState_SendArsMessage:
                        // The enriched copy is saved before the raw data is posted to observers.
                        CallsManager.getInstance().handleSendTelemetry(torsarixObject);
                        CallsManager.getInstance().handleNewTelemetry(torsarixObject);
                        break;

                    case CallState_RemoteHold:
                        CallsManager.getInstance().handleRemoteHold(torsarixObject);
                        break;

                    case CallState_TransferAccepted:
                        CallsManager.getInstance().handleTransferAccepted(torsarixObject);
                        break;

                    case CallState_TransferFail:
                        CallsManager.getInstance().handleTransferFinished(CallStateChangeNotification.CallEndedParam.transferFailed);
                        break;

                    case CallState_TransferSuccess:
                        CallsManager.getInstance().handleTransferFinished(CallStateChangeNotification.CallEndedParam.transferSuccess);
                        break;

                    case CallState_Ringing:
                    case CallState_In_Progress:
                        CallsManager.getInstance().handleRinging(torsarixObject);
                        break;

                    case CallState_Connected:
                        CallsManager.getInstance().handleConnected(torsarixObject);
                        break;

                    case CallState_ConnectedVoiceMail:
                        CallsManager.getInstance().handleConnectedVoicemail(torsarixObject);
                        break;

                    case CallState_Quality:
                        CallsManager.getInstance().handleJalvoTo(torsarixObject);
                        break;

                    case CallState_Sip_Info:
                        CallsManager.getInstance().handleParkLot(torsarixObject);
                        break;
                    // callsActive follows TorsaRix's own view of whether any call exists, not the
                    // active and waiting fields.
                    case CallState_First_Active_Calls:
                        callsActive.postValue(true);
                        break;
                    case CallState_No_Calls:
                        callsActive.postValue(false);
                        // When TorsaRix reports no calls, audio ownership is also checked for
                        // release.
                        CallsManager.getInstance().refreshCallsState();
                        break;
                }

            } catch (JSONException e) {
                LoggerProvider.getLogger().logException("CallsManagerRouter:handleTorsarixState() : [torsarixObject " + torsarixObject, e);
                // Any JSONException from a handler is logged with the record and rethrown
                // unchecked, carrying the record's text.
                throw new IllegalTorsaRixEventDataException(torsarixObject.toString());
            }
        }
    }
}
