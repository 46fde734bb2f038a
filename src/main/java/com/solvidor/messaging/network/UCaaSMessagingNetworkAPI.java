package com.solvidor.messaging.network;

import com.solvidor.messaging.config.AppSettings;
import com.solvidor.messaging.network.Attachments.GetTokenForAttachmentResponse;
import com.solvidor.messaging.network.bi.TelneLixData;
import com.solvidor.messaging.network.group.request.CreateRequest;
import com.solvidor.messaging.network.group.request.GroupMember;
import com.solvidor.messaging.network.group.response.GroupResponse;
import com.solvidor.messaging.network.mutenotifications.MuteByConversationsResponse;
import com.solvidor.messaging.network.mutenotifications.MuteByParticipants;
import com.solvidor.messaging.network.mutenotifications.MuteConversationRequest;
import com.solvidor.messaging.network.mutenotifications.MuteNotificationsRequest;
import com.solvidor.messaging.network.mutenotifications.MuteNotificationsResponse;
import com.solvidor.messaging.network.typing.TypingUpdateBody;
import com.solvidor.messaging.proxies.data.GroupJsonData;
import com.solvidor.messaging.proxies.data.GroupParticipantRole;

import io.reactivex.rxjava3.core.o_2;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * This interface describe the messaging query to the Rest server
 */
public interface UCaaSMessagingNetworkAPI {

    /**
     * Send the given message.
     *
     * @param authHeader token
     * @param userKey, login user name
     * @param messageData the message data
     */
    @POST("messages/{messaging_api_version}/users/{user_key}/messages")
    Call<SendMessageResponse> sendMessage(
            @Header("Authorization") String authHeader,
            @Path("user_key") String userKey,
            @Body MessageBody messageData,
            @Path("messaging_api_version") final String messaging_api_version

    );

    /**
     * Send the given message with an attachment.
     *
     * @param authHeader token
     * @param userKey, login client key
     * @param messageData the message data
     */
    @Multipart
    @POST("messages/{messaging_api_version}/users/{userKey}/messages/")
    Call<SendMessageResponse> sendMessageWithAttachment(
            @Header("Authorization") String authHeader,
            @Path("userKey") String userKey,
            @Part("message") MessageBody messageData,
            @Part(value = "attachment") RequestBody attachment,
            @Path("messaging_api_version") final String messaging_api_version);

    /**
     * Get attachment file.
     */
    @Streaming
    @GET("messages/{messaging_api_version}/users/{userKey}/messages/{messageId}/attachments/{attachmentId}")
    Call<ResponseBody> downloadAttachment(@Header("Authorization") String token,
                                                  @Path("userKey") String userKey,
                                                  @Path("messageId") String messageId,
                                                  @Path("attachmentId") String attachmentId,
                                                  @Path("messaging_api_version") String messaging_api_version);

    /**
     * Get all messages according to the given filters.
     */
    @GET("messages/{messaging_api_version}/users/{user_key}/messages")
    public Call<List<GetMessagesResponse>> getMessages(@Header("Authorization") String token,
                                                         @Path("messaging_api_version") String messaging_api_version,
                                                         @Path("user_key") String userKey,
                                                         @Query("newerTime") Long newerTime,
                                                       @Query("olderTime") Long olderTime,
                                                       @Query("pageOrder") String pageOrder,
                                                       @Query("type") List<String> type,
                                                         @Query("pageSize") int amountPerPage
    );


    /**
     * Get token, if needed, for attachment file uploading/downloading.
     */
    @GET("messages/{messaging_api_version}/users/{user_key}/messages/{message_id}/{attachmentType}")
    public Call<GetTokenForAttachmentResponse> getTokenForAttachment(@Path("messaging_api_version") String messaging_api_version,
                                                                       @Path("user_key") String userKey,
                                                                       @Path("message_id") String messageId,
                                                              @Path("attachmentType") String attachmentType,
                                                              @Query("fileName") String fileName,
                                                              @Query("token") boolean getToken
    );


    /**
     * Get token, if needed, for shared attachment file uploading/downloading.
     */
    @GET("messages/{messaging_api_version}/users/{user_key}/messages/{message_id}/{communicationId}/{communicationType}/sharedAttachments")
    public Call<GetTokenForAttachmentResponse> getTokenForSharedAttachment(@Path("messaging_api_version") String messaging_api_version,
                                                                            @Path("user_key") String userKey,
                                                                            @Path("message_id") String messageId,
                                                                           @Path("communicationId") String communicationId,
                                                                           @Path("communicationType") String communicationType,
                                                                           @Query("fileName") String fileName,
                                                                           @Query("token") boolean getToken
    );


    /**
     * Update the given list of messages.
     * @param messageList is list of messages that will be update
     */
    @Deprecated
    @PUT("messages/{messaging_api_version}/users/{user_key}/messages")
    public Call<UpdateMessagesRequest.UpdateRow[]> updateMessages(@Header("Authorization") String token,
                                                          @Path("user_key") String userKey,
                                                          @Body UpdateMessagesRequest.UpdateRow[] messageList,
                                                          @Path("messaging_api_version") String messaging_api_version);

    /**
     * Deletes or undeletes the provided list of messages depending on the applyStatusForAll value.
     * @param token is the authorization token
     * @param userKey is client userKey
     * @param messageList is list of messages that will be updated
     * @param messaging_api_version is the API version
     * @param shared flag to determine if the messages are shared with other user
     * @param applyStatusForAll if true, apply the status for all users
     */
    @PUT("messages/{messaging_api_version}/users/{user_key}/messages")
    public Call<UpdateMessagesRequest.UpdateRow[]> updateDeleteForAllMessage(@Header("Authorization") String token,
                                  @Path("user_key") String userKey,
                                  @Body UpdateMessagesRequest.UpdateRow[] messageList,
                                  @Path("messaging_api_version") String messaging_api_version,
                                  @Query("shared") boolean shared,
                                  @Query("applyStatusForAll") boolean applyStatusForAll);


    /**
     * This will update messages with the new list of status.
     * @param token is the authorization token
     * @param userKey is user key
     * @param messageList is the list of updated messages
     * @param messaging_api_version is the version
     * @param shared this flag determines if input messages are shared
     */
    @PUT("messages/{messaging_api_version}/users/{user_key}/messages")
    public Call<UpdateMessagesRequest.UpdateRow[]> updateMessagesNew(@Header("Authorization") String token,
                                                                  @Path("user_key") String userKey,
                                                                  @Body UpdateMessagesRequest.UpdateRow[] messageList,
                                                                  @Path("messaging_api_version") String messaging_api_version,
    @Query("shared") boolean shared);



    /**
     * Get group_chat details by id.
     */
    @GET("messages/8/users/{userKey}/groups/{group_id}")
    public Call<GroupResponse> getGroup(@Header("Authorization") String token,
                                                  @Path("userKey") String userKey,
                                                  @Path("group_id") String groupId);

    /**
     * Get all group_chats.
     */
    @GET("messages/9/users/{userKey}/groups")
    public Call<GroupResponse[]> getAllGroups(@Header("Authorization") String token,
                                                   @Path("userKey") String userKey,
                                                   @Query("page_size") int itemsPerPage);

    /**
     * Get all group_chats using the given next/previous page link.
     */
    @GET
    public Call<GroupResponse[]> getAllGroupsUsingLink(@Header("Authorization") String token,
                                             @Url String url);

    /**
     * Create group_chat.
     */
    @Headers( {"Content-Type: application/json;charset=UTF-8"} )
    @POST("messages/8/users/{userKey}/groups")
    public Call<GroupResponse> createGroup(@Header("Authorization") String token,
                                                 @Path("userKey") String userKey,
                                                 @Body CreateRequest request);

    /**
     * Modify details of group_chat.
     */
    @PUT("messages/8/users/{userKey}/groups/{groupId}")
    public Call<GroupResponse> modifyGroup(@Header("Authorization") String token,
                                                 @Path("userKey") String userKey,
                                                 @Path("groupId") String groupId,
                                                 @Body GroupJsonData groupData);

    /**
     * Add members to group_chat.
     */
    @PUT("messages/8/users/{userKey}/groups/{groupId}/members")
    public Call<GroupResponse> addGroupMembers(@Header("Authorization") String token,
                                                     @Path("userKey") String userKey,
                                                     @Path("groupId") String groupId,
                                                     @Body GroupMember[] groupMembersData);

    /**
     * Modify given group_chat member.
     */
    @PUT("messages/8/users/{userKey}/groups/{groupId}/members/{memberUserKey}")
    public Call<GroupResponse> modifyGroupMember(@Header("Authorization") String token,
                                                       @Path("userKey") String userKey,
                                                       @Path("groupId") String groupId,
                                                       @Path("memberUserKey") String memberUserKey,
                                                       @Body GroupParticipantRole memberData);

    /**
     * Delete given group_chat member.
     */
    @DELETE("messages/8/users/{userKey}/groups/{groupId}/members/{memberUserKey}")
    public Call<GroupResponse> deleteGroupMember(@Header("Authorization") String token,
                                                       @Path("userKey") String userKey,
                                                       @Path("groupId") String groupId,
                                                       @Path("memberUserKey") String memberUserKey);

    /**
     * Delete one on one conversation history.
     */
    @DELETE("messages/1/conversations/{conversation_id}/members/{user_key}")
    public Call<ResponseBody> deleteConversation(
            @Header("Authorization") String token,
            @Path("conversation_id") String conversationId,
            @Path("user_key") String userKey);

    /**
     * Get tenant app settings
     *
     * @param token is the auth token
     * @param fromMessagingApiVersion is the version of the messaging API
     * @param userId this is the core user Id (not the UserKey)
     *
     * @return http response with data on settings
     */
    @GET("messages/{messaging_api_version}/users/{user_key}/settings")
    public Call<AppSettings> getAppSettings(@Header("Authorization") String token,
                                    @Path("messaging_api_version") String fromMessagingApiVersion,
                                    @Path("user_key") String userId);

    /**
     * Get mute notifications status
     *
     * @param token is the auth token
     * @param userId is the user key
     *
     * @return http response with the mute notifications status
     */
    @GET("messages/1/users/{userKey}/properties")
    public Call<MuteNotificationsResponse> getMuteNotificationsStatus(@Header("Authorization") String token,
                                    @Path("userKey") String userId);
    
    /**
     * Set mute notifications status
     *
     * @param token is the auth token
     * @param request is the mute notifications request
     *
     * @return http response with the mute notifications status
     */
    @PUT("messages/1/users/{userKey}/properties")
    public Call<MuteNotificationsResponse> setMuteNotificationsStatus(@Header("Authorization") String token,
                                          @Path("userKey") String userKey,
                                          @Body MuteNotificationsRequest request);

    /**
     * Search conversations by participants or by conversation ids.
     * @param token is the auth token
     * @param userId this is the core user Id (not the UserKey)
     * @param byParticipants is list of participants to search conversations by
     * @param byConversationIds is list of conversation ids to search by
     */
    @GET("messages/2/conversations/members/{user_id}/search")
    public Call<MuteByConversationsResponse> getConversationData(
            @Header("Authorization") String token,
            @Path("user_id") String userId,
            @Query("by_participants") List<MuteByParticipants> byParticipants,
            @Query("by_conversation_ids")  List<String> byConversationIds);

    /**
     * Set one on one mute.
     */
    @PUT("messages/1/conversations/{conversation_id}/members/{user_id}/mute")
    public Call<ResponseBody> setMuteConversation(
            @Header("Authorization") String token,
            @Path("conversation_id") String conversationId,
            @Path("user_id") String userKey,
            @Body MuteConversationRequest request);

    /**
     * Set one on one un mute.
     */
    @DELETE("messages/1/conversations/{conversation_id}/members/{user_id}/mute")
    public Call<ResponseBody> setUnMuteConversation(
            @Header("Authorization") String token,
            @Path("conversation_id") String conversationId,
            @Path("user_id") String userKey);

    /**
     * This api sends a typing status.
     * @param typingBody body that contains details of sending user
     */
    @POST("messages/1/conversationId/{conversation_id}/typing")
    public Call<ResponseBody> sendTyping(
            @Header("Authorization") String token,
            @Path("conversation_id") String conversationId,
            @Body TypingUpdateBody typingBody);

    /**
     * Get specific message by message id.
     */

    @GET("messages/{messaging_api_version}/users/{user_key}/messages/{message_id}")
   public o_2<GetMessagesResponse> getMessageById(
           @Header("Authorization") String token,
           @Path("messaging_api_version") String messaging_api_version,
           @Path("user_key") String userKey,
           @Path("message_id") String messageId);

    /**
     * Get business inboxes for a user session.
     */
    @GET("messages/1/users/{user_key}/auto-attendants")
    public Call<TelneLixData[]> getUserBusinessInboxes(
            @Header("Authorization") String token,
            @Path("user_key") String userKey);

    /**
     * Add new reaction emoji to message.
     * @param token is the authentication token string
     * @param messaging_api_version is the version of the messaging-api to use for the call
     * @param userKey is the client's userkey
     * @param messageId is the message id to which the reaction will be added
     * @param reactionBody is the content, e.g. emoji and user data
     */
    @PUT("messages/{messaging_api_version}/users/{user_key}/messages/{message_id}/reactions")
    o_2<AddReactionResponse> addReactionToMessage(
            @Header("Authorization") String token,
            @Path("messaging_api_version") String messaging_api_version,
            @Path("user_key") String userKey,
            @Path("message_id") String messageId,
            @Body AddReactionRequest reactionBody);

    /**
     * Delete a reaction from a message
     * @param token is the authentication token string
     * @param messaging_api_version is the version of the messaging-api to use for the call
     * @param userId is the client's userkey
     * @param messageId is the message id from which the reaction will be removed
     * @param reactionId is the reaction to remove
     * @return http response
     */
    @DELETE("messages/{messaging_api_version}/users/{user_key}/messages/{message_id}/reactions/{reaction}")
    o_2<Response<Void>> deleteReactionFromMessage(
            @Header("Authorization") String token,
            @Path("messaging_api_version") String messaging_api_version,
            @Path("user_key") String userId,
            @Path("message_id") String messageId,
            @Path("reaction") String reactionId);
}
