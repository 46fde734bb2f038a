/*
 * Wraps the room-service REST calls for a meeting session. Each public method builds its request,
 * enqueues an asynchronous Retrofit call and reports the result to a MeetingListener. Two service
 * clients are built at construction, one for the UCaaS environment and one for the guest
 * environment, and only createGuestParticipant uses the guest one. Non-guest instances take
 * accountData and accessToken from InfrastructureManager at construction. Guest instances get
 * accessToken only when createGuestParticipant succeeds, so methods that read accountData need a
 * non-guest instance. Each response leads to at most one listener callback: a success callback,
 * onActionHttpError tagged with a MeetingRequest value, or onActionFailed for a transport failure.
 */
package meeting.session

import app.account.InfrastructureManager
import app.common.ResponseErrorFormatter
import app.logging.Logger2
import app.logging.LoggerProvider
import app.network.RetrofitFactory
import com.solvidor.api.account.IAccountData
import com.solvidor.meetings.active.MeetingRequest
import com.solvidor.meetings.network.api.RoomServiceAPI
import com.solvidor.meetings.network.requests.CreateMeetingBody
import com.solvidor.meetings.network.requests.CreateMeetingGuestParticipantBody
import com.solvidor.meetings.network.requests.CreateTempRoomBody
import com.solvidor.meetings.network.requests.EndSessionBody
import com.solvidor.meetings.network.requests.InviteBody
import com.solvidor.meetings.network.responses.CreateMeetingResponse
import com.solvidor.meetings.network.responses.GetSessionIdResponse
import com.solvidor.meetings.network.responses.GetTokenResponse
import com.solvidor.meetings.network.responses.GuestParticipantDetailsResponse
import com.solvidor.meetings.network.responses.Room
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.lang.ref.WeakReference

/**
 * isGuest is read only in init to decide whether account data is loaded. meetingListener is kept
 * only weakly.
 */
class RoomServiceCommunicator
(isGuest: Boolean, meetingListener: MeetingListener) {
    // A WeakReference does not keep the listener alive. If it has been collected, get() returns
    // null and every callback below is dropped without notice.
    private var listener: WeakReference<MeetingListener?>? = null
    // Client for the UCaaS environment, used by every authenticated call.
    private val api: RoomServiceAPI
    // Client for the guest environment, used only to create guest participants.
    private val guestApi: RoomServiceAPI
    private lateinit var accountData: IAccountData
    // This is public and lateinit, so reading it before it is set throws
    // UninitializedPropertyAccessException. That happens on a guest instance before
    // createGuestParticipant succeeds, because every "bearer $accessToken" header reads it.
    lateinit var accessToken: String

    init {
        listener = WeakReference<MeetingListener?>(meetingListener)
        api =
            RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).createService(RoomServiceAPI::class.java)
        guestApi =
            RetrofitFactory.getClient(RetrofitFactory.Environment2.GUEST).createService(RoomServiceAPI::class.java)
        // Guests have no account data; their access token is set once the guest participant is created.
        if (!isGuest) {
            // The !! throws a NullPointerException if InfrastructureManager has no instance yet,
            // so a non-guest communicator must be built after it exists.
            accountData = InfrastructureManager.getInstance()!!.getAccountData()
            accessToken = accountData.accessToken
        }
    }

    // Needs a non-guest instance, because it reads accountData.externalId. The request carries
    // that id in CreateMeetingBody, and the parsed response is handed to onMeetingCreated.
    fun createMeeting() {
        val authorization = "bearer $accessToken"
        val extensionId = accountData.externalId
        val createMeetingBody = CreateMeetingBody(extensionId)

        val call = api.createMeeting(authorization, createMeetingBody)
        call.enqueue(object : Callback<CreateMeetingResponse?> {
            override fun onResponse(
                call: Call<CreateMeetingResponse?>,
                response: Response<CreateMeetingResponse?>
            ) {
                val body = response.body()
                // A 2xx status alone is not enough. For example, a 200 whose body has a null token
                // goes to onActionHttpError with CREATE_MEETING. apiKey is not checked and is
                // passed on as received.
                if (response.isSuccessful && body != null && body.sessionId != null && body.token != null) {
                    LoggerProvider.getLogger().logDebugMessage(
                        Logger2.LogCategory.MEETINGS,
                        "RoomServiceCommunicator:createMeeting success response = " + response.body()
                    )
                    listener?.get()?.onMeetingCreated(body.apiKey, body.sessionId, body.token)
                } else {
                    // The log shows the raw error body when there is one and falls back to the
                    // parsed body otherwise.
                    Logger2.LogCategory.MEETINGS.let {
                        LoggerProvider.getLogger().logDebugMessage(
                            it,
                            "RoomServiceCommunicator:createMeeting error code = " + response.code() + " response = " + (response.errorBody() ?: body)
                        )
                    }
                    listener?.get()?.onActionHttpError(MeetingRequest.CREATE_MEETING, response)
                }
            }

            override fun onFailure(call: Call<CreateMeetingResponse?>, t: Throwable?) {
                Logger2.LogCategory.MEETINGS.let {
                    LoggerProvider.getLogger().logErrorWithException(
                        it,
                        "RoomServiceCommunicator:createMeeting failure error", t
                    )
                }
                listener?.get()?.onActionFailed(MeetingRequest.CREATE_MEETING, t)
            }
        })
    }

    // Needs no bearer header or account data. The room token is the first API argument and the
    // display name goes in the body, so this is the one call a guest instance can make first.
    fun createGuestParticipant(roomToken: String, displayName: String) {
        val body = CreateMeetingGuestParticipantBody(displayName)

        val call = guestApi.createMeetingGuestParticipant(roomToken, body)
        call.enqueue(object : Callback<GuestParticipantDetailsResponse?> {
            override fun onResponse(
                call: Call<GuestParticipantDetailsResponse?>,
                response: Response<GuestParticipantDetailsResponse?>
            ) {
                val body = response.body()
                // All five of sessionId, token, vbcAccessToken, guestId and accountId must be
                // non-null. If any is missing, even on a 2xx, the result is reported as an HTTP
                // error.
                if ((response.isSuccessful && body != null && body.sessionId != null

                            && body.token != null && body.vbcAccessToken != null &&

                            body.guestId != null)
                    && body.accountId != null
                ) {
                    LoggerProvider.getLogger().logDebugMessage(
                        Logger2.LogCategory.MEETINGS,
                        "RoomServiceCommunicator:createMeetingGuestParticipant success response = $body"
                    )
                    // Storing vbcAccessToken here gives a guest instance a bearer token for later
                    // calls. Only getRoomDetails avoids accountData, so it is the only other
                    // method a guest can then use.
                    accessToken = body.vbcAccessToken
                    listener?.get()?.onGuestParticipantCreated(
                        body.apiKey, body.sessionId, body.token, body.vbcAccessToken, body.guestId,
                        body.accountId
                    )
                } else {
                    Logger2.LogCategory.MEETINGS.let {
                        LoggerProvider.getLogger().logDebugMessage(
                            it,
                            "RoomServiceCommunicator:createMeetingGuestParticipant error code = " + response.code() + " response = " + (response.errorBody() ?: body)
                        )
                    }
                    listener?.get()?.onActionHttpError(MeetingRequest.CREATE_MEETING_GUEST_PARTICIPANT, response)
                }
            }

            override fun onFailure(call: Call<GuestParticipantDetailsResponse?>, t: Throwable?) {
                Logger2.LogCategory.MEETINGS.let {
                    LoggerProvider.getLogger().logErrorWithException(
                        it,
                        "RoomServiceCommunicator:createMeetingGuestParticipant failure error", t
                    )
                }
                listener?.get()?.onActionFailed(MeetingRequest.CREATE_MEETING_GUEST_PARTICIPANT, t)
            }
        })
    }

    // Needs a non-guest instance. The isPublic flag is sent with the extension id, and success
    // hands the whole Room object to onTempRoomCreated.
    fun createTempRoom(isPublic: Boolean) {
        val authorization = "bearer $accessToken"
        val extensionId = accountData.externalId
        val createTempRoomBody = CreateTempRoomBody(extensionId, isPublic)

        val call = api.createTempRoom(authorization, createTempRoomBody)
        call.enqueue(object : Callback<Room?> {
            override fun onResponse(call: Call<Room?>, response: Response<Room?>) {
                val body = response.body()
                // Unlike createMeeting, no fields of the Room are checked; a non-null body on a
                // 2xx counts as success.
                if (response.isSuccessful && body != null) {
                    LoggerProvider.getLogger().logDebugMessage(
                        Logger2.LogCategory.MEETINGS,
                        "RoomServiceCommunicator:createTempRoom success response = " + response.body()
                    )
                    listener?.get()?.onTempRoomCreated(body)
                } else {
                    Logger2.LogCategory.MEETINGS.let {
                        LoggerProvider.getLogger().logDebugMessage(
                            it,
                            "RoomServiceCommunicator:createTempRoom error code = " + response.code() + " response = " + (response.errorBody() ?: body)
                        )
                    }
                    listener?.get()?.onActionHttpError(MeetingRequest.CREATE_TEMP_ROOM, response)
                }
            }

            override fun onFailure(call: Call<Room?>, t: Throwable) {
                Logger2.LogCategory.MEETINGS.let {
                    LoggerProvider.getLogger().logErrorWithException(
                        it,
                        "RoomServiceCommunicator:createTempRoom failure error", t
                    )
                }
                listener?.get()?.onActionFailed(MeetingRequest.CREATE_TEMP_ROOM, t)
            }
        })
    }

    // Asks the service to end the given session for everyone, sending the caller's extension id in
    // the body.
    fun endMeetingForAll(sessionId: String) {
        val authorization = "bearer $accessToken"
        val extensionId = accountData.externalId
        val endSessionBody = EndSessionBody(extensionId)

        val call = api.endMeetingForAll(authorization, sessionId, endSessionBody)
        call.enqueue(object : Callback<Void?> {
            override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                // The response has no body (Void), so only the status code decides the outcome.
                // Failures are logged at error level through ResponseErrorFormatter rather than as
                // debug text.
                if (!response.isSuccessful) {
                    Logger2.LogCategory.MEETINGS.let {
                        LoggerProvider.getLogger().logError(
                            it,
                            "RoomServiceCommunicator:endMeetingForAll error " + ResponseErrorFormatter.formatError(
                                response
                            )
                        )
                    }
                    listener?.get()?.onActionHttpError(MeetingRequest.END_FOR_ALL, response)
                } else {
                    LoggerProvider.getLogger().logDebugMessage(
                        Logger2.LogCategory.MEETINGS,
                        "RoomServiceCommunicator:endMeetingForAll success response = $response"
                    )
                    listener?.get()?.onEndForAllCompleted()
                }
            }

            override fun onFailure(call: Call<Void?>, t: Throwable) {
                Logger2.LogCategory.MEETINGS.let {
                    LoggerProvider.getLogger().logErrorWithException(
                        it,
                        "RoomServiceCommunicator:endMeetingForAll failure error", t
                    )
                }
                listener?.get()?.onActionFailed(MeetingRequest.END_FOR_ALL, t)
            }
        })
    }

    // Reads only accessToken, not accountData, so a guest instance can call it once
    // createGuestParticipant has set the token.
    fun getRoomDetails(sessionId: String) {
        val authorization = "bearer $accessToken"

        val call = api.getRoomBySessionId(authorization, sessionId)
        call.enqueue(object : Callback<Room?> {
            override fun onResponse(call: Call<Room?>, response: Response<Room?>) {
                val body = response.body()
                // Any non-null Room on a 2xx is passed to onRoomDetailsReceived without further
                // checks.
                if (response.isSuccessful && body != null) {
                    LoggerProvider.getLogger().logDebugMessage(
                        Logger2.LogCategory.MEETINGS,
                        "RoomServiceCommunicator:getRoomDetails success details = $body response = $response"
                    )
                    listener?.get()?.onRoomDetailsReceived(body)
                } else {
                    Logger2.LogCategory.MEETINGS.let {
                        LoggerProvider.getLogger().logError(
                            it,
                            "RoomServiceCommunicator:getRoomDetails error room = $body " + ResponseErrorFormatter.formatError(
                                response
                            )
                        )
                    }
                    listener?.get()?.onActionHttpError(MeetingRequest.GET_ROOM_DETAILS, response)
                }
            }

            override fun onFailure(call: Call<Room?>, t: Throwable) {
                Logger2.LogCategory.MEETINGS.let {
                    LoggerProvider.getLogger().logErrorWithException(
                        it,
                        "RoomServiceCommunicator:getRoomDetails failure error", t
                    )
                }
                listener?.get()?.onActionFailed(MeetingRequest.GET_ROOM_DETAILS, t)
            }
        })
    }

    // Sends the literal true, the extension id and the room token to the room's session-id
    // endpoint. This method and fetchSessionToken log nothing; they only notify the listener.
    fun getOrCreateSessionId(roomToken: String) {
        val authorization = "bearer $accessToken"
        val extensionId = accountData.externalId

        val call =
            api.getOrCreateSessionIdForRoom(authorization, true, extensionId, roomToken)
        call.enqueue(object : Callback<GetSessionIdResponse?> {
            override fun onResponse(
                call: Call<GetSessionIdResponse?>,
                response: Response<GetSessionIdResponse?>
            ) {
                // Two cases both end in onActionHttpError with GET_SESSION_ID and the same
                // response: a non-2xx status, and a 2xx whose body or sessionId is null.
                if (!response.isSuccessful) {
                    listener?.get()?.onActionHttpError(MeetingRequest.GET_SESSION_ID, response)
                } else {
                    val responseBody = response.body()
                    val sessionId = responseBody?.sessionId
                    if (sessionId != null) {
                        listener?.get()?.onSessionIdReceived(sessionId)
                    } else {
                        listener?.get()?.onActionHttpError(MeetingRequest.GET_SESSION_ID, response)
                    }
                }
            }

            override fun onFailure(call: Call<GetSessionIdResponse?>, t: Throwable) {
                listener?.get()?.onActionFailed(MeetingRequest.GET_SESSION_ID, t)
            }
        })
    }

    // Needs a non-guest instance. It requests a token for an existing session, and on success
    // passes the API key and token to onTokenReceived.
    fun fetchSessionToken(sessionId: String) {
        val authorization = "bearer $accessToken"
        val extensionId = accountData.externalId

        val call = api.getSessionToken(authorization, sessionId, extensionId)
        call.enqueue(object : Callback<GetTokenResponse?> {
            override fun onResponse(
                call: Call<GetTokenResponse?>,
                response: Response<GetTokenResponse?>
            ) {
                if (!response.isSuccessful) {
                    listener?.get()?.onActionHttpError(MeetingRequest.GET_TOKEN, response)
                } else {
                    val responseBody = response.body()
                    val token = responseBody?.token
                    if (token != null) {
                        // The !! cannot throw here, because token is non-null only when
                        // responseBody is non-null. apiKey is passed on without a null check.
                        listener?.get()?.onTokenReceived(responseBody!!.apiKey, token)
                    } else {
                        listener?.get()?.onActionHttpError(MeetingRequest.GET_TOKEN, response)
                    }
                }
            }

            override fun onFailure(call: Call<GetTokenResponse?>, t: Throwable) {
                listener?.get()?.onActionFailed(MeetingRequest.GET_TOKEN, t)
            }
        })
    }

    // The array goes into the body as given.
    fun invite(sessionId: String, invitees: Array<String>) {
        val authorization = "bearer $accessToken"
        val extensionId = accountData.externalId
        // Needs a non-guest instance, because the body combines the extension id with the
        // invitees.
        val inviteBody = InviteBody(extensionId, invitees)

        val call = api.invite(authorization, sessionId, inviteBody)
        call.enqueue(object : Callback<Void?> {
            override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                // The log reads the error body as text with string(). An OkHttp response body can
                // be consumed only once, and this same response is then passed to
                // onActionHttpError.
                if (!response.isSuccessful) {
                    Logger2.LogCategory.MEETINGS.let {
                        LoggerProvider.getLogger().logDebugMessage(
                            it,
                            "RoomServiceCommunicator:invite error code = " + response.code() + " response = " + response.errorBody()?.string()
                        )
                    }
                    listener?.get()?.onActionHttpError(MeetingRequest.INVITE, response)
                } else {
                    // Success is reported through onDisconnected2 and is not logged. This is the
                    // only method whose success callback is shared with an unrelated-looking
                    // listener event.
                    listener?.get()?.onDisconnected2()
                }
            }

            // Transport failures are logged with the exception and reported as INVITE through
            // onActionFailed.
            override fun onFailure(call: Call<Void?>, t: Throwable) {
                Logger2.LogCategory.MEETINGS.let {
                    LoggerProvider.getLogger().logErrorWithException(
                        it,
                        "RoomServiceCommunicator:invite failure error", t
                    )
                }
                listener?.get()?.onActionFailed(MeetingRequest.INVITE, t)
            }
        })
    }
}
