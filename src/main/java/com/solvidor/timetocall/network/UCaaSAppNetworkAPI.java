/*
 * Declares the Retrofit endpoints for the UCaaS services: bot activation, reading and updating
 * extension (kit) status, presence lookup, and uploading or downloading voicemail greetings. Every
 * call takes the Authorization header value as given, so callers pass the full string with its
 * prefix included. Each method returns an unexecuted Call, and the caller chooses whether to run
 * it synchronously or enqueue it. Paths are relative and resolve against the base URL of the
 * client that creates the service.
 */
package com.solvidor.timetocall.network;

import com.google.gson.JsonObject;
import com.solvidor.timetocall.network.bot.DeviceInfo;
import com.solvidor.timetocall.presence.response.PresenceResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * APIs taxonomy to be used in retrofits usages.
 */
public interface UCaaSAppNetworkAPI {
    @POST("pivot/1/bot/{userKey}/activate")
    Call<ResponseBody> activateBot(@Header("Authorization") String bearerToken,
                                   @Body DeviceInfo deviceInfo, @Path("userKey") String userKey);

    /**
     * Reading uses the unversioned path, while updating uses the v1 path with an arbitrary JSON
     * body.
     */
    @GET("ucaas-api/api/ucaas/extension/{kitId}")
    Call<JsonObject> kitStatus(@Header("Authorization") String bearerToken, @Path("kitId")String kitId);

    @PUT("ucaas-api/api/ucaas/extension/v1/{kitId}")
    Call<JsonObject> updateKitStatus(@Header("Authorization") String bearerToken, @Path("kitId")String kitId, @Body JsonObject jsonObject);

    /**
     * Region is sent as a query parameter; Retrofit leaves it out of the URL when it is null.
     */
    @GET("calldashboard/api/presence/{accountId}")
    Call<PresenceResponse> getPresence(@Header("Authorization") String bearerToken,
                                       @Path("accountId")String accountId,
                                       @Query("region")String region);

    /**
     * Sends a multipart form with the greeting file part and two text parts; the kit id travels
     * both in the path and as the kitId form part.
     */
    @Multipart
    @POST("ucaas-api/api/ucaas/extension/{kitId}/voicemailGreeting/{greetingType}")
    Call<ResponseBody>
    updateVoicemailGreeting(@Header("Authorization") String bearerToken,
                            @Path("kitId") String kitId,
                            @Path("greetingType") String greetingType,
                            @Part MultipartBody.Part file,
                            @Part("kitId") RequestBody kitId1,
                            @Part("usrName") RequestBody usrName);

    @Streaming
    @GET("ucaas-api/api/ucaas/extension/{kitId}/voicemailGreeting/{greetingType}")
    Call<ResponseBody>
    downloadVoicemailGreeting(@Header("Authorization") String bearerToken,
                              @Path("kitId") String kitId,
                              @Path("greetingType") String greetingType);
}
