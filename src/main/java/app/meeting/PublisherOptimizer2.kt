package app.meeting

import app.common.ParticipantFilter
import app.common.Poller
import app.logging.Logger2.LogCategory.MEETINGS
import app.logging.LoggerProvider
import app.meetings.db.MeetingWithParticipants
import remoteconfig.RemoteConfigManager
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import meeting.session.ParticipantStream

/**
 * Optimizes publisher (sender stream). Sender stream is sending audio and video to others.
 * In large meetings the publisher (user's stream) is disconnected after a delay of full mute
 * and re-connected when mic or camera is turned back on.
 */
class PublisherOptimizer2(private var conferenceCall: ParticipantStream?, private val delayedExecutionHandler: Poller,
    private var publisherConnectionController: WeakReference<MeetingActionListener>, remoteConfig: RemoteConfigManager?) {
    internal var optimizationDelaySeconds = 0L
        private set
    private var meetingRecord : MeetingWithParticipants? = null
    internal var isPublisherOptimized: Boolean = false
        private set
    internal val minimumParticipants: Long
    private var enabled = false

    init {
        // Without remote config, optimizing needs more than 10 active participants and 10 seconds
        // of delay.
        minimumParticipants = remoteConfig?.getLong(MEETINGS_OPTIMIZATION_MINIMUM_PARTICIPANTS, 10, false) ?: 10
        optimizationDelaySeconds = remoteConfig?.getLong(MEETINGS_PUBLISHER_OPTIMIZATION_DELAY, 10, false) ?: 10
    }

    /**
     * Disables optimizations and cancels a scheduled one without re-connecting the publisher
     */
    fun disable() {
        enabled = false
        cancelScheduledOptimization()
    }

    /**
     * Enable publisher optimizations
     */
    fun enable() {
        enabled = true
    }

    /**
     * Cancels scheduled optimization operation
     */
    private fun cancelScheduledOptimization() {
        LoggerProvider.getLogger().logDebugMessage(MEETINGS, "PublisherOptimizer:cancelScheduledOptimization")
        delayedExecutionHandler.cancel()
    }

    /**
     * Optimization is never scheduled without a call, or while it is pinned or its main view is
     * locked.
     */
    private val canOptimize: Boolean
        get() = conferenceCall != null && isLargeMeetingRecord() && !conferenceCall!!.isPinned && !conferenceCall!!.isMainViewLocked

    private fun isLargeMeetingRecord() : Boolean {
        // With no meeting record yet, the meeting counts as small.
        return meetingRecord?.run { this@PublisherOptimizer2.isLargeMeeting(this) } ?: false
    }

    /**
     * Reverts publisher optimizations
     */
    private fun revertOptimization() {
        // Cancel first so that a pending disconnect cannot fire after the publisher is
        // re-connected.
        cancelScheduledOptimization()
        if (isPublisherOptimized) {
            LoggerProvider.getLogger().logInfoMessage(MEETINGS, "Publisher optimization - re-connecting publisher due to mic or cam being turned back on")
            publisherConnectionController.get()?.run {
                onReconnect()
            }
            isPublisherOptimized = false
        } else {
            LoggerProvider.getLogger().logDebugMessage(MEETINGS, "Publisher optimization - reverting publisher optimization - publisher already connected")
        }
    }

    /**
     * Shedules disconnection publisher after delay
     */
    private fun scheduleOptimization() {
        LoggerProvider.getLogger().logDebugMessage(MEETINGS, "PublisherOptimizer:scheduleOptimization isPublisherOptimized=$isPublisherOptimized optimizationDelayInSeconds=$optimizationDelaySeconds")
        // The publisher is already disconnected, so no delayed disconnect is needed.
        if (isPublisherOptimized) {
            return
        }
        delayedExecutionHandler.poll({
            // The flag may have been set during the delay, for example by onLargeMeetingJoined.
            // Re-checking it avoids a second disconnect request.
            if (isPublisherOptimized) {
                LoggerProvider.getLogger().logDebugMessage(MEETINGS, "Publisher optimization - delay passed, but isPublisherOptimized=true so nothing will happen")
                return@poll
            }
            LoggerProvider.getLogger().logInfoMessage(
                    MEETINGS,
                    "Publisher optimization - Disconnecting the user's publisher due to $optimizationDelaySeconds seconds of full-mute"
            )
            // The flag is set before notifying. If the weakly held listener has been collected,
            // the request is dropped but the flag still stays true.
            setPublisherOptimized(true)

            publisherConnectionController.get()?.run {
                onMeetingAction(MeetingAction.OPTIMIZATION)
            }
        }, TimeUnit.SECONDS.toMillis(optimizationDelaySeconds))
    }

    private fun updateOptimization() {
        if (!enabled) {
            return
        }
        // When optimizing is not possible, a disconnected publisher is re-connected at once.
        if (!canOptimize) {
            revertOptimization()
        } else {
            scheduleOptimization()
        }
    }

    /**
     * Returns true if number of participants is large that we can do publisher optimizations.
     */
    fun isLargeMeeting(meeting: MeetingWithParticipants): Boolean {
        // The comparison is strict, so the default of 10 needs eleven active participants.
        return ParticipantFilter.getActiveParticipants(meeting).size > minimumParticipants
    }

    /**
     * Tells optimizer that we've just joined large meeting
     */
    fun onLargeMeetingJoined() {
        LoggerProvider.getLogger().logDebugMessage(MEETINGS, "PublisherOptimizer:onLargeMeetingJoined")
        // Joining counts as already disconnected, so nothing is scheduled until
        // onPublisherConnecting clears the flag.
        isPublisherOptimized = true
        cancelScheduledOptimization()
    }

    fun onMeetingRecordUpdated(meetingRecord: MeetingWithParticipants) {
        LoggerProvider.getLogger().logDebugMessage(MEETINGS, "PublisherOptimizer:onMeetingDBRecordUpdated")
        // Only a small-to-large change triggers an update. A large-to-small change waits for the
        // next mic or camera change.
        val isMeetingWasLarge = isLargeMeetingRecord()
        this.meetingRecord = meetingRecord
        val isMeetingIsLarge = isLargeMeetingRecord()
        // meeting transitioned from small to large
        if (isMeetingIsLarge && !isMeetingWasLarge) {
            updateOptimization()
        }
    }

    fun onPublisherConnecting() {
        LoggerProvider.getLogger().logDebugMessage(MEETINGS, "PublisherOptimizer:onPublisherConnecting isEnabled=$enabled")
        // While disabled, both the flag and the timer are left untouched.
        if (!enabled) {
            return
        }
        // the publisher is connecting, so it is no longer optimized
        isPublisherOptimized = false
        // Otherwise a pending disconnect would fire against the publisher that is now connecting.
        cancelScheduledOptimization()
    }

    /**
     * Reverts optimization immediately after mic is enabled. Optimizes if mic has been muted for certain amount of time
     */
    fun onPublisherAudioStateChanged() {
        LoggerProvider.getLogger().logDebugMessage(MEETINGS, "PublisherOptimizer:publisherAudioStateChanged")
        updateOptimization()
    }

    /**
     * Reverts optimization immediately after camera is enabled. Optimizes if camera has been muted for certain amount of time
     */
    fun onPublisherVideoStateChanged() {
        LoggerProvider.getLogger().logDebugMessage(MEETINGS, "PublisherOptimizer:publisherVideoStateChanged")
        updateOptimization()
    }

    /**
     * Sets whether the publisher is optimized
     */
    fun setPublisherOptimized(isOptimized: Boolean) {
        isPublisherOptimized = isOptimized
    }

    fun setConferenceCall(conferenceCall: ParticipantStream?) {
        this.conferenceCall = conferenceCall
    }

    companion object PublisherOptimizerCompanion {
        private const val MEETINGS_PUBLISHER_OPTIMIZATION_DELAY =
            "MEETINGS_PUBLISHER_OPTIMIZATION_DELAY"
        private const val MEETINGS_OPTIMIZATION_MINIMUM_PARTICIPANTS =
            "MEETINGS_OPTIMIZATION_MINIMUM_PARTICIPANTS"
    }
}
