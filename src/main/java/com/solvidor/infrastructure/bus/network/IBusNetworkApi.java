/*
 * Retrofit declaration of the registration endpoint; callers get a Call that they must execute or
 * enqueue to send the request.
 */
package com.solvidor.infrastructure.bus.network;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface IBusNetworkApi {

	/**
	 * Sends a PUT to the device's types path with an Authorization header; the array of
	 * registration types is serialized as the request body.
	 */
	@PUT("bus/v3/registrations/{deviceId}/types")
	Call<BusV3RegistrationTypeResponse> busWebSocketRegister(@Header("Authorization") String authorization,
															 @Path("deviceId") String deviceId,
															 @Body BusV3RegistrationType[] busV3RegistrationTypes);
}
