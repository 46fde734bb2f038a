/*
 * Abstract base that holds the registration type string which each subclass fixes in its
 * constructor.
 */
package com.solvidor.infrastructure.bus.network;

public abstract class BusV3RegistrationType {
	public String type;

	public BusV3RegistrationType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "BusV3RegistrationType{" +
				"type='" + type + '\'' +
				'}';
	}
}
