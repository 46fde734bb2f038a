/*
 * Retrofit DELETE on the same user and extension path that CallLogSync reads, returning the raw
 * body without conversion.
 */
package com.solvidor.calls.internal.calllog.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface IClearCallLog {
    @DELETE("calllogs/hdap/3/calllogs/{userID}/{extension}")
    Call<ResponseBody> clearCallLog(@Header("Authorization") String authHeader, @Path("userID") String userId, @Path("extension") String extension);
}
