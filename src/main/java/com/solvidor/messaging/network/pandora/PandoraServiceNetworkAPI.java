/*
 * Retrofit interface for avatar and message-attachment calls; each method passes the Authorization
 * value as given and returns a Call that the caller must execute or enqueue. Avatar methods
 * address a user by eeid and a conversation by id, while the attachment methods return lists of
 * AttachmentUrlResponse.
 */
package com.solvidor.messaging.network.pandora;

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

    @PUT("pandora/v1/users/{eeid}/conversations/{conversation_id}/media/avatar")
    Call<PresignedUrlResponse> getUploadUrl(@Header("Authorization") String token, @Path("eeid") String eeid, @Path("conversation_id") String conversationId);

    /**
     * Retrofit leaves version_id out of the query string when it is null.
     */
    @GET("pandora/v1/users/{eeid}/conversations/{conversation_id}/media/avatar")
    Call<PresignedUrlResponse> getDownloadUrl(@Header("Authorization") String token, @Path("eeid") String eeid, @Path("conversation_id") String conversationId, @Query("version_id") String version_id);

    /**
     * Call<Void> discards the response body, so only the status matters.
     */
    @DELETE("pandora/v1/users/{eeid}/conversations/{conversation_id}/media/avatar")
    Call<Void> deleteAvatar(@Header("Authorization") String token, @Path("eeid") String eeid, @Path("conversation_id") String conversationId);

    /**
     * Each array element becomes its own downloadAttachmentRequests query parameter, written in
     * its string form.
     */
    @GET("pandora/v1/messages/{messageId}/attachments")
    Call<List<AttachmentUrlResponse>> getAttachmentsDownloadUrl(@Header("Authorization") String token, @Path("messageId") String cloudMessageId, @Query("downloadAttachmentRequests") DownloadAttachmentRequest[] downloadAttachmentRequests);

    @POST("pandora/v1/attachments")
    Call<List<AttachmentUrlResponse>> getAttachmentsUploadUrl(@Header("Authorization") String token, @Body UploadAttachment attachmentsData);

}
