/*
 * Manages one OpenTok publisher for a meeting. It builds camera or screen-share publishers, asks a
 * weakly held listener to attach them to or detach them from the session, and turns publisher
 * callbacks into updates of the shared ParticipantStream and events on four PublishSubjects.
 * Switching publisher type is done in two steps: unpublish records a reason, and if the old stream
 * was already created, the new build is stored as a pending action that onStreamDestroyed runs
 * after the disconnect. Audio or video requested before joining is kept in flags that
 * onMeetingJoined applies, and joining may skip publishing or force mute depending on meeting
 * size.
 */
package app.meeting

import android.content.Context
import android.hardware.display.VirtualDisplay
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.os.Handler
import app.common.DelayedExecutor
import app.common.ParticipantFilter
import app.logging.Logger2
import app.logging.LoggerProvider
import app.meetings.db.MeetingWithParticipants
import remoteconfig.RemoteConfigManager
import com.opentok.android.AudioDeviceManager
import com.opentok.android.MuteForcedInfo
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.PublisherKit
import com.opentok.android.PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeCamera
import com.opentok.android.PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeScreen
import com.opentok.android.Stream
import com.solvidor.meetings.active.MeetingsTelemetry
import io.reactivex.rxjava3.subjects.PublishSubject
import meeting.session.ImageReaderCapturer
import meeting.session.ParticipantStream
import publisher.PublisherListener
import java.lang.ref.WeakReference

/**
 * Both collaborators are weak references, so every call made through them is skipped without error
 * once the referent has been collected.
 */
internal open class PublisherController(
    private val sessionController: WeakReference<PublisherListener>,
    private val publisherParticipantBuilder: WeakReference<PublisherOptimizer>,
    private val context: Context
) : MeetingActionListener,
    PublisherKit.PublisherListener,
    PublisherKit.MuteListener {
    /**
     * Replaced by each build method and never set back to null here, so after the first build it
     * always points at the latest publisher.
     */
    private var publisher: Publisher? = null

    /**
     * Recreated from each new publisher by the optimization builder; null before the first build
     * or when that builder is gone. isPinned serves as the audio-wanted flag and isMainViewLocked
     * as the video-wanted flag.
     */
    var publisherState: ParticipantStream? = null
        private set
    /**
     * True only after onStreamCreated reports the current publisher, and reset by each build; a
     * type switch waits for stream destruction only when this is set.
     */
    private var streamCreated = false
    private var hasAudioPermissions: Boolean = false
    private var frontCamera: Boolean = false
    private var analytics: MeetingsTelemetry? = null

    private var connectionState = ConnectionState.DISCONNECTED
    /**
     * Initializers run in declaration order, so this receives publisherState while it is still
     * null; the camera path hands the real state over later through setConferenceCall.
     */
    private val publisherOptimizer =
        PublisherOptimizer2(
            publisherState,
            DelayedExecutor(),
            WeakReference(this),
            RemoteConfigManager.getInstance()
        )
    /**
     * Written by unpublish and read by onStreamDestroyed. It is never reset, so a destroy callback
     * with no new unpublish reuses the last reason.
     */
    private var unpublishReason: MeetingAction = MeetingAction.UNKNOWN

    /**
     * A deferred publisher build that onStreamDestroyed runs after a non-optimization disconnect;
     * each callback clears this field itself, so it runs at most once.
     */
    private var pendingAction: ActionCallback? = null

    /**
     * Emits (old id, new id) pairs: (null, id) when a stream is created and (id, null) when it is
     * destroyed.
     */
    val streamEvents = PublishSubject.create<PublisherStreamIdChangedEventArgs>()
    /**
     * Receives every call to setConnectionState, including repeats of the same state.
     */
    val stateEvents = PublishSubject.create<PublisherStatusChangedEventArgs>()
    val publisherEvents = PublishSubject.create<PublisherUpdatedEventArgs>()
    val optimizationEvents = PublishSubject.create<PublisherMuteForcedEventArgs>()

    private var mediaProjection: MediaProjection? = null
    private var virtualDisplay: VirtualDisplay? = null

    /**
     * Replaceable builder source; both build methods obtain their Publisher.Builder from it.
     */
    internal var publisherBuilderFactory: PublisherBuilderFactory = DefaultPublisherBuilderFactory()

    private var hasAudioOwnership = false
    private var wasPublisherAudioDeviceInitialized = false
    /**
     * Counts as connected only when the publisher's stream has an id, whatever connectionState
     * says.
     */
    private val isPublisherConnected: Boolean
        get() = getPublisherStreamId() != null

    private var joined = false
    private var isAudioRequested = false
    private var isVideoRequested = false

    /**
     * Read from remote config on every access, falling back to 10 when there is no manager
     * instance. The check in onMeetingJoined is strictly greater, so with 10, eleven active
     * participants force mute and ten do not.
     */
    val joinMutedMinParticipants: Long
        get() {
            val remoteConfig = RemoteConfigManager.getInstance()
            return remoteConfig?.getLong("MEETINGS_JOIN_MUTED_MIN_PARTICIPANTS", 10L, false) ?: 10L
        }

    val connectionStateValue: ConnectionState
        get() {
            return connectionState
        }

    /**
     * initializePublisherAudioDevice rechecks all of its conditions, so whichever of ownership,
     * permission or stream creation arrives last is the call that starts the device.
     */
    fun onAudioOwnershipGained() {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.MEETINGS,
            "PublisherController:onAudioOwnershipGained"
        )

        hasAudioOwnership = true
        initializePublisherAudioDevice()
    }

    /**
     * Clearing isPinned also stops the audio device runnable from turning audio back on later. The
     * state event carries the old stream id.
     */
    fun onPublisherConnectionFailed() {
        publisherOptimizer.setPublisherOptimized(false)
        publisherState?.isPinned = false
        publisherState?.isMainViewLocked = false
        publisher?.setPublishAudio(false)
        publisher?.setPublishVideo(false)
        setConnectionState(ConnectionState.CONNECTION_FAILED, publisherState?.streamId)
    }

    fun setMeetingRecord(meetingRecord: MeetingWithParticipants) {
        publisherOptimizer.onMeetingRecordUpdated(meetingRecord)
    }

    fun leaveMeeting() {
        onMeetingAction(MeetingAction.LEAVE_MEETING)
    }

    fun setStream(stream: Stream?) {
        attachStream(stream)
    }

    /**
     * The projection and display are stored only so that stopScreenShare can release them. There
     * are three paths: no publisher means build now; an optimized publisher gets a local destroy
     * and an immediate build; a non-optimized publisher with a created stream defers the build
     * until its stream is destroyed.
     */
    fun publishScreenShare(
        hasAudioPermissions: Boolean,
        publishAudio: Boolean,
        imageReader: ImageReader,
        mediaProjection: MediaProjection?,
        virtualDisplay: VirtualDisplay?
    ) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.MEETINGS,
            "PublisherController:publishScreenShare hasAudioPermissions = $hasAudioPermissions publishAudio = $publishAudio"
        )
        this.mediaProjection = mediaProjection
        this.virtualDisplay = virtualDisplay
        if (publisher != null) {
            LoggerProvider.getLogger().logDebugMessage(
                Logger2.LogCategory.MEETINGS,
                "PublisherController:publishScreenShare calling unpublish"
            )
            // With CHANGE_PUBLISHER_TYPE, the next onStreamDestroyed takes the disconnect branch,
            // destroys the old kit and runs pendingAction.
            unpublish(publisher!!, MeetingAction.CHANGE_PUBLISHER_TYPE)
            if (publisherOptimizer.isPublisherOptimized) {
                // The destroy handler is invoked directly instead of waiting for the SDK callback,
                // and the new publisher is built right after.
                onStreamDestroyed(publisher!!, publisher!!.stream)
                buildScreenSharePublisher(hasAudioPermissions, publishAudio, imageReader)
            } else {
                // When the old stream was never created, there is no destroy callback to wait for,
                // so the build happens immediately.
                if (streamCreated) {
                    pendingAction = object : ActionCallback {
                        override fun onComplete() {
                            buildScreenSharePublisher(hasAudioPermissions, publishAudio, imageReader)
                            pendingAction = null
                        }
                    }
                } else {
                    buildScreenSharePublisher(hasAudioPermissions, publishAudio, imageReader)
                }
            }
        } else {
            buildScreenSharePublisher(hasAudioPermissions, publishAudio, imageReader)
        }
    }

    fun setAnalyticsListener(analyticsListner: MeetingsTelemetry?) {
        analytics = analyticsListner
    }

    /**
     * Both fields are cleared, so a second call does nothing.
     */
    fun stopScreenShare() {
        mediaProjection?.stop()
        virtualDisplay?.release()
        mediaProjection = null
        virtualDisplay = null
    }

    /**
     * Does nothing without a publisher. Turning audio off clears isPinned at once; turning it on
     * goes through requestPublishAudio, which really enables audio only once the audio device is
     * initialized. The optimizer is notified in both cases.
     */
    open fun togglePublishAudio() {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.MEETINGS,
            "PublisherController:togglePublishAudio"
        )
        if (publisher != null) {
            if (publisher!!.publishAudio) {
                publisher!!.setPublishAudio(false)
                publisherState?.isPinned = false
            } else {
                requestPublishAudio()
            }
            publisherOptimizer.onPublisherAudioStateChanged()
        }
    }

    /**
     * Ignored during screen share, where video is always requested; otherwise it works like
     * togglePublishAudio, with isMainViewLocked as the flag.
     */
    open fun togglePublishVideo() {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.MEETINGS,
            "PublisherController:togglePublishVideo"
        )
        if (publisher != null) {
            if (isScreenSharing()) {
                return
            }
            if (publisher!!.publishVideo) {
                publisher!!.setPublishVideo(false)
                publisherState?.isMainViewLocked = false
            } else {
                requestPublishVideo()
            }
            publisherOptimizer.onPublisherVideoStateChanged()
        }
    }

    /**
     * Every meeting action becomes an unpublish carrying that action as the reason; with no
     * publisher nothing happens.
     */
    override fun onMeetingAction(reason: MeetingAction) {
        LoggerProvider.getLogger().logInfoMessage(
            Logger2.LogCategory.MEETINGS,
            "Disconnecting publisher from meeting"
        )
        publisher?.let { unpublish(it, reason) }
    }

    /**
     * Hands the existing publisher back to the listener. If there is none, the state still becomes
     * CONNECTING.
     */
    override fun onReconnect() {
        LoggerProvider.getLogger().logInfoMessage(
            Logger2.LogCategory.MEETINGS,
            "Connecting publisher to meeting"
        )
        publishToSession(publisher)
    }

    /**
     * Does nothing without a publisher. For a large meeting, as judged by the optimizer, it does
     * not publish, sets OPTIMIZED and drops any pending audio request with
     * PUBLISHER_OPTIMIZATIONS. Otherwise a pending audio request is dropped with LARGE_MEETING
     * when active participants exceed joinMutedMinParticipants (for example 12 > 10), and then the
     * publisher is published.
     */
    fun onMeetingJoined(meetingRecord: MeetingWithParticipants) {
        joined = true
        if (publisher != null) {
            val isLargeMeeting = publisherOptimizer.isLargeMeeting(meetingRecord)
            if (!isLargeMeeting) {
                if (isAudioRequested) {
                    val participants = ParticipantFilter.getActiveParticipants(record = meetingRecord)
                    if (participants.size > joinMutedMinParticipants) {
                        LoggerProvider.getLogger().logInfoMessage(
                            Logger2.LogCategory.MEETINGS,
                            "The joined meeting is large, so the user is joining it with the microphone turned off"
                        )
                        isAudioRequested = false
                        optimizationEvents.onNext(
                            PublisherMuteForcedEventArgs(
                                MeetingOptimization.LARGE_MEETING
                            )
                        )
                    }
                }
                // The pre-join wishes become the state flags that later gate audio in the device
                // runnable and in onMuteForced.
                publisherState?.isPinned = isAudioRequested
                publisherState?.isMainViewLocked = isVideoRequested
                publishToSession(publisher!!)
            } else {
                LoggerProvider.getLogger().logInfoMessage(
                    Logger2.LogCategory.MEETINGS,
                    "The joined meeting is large, so the publisher is not connected for optimization purposes"
                )
                publisherOptimizer.onLargeMeetingJoined()
                publisherState?.streamId = null
                setConnectionState(ConnectionState.OPTIMIZED, null)
                if (isAudioRequested) {
                    isAudioRequested = false
                    optimizationEvents.onNext(
                        PublisherMuteForcedEventArgs(
                            MeetingOptimization.PUBLISHER_OPTIMIZATIONS
                        )
                    )
                }
            }
        }
    }

    /**
     * The flag flips even with no publisher, and buildCameraPublisher uses it to cycle a new
     * publisher to the same camera.
     */
    open fun toggleCamera() {
        publisher?.cycleCamera()
        frontCamera = !frontCamera
    }

    /**
     * Drops a deferred build, so a later stream destruction will not create a new publisher, and
     * releases any screen capture.
     */
    fun clearPendingAction() {
        pendingAction = null
        stopScreenShare()
    }

    fun getStreamTimeout(): Long {
        return publisherOptimizer.optimizationDelaySeconds
    }

    fun getPublisherStreamId(): String? {
        return publisher?.stream?.streamId
    }

    /**
     * Only logs and reports telemetry; no state or flag changes.
     */
    override fun onError(publisherKit: PublisherKit?, opentokError: OpentokError?) {
        LoggerProvider.getLogger().logError(
            Logger2.LogCategory.MEETINGS,
            "PublisherController:onError Publisher error ${opentokError?.message}"
        )
        analytics?.sendStatError(
            MeetingsTelemetry.TelemetryStatType.Publisher,
            MeetingsTelemetry.TelemetryEventType.Error,
            "publisher_error",
            opentokError?.message,
            null,
            publisherKit?.stream?.streamId,
            publisherKit?.stream?.connection?.connectionId
        )
    }

    /**
     * Acts only when audio was wanted: it clears the flag so later audio init will not re-enable
     * audio, and emits MUTE_FORCED_STREAM. Otherwise the forced mute is ignored.
     */
    override fun onMuteForced(publisherKit: PublisherKit?, muteForcedInfo: MuteForcedInfo?) {
        if (publisherState?.isPinned == true) {
            publisherState?.isPinned = false
            optimizationEvents.onNext(
                PublisherMuteForcedEventArgs(
                    MeetingOptimization.MUTE_FORCED_STREAM
                )
            )
        }
    }

    /**
     * With a null stream, nothing is emitted and only the audio init check runs, which then fails
     * because the publisher has no stream id.
     */
    override fun onStreamCreated(publisherKit: PublisherKit?, opentokStream: Stream?) {
        LoggerProvider.getLogger().logInfoMessage(
            Logger2.LogCategory.MEETINGS,
            "Meetings publisher created"
        )

        if (opentokStream != null) {
            streamEvents.onNext(
                PublisherStreamIdChangedEventArgs(
                    null,
                    opentokStream?.streamId
                )
            )

            publisherState?.stream = opentokStream
            publisherState?.streamId = opentokStream.streamId

            setConnectionState(ConnectionState.CONNECTED, publisherState?.streamId)

            // A late callback from a replaced publisher updates state but does not mark the
            // current publisher's stream as created.
            if (publisherKit == this.publisher) {
                streamCreated = true
            }

            analytics?.sendStat(
                MeetingsTelemetry.TelemetryStatType.Publisher,
                MeetingsTelemetry.TelemetryEventType.StreamCreated,
                null,
                opentokStream?.streamId,
                opentokStream?.connection?.connectionId
            )
        }
        initializePublisherAudioDevice()
    }

    /**
     * Always clears the stream id and emits (old, null). For OPTIMIZATION, the publisher is kept
     * alive, the state becomes OPTIMIZED and any pending build is not run; for every other reason,
     * the kit is destroyed, the state becomes DISCONNECTED and the pending build runs.
     */
    override fun onStreamDestroyed(publisherKit: PublisherKit?, opentokStream: Stream?) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.MEETINGS,
            "PublisherController:onStreamDestroyed PublisherListener"
        )
        val oldId = publisherState?.streamId
        publisherState?.streamId = null
        streamEvents.onNext(
            PublisherStreamIdChangedEventArgs(
                oldId,
                null
            )
        )
        if (unpublishReason == MeetingAction.OPTIMIZATION) {
            LoggerProvider.getLogger().logInfoMessage(
                Logger2.LogCategory.MEETINGS,
                "Publisher was disconnected for optimization purposes"
            )
            setConnectionState(ConnectionState.OPTIMIZED, null)
        } else {
            if (unpublishReason == MeetingAction.UNKNOWN) {
                LoggerProvider.getLogger().logWarning(
                    Logger2.LogCategory.MEETINGS,
                    "Publisher was disconnected with 'UNKNOWN' reason. A reason should be set in all unpublish flows"
                )
            }
            LoggerProvider.getLogger().logInfoMessage(
                Logger2.LogCategory.MEETINGS,
                "Publisher was disconnected with reason: $unpublishReason"
            )
            publisherKit?.destroy()
            setConnectionState(ConnectionState.DISCONNECTED, null)

            if (opentokStream != null) {
                analytics?.sendStat(
                    MeetingsTelemetry.TelemetryStatType.Publisher,
                    MeetingsTelemetry.TelemetryEventType.StreamDestroyed,
                    null,
                    opentokStream.streamId,
                    opentokStream.connection?.connectionId
                )
            }

            pendingAction?.onComplete()
        }
    }

    /**
     * False when the listener has been collected.
     */
    private fun isSessionConnected(): Boolean {
        return sessionController.get()?.isPublishing == true
    }

    /**
     * Only reaches CONNECTING here; CONNECTED comes later from onStreamCreated. The optimizer is
     * told before the listener is asked to publish.
     */
    private fun publishToSession(publisher: Publisher?) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.MEETINGS,
            "PublisherController:publishToSession"
        )
        setConnectionState(ConnectionState.CONNECTING, null)

        publisherOptimizer.onPublisherConnecting()
        publisher?.let { sessionController.get()?.onPublisherCreated(it) }
    }

    /**
     * Needs ownership, audio permission, a publisher stream id, an available OpenTok audio device
     * and no earlier run. The flag is never reset, so the device is started at most once per
     * controller.
     */
    private fun initializePublisherAudioDevice() {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.MEETINGS,
            "PublisherController:initializePublisherAudioDevice " +
                "hasAudioOwnership=$hasAudioOwnership " +
                "hasAudioPermissions=$hasAudioPermissions" +
                "isPublisherConnected=$isPublisherConnected " +
                "wasPublisherAudioDeviceInitialized=$wasPublisherAudioDeviceInitialized"
        )
        if (hasAudioOwnership &&
            hasAudioPermissions &&
            isPublisherConnected &&
            !wasPublisherAudioDeviceInitialized &&
            AudioDeviceManager.getAudioDevice() != null
        ) {
            // Set before posting, so calls made while the runnable is still queued do not post it
            // again.
            wasPublisherAudioDeviceInitialized = true

            class MainThreadRunnable : Runnable {
                override fun run() {
                    LoggerProvider.getLogger().logInfoMessage(
                        Logger2.LogCategory.MEETINGS,
                        "Starting capturer and renderer of OpenTok audio device"
                    )
                    try {
                        AudioDeviceManager.getAudioDevice().onResume()
                        AudioDeviceManager.getAudioDevice().startCapturer()
                        AudioDeviceManager.getAudioDevice().startRenderer()
                    } catch (e: IllegalStateException) {
                        LoggerProvider.getLogger().logError(
                            Logger2.LogCategory.MEETINGS,
                            "PublisherController:initializePublisherAudioDevice:IllegalStateException message:" + e.message
                        )
                    }
                    // requestPublishAudio leaves audio off until the device is initialized, so a
                    // recorded audio wish is applied here once the device is started.
                    if (publisherState?.isPinned == true) {
                        publisher?.setPublishAudio(true)
                    }
                }
            }

            LoggerProvider.getLogger().logDebugMessage(
                Logger2.LogCategory.MEETINGS,
                "Posting audio device initialization runnable to the main loop"
            )
            // The runnable reads publisher and publisherState when it runs on the main thread, not
            // when it is posted.
            Handler(context.mainLooper).post(MainThreadRunnable())
        }
    }

    /**
     * A null stream is ignored. The event carries the stored streamId, not the id of the attached
     * stream.
     */
    private fun attachStream(opentokStream: Stream?) {
        opentokStream?.let {
            publisherState?.stream = opentokStream
            publisherEvents.onNext(PublisherUpdatedEventArgs(publisherState?.streamId))
        }
    }

    private fun requestPublishAudio() {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.MEETINGS,
            "PublisherController:requestPublishAudio " +
                "wasPublisherAudioDeviceInitialized=$wasPublisherAudioDeviceInitialized " +
                "isAudioRequested=${publisherState?.isPinned}"
        )
        // Before the audio device is initialized this passes false, so only the wish is recorded.
        // After joining the wish goes into isPinned; before joining it goes into isAudioRequested,
        // which onMeetingJoined copies.
        publisher?.setPublishAudio(wasPublisherAudioDeviceInitialized)
        if (joined) {
            publisherState?.isPinned = true
        } else {
            isAudioRequested = true
        }
    }

    private fun requestPublishVideo() {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.MEETINGS,
            "PublisherController:requestPublishVideo isVideoRequested=${publisherState?.isMainViewLocked}"
        )
        // Unlike audio, video is enabled at once without any device gating.
        publisher?.setPublishVideo(true)
        if (joined) {
            publisherState?.isMainViewLocked = true
        } else {
            isVideoRequested = true
        }
    }

    private fun unpublish(publisher: Publisher, reason: MeetingAction) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.MEETINGS,
            "PublisherController:unpublishFromSession reason=$reason"
        )
        // Stored before the listener call, so the destroy callback sees this reason even if it
        // fires during the call.
        this.unpublishReason = reason
        sessionController.get()?.onPublisherDestroyed(publisher)
    }

    private fun setConnectionState(newState: ConnectionState, streamId: String?) {
        connectionState = newState
        stateEvents.onNext(PublisherStatusChangedEventArgs(streamId, newState))
    }

    /**
     * Video is always requested and audio fallback is turned off. It publishes at once without
     * checking joined or the session, and then disables the optimizer. No mute listener is
     * registered, so onMuteForced does not fire for screen share.
     */
    private fun buildScreenSharePublisher(
        hasAudioPermissions: Boolean,
        publishAudio: Boolean,
        imageReader: ImageReader
    ) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.MEETINGS,
            "PublisherController:buildScreenSharePublisher hasAudioPermissions = $hasAudioPermissions publishAudio = $publishAudio"
        )
        val capturer = ImageReaderCapturer(imageReader)
        publisher =
            publisherBuilderFactory.createBuilder(context).capturer(capturer).build()
        publisherState = publisherParticipantBuilder.get()?.createOptimization(publisher!!)
        publisher!!.setPublisherVideoType(PublisherKitVideoTypeScreen)
        // Reset so that only this publisher's own onStreamCreated can mark its stream as created.
        streamCreated = false
        if (hasAudioPermissions && publishAudio) {
            requestPublishAudio()
        } else {
            publisher!!.setPublishAudio(false)
            publisherState?.isPinned = false
        }
        requestPublishVideo()

        publisher!!.setAudioFallbackEnabled(false)

        publisher!!.setPublisherListener(this)
        publisher!!.setStyle(
            "STYLE_VIDEO_SCALE",
            "STYLE_VIDEO_FILL"
        )
        publishToSession(publisher)
        publisherOptimizer.disable()
    }

    /**
     * The state is created and given to the optimizer before any request, because the request
     * methods write its flags.
     */
    private fun buildCameraPublisher(
        hasVideoPermissions: Boolean,
        hasAudioPermissions: Boolean,
        publishAudio: Boolean,
        publishVideo: Boolean
    ) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.MEETINGS,
            "PublisherController:buildCameraPublisher " +
                "hasVideoPermissions = $hasVideoPermissions" +
                " hasAudioPermissions = $hasAudioPermissions" +
                " publishAudio = $publishAudio" +
                " publishVideo = $publishVideo "
        )
        publisher = publisherBuilderFactory.createBuilder(context)
            .videoTrack(hasVideoPermissions)
            .audioTrack(hasAudioPermissions)
            .build()
        publisherState = publisherParticipantBuilder.get()?.createOptimization(publisher!!)
        publisherState?.let { publisherOptimizer.setConferenceCall(it) }
        publisherOptimizer.enable()
        streamCreated = false
        if (publishAudio && hasAudioPermissions) {
            requestPublishAudio()
        } else {
            publisher!!.setPublishAudio(false)
            publisherState?.isPinned = false
        }

        if ((hasVideoPermissions) && publishVideo) {
            requestPublishVideo()
        } else {
            publisher!!.setPublishVideo(false)
            publisherState?.isMainViewLocked = false
        }

        publisher!!.setPublisherListener(this)
        publisher!!.setMuteListener(this)
        publisher!!.setPublisherVideoType(PublisherKitVideoTypeCamera)
        // A new publisher starts on the default camera, so one cycle restores the camera the user
        // toggled to.
        if (frontCamera) {
            publisher!!.cycleCamera()
        }

        // For example, an optimized publisher with both publishAudio and publishVideo false stays
        // unpublished here; when the session is not publishing or the meeting is not joined yet,
        // onMeetingJoined publishes it later.
        if ((!publisherOptimizer.isPublisherOptimized || publishAudio || publishVideo) && isSessionConnected() && joined) {
            LoggerProvider.getLogger().logDebugMessage(
                Logger2.LogCategory.MEETINGS,
                "PublisherController:buildCameraPublisher calling publish"
            )
            publishToSession(publisher)
        }
    }

    open fun initVideoPublisher(
        hasVideoPermissions: Boolean,
        hasAudioPermissions: Boolean,
        publishVideo: Boolean,
        publishAudio: Boolean
    ) {
        LoggerProvider.getLogger().logDebugMessage(
            Logger2.LogCategory.MEETINGS,
            "PublisherController:initVideoPublisher " +
                "hasVideoPermissions = $hasVideoPermissions" +
                " hasAudioPermissions = $hasAudioPermissions" +
                " publishVideo = $publishVideo" +
                " publishAudio = $publishAudio"
        )
        // Stored for the audio init check, even when this call returns early.
        this.hasAudioPermissions = hasAudioPermissions
        // With no permissions at all, nothing is built: only a screen-share publisher is
        // unpublished and any pending build is dropped.
        if (!hasVideoPermissions && !hasAudioPermissions) {
            if (isScreenSharing()) {
                val currentPublisher = publisher
                if (currentPublisher != null && isSessionConnected()) {
                    unpublish(currentPublisher, MeetingAction.CHANGE_PUBLISHER_TYPE)
                    pendingAction = null
                }
            }
            return
        }
        // the camera publisher already publishes what was requested, so it is kept
        if (!isScreenSharing() &&
            (publishAudio == hasPublisherAudio() || publishAudio && !hasAudioPermissions) &&
            (publishVideo == hasPublisherVideo() || publishVideo && !hasVideoPermissions)
        ) {
            // For example, publishAudio true without audio permission, on a stream without audio,
            // still matches, so the current publisher is kept.
            return
        }
        // Read before unpublish, and decides whether to wait for the SDK destroy callback or run
        // the destroy handler right away.
        val isOptimizedCameraPublisher = publisherOptimizer.isPublisherOptimized &&
            publisher?.publisherVideoType == PublisherKitVideoTypeCamera
        val currentPublisher = publisher
        // With no publisher, or when the session is not publishing, there is no unpublish and the
        // build happens immediately.
        if (currentPublisher != null && isSessionConnected()) {
            LoggerProvider.getLogger().logDebugMessage(
                Logger2.LogCategory.MEETINGS,
                "PublisherController:initVideoPublisher calling unpublish"
            )
            unpublish(currentPublisher, MeetingAction.CHANGE_PUBLISHER_TYPE)
            // When the old stream exists and is not optimized, the build is left to
            // onStreamDestroyed and this call returns.
            if (streamCreated && !isOptimizedCameraPublisher) {
                pendingAction = object : ActionCallback {
                    override fun onComplete() {
                        buildCameraPublisher(hasVideoPermissions, hasAudioPermissions, publishAudio, publishVideo)
                        pendingAction = null
                    }
                }
                return
            }
            if (isOptimizedCameraPublisher) {
                onStreamDestroyed(currentPublisher, currentPublisher.stream)
            }
        }
        buildCameraPublisher(hasVideoPermissions, hasAudioPermissions, publishAudio, publishVideo)
    }

    /**
     * Prefers the stream stored in publisherState, which attachStream may have replaced, and falls
     * back to the publisher's own stream; false when neither exists.
     */
    open fun hasPublisherAudio(): Boolean {
        if (publisherState?.stream != null) {
            return publisherState?.stream!!.hasAudio()
        } else {
            val stream = publisher?.stream
            if (stream != null) {
                if (stream.hasAudio()) {
                    return true
                }
            }
        }
        return false
    }

    open fun hasPublisherVideo(): Boolean {
        if (publisherState?.stream != null) {
            return publisherState?.stream!!.hasVideo()
        } else {
            val stream = publisher?.stream
            if (stream != null) {
                if (stream.hasVideo()) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Decided by the publisher's video type alone; false when there is no publisher.
     */
    open fun isScreenSharing(): Boolean {
        return publisher?.publisherVideoType == PublisherKitVideoTypeScreen
    }

    companion object {
    }

    /**
     * The default used by publisherBuilderFactory: a plain Publisher.Builder with no extra
     * settings.
     */
    class DefaultPublisherBuilderFactory : PublisherBuilderFactory() {
        override fun createBuilder(context: Context): Publisher.Builder {
            return Publisher.Builder(context)
        }
    }
}
