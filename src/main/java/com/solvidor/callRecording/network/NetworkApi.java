/*
 * Retrofit declarations for the recording search, audio download, recording delete and extension
 * association endpoints. Each method takes the Authorization header value exactly as the caller
 * builds it and returns a Call that the caller must execute or enqueue.
 */
package com.solvidor.callRecording.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface NetworkApi {

    /**
     * Both time filters use the same query name, so Retrofit sends two RecordingStartedInGMT
     * parameters. Retrofit leaves out a null query value, which is how a search with only one
     * bound is sent.
     */
    @GET("crec/api/search/recordings")
    Call<RecordingsListResponse> getCallRecordings(
            @Header("Authorization") String accessToken,
            @Query("_pageSize") int pageSize,
            @Query("_orderBy") String orderBy,
            @Query("accountServiceId") String icrId,
            @Query("RecordingStartedInGMT") String fromTimeFilter,
            @Query("RecordingStartedInGMT") String toTimeFilter);


    @GET("crec/api/audio/recording/{recordingId}")
    @Streaming
    Call<ResponseBody> downloadRecording(
            @Header("Authorization") String accessToken,
            @Path("recordingId") long recordingId);

    @DELETE("crec/api/recordings/deleteRecording")
    Call<ResponseBody> deleteRecording(
            @Header("Authorization") String accessToken,
            @Query("recordingId") long recordingId,
            @Query("userId") String userId);


    /**
     * userId fills the path segment; the parsed response lists extension-to-ICR service id pairs.
     */
    @GET("ucaas-api/api/ucaas/account/{userId}/icrextensionassociation")
    Call<IcrExtensionAssociationResponse> getExtensionServices(
            @Header("Authorization") String accessToken,
            @Path("userId") String userId);
}
