/*
 * Declares Retrofit endpoints under pandora/v1: two for message attachment URLs and three for a
 * conversation avatar at the fixed users/{eeid}/conversations/{conversation_id}/media/avatar path.
 * Every method takes the Authorization header as an explicit argument, and the @Path values fill
 * the braces in the route.
 */
package com.solvidor.messaging.netwotk.pandora;

import com.solvidor.messaging.mms.AttachmentUrlResponse;
import com.solvidor.messaging.mms.DownloadAttachmentRequest;
import com.solvidor.messaging.mms.UploadAttachment;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PandoraServiceNetworkAPI {

    // message
    @POST("pandora/v1/attachments")
    Call<List<AttachmentUrlResponse>> getAttachmentsUploadUrl(@Header("Authorization") String auth,
                                                       @Body UploadAttachment request);

    /**
     * The array is sent as a repeated downloadAttachmentRequests query parameter, one per element,
     * with each element turned into a string by Retrofit's converter.
     */
    @GET("pandora/v1/messages/{messageId}/attachments")
    Call<List<AttachmentUrlResponse>> getAttachmentsDownloadUrl(@Header("Authorization") String auth,
                                                       @Path("messageId") String messageEventId,
                                                        @Query("downloadAttachmentRequests")DownloadAttachmentRequest[] downloadAttachmentRequests);

    // avatar
    @GET("pandora/v1/users/{eeid}/conversations/{conversation_id}/media/avatar")
    Call<PresignedUrlResponse> getDownloadUrl(@Header("Authorization") String auth,
                                              @Path("eeid") String eeid,
                                              @Path("conversation_id") String conversation_id,
                                              @Query("version_id") String version);


    /**
     * Sends no body; the reply is read as a PresignedUrlResponse.
     */
    @PUT("pandora/v1/users/{eeid}/conversations/{conversation_id}/media/avatar")
    Call<PresignedUrlResponse> getUploadUrl(@Header("Authorization") String auth,
                                            @Path("eeid") String eeid,
                                            @Path("conversation_id") String conversationId);

    /**
     * Call<Void> discards any response body, so the outcome is read only from the HTTP status.
     */
    @DELETE("pandora/v1/users/{eeid}/conversations/{conversation_id}/media/avatar")
    Call<Void> deleteAvatar(@Header("Authorization") String auth,
                            @Path("eeid") String eeid,
                            @Path("conversation_id") String conversationId);
}
