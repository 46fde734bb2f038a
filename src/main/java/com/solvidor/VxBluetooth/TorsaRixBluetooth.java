package com.solvidor.VxBluetooth;

/**
 * Bluetooth audio routing as seen by callers. TorsaRixNoBluetooth is the variant that does nothing.
 */
public abstract class TorsaRixBluetooth {
	public abstract void Close();

	public abstract boolean isAudioThroughBluetooth();
	public abstract boolean isBluetoothAvailable();
	public abstract boolean isBluetoothConnected();

	public abstract void setBluetoothOff();
	public abstract void setBluetoothOn();
	public abstract void setBluetoothScoOff();
}
