package com.solvidor.VOIPManagerAndroid;

/**
 * This class holds a list of the public flags and constants used by the library.
 */
public class TorsaRixDefaults {

    /**
     * Enum used internally to keep track of the application's current state.
     */
    public enum VxApplicationState {
        /**
         * value() gives the integer code; the codes 0 to 3 follow declaration order.
         */
        VXAS_BACKGROUND(0), 
        VXAS_FORGROUND(1), 
        VXAS_ACTIVE(2), 
        VXAS_RESIGNED_ACTIVE(3);
        
        private final int _value;
        
        private VxApplicationState(int value) {
            _value = value;
        }
        
        public int value() {
            return this._value;
        }
    }

    /**
     * Key of the push token.
     */
    public final static String PushToken = "pushToken";
    /**
     * Stays -1 until a battery level is stored.
     */
    public static int BatLevel = -1;

    /**
     * Typed as Object, so readers cast it back to Context.
     */
    public static Object androidContext = null;

    /**
     * Public field that points to the version of the library being used.
     */
    public static eTorsaRixVersion oldAndroidTorsaRixVersionSupport;

    /**
     * Returns the intent filter to use in order to receive the callbacks from
     * the library.
     */
    public static String getIntentFilter() {
        // Action string receivers register for to get library callbacks; changing it breaks
        // existing registrations.
        return "TorsaRix_Callback_On_UI_State.version_2";
    }

    /**
     * Connection types.
     */
    static public class TorsaRixConectionType {

        /**
         * Values returned by GetConnectionType and stored in CurrentConnectionType.
         */
        static public final int None = 0;
        static public final int ThreeG = 1;
        static public final int WiFi = 2;
    }

    /**
     * Entries are looked up by these key strings, so renaming a value breaks lookups.
     */
    static public final String EndCallLabel = "EndCallLabel";
    static public final String BeginHoldLabel = "BeginHoldLabel";
    static public final String EndHoldLabel = "EndHoldLabel";
    static public final String HoldLabel = "HoldLabel";
    static public final String BusyResourcesLabel = "BusyResourcesLabel";
    static public final String AlertResourcesLabel = "AlertResourcesLabel";
    static public final String RingingResourcesLabel = "RingingResourcesLabel";
    static public final String RingingCallWaitingResourcesLabel = "RingingCallWaitingResourcesLabel";
    static public final String AlertCallWaitingResourcesLabel = "AlertCallWaitingResourcesLabel";
    static public final String AlertNewCallWaitingResourcesLabel = "AlertNewCallWaitingResourcesLabel";
    static public final String UseWatchdogLabel = "UseWatchdogLabel";
    /**
     * The JSON key "CID" and CallIdLabel "callId" are separate keys, not interchangeable.
     */
    static public final String JsonCallIdKey = "CID";
    static public final String CallIdLabel = "callId";
    static public final String CallFromPushLabel = "CallFromPushLabel";

}
