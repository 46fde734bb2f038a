/*
 * Retrofit GET that fetches one user's and extension's call-log entries, plus the latest
 * delete-all time, as a CallLogSyncInfo.
 */
package com.solvidor.calls.internal.calllog.network;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CallLogSync {
    /**
     * Both path values must be non-null, while a null query value is left out of the URL by
     * Retrofit.
     */
    @GET("calllogs/hdap/3/calllogs/{userID}/{extension}")
    Call<CallLogSyncInfo> syncCallLog(@Header("Authorization") String authHeader,
                                      @Path("userID") String userID,
                                      @Path("extension") String extension,
                                      @Query("startTimeEpoch") String lastUpdatedTime,
                                      @Query("callLogStatus") String callLogStatus);
}
