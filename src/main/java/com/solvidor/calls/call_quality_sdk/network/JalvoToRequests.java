/*
 * Retrofit service: predict POSTs a PredictBody to wifai/nethealth, sending key as the
 * Authorization header, and yields a PredictResult.
 */
package com.solvidor.calls.call_quality_sdk.network;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import solnonor.PredictResult;

import predict.PredictBody;

public interface JalvoToRequests {
    @POST("wifai/nethealth")
    Call<PredictResult> predict(@Header("Authorization") String key, @Body PredictBody body);
}
