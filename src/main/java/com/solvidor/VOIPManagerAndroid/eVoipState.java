/*
 * Defines the state and event codes passed through message callbacks, grouped by prefix and
 * numeric range. RegState codes are in the 10000s, CallState in the 20000s, MessageState at
 * 21001–21003, device and connectivity values in the 30000s, TorsaRixState in the 40000s and
 * NQTState in the 50000s. A static table built once at class load maps each code back to its
 * constant, and getState does that reverse lookup.
 */
package com.solvidor.VOIPManagerAndroid;

import java.util.EnumSet;
import java.util.Hashtable;

public enum eVoipState {

    RegState_UnRegistered (10000),
    RegState_Registering (10001),
    RegState_Registered (10002),
    RegState_UnRegistering (10003),
    RegState_UnRegisteredErr (10004),
    RegState_ReadyToRegister (10005),
    RegState_FailedToInit (10006),
    RegState_FailedToReInit (10007),
    RegState_DoingReinit (10008),
    RegState_KeepAliveSrv (10009),
    RegState_BGRegStatus(10010),
    RegState_NotAuthErr(10011),
    RegState_CallNoificationRegister(10012),

    CallState_Inactive (20000),
    CallState_Idle(20001),
    CallState_Calling(20002),
    CallState_Ringing(20003),
    CallState_In_Progress(20004),
    CallState_Connected(20005),
    CallState_OnHold(20006),
    CallState_RemoteHold(20007),
    CallState_Disconnecting(20008),
    /**
     * Shares code 20008 with the constant above. The table is filled in declaration order and a
     * later put replaces an earlier one, so getState(20008) returns this constant, while both
     * constants still report 20008 from getCode.
     */
    CallState_Disconecting(20008),
    CallState_Idle_NotAuth(20009),
    CallState_Idle_NotReg(20010),
    CallState_Idle_Busy(20011),
    CallState_Idle_WrongDest(20012),
    CallState_Idle_NoAnswer(20013),
    CallState_Idle_General(20014),
    CallState_AlertIncoming(20015),
    CallState_OnHold_GSM(20016),
    CallState_GSM_End(20017),
    CallState_NewCallBegan(20018),
    CallState_SpeakerOn(20019),
    CallState_EarpieceOn(20020),
    CallState_MuteOn(20021),
    CallState_MuteOff(20022),
    CallState_Hangup(20023),
    CallState_Quality(20024),
    CallState_Idle_NoPlan(20025),
    CallState_Idle_NoBalance(20026),
    CallState_Idle_GSM(20027),
    CallState_Peer2Peer(20028),
    CallState_BalanceAlert(20030),
    CallState_BluetoothOn(20031),
    CallState_AlertIncomingOffnet(20032),
    CallState_SipCallId(20033),
    CallState_Retrying(20034),
    CallState_Disc_Network(20035),
    CallState_Confirmed(20036),
    CallState_HeadphoneIn(20037),
    CallState_HeadphoneOut(20038),
    CallState_AirPlay_USB_HDMI_On(20039),
    CallState_AirPlay_USB_HDMI_Off(20040),
    CallState_ConnectedVoiceMail(20044),
    CallState_RingtoneChange(20045),
    CallState_Media_Stream_Closed(20046),
    CallState_Media_Stream_Change(20047),
    CallState_Sip_Info(20048),
    CallState_Sip_Update(20049),
    CallState_No_Active_Calls(20050),
    CallState_First_Active_Calls(20052),
    CallState_No_Calls(20053),
    CallState_BluetoothOff(20054),
    CallState_TransferFail(20055),
    CallState_TransferSuccess(20056),
    CallState_TransferAccepted(20057),
    
    MessageState_NewMessage(21001),
    MessageState_SendArsMessage(21002),
    MessageState_AlertTorsarixError(21003),

    Proximity_On(30001),
    Proximity_Off(30002),
    ConnectivityChange_None(30003),
    ConnectivityChange_ThreeG(30004),
    ConnectivityChange_WiFi(30005),
    DeviceState_BatteryChange(30006),
    DeviceState_CriticalFailure(30007),
    DeviceState_HeadsetChange(30008),
    DeviceState_BluetoothEnabled(30009),
    DeviceState_BluetoothDisabled(30010),
    DeviceState_StunResolved(30011),
    DeviceState_MicrophoneDisabled(30012),
    DeviceState_GSM_State(30013),
    DeviceState_ConnectivityChangeToLan(30014),
    DeviceState_AudioNotInitializedErr(30015),
    DeviceState_AudioInitialized(30016),
    DeviceState_ConnectivityChangeNetworkUnknown(30017),
    DeviceState_AudioDevicesChanged(30018),
    DeviceState_SetAudioDevicesRes(30020),
    
    TorsaRixState_Initialized (40001),
    TorsaRixState_NotInitialized (40002),

    NQTState_Final_Result(50001),
    NQTState_Test_Start(50002),
    NQTState_Test_Stop(50003),
    ;

    static public final String KEY = "msg";

    private int mCode;
    /**
     * Reverse index from code to constant. It is written only during class initialization, so
     * every later lookup sees the complete table.
     */
    private static final Hashtable<Integer, eVoipState> mMap;

    static {
        // The table is filled here rather than in the constructor because enum constants are built
        // before the class's other static fields are initialized, so mMap would still be null
        // inside the constructor.
        mMap = new Hashtable<Integer, eVoipState>();

        EnumSet<eVoipState> es = EnumSet.allOf(eVoipState.class);
        for (eVoipState e : es) {
                mMap.put(e.getCode(), e);
        }
    }

    private eVoipState (int code) {
        mCode = code;
    }
    public int getCode () {
        return mCode;
    }
    
    /**
     * The int is boxed for the lookup, and the result is null for any code with no constant, such
     * as 20029 or 20041, so callers must check it before using it.
     */
    public static eVoipState getState (int code) {
        return mMap.get(code);
    }
}
