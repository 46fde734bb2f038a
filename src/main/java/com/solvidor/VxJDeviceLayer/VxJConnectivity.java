/*
 * Exposes telephony and network facts to the rest of the device layer and routes phone-state
 * callbacks to two observers. A single VxPhoneStateListener is registered with TelephonyManager,
 * and listenFlags holds the combined event mask. The GSM-signal and native-call observers call the
 * start and stop methods here, which set or clear their own bit and re-register the listener with
 * the whole mask. The listener's callbacks then push call-state and signal values back into those
 * observers through UpdateObserver. StopVxJConnectivity drops every event at once.
 */
package com.solvidor.VxJDeviceLayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.solvidor.VOIPManagerAndroid.TorsaRixLogger;

public class VxJConnectivity {

	/**
	 * Bitmask of the PhoneStateListener events currently registered; each start and stop method
	 * below changes one bit, and StopVxJConnectivity resets it to 0.
	 */
	int listenFlags = 0;

	private Context context;
	private TelephonyManager telephonyManager;
	private VxPhoneStateListener phoneStateListener;

    private VxJDnsServersDetector dnsServersDetector;

	@SuppressWarnings("javadoc")
	public VxJConnectivity (Context c, boolean doNotStartNativeCallObserver) {
		
		TorsaRixLogger.LogScopeEnter();
	    this.context = c;
	    this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    phoneStateListener = new VxPhoneStateListener();
	    
	    // When the flag is true the native-call and GSM observers are never created, so their
	    // getters return null and the call-state callback skips its update; the Wi-Fi observer and
	    // DNS detector are created in either case.
	    if(!doNotStartNativeCallObserver ){
		    nativeCallObserver = new VxJNativeCallObserver(this);
		    gsmSignalObserver = new VxJGSMSignalObserver(this);
	    }
	    wiFiSignalObserver = new VxJWiFiSignalObserver(this.context);

        dnsServersDetector = new VxJDnsServersDetector(this.context);
	    
	    TorsaRixLogger.LogScopeExit();


	}

	public void StopVxJConnectivity() {
		
		TorsaRixLogger.LogScopeEnter();
		// Clearing listenFlags together with the registration keeps them in step, so a later start
		// call registers only its own event instead of restoring earlier ones.
		telephonyManager.listen(phoneStateListener , PhoneStateListener.LISTEN_NONE );
		this.listenFlags = 0;
		TorsaRixLogger.LogScopeExit();
	}
	
	/*============================================================================*/
	/* The following implementations will be used facilitate the usage of the phone state interface
	 * /*============================================================================*/
	public String getCarrierName() {
		return telephonyManager.getNetworkOperatorName();
	}
	
	/* gsm signal "observer", which also allows to monitor the signal strength*/
	VxJObserver gsmSignalObserver;
	public Object getGSMSignalObserver() {
		return gsmSignalObserver;
	}
	
	VxJObserver nativeCallObserver = null;
	public Object getNativeCallObserver() {
		if(nativeCallObserver != null){
			return nativeCallObserver;
		} else {
			return null;
		}
	}
	
	public String getNetworkTypeName() {
		int networkType = telephonyManager.getNetworkType();
		// Codes not listed fall through to the default, which returns the number itself, so a code
		// of 20 comes back as "20".
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_1xRTT: return "CDMA-1xRTT";
		case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
		case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
		case TelephonyManager.NETWORK_TYPE_EHRPD: return "CDMA-eHRPD";
		case TelephonyManager.NETWORK_TYPE_EVDO_0: return "CDMA-EvDo-rev.0";
		case TelephonyManager.NETWORK_TYPE_EVDO_A: return "CDMA-EvDo-rev.A";
		case TelephonyManager.NETWORK_TYPE_EVDO_B: return "CDMA-EvDo-rev.B";
		case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
		case TelephonyManager.NETWORK_TYPE_GSM: return "GSM";
		case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
		case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
		case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPA+";
		case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
		case TelephonyManager.NETWORK_TYPE_IDEN: return "iDEN";
		case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
		case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
		case 17: return "SCDMA";
		case 18: return "IWLAN";

		/* In case of a new type of network */
		default: return Integer.toString(networkType);
		}
	}
	
	/*============================================================================*/
	/* Connectivity detection via WIFi */
	/*============================================================================*/
	VxJObserver wiFiSignalObserver;
	public Object getWiFiSignalObserver() {
		return wiFiSignalObserver;
	}
	
	/* This method is used to recognize if a native call has been established. */
	public boolean isNativeCallActive() {
		// True only while off-hook; a ringing phone that has not been answered counts as no active
		// call.
		return telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
	}

	public String[] getOsDnsServer() {
	    return dnsServersDetector.getServers();
    }

	public boolean isOn3G() {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

        // Any active network other than Wi-Fi counts, whatever its actual type; with no active
        // network the result is false.
        return activeNetworkInfo != null && activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI;
    }

    public boolean isIPv6Network() {
        return false;
    }

	/*============================================================================*/
	/* These implementations are used as observers to measure the signal strength*/
	/*============================================================================*/
	
	public void startGSMSignalObserver() {

		// listen() replaces the listener's whole event mask, so the mask passed here is everything
		// the listener receives afterwards. listenFlags keeps every event currently observed, so
		// the other observer's events stay in the mask.
		this.listenFlags |= PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
		telephonyManager.listen(phoneStateListener,  this.listenFlags);
		
	}

	public void startNativeCallObserver() {
		
		/* Start observing call state changes with the VxPhoneStateListener class (inner class). */
		this.listenFlags |= PhoneStateListener.LISTEN_CALL_STATE;
		// Same mask handling as for signal strength: the call-state bit is added to whatever is
		// already observed.
		telephonyManager.listen(phoneStateListener,  this.listenFlags);
		
	}

	public void stopGSMSignalObserver() {

		// When no other event is observed the cleared mask is 0, which is the same as LISTEN_NONE.
		this.listenFlags &= ~PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
		telephonyManager.listen(phoneStateListener,  this.listenFlags);
		
	}
	
	public void stopNativeCallObserver() {
		
		this.listenFlags &= ~PhoneStateListener.LISTEN_CALL_STATE;
		telephonyManager.listen(phoneStateListener,  this.listenFlags);
	}

	
	/*============================================================================*/
	/* The following shows the VxPhoneStateListener class, which provides a callback
	 * method to react on GSM call state changes
	 * /*============================================================================*/
	class VxPhoneStateListener extends PhoneStateListener {
		/**
		 * Collapsed call state reported to the native-call observer: CALL_STATE_RINGING stands for
		 * an off-hook call and CALL_STATE_IDLE for no call, starting at idle.
		 */
		private int lastState = TelephonyManager.CALL_STATE_IDLE;
		@Override
		public void onCallStateChanged(int state,String incomingNumber){
			super.onCallStateChanged(state, incomingNumber);

			TorsaRixLogger.LogDebug("Begin - incomingNumber = "+incomingNumber+", state = "+callStateName(state)+", prev calculated state = "+prevStateName(this.lastState));
			if(nativeCallObserver != null){
				
				int prevState = this.lastState;
				
				// A RINGING event matches neither branch, so lastState keeps its value. Tracing
				// ring, answer and hang-up from idle: ringing leaves idle and still reports 0,
				// off-hook stores RINGING and reports 1 as a change, and idle reports 0 again.
				if( state == TelephonyManager.CALL_STATE_OFFHOOK ){
					this.lastState = TelephonyManager.CALL_STATE_RINGING;
				}else if( state == TelephonyManager.CALL_STATE_IDLE ){
					this.lastState = TelephonyManager.CALL_STATE_IDLE;
				}

				// Off-hook is reported only when it differs from the previous state, while idle is
				// reported on every callback, even repeated ones.
				if ( prevState != this.lastState || this.lastState == TelephonyManager.CALL_STATE_IDLE) {
					TorsaRixLogger.LogDebug("UpdateObserver with state = "+prevStateName(this.lastState));

					nativeCallObserver.UpdateObserver( this.lastState );
				}

			}
		}
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			TorsaRixLogger.LogDebug("started" );

			super.onSignalStrengthsChanged(signalStrength);
			// The raw GSM reading from SignalStrength is forwarded unchanged, with no conversion.
			int newSignalStrength = signalStrength.getGsmSignalStrength();
			
			gsmSignalObserver.UpdateObserver( newSignalStrength );
		}	

		private String callStateName(int state) {
			switch(state){
				case TelephonyManager.CALL_STATE_OFFHOOK:
					return "OFFHOOK";
				case TelephonyManager.CALL_STATE_IDLE:
					return "IDLE";
				case TelephonyManager.CALL_STATE_RINGING:
					return "RINGING";
			}
			// Any state value not matched above is logged as IDLE.
			return "IDLE";
		}

		private String prevStateName(int state) {
			// Keyed on stored lastState values rather than event values: 1, the RINGING constant
			// used for an off-hook call, logs as CONNECTED, and idle or anything else as
			// DISCONNECTED.
			switch(state){
				case 1:
					return "CONNECTED";
				case 2:
					return "RINGING";
			}
			return "DISCONNECTED";
		}
	};

}
