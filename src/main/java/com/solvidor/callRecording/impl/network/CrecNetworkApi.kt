/*
 * Retrofit endpoints of the call recording service, each taking the Authorization header value as
 * a parameter: extension association lookup, recordings search, streamed audio download and delete
 * by id.
 */
package com.solvidor.callRecording.impl.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface CrecNetworkApi {
    @GET("ucaas-api/api/ucaas/account/{userId}/icrextensionassociation")
    fun getExtensionServices(
        @Header("Authorization") oauthToken: String?,
        @Path("userId") userId: String?
    ): Call<IcrExtensionAssociationResponse>

    /**
     * Both timestamp arguments bind to the same RecordingStartedInGMT name, so Retrofit sends that
     * parameter twice, and a null argument is left out of the URL.
     */
    @GET("api/search/recordings")
    fun getCallRecordings(
        @Header("Authorization") oauthToken: String?,
        @Query("_pageSize") pageSize: Int,
        @Query("_orderBy") orderBy: String?,
        @Query("accountServiceId") accountServiceId: String?,
        @Query("RecordingStartedInGMT") timeStampFilter1: String?,
        @Query("RecordingStartedInGMT") timeStampFilter2: String?
    ): Call<RecordingsListResponse>

    @Streaming
    @GET("api/audio/recording/{recordingId}")
    fun downloadRecording(
        @Header("Authorization") oauthToken: String?,
        @Path("recordingId") recordingId: Long
    ): Call<ResponseBody>

    @DELETE("api/recordings/deleteRecording")
    fun deleteRecording(
        @Header("Authorization") oauthToken: String?,
        @Query("recordingId") recordingId: Long,
        @Query("userId") userId: String?
    ): Call<ResponseBody>

}
