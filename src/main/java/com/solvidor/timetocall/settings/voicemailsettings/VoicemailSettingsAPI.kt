/*
 * Declares the Retrofit endpoints behind the voicemail settings, each taking the Authorization
 * header value exactly as the caller supplies it. Two path families are used: ucaas-api extension
 * paths keyed by kitId, and h2o provisioning paths keyed by account and extension ids. Greetings
 * are uploaded as multipart and downloaded as a streamed body.
 */
package com.solvidor.timetocall.settings.voicemailsettings

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Streaming

interface VoicemailSettingsAPI {
    @GET("ucaas-api/api/ucaas/extension/{kitId}")
    suspend fun kitStatus(
        @Header("Authorization") oauthToken: String,
        @Path("kitId") kitId: String
    ): VoicemailSettings

    /**
     * Writes to a v1 path while the matching read uses the unversioned path, and parses the reply
     * as VoicemailSettings like the read does.
     */
    @PUT("ucaas-api/api/ucaas/extension/v1/{kitId}")
    suspend fun updateKitStatus(
        @Header("Authorization") oauthToken: String,
        @Path("kitId") kitId: String,
        @Body body: JsonObject
    ): VoicemailSettings

    @GET("h2o/v2/prov/accounts/{accountId}/extensions/{extensionId}")
    suspend fun voicemailDisabled(
        @Header("Authorization") oauthToken: String,
        @Path("accountId") accountId: String,
        @Path("extensionId") extensionId: String
    ): VoicemailDisabledState

    /**
     * Returns the raw Response rather than a parsed body, so a non-2xx status reaches the caller
     * as a value to check instead of being thrown.
     */
    @PUT("h2o/v2/prov/accounts/{accountId}/extensions/{extensionId}")
    suspend fun updateVoicemailDisabled(
        @Header("Authorization") oauthToken: String,
        @Path("accountId") accountId: String,
        @Path("extensionId") extensionId: String,
        @Body body: JsonObject
    ) : Response<JsonObject>

    /**
     * The audio goes in the file part, with kitId and usrName as separate text parts, so kitId
     * travels both in the URL path and in the body.
     */
    @Multipart
    @POST("ucaas-api/api/ucaas/extension/{kitId}/voicemailGreeting/{greetingType}")
    suspend fun updateVoicemailGreeting(
        @Header("Authorization") oauthToken: String,
        @Path("kitId") kitId: String,
        @Path("greetingType") greetingType: String,
        @Part file: MultipartBody.Part,
        @Part("kitId") kit: RequestBody,
        @Part("usrName") username: RequestBody
    ) : Response<ResponseBody>


    @Streaming
    @GET("ucaas-api/api/ucaas/extension/{kitId}/voicemailGreeting/{greetingType}")
    suspend fun downloadVoicemailGreeting(
        @Header("Authorization") oauthToken: String,
        @Path("kitId") kitId: String,
        @Path("greetingType") greetingType: String
    ): Response<ResponseBody>


}
