/*
 * VelveRex runs one meeting session from setup to teardown. createMeeting, createTempRoom and
 * connectToSession set INITIALIZING and ask meetingApi for a session id or token; its
 * MeetingListener callbacks come back here and end in connectWithToken, which builds and connects
 * an OpenTok Session. Session, reconnection, stream-property and archive callbacks then update the
 * participants map, the subscribers list, streamActivityTracker and telemetry, and are passed on
 * to observers through PublishSubjects and LiveData. The local publisher is handled by
 * publisherController, which calls back into onPublisherCreated and onPublisherDestroyed. cleanUp
 * is the only place that sets DISCONNECTED, and it also completes the subjects, so they emit
 * nothing after teardown.
 */
package meeting.session

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.MutableLiveData
import app.account.AudioOwnerManager
import app.account.InfrastructureManager
import app.logging.Logger2.LogCategory.MEETINGS
import app.logging.LoggerProvider
import app.meeting.PublisherController
import app.meeting.PublisherOptimizer
import app.meetings.db.MeetingWithParticipants
import com.google.gson.JsonParser
import com.opentok.android.AudioDeviceManager
import com.opentok.android.BaseAudioDevice.OutputMode
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.Session
import com.opentok.android.Session.ArchiveListener
import com.opentok.android.Session.ReconnectionListener
import com.opentok.android.Session.SessionListener
import com.opentok.android.Session.StreamPropertiesListener
import com.opentok.android.Stream
import com.opentok.android.Stream.StreamVideoType
import com.opentok.android.Subscriber
import com.solvidor.meetings.active.VelveRexDBSynchronizer
import com.solvidor.meetings.active.ConnectionState
import com.solvidor.meetings.active.ConnectionState.CONNECTED
import com.solvidor.meetings.active.ConnectionState.CONNECTING
import com.solvidor.meetings.active.ConnectionState.DISCONNECTED
import com.solvidor.meetings.active.ConnectionState.INITIALIZING
import com.solvidor.meetings.active.ConnectionState.RECONNECTING
import com.solvidor.meetings.active.JoinError
import com.solvidor.meetings.active.MeetingAction
import com.solvidor.meetings.active.MeetingRequest
import com.solvidor.meetings.active.MeetingSynchronizer
import com.solvidor.meetings.active.MeetingsTelemetry
import com.solvidor.meetings.active.MeetingsTelemetry.TelemetryEventType
import com.solvidor.meetings.active.MeetingsTelemetry.TelemetryStatType
import com.solvidor.meetings.network.responses.ParticipantType
import com.solvidor.meetings.network.responses.Room
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.UnknownHostException
import meetings.MeetingsHandler2
import publisher.PublisherListener
import retrofit2.Response
import io.reactivex.rxjava3.subjects.PublishSubject

open class VelveRex(
    val isGuestMode: Boolean,
    private val context: Context,
    private val meetingsHandler: MeetingsHandler2,
) : SessionListener, ReconnectionListener, StreamPropertiesListener, MeetingListener, ArchiveListener, PublisherListener, PublisherOptimizer {

    /**
     * connectWithToken calls this with the server's api key, or defaultApiKey when that key is
     * null, and with the current sessionId.
     */
    private var sessionBuilderFactory: SessionBuilderFactory = object : SessionBuilderFactory() {
        override fun createSessionBuilder(context: Context, apiKey: String, sessionId: String?): Session.Builder {
            return Session.Builder(context, apiKey, sessionId)
        }
    }
    /**
     * onStreamReceived uses this to build one Subscriber for each incoming stream.
     */
    private var subscriberBuilderFactory: SubscriberBuilderFactory = object : SubscriberBuilderFactory() {
        override fun createSubscriberBuilder(context: Context, stream: Stream?): Subscriber.Builder {
            return Subscriber.Builder(context, stream)
        }
    }

    /**
     * Set with postValue, so observers get the new state later on the main thread and may see only
     * the last of several quick changes; connectionState holds the exact current value.
     */
    val meetingState = MutableLiveData<ConnectionState>()
    // Tracked synchronously; meetingState is only posted
    var connectionState: ConnectionState = DISCONNECTED
        private set
    /**
     * meetingApi gets this instance as its listener, so its results arrive in the MeetingListener
     * overrides below, such as onMeetingCreated, onTokenReceived and onActionFailed.
     */
    private val meetingApi = RoomServiceCommunicator(isGuestMode, this)
    /**
     * Guests get a polling synchronizer only. Signed-in users get a composite of the database
     * synchronizer and the polling one. Every source emits on eventSubject, which init routes to
     * onMeetingRecordUpdated.
     */
    private val recordSource: MeetingSynchronizer = if (isGuestMode) {
        PollingVelveRexRecordSynchronizer(meetingApi)
    } else {
        CompositeMeetingRecordSynchronizer(arrayOf<MeetingSynchronizer>(
            VelveRexDBSynchronizer(context, meetingsHandler),
            PollingVelveRexRecordSynchronizer(meetingApi)
        ))
    }

    /**
     * Read once at construction and used only when the server sends no api key.
     */
    private val defaultApiKey = meetingsHandler.openTokApiKey
    private var session: Session? = null
    /**
     * True only after session.onPause has actually run. paused records the request even when no
     * session exists yet, and onConnected checks it to pause a session that connects in the
     * meantime.
     */
    private var sessionPaused = false
    /**
     * Set by createMeeting, sent by onMeetingCreated once the session id is known, and cleared in
     * onDisconnected2.
     */
    private var pendingInvitees: Array<String>? = null
    /**
     * Set by cycleCamera and passed to meetingsHandler during cleanUp.
     */
    private var cameraCycled = false
    /**
     * Applied to each new subscriber in onStreamReceived and updated by setAudioActive.
     */
    private var audioActive = false
    @Volatile
    private var paused = false

    /**
     * Keyed by streamId and holding remote streams only; the local stream is
     * publisherController.publisherState. onStreamDropped removes an entry here together with its
     * subscriber.
     */
    private val participants: MutableMap<String, ParticipantStream> = mutableMapOf()
    val subscribers = mutableListOf<Subscriber>()

    /**
     * All of these subjects are completed in cleanUp. After that, any onNext call is ignored.
     */
    val meetingEventSubject: PublishSubject<MeetingAction> = PublishSubject.create()
    val endEventSubject: PublishSubject<MeetingAction> = PublishSubject.create()
    val streamDroppedSubject: PublishSubject<ParticipantLeftEventArgs> = PublishSubject.create()
    val streamReceivedSubject: PublishSubject<ParticipantJoinedEventArgs> = PublishSubject.create()
    val streamRequestSubject: PublishSubject<ParticipantUpdatedEventArgs> = PublishSubject.create()
    /**
     * The shown code never calls onNext on this subject; observers learn that the meeting ended
     * only from its completion in cleanUp.
     */
    val endedSubject: PublishSubject<Void> = PublishSubject.create()
    val roomSubject: PublishSubject<Room> = PublishSubject.create()

    val roomLiveData = MutableLiveData<Room>()
    val errorLiveData = MutableLiveData<JoinError>()
    val archiveActive = MutableLiveData<Boolean>()
    /**
     * onStreamReceived reads the last posted value to attach a participant record to a new stream.
     * Because the value is posted, it can be null or behind the latest update.
     */
    open val meetingRecordLiveData = MutableLiveData<MeetingWithParticipants>()
    val streamActivityTracker = MainViewState()

    /**
     * The controller gets this instance as both its listener and its optimizer, and holds it only
     * through weak references.
     */
    internal val publisherController = PublisherController(WeakReference(this), WeakReference(this), context)
    var sessionId: String? = null
        private set
    var displayName: String? = null
    var isMediaReady = false
    var pinCode: String? = null
    var accountName: String? = null
    /**
     * Stays null until a meeting record arrives that contains this user's own participant.
     */
    open var owner: Boolean? = null
    private var guestId: String? = null
    /**
     * Created in setSessionIdIfAbsent. Until then every telemetry?. call in this class is skipped.
     */
    private var telemetry: MeetingsTelemetry? = null

    private val logger get() = LoggerProvider.getLogger()

    /**
     * Subscribed once at construction, before any session exists, so records from every source
     * reach onMeetingRecordUpdated.
     */
    init {
        recordSource.eventSubject.subscribe { this.onMeetingRecordUpdated(it) }
    }

    /**
     * The two error groups are checked separately. Dropped or refused connections post
     * NETWORK_ERROR. A disconnected session or invalid parameters tell the publisher it failed.
     * The error goes to telemetry in every case, as long as telemetry exists.
     */
    override fun onError(session: Session?, error: OpentokError?) {
        val errorCode = error?.errorCode
        logger.logError(MEETINGS, "VelveRex:onError SessionListener errorCode ${errorCode} error ${error?.message} sessionId = $sessionId")

        if (errorCode == OpentokError.ErrorCode.ConnectionDropped || errorCode == OpentokError.ErrorCode.ConnectionRefused) {
            errorLiveData.postValue(JoinError.NETWORK_ERROR)
        }

        if (errorCode == OpentokError.ErrorCode.SessionDisconnected || errorCode == OpentokError.ErrorCode.SessionNullOrInvalidParameter) {
            logger.logErrorWithException(MEETINGS, "VelveRex - Failed to re-connect or disconnect the user's publisher due to error: ${error?.exception?.localizedMessage}", error?.exception)
            publisherController.onPublisherConnectionFailed()
        }

        telemetry?.sendStatError(TelemetryStatType.Session, TelemetryEventType.Error, "session_error", error?.message, session?.sessionId, null, null)
    }

    override fun onStreamVideoTypeChanged(session: Session?, stream: Stream?, videoType: StreamVideoType?) {
        val isMyStream = stream?.streamId == publisherController.getPublisherStreamId()

        logger.logDebugMessage(MEETINGS, "VelveRex:onStreamVideoTypeChanged stream.hasVideo =  ${stream?.hasVideo()}, videoType = ${videoType}streamId = ${stream?.streamId}isMyStream = $isMyStream")

        dispatchStreamUpdate(stream)

        // A screen-share stream takes the main-view lock. Any other video type clears the lock,
        // even when a different stream held it.
        if (videoType == StreamVideoType.StreamVideoTypeScreen) {
            streamActivityTracker.setMainViewLock(stream!!.streamId)
        } else {
            streamActivityTracker.setMainViewLock(null)
        }

        telemetry?.sendVideoTypeEvent(isMyStream, session?.sessionId, stream?.streamId, stream?.connection?.connectionId, videoType.toString())
    }

    override fun onStreamVideoDimensionsChanged(session: Session?, stream: Stream?, width: Int, height: Int) {
        val isMyStream = stream?.streamId == publisherController.getPublisherStreamId()

        logger.logDebugMessage(MEETINGS, "VelveRex:onStreamVideoDimensionsChanged stream.hasVideo =  ${stream?.hasVideo()}, width = ${width}height = $height" + "streamId = ${stream?.streamId}isMyStream = $isMyStream")

        dispatchStreamUpdate(stream)

        telemetry?.sendVideoDimensionsEvent(isMyStream, session?.sessionId, stream?.streamId, stream?.connection?.connectionId, width, height)
    }

    override fun onStreamHasAudioChanged(session: Session?, stream: Stream?, hasAudio: Boolean) {
        val isMyStream = stream?.streamId == publisherController.getPublisherStreamId()

        logger.logDebugMessage(MEETINGS, "VelveRex:onStreamHasAudioChanged stream.hasAudio =  ${stream?.hasAudio()}, hasAudio = ${hasAudio}streamId = ${stream?.streamId}isMyStream = $isMyStream")

        dispatchStreamUpdate(stream)

        telemetry?.sendStreamAudioEvent(isMyStream, session?.sessionId, stream?.streamId, stream?.connection?.connectionId, hasAudio)
    }

    override fun onStreamHasVideoChanged(session: Session?, stream: Stream?, hasVideo: Boolean) {
        val isMyStream = stream?.streamId == publisherController.getPublisherStreamId()

        logger.logDebugMessage(MEETINGS, "VelveRex:onStreamHasVideoChanged stream.hasVideo =  ${stream?.hasVideo()}, hasVideo = ${hasVideo}streamId = ${stream?.streamId}isMyStream = $isMyStream")

        dispatchStreamUpdate(stream)

        telemetry?.sendStreamVideoEvent(isMyStream, session?.sessionId, stream?.streamId, stream?.connection?.connectionId, hasVideo)
    }

    /**
     * The local stream goes to publisherController. Any other stream, null included, goes to
     * requestStreamSubscription, which drops null.
     */
    private fun dispatchStreamUpdate(stream: Stream?) {
        if (stream?.streamId == publisherController.getPublisherStreamId()) {
            publisherController.setStream(stream)
        } else {
            requestStreamSubscription(stream)
        }
    }

    /**
     * Only emits the stream id on streamRequestSubject; observers decide what to re-render or
     * subscribe.
     */
    private fun requestStreamSubscription(stream: Stream?) {
        if (stream != null) {
            streamRequestSubject.onNext(ParticipantUpdatedEventArgs(stream.streamId))
        }
    }

    /**
     * A null stream skips setup, but the meeting record is still fetched at the end.
     */
    override fun onStreamReceived(session: Session?, stream: Stream?) {
        if (stream != null) {
            logger.logDebugMessage(MEETINGS, "VelveRex:onStreamReceived id = ${stream.streamId} videoType = ${stream.streamVideoType} hasVideo = ${stream.hasVideo()}")

            val subscriber = subscriberBuilderFactory.createSubscriberBuilder(context, stream).build()
            // The subscriber is added to the list and the map right after session.subscribe, so
            // later property callbacks and onStreamDropped can find it.
            this.session?.subscribe(subscriber)
            subscribers.add(subscriber)

            val participantStream = ParticipantStream(subscriber)
            participants[stream.streamId] = participantStream
            subscriber.setSubscribeToAudio(audioActive)

            // Every new stream starts with video off; setSubscribeToVideo turns it on for each
            // stream id.
            subscriber.setSubscribeToVideo(false)
            participants[subscriber.stream.streamId]?.isMainViewLocked = true
            // Each received stream is marked pinned. setAudioActive re-enables audio only on
            // pinned participants, so every received stream qualifies.
            participants[subscriber.stream.streamId]?.isPinned = true
            // Reports audio levels keyed by stream id. A callback whose subscriber has no stream
            // id is dropped.
            subscriber.setAudioLevelListener { subscriberKit, audioLevel ->
                subscriberKit?.stream?.streamId?.run {
                    this@VelveRex.onSubscriberAudioLevelChanged(audioLevel.toDouble(), this)
                }
            }
            // Matches the new stream against the last known record before observers hear about it,
            // so the joined event already carries participant details when a match exists.
            refreshParticipantStream(participantStream, meetingRecordLiveData.value)
            streamReceivedSubject.onNext(ParticipantJoinedEventArgs(stream.streamId))

            if (stream.streamVideoType == StreamVideoType.StreamVideoTypeScreen) {
                streamActivityTracker.setMainViewLock(stream.streamId)
            }

            telemetry?.sendStat(TelemetryStatType.Subscriber, TelemetryEventType.StreamReceived, null, stream.streamId, stream.connection?.connectionId)
        }
        // Asks for a fresh record so participant data for the new or removed stream arrives.
        recordSource.fetchMeetingRecord()
    }

    /**
     * Guest streams are left untouched and emit no update. For other streams, the first
     * participant with the same participantId becomes the record. With no match or no record, the
     * record is set to null and replaces any earlier one.
     */
    private fun refreshParticipantStream(participantStream: ParticipantStream, meetingRecord: MeetingWithParticipants?) {
        if (participantStream.participantType != ParticipantType.GUEST) {
            val participantRecord = meetingRecord?.participants?.firstOrNull { it.participantId == participantStream.participantId }
            participantStream.participantRecord = participantRecord
            requestStreamSubscription(participantStream.subscriber?.stream)
        }
    }

    override fun onStreamDropped(session: Session?, stream: Stream?) {
        if (stream != null) {
            logger.logDebugMessage(MEETINGS, "VelveRex:onStreamDropped id = ${stream.streamId} videoType = ${stream.streamVideoType} hasVideo = ${stream.hasVideo()}")

            // Read before removal so the dropped event can still carry the participant id.
            val participantStream = participants[stream.streamId]
            // Only the newest subscriber for this stream is removed. The map entry goes only when
            // such a subscriber exists.
            subscribers.findLast { it.stream?.streamId == stream.streamId }?.let {
                subscribers.remove(it)
                participants.remove(stream.streamId)
            }

            streamDroppedSubject.onNext(ParticipantLeftEventArgs(stream.streamId, participantStream?.participantId))
            telemetry?.sendStatError(TelemetryStatType.Subscriber, TelemetryEventType.StreamDropped, "subscriber_stream_ended", "ok", session?.sessionId, stream.streamId, stream.connection?.connectionId)

            // The main-view lock is released only when the dropped screen share is the stream
            // holding it.
            if (stream.streamVideoType == StreamVideoType.StreamVideoTypeScreen && stream.streamId == streamActivityTracker.lockedStreamId) {
                streamActivityTracker.setMainViewLock(null)
            }
        }
        recordSource.fetchMeetingRecord()
    }

    override fun onConnected(session: Session?) {
        logger.logDebugMessage(MEETINGS, "VelveRex:onConnected")

        // Audio ownership is requested here and released in cleanUp.
        AudioOwnerManager.getInstance().requestAudio(AudioOwnerManager.AudioOwner.Meetings)

        updateConnectionState(CONNECTED)

        meetingsHandler.onMeetingStateChanged()

        // A new connection starts unpaused. If a pause was requested while connecting, paused is
        // still true and pauseSession applies it now.
        sessionPaused = false

        telemetry?.sendSessionEvent(TelemetryEventType.Connected, session?.sessionId ?: "")

        if (paused) {
            pauseSession()
        }
    }

    /**
     * Teardown after a real disconnect; leaveMeeting relies on this path when the session was
     * CONNECTED or RECONNECTING.
     */
    override fun onDisconnected(session: Session?) {
        logger.logDebugMessage(MEETINGS, "VelveRex:onDisconnected")

        publisherController.clearPendingAction()
        cleanUp()
        telemetry?.sendSessionEvent(TelemetryEventType.Disconnected, session?.sessionId ?: "")
    }

    override fun onReconnecting(session: Session?) {
        logger.logDebugMessage(MEETINGS, "VelveRex:onReconnecting")
        // While RECONNECTING, isPublishing returns false until onReconnected sets CONNECTED again.
        updateConnectionState(RECONNECTING)
        telemetry?.sendStat(TelemetryStatType.Session, TelemetryEventType.Reconnecting, session?.sessionId, null, null)
    }

    override fun onReconnected(session: Session?) {
        logger.logDebugMessage(MEETINGS, "VelveRex:onReconnected")
        updateConnectionState(CONNECTED)
        telemetry?.sendStat(TelemetryStatType.Session, TelemetryEventType.Reconnected, session?.sessionId, null, null)
    }

    override fun onArchiveStarted(session: Session?, archiveId: String?, name: String?) {
        logger.logDebugMessage(MEETINGS, "VelveRex:onArchiveStarted name = $name")
        archiveActive.postValue(true)
        telemetry?.sendArchiveEvent(TelemetryEventType.ArchiveStarted, session?.sessionId, archiveId ?: "")
    }

    override fun onArchiveStopped(session: Session?, archiveId: String?) {
        logger.logDebugMessage(MEETINGS, "VelveRex:onArchiveStopped")
        archiveActive.postValue(false)
        telemetry?.sendArchiveEvent(TelemetryEventType.ArchiveStopped, session?.sessionId, archiveId ?: "")
    }

    override fun onActionFailed(operation: MeetingRequest, error: Throwable?) {
        logger.logDebugMessage(MEETINGS, "VelveRex:onOperationFailed operation = $operation error = $error")
        handleOperationFailure(operation, error)
    }

    /**
     * Join-step failures post NETWORK_ERROR only for UnknownHostException, then tear down.
     * Creation failures post CREATE_FAILED and emit CREATE_MEETING before cleanUp completes the
     * subject, so observers still receive it. INVITE and END_FOR_ALL failures only emit and leave
     * the session running. Other requests are ignored.
     */
    private fun handleOperationFailure(operation: MeetingRequest, error: Throwable?) {
        when (operation) {
            MeetingRequest.GET_SESSION_ID, MeetingRequest.GET_TOKEN, MeetingRequest.CREATE_MEETING_GUEST_PARTICIPANT -> {
                if (error is UnknownHostException) {
                    errorLiveData.postValue(JoinError.NETWORK_ERROR)
                }
                cleanUp()
            }
            MeetingRequest.CREATE_TEMP_ROOM,
            MeetingRequest.CREATE_MEETING -> {
                errorLiveData.postValue(JoinError.CREATE_FAILED)
                meetingEventSubject.onNext(MeetingAction.CREATE_MEETING)
                cleanUp()
            }
            MeetingRequest.INVITE -> {
                meetingEventSubject.onNext(MeetingAction.INVITE)
            }
            MeetingRequest.END_FOR_ALL -> {
                meetingEventSubject.onNext(MeetingAction.END_FOR_ALL)
            }
            else -> {
            }
        }
    }

    /**
     * HTTP errors on the three join requests are mapped to a JoinError from the status code and
     * the body's JSON "message" field. For example, 403 with message "Session is full" gives FULL,
     * while 403 with unparsable JSON or any 404 gives INTERNAL_ERROR.
     */
    override fun onActionHttpError(
        operation: MeetingRequest,
        response: Response<*>
    ) {
        // The error body is read into a string once and then reused for logging and parsing.
        val errorBody = response.errorBody()?.string()
        val statusCode = response.code()
        logger.logDebugMessage(MEETINGS, "VelveRex:onOperationFailed operation = $operation response code = $statusCode body = $errorBody")
        if (operation == MeetingRequest.GET_SESSION_ID ||
            operation == MeetingRequest.GET_TOKEN ||
            operation == MeetingRequest.CREATE_MEETING_GUEST_PARTICIPANT) {
            val errorMessage = if((errorBody != null) && errorBody.isNotEmpty())
                (try { JsonParser().parse(errorBody).asJsonObject["message"]?.asString } catch (e: Exception) { null }) else null

            if (statusCode == HttpURLConnection.HTTP_FORBIDDEN && errorMessage == "Session is locked") {
                errorLiveData.postValue(JoinError.LOCKED)
            } else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN && errorMessage == "Session is full") {
                errorLiveData.postValue(JoinError.FULL)
            } else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN && errorMessage == "Only the owner of this room can open a new session") {
                errorLiveData.postValue(JoinError.CANNOT_JOIN_BEFORE_OWNER)
            } else {
                errorLiveData.postValue(JoinError.INTERNAL_ERROR)
            }
        }

        // Passes null as the error, so no NETWORK_ERROR is added on top of the JoinError posted
        // above. The join and create paths still tear down.
        handleOperationFailure(operation, null)
    }

    override fun onTempRoomCreated(room: Room) {
        logger.logDebugMessage(MEETINGS, "VelveRex:onTempRoomCreated room token = ${room.pinCode}")

        // Uses setValue rather than postValue, which LiveData allows only on the main thread.
        roomLiveData.value = room
        pinCode = room.pinCode
        // The room's pin code leads to the session id, which arrives in onSessionIdReceived.
        meetingApi.getOrCreateSessionId(pinCode!!)

        roomSubject.onNext(room)
    }

    override fun onMeetingCreated(apiKey: String?, sessionId: String, token: String) {
        logger.logDebugMessage(MEETINGS, "VelveRex:onMeetingCreated sessionId = $sessionId")

        setSessionIdIfAbsent(sessionId)
        connectWithToken(apiKey, token)
        // Invites are sent only when createMeeting stored them. pendingInvitees stays set until
        // onDisconnected2 runs.
        pendingInvitees?.let { meetingApi.invite(sessionId, it) }
    }

    /**
     * The first call after createMeeting's invite only clears pendingInvitees. Any call while it
     * is null emits INVITE on endEventSubject.
     */
    override fun onDisconnected2() {
        logger.logDebugMessage(MEETINGS, "VelveRex:onInviteSuccessful")
        if (pendingInvitees == null) {
            endEventSubject.onNext(MeetingAction.INVITE)
        } else {
            pendingInvitees = null
        }
    }

    override fun onTokenReceived(apiKey: String?, token: String) {
        connectWithToken(apiKey, token)
    }

    private fun connectWithToken(apiKey: String?, token: String) {
        logger.logDebugMessage(MEETINGS, "VelveRex:onReceivedToken sessionId = $sessionId")
        // A token that arrives after leaveMeeting or a failure has already reset the state to
        // DISCONNECTED is dropped, so no session is built.
        if (connectionState != DISCONNECTED) {
            updateConnectionState(CONNECTING)
            archiveActive.postValue(false)
            session = sessionBuilderFactory.createSessionBuilder(context, apiKey ?: defaultApiKey, sessionId).build()
            // All listeners are attached before connect, so no callback from this session is
            // missed.
            session!!.setSessionListener(this)
            session!!.setReconnectionListener(this)
            session!!.setStreamPropertiesListener(this)
            session!!.setArchiveListener(this)
            session!!.connect(token)
        }
    }

    override fun onPublisherCreated(publisher: Publisher) {
        // Called back by publisherController; with no session yet, the publisher is not published.
        session?.publish(publisher)
    }

    override fun onPublisherDestroyed(publisher: Publisher) {
        session?.unpublish(publisher)
    }

    /**
     * Guests are identified by the guestId from onGuestParticipantCreated and the entered
     * displayName; signed-in users by their account data. Either can be null if called before that
     * data exists.
     */
    override fun createOptimization(publisher: Publisher) : ParticipantStream {
        val participantId = if(isGuestMode) guestId else InfrastructureManager.getInstance().accountData?.userId
        val participantType = if(isGuestMode) ParticipantType.GUEST else ParticipantType.APPLICATION
        val displayName = if(isGuestMode) this.displayName else InfrastructureManager.getInstance().accountData?.username
        return ParticipantStream(publisher, participantId, participantType, displayName)
    }

    override fun isPublishing(): Boolean {
        // True only in CONNECTED; INITIALIZING, CONNECTING and RECONNECTING all count as not
        // publishing.
        return connectionState == CONNECTED
    }

    override fun onGuestParticipantCreated(apiKey: String?, sessionId: String, token: String, vbcAccessToken: String, guestId: String, accountId: String) {
        logger.logDebugMessage(MEETINGS, "VelveRex:onGuestParticipantCreated sessionId = $sessionId, guestId = $guestId, accountId = $accountId")

        // The session id is set first so the record source and telemetry start before the connect.
        setSessionIdIfAbsent(sessionId)
        this.guestId = guestId
        meetingsHandler.onGuestParticipantCreated()
        connectWithToken(apiKey, token)
    }

    override fun onRoomDetailsReceived(room: Room) {
        roomLiveData.value = room
    }

    override fun onEndForAllCompleted() {
        // Emits the end event before leaving, while the subject is still open; leaveMeeting may
        // complete it through cleanUp.
        endEventSubject.onNext(MeetingAction.END_FOR_ALL)
        leaveMeeting()
    }

    /**
     * Ignored once the meeting is DISCONNECTED. Otherwise the token request leads to
     * onTokenReceived.
     */
    override fun onSessionIdReceived(sessionId: String) {
        logger.logDebugMessage(MEETINGS, "VelveRex:onReceivedSessionId sessionId = $sessionId")
        if (connectionState != DISCONNECTED) {
            setSessionIdIfAbsent(sessionId)
            meetingApi.fetchSessionToken(sessionId)
        }
    }

    fun resumeSession() {
        logger.logDebugMessage(MEETINGS, "VelveRex:onResume isScreenSharing = ${publisherController.isScreenSharing()}")
        // While screen sharing, neither the paused flag nor the session changes.
        if (publisherController.isScreenSharing()) {
            return
        }
        paused = false
        // The session is resumed only if pauseSession actually paused it.
        if (sessionPaused) {
            session?.let {
                it.onResume()
                sessionPaused = false
            }
        }
    }

    fun pauseSession() {
        logger.logDebugMessage(MEETINGS, "VelveRex:onPause isScreenSharing = ${publisherController.isScreenSharing()}")
        if (publisherController.isScreenSharing()) {
            return
        }
        // Recorded even without a session, so onConnected can pause a session that connects later.
        paused = true
        session?.let {
            it.onPause()
            sessionPaused = true
        }
    }

    /**
     * DISCONNECTED is set first so the guards in the connect path stop at once. The subjects are
     * completed last, after meetingsHandler has been told about the state change.
     */
    private fun cleanUp() {
        if (cameraCycled) {
            meetingsHandler.setCameraCycled(true)
        }
        updateConnectionState(DISCONNECTED)
        telemetry?.flush()
        endedSubject.onComplete()
        publisherController.clearPendingAction()
        AudioOwnerManager.getInstance().freeAudioOwnership(AudioOwnerManager.AudioOwner.Meetings)
        recordSource.shutDown()
        meetingsHandler.onMeetingStateChanged()

        streamDroppedSubject.onComplete()
        streamReceivedSubject.onComplete()
        streamRequestSubject.onComplete()
        meetingEventSubject.onComplete()
        endEventSubject.onComplete()
        streamActivityTracker.updates.onComplete()
        roomSubject.onComplete()
    }

    fun createMeeting(participantsToInvite: Array<String>) {
        logger.logDebugMessage(MEETINGS, "VelveRex:createMeeting participantsToInvite = $participantsToInvite")
        // Only a fully disconnected instance may start a new meeting. Anything else is logged and
        // ignored.
        if (connectionState != DISCONNECTED) {
            logger.logDebugMessage(MEETINGS, "VelveRex:createMeeting tried to create meeting for a not disconnected meeting")
            return
        }

        updateConnectionState(INITIALIZING)
        meetingApi.createMeeting()
        pendingInvitees = participantsToInvite
    }

    fun stopScreenShare() {
        logger.logDebugMessage(MEETINGS, "VelveRex:stopScreenShare")
        publisherController.stopScreenShare()
    }

    /**
     * Unlike createMeeting and connectToSession, this does not check connectionState before
     * starting.
     */
    fun createTempRoom(isPersonalRoom: Boolean) {
        logger.logDebugMessage(MEETINGS, "VelveRex:createTempRoom")
        updateConnectionState(INITIALIZING)
        meetingApi.createTempRoom(isPersonalRoom)
    }

    fun connectToSession() {
        logger.logDebugMessage(MEETINGS, "VelveRex:connectToSession")
        if (connectionState != DISCONNECTED) {
            return
        }
        // A known sessionId takes priority over pinCode. With neither set, nothing happens and the
        // state stays DISCONNECTED. Guest mode needs displayName set before this call.
        if (sessionId != null) {
            updateConnectionState(INITIALIZING)
            meetingApi.fetchSessionToken(sessionId!!)
        } else if (pinCode != null) {
            updateConnectionState(INITIALIZING)
            if (isGuestMode) {
                meetingApi.createGuestParticipant(pinCode!!, displayName!!)
            } else {
                meetingApi.getOrCreateSessionId(pinCode!!)
            }
        }
    }

    fun setAudioActive(audioActive: Boolean) {
        logger.logDebugMessage(MEETINGS, "VelveRex:setAudioActive isActive=$audioActive")

        // Turning audio off does not just mute; it leaves the meeting.
        this.audioActive = audioActive
        if (audioActive) {
            publisherController.onAudioOwnershipGained()
            for (subscriber in subscribers) {
                val streamId = subscriber.stream.streamId
                // Only pinned participants get audio back. Streams with no participant entry stay
                // unchanged.
                if (getParticipantByStreamId(streamId)?.isPinned ?: false) {
                    subscriber.setSubscribeToAudio(audioActive)
                }
            }
        } else {
            leaveMeeting()
        }
    }

    fun setSubscribeToVideo(subscribe: Boolean, streamId: String) {
        logger.logDebugMessage(MEETINGS, "VelveRex:setSubscribeToVideo streamId = $streamId, subscribe = $subscribe")
        // Skips the call when the subscriber already matches. An unknown streamId passes this
        // check, and the null-safe call below then does nothing.
        if (participants[streamId]?.subscriber?.getSubscribeToVideo() == subscribe) {
            return
        }
        try {
            logger.logDebugMessage(MEETINGS, "VelveRex:setSubscribeToVideo changing streamId = $streamId, subscribe = $subscribe")
            participants[streamId]?.subscriber?.setSubscribeToVideo(subscribe)
        } catch (e: Exception) {
            logger.logErrorWithException(MEETINGS, "VelveRex:setSubscribeToVideo exception ", e)
        }
    }

    /**
     * Only the first non-null id is kept; later ids are ignored. A null id changes nothing and
     * starts nothing.
     */
    fun setSessionIdIfAbsent(id: String?) {
        if (this.sessionId == null) {
            this.sessionId = id
            if (sessionId != null) {
                // recordSource.start runs on a new thread so this caller does not wait for it;
                // room details come back through onRoomDetailsReceived.
                Thread {
                    recordSource.start(sessionId!!)
                }.start()
                meetingApi.getRoomDetails(sessionId!!)
                // From here on, telemetry calls in this class and in publisherController are sent
                // for this session id.
                telemetry = MeetingsTelemetry(sessionId!!, context)
                publisherController.setAnalyticsListener(telemetry)
            }
        }
    }

    open fun cycleCamera() {
        logger.logDebugMessage(MEETINGS, "VelveRex:cycleCamera")
        publisherController.toggleCamera()
        cameraCycled = true
    }

    open fun endMeetingForAll() {
        logger.logDebugMessage(MEETINGS, "VelveRex:endMeetingForAll")
        // Does nothing without a session id. On success, onEndForAllCompleted emits the end event
        // and leaves.
        sessionId?.let {
            publisherController.leaveMeeting()
            meetingApi.endMeetingForAll(it)
        }
    }

    open fun getAudioOutputMode(): OutputMode? {
        return AudioDeviceManager.getAudioDevice()?.outputMode
    }

    open fun setAudioOutputMode(mode: OutputMode) {
        AudioDeviceManager.getAudioDevice().outputMode = mode
    }

    /**
     * Remote streams are checked first; the local publisher counts only when no remote stream
     * matches. An empty result returns null, not an empty list.
     */
    open fun getParticipantsById(participantId: String): List<ParticipantStream>? {
        val participants = participants.values.filter { it.participantId == participantId }
        return if(participants.isNotEmpty()) {
            participants
        }else {
            val publisherParticipantStream = publisherController.publisherState
            if (publisherParticipantStream?.participantId == participantId) listOf(publisherController.publisherState!!) else null
        }
    }

    /**
     * The local publisher is checked before remote streams.
     */
    fun getParticipantByStreamId(streamId: String?): ParticipantStream? {
        return if(publisherController.publisherState?.streamId == streamId) publisherController.publisherState
        else {
            if (participants.containsKey(streamId)) {
                participants[streamId]
            } else null
        }
    }

    open fun getScreenShareParticipant(): ParticipantStream? {
        // Returns the first remote stream whose video type is screen; the local screen share is
        // not included.
        return participants.values.find {
            it.subscriber?.stream?.streamVideoType == StreamVideoType.StreamVideoTypeScreen
        }
    }

    open fun leaveMeeting() {
        logger.logDebugMessage(MEETINGS, "VelveRex:leaveMeeting")
        val currentState = connectionState
        // Already DISCONNECTED means cleanUp has run, so nothing more is done.
        if (currentState == DISCONNECTED) {
            return
        }
        publisherController.leaveMeeting()
        session?.run {
            disconnect()
        }
        // A CONNECTED or RECONNECTING session cleans up later, in onDisconnected. In INITIALIZING
        // or CONNECTING, or with no session at all, cleanUp runs right away. For example, leaving
        // while waiting for a token cleans up at once, and connectWithToken then drops the token.
        if ((currentState != CONNECTED && currentState != RECONNECTING) || session == null) {
            cleanUp()
        }
    }

    @VisibleForTesting
    fun onSubscriberAudioLevelChanged(audioLevel: Double, streamId: String) {
        logger.logDebugMessage(MEETINGS, "onSubscriberAudioLevelChanged $audioLevel streamId = $streamId")
        // The tracker uses these levels together with the main-view lock to decide which stream is
        // active.
        streamActivityTracker.onAudioLevel(audioLevel, streamId)
    }

    @VisibleForTesting
    fun onMeetingRecordUpdated(meetingRecord: MeetingWithParticipants) {
        logger.logDebugMessage(MEETINGS, "VelveRex:onMeetingDBRecordUpdated meetingRecord = $meetingRecord")
        // Posted, so onStreamReceived may still read the previous record for a short time.
        this.meetingRecordLiveData.postValue(meetingRecord)
        publisherController.setMeetingRecord(meetingRecord)

        // The first record that arrives while CONNECTED turns the source's enabled flag off and
        // triggers onMeetingJoined. Records arriving before the connection only update the
        // controller.
        if (recordSource.enabled && connectionState == CONNECTED) {
            recordSource.enabled = false
            publisherController.onMeetingJoined(meetingRecord)
        }

        if (meetingRecord.meetingRecord != null) {
            if (!isGuestMode) {
                val accountData = InfrastructureManager.getInstance().accountData
                // Ownership is set only when the user's own participant appears. For example, a
                // record whose sessionOwner equals that participant's id gives owner = true, and a
                // different owner id gives false.
                val ownParticipant = meetingRecord.participants.find { it.participantId == accountData.userId }
                if (ownParticipant != null) {
                    owner = meetingRecord.meetingRecord!!.sessionOwner == ownParticipant.participantId
                }
            }
        }

        // Only PSTN streams are matched again on each record update. Other streams got their
        // record once, in onStreamReceived.
        for (participantStream in participants.values) {
            if (participantStream.participantType== ParticipantType.PSTN) {
                refreshParticipantStream(participantStream, meetingRecord)
            }
        }
    }

    private fun updateConnectionState(state: ConnectionState) {
        // The field changes at once for the guards in this class, while LiveData observers receive
        // the posted value later.
        connectionState = state
        meetingState.postValue(state)
    }
}
