/*
 * Used when no adapter is usable: every query reports false and every command is ignored, so
 * callers need no null checks.
 */
package com.solvidor.VxBluetooth;

class TorsaRixNoBluetooth extends TorsaRixBluetooth {

	public TorsaRixNoBluetooth(){

	}

	@Override
	public void Close() {

	}

	@Override
	public boolean isAudioThroughBluetooth() {
		return false;
	}

	@Override
	public boolean isBluetoothAvailable() {
		return false;
	}
	
	@Override
	public boolean isBluetoothConnected() {
		return false;
	}
	
	@Override
	public void setBluetoothOff() {
		
	}

	@Override
	public void setBluetoothOn() {
		
	}

	@Override
	public void setBluetoothScoOff() {
		
	}
}
