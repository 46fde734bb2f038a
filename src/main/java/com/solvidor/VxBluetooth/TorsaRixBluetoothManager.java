/*
 * Picks the Bluetooth implementation. It returns a do-nothing instance when Build.PRODUCT is "sdk"
 * or the device has no default adapter, and otherwise returns a headset-backed instance bound to
 * the given context and callback.
 */
package com.solvidor.VxBluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;

import com.solvidor.VOIPManagerAndroid.TorsaRixBridge;
import com.solvidor.VOIPManagerAndroid.TorsaRixLogger;

public class TorsaRixBluetoothManager {

	public static TorsaRixBluetooth getBluetooth( Context context, TorsaRixBridge.JNITorsaRixCallBack callback)
	{
		if ("sdk".equals(Build.PRODUCT)) {
			TorsaRixLogger.LogDebug("sdk.equals( Build.PRODUCT )");

			return new TorsaRixNoBluetooth();
		}

		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		if (adapter == null)
		{
			TorsaRixLogger.LogDebug("BluetoothAdapter.getDefaultAdapter() is null, bluetooth not supported");

			return new TorsaRixNoBluetooth();
		}

		// The API level is only logged; every call that reaches this point gets the same class,
		// whatever the level.
		TorsaRixLogger.LogDebug("API = " + Build.VERSION.SDK_INT + ". creating VoXIPAPI11Bluetooth");

		return new VoXIPAPI11Bluetooth(context, callback);
	}

}
