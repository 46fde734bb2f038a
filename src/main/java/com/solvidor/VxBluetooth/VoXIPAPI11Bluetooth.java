/*
 * Tracks a Bluetooth headset, switches call audio to it over SCO and reports changes through the
 * callback as eVoipState codes. The constructor asks the adapter for a headset profile proxy. When
 * that service connects, the listener stores the proxy, registers a broadcast receiver and sends
 * the initial enabled or disabled state. From then on the receiver updates the tracked device and
 * the last SCO state intent, which setBluetoothOn reads to decide whether to start SCO. Close
 * unregisters the receiver and releases the proxy, and finalize calls it as a last resort.
 */
package com.solvidor.VxBluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;

import com.solvidor.VOIPManagerAndroid.TorsaRixBridge;
import com.solvidor.VOIPManagerAndroid.TorsaRixLogger;
import com.solvidor.VOIPManagerAndroid.eVoipState;

import java.util.List;
import java.util.Set;

public class VoXIPAPI11Bluetooth extends TorsaRixBluetooth {
	/**
	 * Null until the headset profile service connects, and null again after it disconnects or
	 * Close runs; findConnectedDevice and isBluetoothAvailable depend on it.
	 */
	protected BluetoothHeadset mHeadset;
	/**
	 * The headset taken as current. Only one device is tracked at a time, and a non-null value is
	 * what makes notifyDeviceState report enabled.
	 */
	protected BluetoothDevice mConnectedDevice;
	protected Context mContext;

	/**
	 * Set when registerHeadsetReceiver registers a receiver and cleared by
	 * unregisterHeadsetReceiver; both methods use it to skip repeated calls.
	 */
	protected BroadcastReceiver mHeadsetReceiver = null;
	
	// last received SCO audio state intent
	protected Intent mLastScoIntent = null;
	
	protected TorsaRixBridge.JNITorsaRixCallBack mCallback;
	
	protected AudioManager mAudioManager;
	protected BluetoothAdapter mAdapter;
	/**
	 * Called by the system after getProfileProxy. The proxy arrives asynchronously, so nothing
	 * that needs mHeadset works until onServiceConnected has run.
	 */
	protected BluetoothProfile.ServiceListener mServiceListener = new BluetoothProfile.ServiceListener(){
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (profile != BluetoothProfile.HEADSET)
			{
				TorsaRixLogger.LogWarn("unsupported service connected. profile = " + profile);
			}
			else
			{
				TorsaRixLogger.LogDebug("Bluetooth headset service connected");
				mHeadset = (BluetoothHeadset) proxy;
				registerHeadsetReceiver();
			}

			// Runs for any profile, so an unexpected one still refreshes the device and sends a
			// state message; with no headset proxy yet, the device comes out null and the state
			// sent is disabled.
			mConnectedDevice = findConnectedDevice();
			notifyDeviceState();
		}

		@Override
		public void onServiceDisconnected(int profile) {
			TorsaRixLogger.LogDebug("onServiceDisconnected(profile = " + profile + ")");
			if (profile != BluetoothProfile.HEADSET)
			{
				TorsaRixLogger.LogDebug("unsupported service disconnected. profile = " + profile);
			}
			else
			{
				TorsaRixLogger.LogDebug("Bluetooth headset service disconnected");
				unregisterHeadsetReceiver();
				mHeadset = null;
			}

			// Cleared whatever the profile, and the disabled message below is sent even if no
			// device was being tracked.
			mConnectedDevice = null; // device was disconnected
			// Dropping the stored SCO intent makes a later setBluetoothOn treat SCO as
			// disconnected and start it.
			mLastScoIntent = null;

			mCallback.SendMessage( eVoipState.DeviceState_BluetoothDisabled.getCode(), "Change" );
		}

	};

	VoXIPAPI11Bluetooth( Context context, TorsaRixBridge.JNITorsaRixCallBack callback )
	{
		TorsaRixLogger.LogScopeEnter();
		mContext = context;
		mCallback = callback;

		mAudioManager = (AudioManager) mContext.getSystemService( Context.AUDIO_SERVICE );

		mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mAdapter != null)
		{
			TorsaRixLogger.LogDebug("registering bluetooth service listener");
			mAdapter.getProfileProxy( mContext, mServiceListener, BluetoothProfile.HEADSET);
		}
	}

	/**
	 * Sends the current presence of a device, not a transition, so the same code can be sent
	 * several times in a row; both branches attach the text "Change".
	 */
	private void notifyDeviceState()
	{
		if ( mConnectedDevice != null )
		{
			TorsaRixLogger.LogDebug("state: DeviceState_BluetoothEnabled");
			mCallback.SendMessage( eVoipState.DeviceState_BluetoothEnabled.getCode(), "Change" );
		}
		else
		{
			TorsaRixLogger.LogDebug("state: DeviceState_BluetoothDisabled");
			mCallback.SendMessage( eVoipState.DeviceState_BluetoothDisabled.getCode(), "Change" );
		}
	}

	/**
	 * Asks the proxy for connected headsets and takes the first in list order; returns null when
	 * the proxy is missing or the list is empty.
	 */
	private BluetoothDevice findConnectedDevice()
	{
		BluetoothDevice result = null;
		if (mHeadset != null)
		{
			List<BluetoothDevice> devices = mHeadset.getConnectedDevices();
			
			TorsaRixLogger.LogDebug("found " + devices.size() + " connected headsets");
			
			if (devices.size() > 0)
			{
				result = devices.get(0);
			}
		}

		return result;
	}

	private void registerHeadsetReceiver()
	{
		if ( mHeadsetReceiver != null )
		{
			TorsaRixLogger.LogDebug("headsetBroadcastReceiver is already registered, returning.");
			return;
		}

		mHeadsetReceiver = createHeadsetReceiver();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction( BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED );
		filter.addAction( BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED );
		filter.addAction( BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
		// Vendor specific headset events are only delivered for the company ids added as categories
		filter.addCategory( "android.bluetooth.headset.intent.category.companyid.85" );
		filter.addCategory( "android.bluetooth.headset.intent.category.companyid.8" );
		filter.addCategory( "android.bluetooth.headset.intent.category.companyid.196" );
		filter.addCategory( "android.bluetooth.headset.intent.category.companyid.117" );
		filter.addCategory( "android.bluetooth.headset.intent.category.companyid.130" );
		filter.addCategory( "android.bluetooth.headset.intent.category.companyid.158" );
		filter.addCategory( "android.bluetooth.headset.intent.category.companyid.204" );
		// SCO state updates also arrive through this receiver, and their handler keeps the latest
		// one for setBluetoothOn.
		filter.addAction( "android.media.ACTION_SCO_AUDIO_STATE_UPDATED" );

		mContext.registerReceiver( mHeadsetReceiver, filter );
	}

	private void unregisterHeadsetReceiver()
	{
		if ( mHeadsetReceiver == null )
		{
			TorsaRixLogger.LogDebug("headsetBroadcastReceiver is null, no need to unregister. returning.");
			return;
		}

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the exception is logged and the field is still cleared, so the next register
		// call goes ahead.
		try
		{
			mContext.unregisterReceiver( mHeadsetReceiver );
		}
		catch ( IllegalArgumentException ex )
		{
			TorsaRixLogger.LogError( "IllegalArgumentException:", ex );
		}
		mHeadsetReceiver = null;
	}

	@Override
	public void Close()
	{
		// Unregistering first stops further headset broadcasts from reaching this object once the
		// proxy is released.
		unregisterHeadsetReceiver();

		if ( mHeadset != null &&
				mAdapter != null )
		{
			TorsaRixLogger.LogDebug("unregistering bluetooth service listener");
			mAdapter.closeProfileProxy( BluetoothProfile.HEADSET, mHeadset );
			mHeadset = null;
		}

		// With mAdapter null, isBluetoothAvailable reports false afterwards. A second Close finds
		// no receiver and no proxy, so it changes nothing more.
		mServiceListener = null;
		mAdapter = null;
	}

	protected BroadcastReceiver createHeadsetReceiver()
	{
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();

				if ( BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals( action ) )
				{
					int previousState = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE,
							BluetoothProfile.STATE_DISCONNECTED);
					int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
							BluetoothProfile.STATE_DISCONNECTED);

					BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					TorsaRixLogger.LogDebug("connection state changed. previous state = " + previousState + ", new state = " + state);
					
					// CONNECTED takes the device from the intent and falls back to querying the
					// proxy if the extra is missing; DISCONNECTING and DISCONNECTED clear it;
					// CONNECTING leaves it as it was. The state message is sent in every case.
					if (state == BluetoothProfile.STATE_CONNECTED)
					{
						mConnectedDevice = device;
						if ( mConnectedDevice == null )
						{
							TorsaRixLogger.LogError( "This shouldn't happen!!! the connected device is null, checking for connected device using the profile" );
							mConnectedDevice = findConnectedDevice();
						}
					}
					else if (state == BluetoothProfile.STATE_DISCONNECTING ||
							state == BluetoothProfile.STATE_DISCONNECTED)
					{
						mConnectedDevice = null;
					}

					notifyDeviceState();
				}
				else if ( BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals( action ) )
				{
					int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
							BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
					int previousState = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE,
							BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
					TorsaRixLogger.LogDebug("audio state changed. previous state = " + previousState + ", new state = " + state);
					// Only a drop of headset audio is acted on. SCO is stopped and routing is
					// cleared through setBluetoothOff, then CallState_BluetoothOff is sent without
					// a text argument.
					if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED)
					{
						setBluetoothOff();
						mCallback.SendMessage( eVoipState.CallState_BluetoothOff.getCode() );
					}
				}
				else if ( "android.media.ACTION_SCO_AUDIO_STATE_UPDATED".equals( action ) || 
						"android.media.SCO_AUDIO_STATE_CHANGED".equals( action ) )
				{
					// Kept before the state is examined, whatever the state, so that
					// setBluetoothOn can reuse it. The fallback -1 for a missing extra matches
					// none of the branches below.
					mLastScoIntent = intent;
					
					int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,-1);
					int previousState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE,-1);

					// On CONNECTED the audio manager routes audio through SCO and the callback
					// receives CallState_BluetoothOn. CONNECTING is only logged, and DISCONNECTED
					// only reports CallState_BluetoothOff without changing routing.
					if ( state == AudioManager.SCO_AUDIO_STATE_CONNECTED )
					{
						TorsaRixLogger.LogWarn("sco audio state connected - setting sco on");

						mAudioManager.setBluetoothScoOn( true );
						
						mCallback.SendMessage( eVoipState.CallState_BluetoothOn.getCode() );
					}
					else if ( state == AudioManager.SCO_AUDIO_STATE_CONNECTING )
					{
						TorsaRixLogger.LogWarn("sco audio state connecting");
					}
					else if ( state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED )
					{
						TorsaRixLogger.LogWarn("sco audio state disconnected");
						mCallback.SendMessage( eVoipState.CallState_BluetoothOff.getCode() );
					}
				}
				else if ( BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT.equals( action ) )
				{
					// Vendor events are only logged, with the first argument string treated as the
					// event name. Any exception while reading the extras is caught here so it does
					// not leave onReceive.
					try
					{
						String command = intent.getStringExtra( BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD );
						int cmdType = intent.getIntExtra( BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE, -1 );
						Bundle extras = intent.getExtras();
						if ( extras != null )
						{
							Object extraValue = extras.get( BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS );
							if ( extraValue != null && extraValue instanceof String[] )
							{
								String[] extraValues = (String[]) extraValue;
								if ( extraValues.length > 0 )
								{
									String extraKey = extraValues[ 0 ];
									Set<String> categories = intent.getCategories();
									TorsaRixLogger.LogDebug("received vendor specific headset event. command = " + command + ", type = " + cmdType + ", Event Name = " + extraKey + ", categories = " + ( categories != null ? categories.toString() : "null" ) );
								}
							}
						}
					}
					catch ( Exception ex )
					{
						TorsaRixLogger.LogDebug( "Exception in vendor specific headset event: " + ex.toString() );
					}
				}
				else
				{
					TorsaRixLogger.LogWarn("received unknown intent. action = " + action);
				}
			}
		};

		return receiver;
	}

	@Override
	protected void finalize() throws Throwable
	{
		// Runs only if the collector finalizes an unreachable instance, so it cannot replace an
		// explicit Close call.
		TorsaRixLogger.LogScopeEnter();
		this.Close();

		super.finalize();
	}

	@Override
	public boolean isAudioThroughBluetooth() {

		// Needs a tracked device, and then asks the proxy whether that device's audio link is up;
		// a tracked device alone gives false when its audio is down.
		boolean result = mConnectedDevice != null && mHeadset.isAudioConnected( mConnectedDevice );

		TorsaRixLogger.LogDebug("isThroughBluetooth = " + result );

		return result;
	}

	@Override
	public boolean isBluetoothAvailable()
	{
		// True only with an enabled adapter and a headset proxy, so it stays false between
		// construction and onServiceConnected and after Close.
		boolean result = ( mAdapter != null ) && mAdapter.isEnabled() && mHeadset != null;

		TorsaRixLogger.LogDebug("isAvailable = " + result);

		return result;
	}

	@Override
	public boolean isBluetoothConnected() {

		// Reflects only whether a device is tracked, not whether audio is routed to it.
		boolean result = mConnectedDevice != null;

		TorsaRixLogger.LogDebug("isConnected = " + result);

		return result;
	}

	/**
	 * Also called by the receiver when headset audio disconnects, which clears the stored SCO
	 * state as well.
	 */
	@Override
	public void setBluetoothOff() {
		TorsaRixLogger.LogDebug("set to off");

		mLastScoIntent = null; // not connected, so remove the last event

		mAudioManager.setBluetoothScoOn( false );

		mAudioManager.stopBluetoothSco();
	}

	@Override
	public void setBluetoothOn() {
		TorsaRixLogger.LogDebug("set to on");

		// restore the last intent to see if there's already a connection
		int state = mLastScoIntent != null ? mLastScoIntent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1) : 0;

		// With no stored intent the state defaults to 0, which equals
		// SCO_AUDIO_STATE_DISCONNECTED, so SCO is started, as happens right after setBluetoothOff.
		// A stored CONNECTING (2), ERROR (-1) or missing state does nothing.
		if ( state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED )
		{		
			mAudioManager.startBluetoothSco();
		}
		else if ( state == AudioManager.SCO_AUDIO_STATE_CONNECTED )
		{
			// An already connected link is routed at once and CallState_BluetoothOn is sent from
			// here, the same steps the receiver takes on a CONNECTED broadcast.
			TorsaRixLogger.LogWarn("sco audio state connected - setting sco on");

			mAudioManager.startBluetoothSco();
			
			mAudioManager.setBluetoothScoOn( true );
			
			mCallback.SendMessage( eVoipState.CallState_BluetoothOn.getCode() );
		}
	}

	@Override
	public void setBluetoothScoOff() {

		// Only clears the routing flag; unlike setBluetoothOff, SCO stays started and the stored
		// SCO intent is kept.
		mAudioManager.setBluetoothScoOn( false );

	}
}
