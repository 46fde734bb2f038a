/*
 * Gives the app one shared entry point into the TorsaRix native bridge. getInstance builds the
 * proxy lazily; its constructor hands the SDK context to TorsaRixDefaults and then creates the
 * bridge. startTorsarix pushes the full configuration into the bridge and ends with InitTorsarix.
 * The call, hold, transfer, DTMF, audio-routing and quality-test methods then act on calls by the
 * call id string they are given. Answering, dialing and unholding first claim audio ownership for
 * calls through AudioOwnerManager. Apart from the singleton fields, the only state kept is the
 * context, the bridge, the last SRTP flag sent and a static pending Breakpad path that
 * startTorsarix consumes.
 */
package app.torsarix;

import android.annotation.SuppressLint;
import android.content.Context;

import app.account.AudioOwnerManager;
import app.account.InfrastructureManager;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.solvidor.VOIPManagerAndroid.TorsaRixAudioPlayingInterface;
import com.solvidor.VOIPManagerAndroid.TorsaRixBridge;
import com.solvidor.VOIPManagerAndroid.TorsaRixDefaults;
import com.solvidor.VOIPManagerAndroid.TorsaRixStartInfo;
import com.solvidor.VOIPManagerAndroid.eTorsaRixVersion;
import com.solvidor.calls.CallNotificationInfo;
import com.solvidor.calls.CallsSdk;
import com.solvidor.calls.nqt.NqtSession;

/**
 * Process-wide singleton around one TorsaRixBridge. Most methods log and then forward to the bridge.
 */
public class TorsarixApiProxy {

    static {
        eTorsaRixVersion currentVxVersion = eTorsaRixVersion.VM;
    }

    /**
     * Guards only the creation step in getInstance; reading an already built instance takes no
     * lock.
     */
    private static final Object instanceLock = new Object();

    /**
     * Applied and cleared by the next startTorsarix. An empty string means nothing is pending.
     */
    private static String pendingBreakpadPath = "";

    /**
     * The annotation silences the Android lint warning for a Context reached through a static
     * field. volatile makes a fully constructed proxy visible to threads that read the field
     * without holding instanceLock.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile TorsarixApiProxy instance = null;

    /**
     * Taken from CallsSdk once at construction and reused by initBridge and sendDtmf.
     */
    private Context        context;
    private TorsaRixBridge    bridge;
    /**
     * Last SRTP value forwarded to the bridge. It starts false as a Java default, so a first
     * setSrtpEnabled(false) is never passed on to the bridge.
     */
    private boolean        srtpEnabled;

    /**
     * Order matters here: TorsaRixDefaults.androidContext is assigned before initBridge constructs
     * the bridge. Because initBridge is called from this constructor, a subclass override of it
     * runs before that subclass's own field initializers.
     */
    protected TorsarixApiProxy() {
        context = CallsSdk.getContext();
        TorsaRixDefaults.androidContext = context;

        initBridge();
    }

    /**
     * Double-checked locking. The outer null test skips the lock once the instance exists. The
     * inner test stops two threads that both saw null from each constructing a proxy and replacing
     * the other's bridge.
     */
    public static TorsarixApiProxy getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null)
                    instance = new TorsarixApiProxy();
            }
        }
        return instance;
    }

    /**
     * Claims audio for calls. answer and makeCall call it ahead of the bridge command, and so does
     * setHold when unholding; hold, hangup and transfer requests do not call it.
     */
    private void markCallsActive() {
        AudioOwnerManager.getInstance().requestAudio(AudioOwnerManager.AudioOwner.Calls);
    }

    public void setDisplayName(String nameToDisplay) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.TorsaRix, "VoXIPAPIProxy:setDisplayName() " + "[DisplayName = " + nameToDisplay + "]");

        bridge.SetDisplayName(nameToDisplay);
    }

    /**
     * Argument order differs from the bridge method: here the flag comes first, while
     * SetMergedCallEnabled takes the call id first.
     */
    public void setMergeEnabled(boolean enableMerge, String outgoingCallId) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.TorsaRix,
                "VoXIPAPIProxy:setMergeStatus - enableMerge = " + enableMerge + " callId = " + outgoingCallId);

        bridge.SetMergedCallEnabled(outgoingCallId, enableMerge);
    }

    public void setMuteThisDevice(boolean isMuteOnThisDevice) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.TorsaRix, "TorsaRixAdapter:setMuteThisDevice: " + isMuteOnThisDevice);
        bridge.SetMuteThisDevice(isMuteOnThisDevice);
    }

    /**
     * Forwards only on a change. For example, with srtpEnabled false, setSrtpEnabled(true) calls
     * the bridge and caches true, and a repeated true then does nothing.
     */
    public void setSrtpEnabled(final boolean enable) {
        if (srtpEnabled != enable) {
            srtpEnabled = enable;
            bridge.setSRTPEnabled(enable);
        }
    }

    public String startNqtTest(Context context, String proxyAddress, String focToRelayIpsList, String incomingTestNumber, String outgoingTestNumber, String userToken, int testTimeoutInSeconds) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "VoXIPAPIProxy:startNqtTest()");

        // The bridge generates this UUID for the started test; cancelNqtTest needs the same string
        // later to stop it.
        String nqtTestUUID = bridge.StartNqtTest(proxyAddress, focToRelayIpsList, incomingTestNumber, outgoingTestNumber, userToken,
                testTimeoutInSeconds);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "Quality test UUID=" + nqtTestUUID);

        return nqtTestUUID;
    }

    /**
     * @param stunServer  - stun server passed to the torsarix library
     * @param pushCallId  call id received by push; null when the start is not from a push
     * @param noAudioTimeout  - no audio timeout passed to the torsarix library
     */
    public void startTorsarix(String stunServer,
                           boolean setTLSEnabled,
                           boolean isICEEnabled,
                           boolean isCallHandOffEnabled,
                           int noAudioTimeout,
                           String pushCallId,
                           int maxNumberOfActiveCalls,
                           int desiredRegExpirationTimeInSeconds,
                           String appID,
                           String appSecret,
                           boolean developerMode,
                           int nqtQualityThreshold,
                           String appEnv,
                           boolean muteThisDevice,
                           String pushToken) {
        // appID, appSecret and pushToken are left out of this log line, although they are still
        // passed to the bridge below.
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "VoXIPAPIProxy:StartTorsaRix() "
                + "[stunServer = " + stunServer + ", isTLSEnabled = " + setTLSEnabled + ", isICEEnabled = " + isICEEnabled + ", " +
                "isCallHandoffEnabled = " + isCallHandOffEnabled + ", noAudioTimeout " + noAudioTimeout + ", " +
                "callID = " + pushCallId + ", maxNumberOfActiveCalls = " + maxNumberOfActiveCalls + " appEnv = " + appEnv + " muteThisDevice = " + muteThisDevice + "]");

        // Supplies the notification id and Notification that setNotificationIntent hands to the
        // bridge further down.
        CallNotificationInfo callNotificationInfo = CallsSdk.getConfig();

        if (!pendingBreakpadPath.isEmpty()) {
            bridge.SetUpBreakpad(pendingBreakpadPath);
            pendingBreakpadPath = "";
        }

        bridge.SetLogLevel(false);

        TorsaRixStartInfo vxStartInfo = new TorsaRixStartInfo();
        // A push start is inferred only from pushCallId: null gives false, and any non-null id
        // gives true, whatever pushToken holds.
        vxStartInfo.callFromPush = pushCallId != null;
        vxStartInfo.pushCallId = pushCallId;
        vxStartInfo.pushToken = pushToken;

        // Some of the settings below come from the parameters; the transport and codec flags, DNS
        // resolution and custom headers are fixed here and cannot be changed by callers.
        bridge.SetMaxNumberOfActiveCalls(maxNumberOfActiveCalls);
        bridge.setTLSEnabled(setTLSEnabled);
        bridge.setTCP2Enabled(true);
        bridge.setICE2Enabled(false);
        bridge.setRED2Enabled(false);
        bridge.setUseRegisterBasedReadyForCall(true);

        bridge.setCallHandoffEnabled(isCallHandOffEnabled);
        bridge.setNoAudioTimeout(noAudioTimeout);

        bridge.setiLBC2Enabled(true);
        bridge.setISAC2Enabled(false);
        bridge.setOPUS2Enabled(false);
        bridge.setOPUSStereo2Enabled(true);
        bridge.setAppEnv(appEnv);
        bridge.SetPostponeCreationOfAudioSessionToFG(true);

        bridge.SetMuteThisDevice(muteThisDevice);
        bridge.setDNSResolveEnabled(false);
        bridge.setSendSolvidorLegacyCustomHeadersEnabled(false);

        bridge.setStunServer(stunServer);

        bridge.setNotificationIntent(callNotificationInfo.getNotificationId(), callNotificationInfo.getNotification(), true);

        bridge.setDesiredRegExpiration(desiredRegExpirationTimeInSeconds);

        bridge.SetIsReceivingRemoteHoldMusic(true);

        bridge.setApplicationId(appID, appSecret);

        bridge.SetTreatAudioInterruptAsGsm(false);

        bridge.SetQualityDeveloperMode(developerMode);

        // SRTP comes from the account data rather than from a parameter. It goes through
        // setSrtpEnabled, so it reaches the bridge only if it differs from the cached flag.
        setSrtpEnabled(InfrastructureManager.getInstance().getAccountData().isSrtpEnabled());
        bridge.EnableOSCallService(true);
        // InitTorsarix runs last, after every setting above has been passed to the bridge.
        bridge.InitTorsarix(vxStartInfo);
    }

    /**
     * Neither the singleton nor srtpEnabled is reset, so a later startTorsarix on the same
     * instance still compares SRTP against the flag cached before destruction.
     */
    public void destroyTorsarix() {
        bridge.DestroyTorsarix();
    }

    public void toggleMute(String callIdForSessionManager) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.TorsaRix,
                "VoXIPAPIProxy:toggleMute() " + "[callId = " + callIdForSessionManager + "]");

        bridge.SetMute(callIdForSessionManager);
    }

    public void transferCall(String callIdForSessionManager, String number) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.TorsaRix,
                "VoXIPAPIProxy:transferCall() " + "[callId = " + callIdForSessionManager + ", number = " + number + "]");

        bridge.TransferCall(callIdForSessionManager, number);
    }

    public void warmTransferCall(String activeCallId, String holdCallId) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.TorsaRix,
                "VoXIPAPIProxy:transferNow() " + "[activeCallId = " + activeCallId + ", holdCallId = " + holdCallId + "]");

        bridge.WarmTransferCall(activeCallId, holdCallId);
    }

    /**
     * Only an unhold request (isHodRequest false) claims audio before the bridge Hold call; a hold
     * request goes straight to the bridge.
     */
    public void setHold(boolean isHodRequest, String callIdForSessionManager, boolean isMergedLocalConference) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.TorsaRix,
                "VoXIPAPIProxy:Hold - isOnHold = " + isHodRequest + " callId = " + callIdForSessionManager);

        if(!isHodRequest){
            markCallsActive();
        }

        bridge.Hold(callIdForSessionManager, isHodRequest);
    }

    /**
     * The token is shown as *** in the log but passed unchanged to the bridge, as in register.
     */
    public void updateSipServer(String server, String port, String sipLogin, String sipToken) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.TorsaRix, "VoXIPAPIProxy:UpdateSipServer() "
                + "[server = " + server + ", port = " + port + ", username = " + sipLogin + ", password = ***]");

        bridge.updateSipServer(server, port, sipLogin, sipToken);
    }

    public String getNqtTestsDescriptions() {
        LoggerProvider.getLogger().logMessage("VoXIPAPIProxy:GetNqtTestsDescriptions() invoked");
        return bridge.GetNqtTestsDescriptions();
    }

    public void setAudioFileNameForRecording(String fileName) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.TorsaRix,
                "VoXIPAPIProxy:SetAudioFileNameForRecording() fileName:" + fileName);
        bridge.SetAudioFileNameForRecording(fileName);
    }

    public void setRecordAudioToFileModeEnabled(boolean isEnable) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.TorsaRix,
                "VoXIPAPIProxy:SetRecordAudioToFileModeEnabled() enable:" + isEnable);
        bridge.SetRecordAudioToFileModeEnabled(isEnable);

    }

    public void answer(String callIdForSessionManager) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.TorsaRix,
                "VoXIPAPIProxy:Answer() " + "[callId = " + callIdForSessionManager + "]");

        markCallsActive();
        bridge.Answer(callIdForSessionManager, "");

    }
    /**
     * Converts the app-level cancel reason into the bridge's finished-reason enum before
     * cancelling the test identified by nqtTestUUID.
     */
    public void cancelNqtTest(Context context, String nqtTestUUID, NqtSession.CancelReason reason) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "VoXIPAPIProxy:cancelNqtTest() Quality test UUID=" + nqtTestUUID);

        eTorsaRixVersion.eNQTFinishedReasons bridgeReason = null;
        // The mapping is one to one, for example COMPLETED to NqtFinished and EXTERNAL_TIMEOUT to
        // NqtCancelledByUITimer. A null reason throws NullPointerException at this switch, as any
        // Java switch on an enum does.
        switch (reason) {
            case USER:
                bridgeReason = eTorsaRixVersion.eNQTFinishedReasons.NqtCancelledByUser;
                break;
            case COMPLETED:
                bridgeReason = eTorsaRixVersion.eNQTFinishedReasons.NqtFinished;
                break;
            case INTERNAL_TIMEOUT:
                bridgeReason = eTorsaRixVersion.eNQTFinishedReasons.NqtTimeout;
                break;
            case GSM:
                bridgeReason = eTorsaRixVersion.eNQTFinishedReasons.NqtCancelledByGSM;
                break;
            case NETWORK_CHANGE:
                bridgeReason = eTorsaRixVersion.eNQTFinishedReasons.NqtCancelledByNetworkChange;
                break;
            case ALREADY_RUNNING:
                bridgeReason = eTorsaRixVersion.eNQTFinishedReasons.NqtAlreadyRunning;
                break;
            case EXTERNAL_TIMEOUT:
                bridgeReason = eTorsaRixVersion.eNQTFinishedReasons.NqtCancelledByUITimer;
                break;
            // A reason without a case only logs a warning, so bridgeReason stays null.
            default:
                LoggerProvider.getLogger().logWarning(Logger2.LogCategory.CALLS, "VoXIPAPIProxy:cancelNqtTest() didn't find a matching cancel reson");
                break;

        }

        // Reached for every non-null reason, including the default case, where bridgeReason is
        // null.
        bridge.CancelNqtTest(nqtTestUUID, bridgeReason);
    }

    public boolean checkTorsarixLibrary() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.TorsaRix, "VoXIPAPIProxy:checkTorsarixLibrary()");
        return bridge.CheckTorsarixLibrary();
    }

    public void crashTest() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.TorsaRix, "VoXIPAPIProxy:crashTorsarix()");
        bridge.CrashTest();
    }

    /**
     * Protected so a subclass can supply the bridge differently. It runs inside the constructor,
     * after context has been set.
     */
    protected void initBridge() {
        bridge = new TorsaRixBridge(context, false);
    }

    public String getFrameworkVersion() {
        return bridge.getCurrentFrameworkVersion();
    }

    public void hangup(String callId, boolean isDeleteMessageFromIVR) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.TorsaRix,
                "TorsaRixAdapter:hangup " + "[callId = " + callId + ", isDeleteMessageFromIVR = " + isDeleteMessageFromIVR + "]");

        bridge.Hangup(callId, "", isDeleteMessageFromIVR);
    }

    public void makeCall(String callIdForSessionManager, String numberToCall) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.TorsaRix,
                "VoXIPAPIProxy:makeCall() " + "[callID = " + callIdForSessionManager + ", number = " + numberToCall + "]");

        markCallsActive();
        bridge.MakeCall(callIdForSessionManager, numberToCall);
    }

    /**
     * Hands a pushed call to the bridge directly, whereas startTorsarix carries the push id and
     * token inside TorsaRixStartInfo.
     */
    public void newCallFromPush(String pushCallId, String pushToken) {
        LoggerProvider.getLogger().logInfoMessage(Logger2.LogCategory.TorsaRix,
                "VoXIPAPIProxy:newCallFromPush() " + "[callID = " + pushCallId + " , pushToken=" + pushToken + "]");

        bridge.NewCallFromPush(pushCallId, pushToken);
    }

    public void register(String server, String port, String sipLogin, String sipToken) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.TorsaRix, "VoXIPAPIProxy:register() " +
                "[server = " + server + ", port = " + port + ", username = " + sipLogin + ", " + "password = ***]");

        bridge.Register(server, port, sipLogin, sipToken);
    }

    public void restartMedia() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.TorsaRix, "VoXIPAPIProxy:restartMedia() - enter");

        TorsaRixAudioPlayingInterface audioPlayingInterface = bridge.getTorsarixAudioPlaying();
        // getTorsarixAudioPlaying returns null before the bridge has started, and the call is skipped
        // then.
        if (audioPlayingInterface == null) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.TorsaRix,
                    "VoXIPAPIProxy:restartMedia() - TorsaRixBridge did not start yet. Returning ");
            return;
        }

        audioPlayingInterface.setAudioRoute(-1);
    }

    public void routeAudioThroughBluetooth() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.TorsaRix, "VoXIPAPIProxy:routeAudioThroughBluetooth()");

        bridge.RouteAudioThruBluetooth();
    }

    public void routeAudioThroughEarpiece() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.TorsaRix, "VoXIPAPIProxy:routeAudioThroughEarpiece()");

        bridge.RouteAudioThruEarpiece();
    }

    public void routeAudioThroughSpeaker() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.TorsaRix, "VoXIPAPIProxy:routeAudioThroughSpeaker()");

        bridge.RouteAudioThruSpeaker();
    }

    public void sendDtmf(String callIdForSessionManager, String dtmfKey) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.TorsaRix,
                "VoXIPAPIProxy:sendDTMF() " + "[callId = " + callIdForSessionManager + ", dtmfKey = " + dtmfKey + "]");

        // Unlike the other call commands, this one also passes the stored context to the bridge.
        bridge.SendDTMF(context, callIdForSessionManager, dtmfKey, true);
    }

    public void setAppGoToBackground() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.TorsaRix, "VoXIPAPIProxy:setAppGoToBackground()");

        bridge.InCallAppToBackground();
    }

    public void setAppGoToForeground() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.TorsaRix, "VoXIPAPIProxy:setAppGoToForeground()");

        bridge.InCallAppToForeground();
    }

    public void setAudioActive(boolean isActive) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "VoXIPAPIProxy:setAudioActive() isActive=" + isActive);

        bridge.SetAudioActive(isActive);
    }

    public void setQualityDeveloperMode(boolean isDeveloperMode) {
        bridge.SetQualityDeveloperMode(isDeveloperMode);
    }

    public void setBluetoothOff() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "VoXIPAPIProxy:setBlueToothOff() enter");

        // Uses the same guard as restartMedia: before the bridge has started there is no
        // audio-playing interface, so the method logs an error and returns without touching
        // Bluetooth.
        TorsaRixAudioPlayingInterface audioPlayingInterface = bridge.getTorsarixAudioPlaying();
        if (audioPlayingInterface == null) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.TorsaRix,
                    "TorsaRixMediaAPIProxy:setBlueToothOff() - TorsaRixBridge did not start yet. Returning ");
            return;
        }

        audioPlayingInterface.stopBlueTooth();
    }

    public void enableUseDeadRtpLogic(boolean enableUseDeadRTP) {
        bridge.EnableUseDeadRtpLogic(enableUseDeadRTP);
    }
}
