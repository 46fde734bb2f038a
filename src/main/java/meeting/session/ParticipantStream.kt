/*
 * Wraps one participant, backed either by a subscriber to a remote stream or by a local publisher,
 * and exposes its stream id, view, identity and media state. Identity fields are parsed from the
 * stream's connection data at construction and again whenever stream is assigned, while the
 * publisher constructor sets them directly. Each media query resolves the stream anew, taking the
 * assigned stream for a publisher and the subscriber's stream otherwise.
 */
package meeting.session

import android.view.View
import app.meetings.db.ParticipantRecord
import com.opentok.android.Publisher
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import com.solvidor.meetings.network.responses.ParticipantType
import java.util.Locale

open class ParticipantStream(
    val subscriber: Subscriber?,
    val publisher: Publisher?
) {
    private var localStreamId: String? = null

    /**
     * Stream id set explicitly; when it is unset and there is no publisher, the subscribed stream's id is used
     */
    var streamId: String?
        get() {
            // A publisher instance returns only the explicit id, so it stays null until set; a
            // subscriber instance falls back to its stream's id.
            var capturedStreamId = localStreamId

            if (capturedStreamId == null && publisher == null) {
                val stream = resolveStream()
                if (stream != null) capturedStreamId = stream.streamId
            }
            return capturedStreamId
        }
        set(streamId) {
            localStreamId = streamId
        }

    var participantId: String? = null
        private set
    private var participantTypeName: String? = null
    var participantRecord: ParticipantRecord? = null
    var displayName: String? = null
        private set
    var isPinned = false
    var isMainViewLocked = false

    // Stream of the local publisher
    var stream: Stream? = null
        set(stream) {
            field = stream
            parseConnectionData()
        }

    init {
        parseConnectionData()
    }

    /**
     * At least one of subscriber or publisher must be non-null, or reading this throws.
     */
    val view: View?
        get() = if (publisher != null) publisher.view else subscriber!!.view

    private fun resolveStream(): Stream? {
        return if (publisher != null) stream else subscriber!!.stream
    }

    /**
     * Any key present replaces the earlier value, so assigning stream to a publisher instance can
     * override what its constructor set; absent keys leave fields untouched.
     */
    private fun parseConnectionData() {
        val stream = resolveStream()

        if (stream != null) {
            val connection = stream.connection
            if (connection != null) {
                val data = connection.data
                if (data != null) {
                    // Connection data is parsed as query parameters once ':' is replaced by ' '
                    val scrubbedData = data.replace(':', ' ')
                    val dataParams = app.util.StringUtils.parseQueryParams(scrubbedData)
                    if (dataParams.containsKey("participantId")) {
                        participantId = dataParams["participantId"]
                    }
                    if (dataParams.containsKey("type")) {
                        participantTypeName = dataParams["type"]
                    }
                    if (dataParams.containsKey("displayName")) {
                        displayName = dataParams["displayName"]
                    }
                }
            }
        }
    }

    val participantType: ParticipantType?
        get() {
            val typeName = participantTypeName
            return if (typeName != null) {
                // Upper-casing with Locale.US keeps lookup independent of device locale, so a
                // stored "abc" looks up "ABC"; valueOf throws when no constant matches.
                ParticipantType.valueOf(typeName.uppercase(Locale.US))
            }
            else {
                null
            }
        }

    /**
     * Null, not false, means no stream resolved or the SDK call threw.
     */
    open fun hasAudio(): Boolean? {
        return try {
            val stream = resolveStream()
            if (stream != null) stream.hasAudio() else null
        }
        catch (e: Exception) {
            null
        }
    }

    open fun hasVideo(): Boolean? {
        return try {
            val stream = resolveStream()
            stream?.hasVideo()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * With no stream the comparison yields false; null comes only from a thrown exception.
     */
    open fun isScreenShare(): Boolean? {
        return try {
            val stream = resolveStream()
            stream?.streamVideoType == Stream.StreamVideoType.StreamVideoTypeScreen
        } catch (e: Exception) {
            null
        }
    }

    fun setFitVideo(fitVideo: Boolean) {
        if (publisher != null) {
            publisher.setStyle(
                "STYLE_VIDEO_SCALE", if (fitVideo) "STYLE_VIDEO_FIT" else "STYLE_VIDEO_FILL"
            )
        }
        if (subscriber != null) {
            subscriber.setStyle(
                "STYLE_VIDEO_SCALE", if (fitVideo) "STYLE_VIDEO_FIT" else "STYLE_VIDEO_FILL"
            )
        }
    }

    constructor(subscriber: Subscriber) : this(subscriber, null)

    constructor(
        publisher: Publisher,
        participantId: String?,
        participantType: ParticipantType,
        displayName: String?
    ) : this(null, publisher) {
        // The init block already ran with no stream, so these values stand until a stream is
        // assigned.
        this.participantId = participantId
        this.participantTypeName = participantType.toString().uppercase(Locale.US)
        this.displayName = displayName
    }
}
