package com.solvidor.meetings.active

import android.content.Context
import android.os.Handler
import com.solvidor.calls.telemetry.TelemetryReporter
import app.account.InfrastructureManager
import org.json.JSONObject
import java.util.UUID

/**
 * Sends meetings telemetry
 */
class MeetingsTelemetry(private val sessionId: String, context: Context) {

    /**
     * The session start time
     */
    private val sessionStartTime: Long

    /**
     * The handler that runs telemetry work on the creating thread
     */
    private val handler: Handler

    /**
     * The telemetry reporter that saves and flushes telemetry
     */
    private val reporter: TelemetryReporter

    /**
     * One random ID per instance ties together all events sent by this telemetry object.
     */
    private val uuidUserSession: String = UUID.randomUUID().toString()

    /**
     * Passed unchanged to TelemetryReporter as its queue capacity.
     */
    private val queueCapacity = 5000

    /**
     * 1800 seconds is 30 minutes.
     */
    private val sessionTimeoutSeconds = 1800L

    /**
     * Start times of the streams, keyed by stream ID
     */
    private val streamStartTimes: MutableMap<String, Long>

    /**
     * The type of telemetry event
     */
    enum class TelemetryEventType(val telemetryName: String) {
        // Several values share a wire name. StreamCreated and StreamReceived both send "created",
        // and StreamDestroyed, StreamDropped and Error all send "ended". Only stat_type and the
        // extra fields tell them apart.
        qos("qos"),
        StreamCreated("created"),
        StreamDestroyed("ended"),
        StreamReceived("created"),
        StreamDropped("ended"),
        Connected("connected"),
        Disconnected("disconnected"),
        Reconnected("reconnected"),
        Reconnecting("reconnecting"),
        StreamVideoEnabled("video_enabled"),
        StreamVideoDisabled("video_disabled"),
        StreamVideoTypeChanged("video_type_changed"),
        StreamVideoDimensionsChanged("video_dimensions_changed"),
        StreamAudioEnabled("audio_enabled"),
        StreamAudioDisabled("audio_disabled"),
        ArchiveStarted("archive_started"),
        ArchiveStopped("archive_Stopped"),
        Error("ended")
    }

    /**
     * The type of telemetry being sent
     */
    enum class TelemetryStatType(val telemetryName: String) {
        /**
         * Sent as stat_type; the audio, video and dimension helpers pick Publisher or Subscriber
         * from isPublisher.
         */
        Publisher("publisher"),
        Subscriber("subscriber"),
        Session("session")
    }

    /**
     * Constructor
     * @param sessionId The session ID
     */
    init {
        // Each missing account value is passed as an empty string rather than null.
        reporter = TelemetryReporter(
            InfrastructureManager.getInstance().context.filesDir,
            InfrastructureManager.getInstance().accountData?.email ?: "",
            InfrastructureManager.getInstance().accountData?.accountId ?: "",
            InfrastructureManager.getInstance().accountData?.username ?: "",
            InfrastructureManager.getInstance().accountData?.fullDeviceId ?: "",
            InfrastructureManager.getInstance().accountData?.extension ?: "",
            TelemetryReporter.Topic.meetings,
            queueCapacity,
            sessionTimeoutSeconds,
            context
        )
        // Binds to the Looper of the constructing thread, so construction must happen on a thread
        // that has one. All saves and flushes then run there in post order.
        handler = Handler()

        sessionStartTime = System.currentTimeMillis()
        // The map grows by one entry per new stream ID and shrinks only in sendStatError.
        streamStartTimes = LinkedHashMap()
        
        reporter.start()
    }

    /**
     * Return the start time of the given stream
     *
     * @param streamId The stream ID
     * @return The start time of the stream
     */
    private fun getStreamStartTime(streamId: String?): Long {
        // The first lookup for a stream records the current time and later lookups return it
        // unchanged. For example, first seen at 1000 ms means every later event reports 1000 until
        // the entry is removed. A null ID yields -1.
        if (streamId != null) {
            var start_time = streamStartTimes[streamId]
            if (start_time == null) {
                start_time = System.currentTimeMillis()
                streamStartTimes[streamId] = start_time
            }
            return start_time
        }
        return -1L
    }
    
    /**
     * Add the telemetry fields that are common across all telemetry
     *
     * @param statType The type of stats event (session, publisher, subscriber)
     * @param eventType The qos event type
     * @param sessionId The session ID
     * @param streamId The stream ID (optional)
     * @param connectionId The connection ID (optional)
     * @param json The telemetry map
     */
    private fun addCommonFields(
        statType: TelemetryStatType,
        eventType: TelemetryEventType,
        sessionId: String?,
        streamId: String?,
        connectionId: String?,
        json: MutableMap<String, Any>
    ) {
        json["TELEMETRY_OBJECT_TYPE"] = "vbcMeetingsQoS"
        json["stat_type"] = statType.telemetryName // "publisher", "subscriber", "session"
        json["event_type"] = eventType.telemetryName
        json["uuid_user_session"] = uuidUserSession
        // Milliseconds since the epoch, taken when the event is built on the caller thread, not
        // when it is saved.
        json["current_time"] = System.currentTimeMillis()
        // An explicit session ID overrides the one given to the constructor.
        json["session_id"] = sessionId ?: this.sessionId
        json["session_start_time"] = sessionStartTime
        json["platform"] = "Android"
        json["meetings_version"] = "2.0"
        json["meetings_last_commit"] = "987ed85a8fda6f746a36d459686bda3dd35f3c47-dirty"
        if (streamId != null) {
            json["stream_id"] = streamId
            // The first event carrying a stream ID fixes that stream's start time.
            json["stream_start_time"] = getStreamStartTime(streamId)
        }
        if (connectionId != null) {
            json["connection_id"] = connectionId
        }
    }

    /**
     * Send the telemetry
     *
     * @param event The qos telemetry event
     */
    private fun sendTelemetry(event: JSONObject) {
        // The JSON is built on the caller's thread; only the save is moved to the handler thread.
        handler.post(object : Runnable {
            override fun run() {
                reporter.saveTelemetry(event)
            }
        })
    }

    /**
     * Flush the telemetry
     */
    fun flush() {
        // Posted after any pending saves, so events sent before flush() are saved before the flush
        // runs.
        handler.post(object : Runnable {
            override fun run() {
                reporter.flushTelemetry()
            }
        })
    }

    /**
     * Send an archive event
     * @param eventType The type of qos event
     * @param sessionId The session ID
     * @param uniqueId The archive unique ID
     */
    fun sendArchiveEvent(
        eventType: TelemetryEventType,
        sessionId: String?,
        uniqueId: String
    ) {
        val json: MutableMap<String, Any> = LinkedHashMap()
        addCommonFields(
            TelemetryStatType.Session, eventType, sessionId, null, null,
            json
        )
        json["archive_uniqueId"] = uniqueId
        sendTelemetry(JSONObject(json))
    }

    /**
     * Send a failure stat
     * @param statType The qos stat type
     * @param eventType The qos event type
     * @param reason The reason for the error stat
     * @param error The error string
     * @param sessionId The session ID
     * @param streamId The stream ID
     * @param connectionId The connection ID
     */
    fun sendStatError(
        statType: TelemetryStatType,
        eventType: TelemetryEventType,
        reason: String,
        error: String?,
        sessionId: String?,
        streamId: String?,
        connectionId: String?
    ) {
        val json: MutableMap<String, Any> = LinkedHashMap()
        addCommonFields(statType, eventType, sessionId, streamId, connectionId, json)
        json["reason"] = reason
        // A null error is reported as "ok".
        json["error"] = error ?: "ok" // default message
        sendTelemetry(JSONObject(json))

        // Clears the stream's start time so a reused stream ID gets a new one. A null stream ID
        // leaves the map unchanged.
        streamStartTimes.remove(streamId)
    }

    /**
     * Send stats about the stream
     * @param stat The type of qos stats event
     * @param eventType The type of qos event
     * @param sessionId The session ID
     * @param streamId The stream ID
     * @param connectionId The connection ID
     */
    fun sendStat(
        stat: TelemetryStatType,
        eventType: TelemetryEventType,
        sessionId: String?,
        streamId: String?,
        connectionId: String?
    ) {
        val json: MutableMap<String, Any> = LinkedHashMap()
        addCommonFields(
            stat, eventType, sessionId,
            streamId, connectionId, json
        )
        sendTelemetry(JSONObject(json))
    }

    /**
     * Send a session event
     * @param eventType The type of qos event
     * @param sessionId The session ID
     */
    fun sendSessionEvent(
        eventType: TelemetryEventType,
        sessionId: String
    ) {
        val json: MutableMap<String, Any> = LinkedHashMap()
        addCommonFields(
            TelemetryStatType.Session, eventType, sessionId,
            null, null, json
        )
        sendTelemetry(JSONObject(json))
    }

    /**
     * Send a stream audio event
     * @param isPublisher Whether the stat is for a publisher or a subscriber
     * @param sessionId The session ID
     * @param streamId The stream ID
     * @param connectionId The connection ID
     * @param hasAudio Whether audio is enabled
     */
    fun sendStreamAudioEvent(
        isPublisher: Boolean,
        sessionId: String?,
        streamId: String?,
        connectionId: String?,
        hasAudio: Boolean
    ) {
        val json: MutableMap<String, Any> = LinkedHashMap()
        // The event type comes only from hasAudio, independent of isPublisher.
        val eventType = if (hasAudio) TelemetryEventType.StreamAudioEnabled else TelemetryEventType.StreamAudioDisabled 

        addCommonFields(
            if (isPublisher) TelemetryStatType.Publisher else TelemetryStatType.Subscriber,
            eventType,
            sessionId,
            streamId,
            connectionId,
            json
        )
        sendTelemetry(JSONObject(json))
    }

    /**
     * Send a stream video event
     * @param isPublisher Whether the stat is for a publisher or a subscriber
     * @param sessionId The session ID
     * @param streamId The stream ID
     * @param connectionId The connection ID
     * @param hasVideo Whether video is enabled
     */
    fun sendStreamVideoEvent(
        isPublisher: Boolean,
        sessionId: String?,
        streamId: String?,
        connectionId: String?,
        hasVideo: Boolean
    ) {
        val json: MutableMap<String, Any> = LinkedHashMap()
        // The event type comes only from hasVideo, independent of isPublisher.
        val eventType = if (hasVideo) TelemetryEventType.StreamVideoEnabled else TelemetryEventType.StreamVideoDisabled
        addCommonFields(
            if (isPublisher) TelemetryStatType.Publisher else TelemetryStatType.Subscriber,
            eventType,
            sessionId,
            streamId,
            connectionId,
            json
        )
        sendTelemetry(JSONObject(json))
    }

    /**
     * Send the video resolution
     * @param isPublisher Whether the stat is for a publisher or a subscriber
     * @param sessionId The session ID
     * @param streamId The stream ID
     * @param connectionId The connection ID
     * @param width The video width
     * @param height The video height
     */
    fun sendVideoDimensionsEvent(
        isPublisher: Boolean,
        sessionId: String?,
        streamId: String?,
        connectionId: String?,
        width: Int,
        height: Int
    ) {
        val json: MutableMap<String, Any> = LinkedHashMap()
        addCommonFields(
            if (isPublisher) TelemetryStatType.Publisher else TelemetryStatType.Subscriber,
            TelemetryEventType.StreamVideoDimensionsChanged,
            sessionId,
            streamId,
            connectionId,
            json
        )
        json["video_width"] = width
        json["video_height"] = height
        sendTelemetry(JSONObject(json))
    }

    /**
     * Send the video type
     * @param isPublisher Whether the stat is for a publisher or a subscriber
     * @param sessionId The session ID
     * @param streamId The stream ID
     * @param connectionId The connection ID
     * @param videoType The video type
     */
    fun sendVideoTypeEvent(
        isPublisher: Boolean,
        sessionId: String?,
        streamId: String?,
        connectionId: String?,
        videoType: String
    ) {
        val json: MutableMap<String, Any> = LinkedHashMap()
        addCommonFields(
            if (isPublisher) TelemetryStatType.Publisher else TelemetryStatType.Subscriber,
            TelemetryEventType.StreamVideoTypeChanged,
            sessionId,
            streamId,
            connectionId,
            json
        )
        json["video_type"] = videoType
        sendTelemetry(JSONObject(json))
    }
}
