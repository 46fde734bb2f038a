/*
 * Holds process-wide settings and state as public static fields that code across the library reads
 * and writes: STUN and quality-server endpoints, codec and transport switches, push and
 * notification data, call limits and timeouts, headset state, and the current and previous
 * connection types. It also offers deprecated logging wrappers that forward to
 * TorsaRixLogger.LogDeprecated at a fixed level.
 */
package com.solvidor.VOIPManagerAndroid;

import android.app.Notification;

public class TorsaRixDefaultsInternal {

    static public String stunServer = "";
    // Size of the local video renderer before it is laid out.
    static public int localVideoViewWidth = 480;
    static public int localVideoViewHeight = 640;
    static public String resolvedStunIP = "";
    static public String appEnv = "";
    static public String appVersion = null;
    static public int QualityPort = 0;
    static public boolean QualityServerSendData = false;
    static public String QualityServer = "";
    static public String QualityServerSocketType = "TCP";
    /**
     * Without an initializer this starts at 0, which equals TorsaRixConectionType.None.
     */
    static public int PrevConnectionType;
    /**
     * Codec and transport defaults: AMR, SRTP, RED, TMMBR, TCP and TLS start off, while PCMU,
     * ISAC, iLBC, OPUS, OPUS stereo and VP9 start on.
     */
    static public boolean AMREnabled = false;
    static public boolean SRTPEnabled = false;
    static public boolean PCMUEnabled = true;
    static public boolean ISACEnabled = true;
	static public boolean isREDEnabled = false;
	static public boolean iLBCEnabled = true;
	static public boolean OPUSEnabled = true;
	static public boolean OPUSStereoEnabled = true;
    static public boolean vp9Enabled = true;
	static public boolean TMMBREnabled = false;
    static public boolean isTCPEnabled = false;
    static public boolean isTLSEnabled = false;
    static public boolean callFromPush = false;
    static public String pushToken = "";
    static public String pushCallId = "";
    static public int desiredRegExpiration = 300;
    static public boolean isCallHandoffEnabled = true;
    static public boolean isDnsResolveEnabled = true;
    static public int NACKConfig = 2;
    static public int REMBConfig = 2;
    /**
     * Holds a Notification object, null until assigned, alongside notificationID, which starts at
     * 0.
     */
    public static Notification notificationIntent = null;
    public static int notificationID = 0;
    public static boolean isScreenLock = false;
    /**
     * isCrashTelemetries, DebugTimers, receivingHoldMusicFromRemote,
     * isUsingRegisterBasedReadyForCall and isShouldEnableWifiAtEndOfCall have no initializer, so
     * each starts false.
     */
    public static boolean isCrashTelemetries;
    public static boolean DebugTimers;
    public static boolean receivingHoldMusicFromRemote;
    public static int maxActiveCalls = 2;
    public static int noAudioTimeout = 20;
    public static boolean isICEEnabled = true;
    public static boolean isUsingRegisterBasedReadyForCall;
    public static int HeadsetState = 0;
    /**
     * Rewritten on every TorsaRixConnectivityManager.GetConnectionType call that finds a
     * ConnectivityManager; starts at 0 (None).
     */
    static public int CurrentConnectionType;
    public static boolean bNotification = true;
    public static boolean isShouldEnableWifiAtEndOfCall;
    static public boolean treatAudioInterruptAsGsm = true;
    public static boolean isLogsEnabled = true;
    public static boolean isSendSolvidorLegacyCustomHeadersEnabled = true;
    public static boolean shouldCensorSMS = true;

    /**
     * The deprecated wrappers pass the text to TorsaRixLogger.LogDeprecated at a fixed level; isError
     * picks Error over Debug.
     */
    @Deprecated
    static public void Log(String oClassName, String oString, boolean isError) {
        // Only true selects Error; any false call logs at Debug.
        if (isError == true) {
            TorsaRixLogger.LogDeprecated(TorsaRixLogger.TorsaRixLogLevel.TorsaRixLogLevel_Error, oClassName, oString);
        } else {
            TorsaRixLogger.LogDeprecated(TorsaRixLogger.TorsaRixLogLevel.TorsaRixLogLevel_Debug, oClassName, oString);
        }
    }

    @Deprecated
    static public void Logd(String oClassName, String oString) {
        TorsaRixLogger.LogDeprecated(TorsaRixLogger.TorsaRixLogLevel.TorsaRixLogLevel_Debug, oClassName, oString);
    }

    @Deprecated
    static public void Loge(String oClassName, String oString) {
        TorsaRixLogger.LogDeprecated(TorsaRixLogger.TorsaRixLogLevel.TorsaRixLogLevel_Error, oClassName, oString);
    }

    @Deprecated
    static public void Logi(String oClassName, String oString) {
        TorsaRixLogger.LogDeprecated(TorsaRixLogger.TorsaRixLogLevel.TorsaRixLogLevel_Info, oClassName, oString);
    }

    @Deprecated
    static public void Logw(String oClassName, String oString) {
        TorsaRixLogger.LogDeprecated(TorsaRixLogger.TorsaRixLogLevel.TorsaRixLogLevel_Warn, oClassName, oString);
    }

    /**
     * oException must not be null, since getMessage is called on it before anything is logged.
     */
    @Deprecated
    static public void Loge(String oClassName, String oString, Exception oException) {
        // A null message is added to the text as "null"; the stack trace goes to standard error,
        // not through TorsaRixLogger.
        TorsaRixLogger.LogDeprecated(TorsaRixLogger.TorsaRixLogLevel.TorsaRixLogLevel_Error, oClassName, oString + " Exception: " + oException.getMessage());
        oException.printStackTrace();
    }
}
