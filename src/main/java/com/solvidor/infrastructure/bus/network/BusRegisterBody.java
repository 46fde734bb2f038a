/*
 * Plain data holder for a device registration request body, carrying device, account, user and
 * extension identifiers plus a type string; toString gives a readable dump that includes the
 * contents of the extension array.
 */
package com.solvidor.infrastructure.bus.network;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class BusRegisterBody {

	public String deviceId;
	public String accountId;
	public String userId;
	public String[] extensionsIds;
	public String type;

	public BusRegisterBody(String deviceId, String accountId, String userId, String[] extensionsIds, String type) {
		this.deviceId = deviceId;
		this.accountId = accountId;
		this.userId = userId;
		this.extensionsIds = extensionsIds;
		this.type = type;
	}

	@NonNull
	@Override
	public String toString() {
		return "BusRegisterBody{" +
				"deviceId='" + deviceId + '\'' +
				", accountId='" + accountId + '\'' +
				", userId='" + userId + '\'' +
				", extensionsIds=" + Arrays.toString(extensionsIds) +
				", type='" + type + '\'' +
				'}';
	}
}
