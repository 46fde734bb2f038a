/*
 * Retrofit contract for the meetings service. Each method describes one HTTP request and returns
 * an unexecuted Call, which the caller must execute or enqueue. Authenticated methods take the
 * complete Authorization header value as an argument. The guest methods, which are keyed by a room
 * token, and getPhones send no header. Retrofit rejects a null @Path value when it builds the
 * request, so a nullable session or participant id must be set before the Call runs.
 */
package com.solvidor.meetings.network.api

import com.solvidor.meetings.network.requests.CreateMeetingBody
import com.solvidor.meetings.network.requests.CreateMeetingGuestParticipantBody
import com.solvidor.meetings.network.requests.CreateTempRoomBody
import com.solvidor.meetings.network.requests.EndSessionBody
import com.solvidor.meetings.network.requests.InviteBody
import com.solvidor.meetings.network.requests.SetParticipantStateBody
import com.solvidor.meetings.network.responses.CreateMeetingResponse
import com.solvidor.meetings.network.responses.GetSessionIdResponse
import com.solvidor.meetings.network.responses.GetTokenResponse
import com.solvidor.meetings.network.responses.GuestParticipantDetailsResponse
import com.solvidor.meetings.network.responses.Phone
import com.solvidor.meetings.network.responses.Room
import com.solvidor.meetings.network.responses.Session
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface RoomServiceAPI {

    @GET("meetings/rooms/{extensionId}")
    fun getMyRoomDetails(
        @Header("Authorization") oauthToken: String,
        @Path("extensionId") extensionId: String?
    ): Call<Room>


    /**
     * Shares its path with getRoomByRoomToken and createTempRoom. Only the session_id query
     * parameter tells this lookup apart.
     */
    @GET("meetings/rooms")
    fun getRoomBySessionId(
        @Header("Authorization") oauthToken: String,
        @Query("session_id") sessionId: String
    ): Call<Room>


    /**
     * The same GET as the lookup above, but it sends the room token as the "token" query
     * parameter.
     */
    @GET("meetings/rooms")
    fun getRoomByRoomToken(
        @Header("Authorization") oauthToken: String,
        @Query("token") roomToken: String
    ): Call<Room>

    /**
     * Guest lookup without an Authorization header. The room token travels in the path instead of
     * a query.
     */
    @GET("meetings/guests/{roomToken}/rooms")
    fun getRoomByRoomTokenGuest(
        @Path("roomToken") roomToken: String
    ): Call<Room>

    @GET("meetings/sessions/{sessionId}/token")
    fun getSessionToken(
        @Header("Authorization") oauthToken: String,
        @Path("sessionId") sessionId: String?,
        @Query("externalId") subclient: String
    ): Call<GetTokenResponse?>

    @POST("meetings/sessions/{sessionId}/participants")
    fun invite(
        @Header("Authorization") oauthToken: String,
        @Path("sessionId") sessionId: String?,
        @Body inviteBody: InviteBody?
    ): Call<Void?>

    /**
     * Sends all four query parameters on every call, with isActive serialized as true or false.
     */
    @GET("meetings/sessions")
    fun getOrCreateSessionIdForRoom(
        @Header("Authorization") oauthToken: String,
        @Query("isActive") isActive: Boolean,
        @Query("externalId") subclient: String,
        @Query("guestToken") guestToken: String
    ): Call<GetSessionIdResponse?>

    @PUT("meetings/sessions/{sessionId}/participants/{participantId}")
    fun updateParticipantState(
        @Header("Authorization") oauthToken: String,
        @Path("sessionId") sessionId: String?,
        @Path("participantId") participantId: String?,
        @Body setParticipantStateBody: SetParticipantStateBody?
    ): Call<Void>

    /**
     * Takes no header or parameters. Both the returned list and its elements are typed nullable,
     * so callers must handle null entries.
     */
    @GET("meetings/phones")
    fun getPhones(): Call<List<Phone?>?>

    @GET("meetings/sessions/{sessionId}")
    fun getMeetingById(
        @Header("Authorization") oauthToken: String,
        @Path("sessionId") sessionId: String?
    ): Call<Session>

    /**
     * dateFrom is sent as the raw Long it is given. Together with reverse and limit, it bounds and
     * orders the returned sessions.
     */
    @GET("meetings/sessions")
    fun getMeetings(
        @Header("Authorization") oauthToken: String,
        @Query("reverse") reverse: Boolean,
        @Query("limit") limit: Int,
        @Query("externalId") subclient: String,
        @Query("dateFrom") from: Long
    ): Call<List<Session?>?>

    /**
     * The trailing slash stays in the resulting URL, so this POST targets a different path string
     * than the GET on meetings/sessions.
     */
    @POST("meetings/sessions/")
    fun createMeeting(
        @Header("Authorization") oauthToken: String,
        @Body meetingBody: CreateMeetingBody
    ): Call<CreateMeetingResponse?>

    @POST("meetings/guests/{roomToken}")
    fun createMeetingGuestParticipant(
        @Path("roomToken") roomToken: String,
        @Body meetingBody: CreateMeetingGuestParticipantBody
    ): Call<GuestParticipantDetailsResponse?>

    /**
     * Closing uses POST with a body carrying the externalId, not a DELETE.
     */
    @POST("meetings/sessions/{sessionId}/close")
    fun endMeetingForAll(
        @Header("Authorization") oauthToken: String,
        @Path("sessionId") sessionId: String,
        @Body endSessionBody: EndSessionBody
    ): Call<Void?>

    /**
     * Posts to the same path the room lookups query. Besides its constructor fields,
     * CreateTempRoomBody carries fixed roomType and joinApprovalLevel properties.
     */
    @POST("meetings/rooms")
    fun createTempRoom(
        @Header("Authorization") oauthToken: String,
        @Body createTempRoomBody: CreateTempRoomBody
    ): Call<Room?>
}
