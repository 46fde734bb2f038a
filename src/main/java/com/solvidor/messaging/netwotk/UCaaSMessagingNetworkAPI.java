/*
 * Declares the messaging service's HTTP endpoints for Retrofit, which generates the
 * implementation; each method returns a Call that sends nothing until the caller executes or
 * enqueues it. Arguments fill path placeholders, query strings, headers and bodies, and the
 * Authorization header is passed on each call. Message endpoints take their API version as a path
 * argument. Typing, group, mute and inbox endpoints fix versions 1, 2, 8 or 9 in the path itself.
 * Request bodies and responses go through whatever converter the Retrofit instance was built with.
 */
package com.solvidor.messaging.netwotk;

import com.solvidor.messaging.netwotk.Attachments.GetTokenForAttachmentResponse;
import com.solvidor.messaging.netwotk.bi.TelneLixData;
import com.solvidor.messaging.netwotk.group.request.CreateRequest;
import com.solvidor.messaging.netwotk.group.request.GroupMember;
import com.solvidor.messaging.netwotk.group.response.GroupResponse;
import com.solvidor.messaging.netwotk.mutenotifications.MuteByConversationsResponse;
import com.solvidor.messaging.netwotk.mutenotifications.MuteByParticipants;
import com.solvidor.messaging.netwotk.mutenotifications.MuteConversationRequest;
import com.solvidor.messaging.netwotk.mutenotifications.MuteNotificationsRequest;
import com.solvidor.messaging.netwotk.mutenotifications.MuteNotificationsResponse;
import com.solvidor.messaging.netwotk.typing.TypingUpdateBody;
import com.solvidor.messaging.proxies.data.GroupJsonData;
import com.solvidor.messaging.proxies.data.GroupParticipantRole;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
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

public interface UCaaSMessagingNetworkAPI {

	@POST("messages/{messaging_api_version}/users/{user_key}/messages")
	Call<SendMessageResponse> sendMessage(
			@Header("Authorization") String authorization, @Path("user_key") String userKey, @Body MessageBody messageBody, @Path("messaging_api_version") String messagingApiVersion);

	/**
	 * Sent as a multipart form with two parts: "message" is the MessageBody run through the
	 * converter, and "attachment" is the given RequestBody sent as is.
	 */
	@Multipart
	@POST("messages/{messaging_api_version}/users/{userKey}/messages/")
	Call<SendMessageResponse> sendMessageWithAttachment(@Header("Authorization") String authorization,
	                                                    @Path("userKey") String userKey,
	                                                    @Part("message") MessageBody messagePart,
	                                                    @Part("attachment") RequestBody attachment, @Path("messaging_api_version") String messagingApiVersion);

	@Streaming
	@GET("messages/{messaging_api_version}/users/{userKey}/messages/{messageId}/attachments/{attachmentId}")
	Call<ResponseBody> downloadAttachment(@Header("Authorization") String authorization,
	                                      @Path("userKey") String userKey,
	                                      @Path("messageId") String messageId,
	                                      @Path("attachmentId") String attachmentId, @Path("messaging_api_version") String messagingApiVersion );

	/**
	 * Keyed by conversation rather than user and fixed to version 1; the reply is left unparsed as
	 * a raw ResponseBody.
	 */
	@POST("messages/1/conversationId/{conversation_id}/typing")
	Call<ResponseBody> sendTyping(@Header("Authorization") String authorization,
	                              @Path("conversation_id") String conversationId,
	                              @Body TypingUpdateBody updateBody);

	/**
	 * Fetches a page of messages. Retrofit drops a query whose value is null, so passing null for
	 * newerTime or olderTime omits that bound. The groupIds list is sent as one repeated "type"
	 * parameter per element, for example type=a&type=b. pageSize is always sent, since an int
	 * cannot be null.
	 */
	@GET("messages/{messaging_api_version}/users/{user_key}/messages")
	Call<List<GetMessagesResponse>> getMessages(@Header("Authorization") String authorization,
	                                            @Path("messaging_api_version") String messagingApiVersion ,
	                                            @Path("user_key") String userKey,
	                                            @Query("newerTime") Long newerTime,
	                                            @Query("olderTime") Long olderTime,
	                                            @Query("pageOrder") String pageOrder,
	                                            @Query("type") List<String> groupIds,
	                                            @Query("pageSize") int pageSize);

	/**
	 * Same PUT endpoint as updateMessages and updateMessagesNew; this variant adds both the shared
	 * and applyStatusForAll query flags. The body is an array of messageId/userStatus rows, such
	 * as UpdateMessagesRequest builds, and the reply is parsed as an array of the same row type.
	 */
	@PUT("messages/{messaging_api_version}/users/{user_key}/messages")
	Call<UpdateMessagesRequest.UpdateRow[]> updateDeleteForAllMessage(@Header("Authorization") String authorization,
	                                                 @Path("user_key") String userKey,
	                                                 @Body UpdateMessagesRequest.UpdateRow[] list,
	                                                 @Path("messaging_api_version") String messagingApiVersion , @Query("shared") boolean shared,
	                                                 @Query("applyStatusForAll") boolean apply);

	/**
	 * Sends the row array with no query flags; updateMessagesNew and updateDeleteForAllMessage are
	 * the forms of the same PUT that carry flags.
	 */
	@Deprecated
	@PUT("messages/{messaging_api_version}/users/{user_key}/messages")
	Call<UpdateMessagesRequest.UpdateRow[]> updateMessages(
			@Header("Authorization") String authorization, @Path("user_key") String userKey,
			@Body UpdateMessagesRequest.UpdateRow[] list, @Path("messaging_api_version") String messagingApiVersion);

	/**
	 * The boolean parameter named apply is bound to the "shared" query key, not to
	 * applyStatusForAll.
	 */
	@PUT("messages/{messaging_api_version}/users/{user_key}/messages")
	Call<UpdateMessagesRequest.UpdateRow[]> updateMessagesNew(
			@Header("Authorization") String authorization, @Path("user_key") String userKey,
			@Body UpdateMessagesRequest.UpdateRow[] list, @Path("messaging_api_version") String messagingApiVersion, @Query("shared") boolean apply);

	/**
	 * attachmentType fills a whole path segment, while fileName and the token flag go in the query
	 * string; a null fileName is left out of the URL.
	 */
	@GET("messages/{messaging_api_version}/users/{user_key}/messages/{message_id}/{attachmentType}")
	Call<GetTokenForAttachmentResponse> getTokenForAttachment(@Path("messaging_api_version") String messagingApiVersion,
	                                                          @Path("user_key") String user_key,
	                                                          @Path("message_id") String message_id,
	                                                          @Path("attachmentType") String attachmentType,
	                                                          @Query("fileName") String fileName,
	                                                          @Query("token") boolean hasToken);

	/**
	 * The path literal is split across two lines, but the halves join at compile time into one
	 * constant, so {communicationType} stays a single placeholder; annotation values must be
	 * compile-time constants like this.
	 */
	@GET("messages/{messaging_api_version}/users/{user_key}/messages/{message_id}/{communicationId}/{communicationType"
			+ "}/sharedAttachments")
	Call<GetTokenForAttachmentResponse> getTokenForSharedAttachment(@Path("messaging_api_version") String messagingApiVersion,
	                                                          @Path("user_key") String user_key,
	                                                          @Path("message_id") String message_id,
	                                                          @Path("communicationId") String communicationId,
	                                                          @Path("communicationType") String communicationType,
	                                                          @Query("fileName") String fileName,
	                                                          @Query("token") boolean hasToken);
	// groups
	@Headers({"Content-Type: application/json;charset=UTF-8"})
	@POST("messages/8/users/{userKey}/groups")
	Call<GroupResponse> createGroup(@Header("Authorization") String authorization,
	                                @Path("userKey") String userKey,
	                                @Body CreateRequest group);

	/**
	 * Group endpoints fix version 8 in the path; all new members are sent as one JSON array, and
	 * the reply is parsed as a GroupResponse.
	 */
	@PUT("messages/8/users/{userKey}/groups/{groupId}/members")
	Call<GroupResponse> addGroupMembers(@Header("Authorization") String authorization,
	                                    @Path("userKey") String userKey,
	                                    @Path("groupId") String groupId,
	                                    @Body GroupMember[] members);

	/**
	 * Removes the member named by memberUserKey from the group; this DELETE sends no body.
	 */
	@DELETE("messages/8/users/{userKey}/groups/{groupId}/members/{memberUserKey}")
	Call<GroupResponse> deleteGroupMember(@Header("Authorization") String authorization,
	                                      @Path("userKey") String userKey,
	                                      @Path("groupId") String groupId,
	                                      @Path("memberUserKey") String memberUserKey);

	/**
	 * Same member path as deleteGroupMember, but uses PUT and sends the new GroupParticipantRole
	 * as the body.
	 */
	@PUT("messages/8/users/{userKey}/groups/{groupId}/members/{memberUserKey}")
	Call<GroupResponse> modifyGroupMember(@Header("Authorization") String authorization,
	                                      @Path("userKey") String userKey,
	                                      @Path("groupId") String groupId,
	                                      @Path("memberUserKey") String memberUserKey,
	                                      @Body GroupParticipantRole role);

	/**
	 * Changes group-level data by PUTting a GroupJsonData body to the group's own path.
	 */
	@PUT("messages/8/users/{userKey}/groups/{groupId}")
	Call<GroupResponse> modifyGroup(@Header("Authorization") String authorization,
	                                @Path("userKey") String userKey,
	                                @Path("groupId") String groupId,
	                                @Body GroupJsonData modifyGroupRequest);

	@GET("messages/8/users/{userKey}/groups/{group_id}")
	Call<GroupResponse> getGroup(@Header("Authorization") String authorization,
	                             @Path("userKey") String userKey,
	                             @Path("group_id") String groupId);

	/**
	 * Lists groups using version 9 rather than 8, limited by the page_size query; the reply is a
	 * JSON array.
	 */
	@GET("messages/9/users/{userKey}/groups")
	Call<GroupResponse[]> getAllGroups(@Header("Authorization") String authorization,
	                                   @Path("userKey") String userKey,
									   @Query("page_size") int pageSize);

	@GET
	Call<GroupResponse[]> getAllGroupsUsingLink(@Header("Authorization") String authorization,
	                                            @Url String url);


	//mute notification
	@PUT("messages/1/users/{userKey}/properties")
	Call<MuteNotificationsResponse> setMuteNotificationsStatus(@Header("Authorization") String authorization,
	                                            @Path("userKey") String userKey, @Body MuteNotificationsRequest request);

	/**
	 * Reads the same properties resource that setMuteNotificationsStatus writes with PUT, parsed
	 * into the same MuteNotificationsResponse type.
	 */
	@GET("messages/1/users/{userKey}/properties")
	Call<MuteNotificationsResponse> getMuteNotificationsStatus(@Header("Authorization") String authorization,
	                                            @Path("userKey") String userKey);

	/**
	 * Searches a member's conversations using version 2. Each list becomes a repeated query
	 * parameter, and a null list is omitted. MuteByParticipants elements are turned into strings
	 * by Retrofit's string conversion, which is toString unless a converter supplies one.
	 */
	@GET("messages/2/conversations/members/{user_id}/search")
	Call<MuteByConversationsResponse> getConversationData(@Header("Authorization") String authorization,
	                                            @Path("user_id") String userId,
	                                            @Query("by_participants") List<MuteByParticipants> byParticipants,
	                                            @Query("by_conversation_ids") List<String> byConversationIds);

	/**
	 * Mutes one conversation for one member with a PUT carrying a MuteConversationRequest body;
	 * setUnMuteConversation uses DELETE on the same path.
	 */
	@PUT("messages/1/conversations/{conversation_id}/members/{user_id}/mute")
	Call<ResponseBody> setMuteConversation(@Header("Authorization") String authorization,
	                                            @Path("conversation_id")
	                                            String conversationId, @Path("user_id") String userId,
	                                            @Body MuteConversationRequest payload);

	/**
	 * No body is sent: the DELETE on the mute path is the whole request, and the reply is left as
	 * a raw ResponseBody.
	 */
	@DELETE("messages/1/conversations/{conversation_id}/members/{user_id}/mute")
	Call<ResponseBody> setUnMuteConversation(@Header("Authorization") String authorization,
	                                         @Path("conversation_id") String conversationId, @Path(
	                                         "user_id") String userId);

	/**
	 * Lists the user's auto-attendants, parsed as a TelneLixData array; the parameter named userId
	 * fills {user_key}.
	 */
	@GET("messages/1/users/{user_key}/auto-attendants")
	Call<TelneLixData[]> getUserBusinessInboxes(@Header("Authorization") String authorization,
													 @Path("user_key") String userId);
}
