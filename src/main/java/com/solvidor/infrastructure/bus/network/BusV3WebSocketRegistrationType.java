/*
 * Registration type whose type string is always "ws"; toString wraps the base class output.
 */
package com.solvidor.infrastructure.bus.network;

import androidx.annotation.NonNull;

public class BusV3WebSocketRegistrationType extends BusV3RegistrationType{

	private static final String TYPE = "ws";

	public BusV3WebSocketRegistrationType() {
		super(TYPE);
	}

	@NonNull
	@Override
	public String toString() {
		return "BusV3WebSocketType{" +
				super.toString() +
				'}';
	}
}
