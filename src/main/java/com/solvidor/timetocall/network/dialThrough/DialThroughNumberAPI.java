package com.solvidor.timetocall.network.dialThrough;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

/**
 * taxonomy to define dial through related APIs
 */
public interface DialThroughNumberAPI {

    /**
     * dial through request
     */
    @GET("extension/{kitId}/placeCall/to/{to}")
    Call<DialThroughJsonInfo> requestDialThroughNumber(@Header("Authorization") String bearerToken,
                                                       @Path("kitId") String kitId, @Path("to") String to);
}
