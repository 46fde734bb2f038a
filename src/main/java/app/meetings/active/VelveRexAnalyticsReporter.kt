/*
 * Sends meeting analytics events through AnalyticsTracker. Each public method first writes a debug
 * log line and then posts one named event, with either a string-keyed property map or null.
 * buildProperties reads the current meeting from MeetingsHandler.currentMeetingLiveData and fills
 * in the shared keys. The toggle reporters then add their own keys and overwrite "Join Type" from
 * their guest flag. When no meeting is current, only the keys that do not depend on the meeting
 * are sent.
 */
package app.meetings.active

import app.analytics2.AnalyticsTracker
import app.logging.Logger2
import app.logging.LoggerProvider
import meetings.MeetingsHandler

object VelveRexAnalyticsReporter {
    /**
     * Optional keys are added only when their source value is non-null. For example, newState=true
     * with no current meeting yields just {New State: On, Join Type: Application}.
     */
    private fun buildProperties(newState: Boolean, includeOwner: Boolean): HashMap<String, Any> {
        val properties = HashMap<String, Any>()
        properties["New State"] = if (newState) "On" else "Off"
        // This default is always replaced, because every caller of buildProperties sets "Join
        // Type" again from its own guest flag.
        properties["Join Type"] = "Application"
        MeetingsHandler.currentMeetingLiveData.value?.let {
            it.sessionId?.let {
                properties["Meeting ID"] = it
            }
            it.meetingRecordLiveData.value?.meetingRecord?.roomDisplayName?.let {
                properties["Meeting Name"] = it
            }
            // Only reportShareScreen passes true here. The nullable owner flag becomes "Yes" or
            // "No", and a null owner leaves the key out.
            if (includeOwner) {
                it.owner?.let {
                    properties["Owner"] = if (it) "Yes" else "No"
                }
            }
        }
        return properties
    }

    @JvmStatic
    fun reportCameraFlipped(isMeetingGuest: Boolean, meetingId: String?) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VelveRexAnalyticsReporter:reportCameraFlipped() invoked")
        val properties = HashMap<String, Any>()
        properties["Join Type"] = if (isMeetingGuest) "Guest" else "Application"
        meetingId?.let { properties["Meeting ID"] = it }
        AnalyticsTracker.getInstance().logEventWithParams("Meetings - Camera flipped", properties)
    }

    @JvmStatic
    fun reportDeclineVelveRex() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VelveRexAnalyticsReporter:reportDeclineVelveRex() invoked")
        val properties = HashMap<String, Any>()
        properties["Source"] = "Push"
        AnalyticsTracker.getInstance().logEventWithParams("Meetings - Decline", properties)
    }

    @JvmStatic
    fun reportFullMeeting() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VelveRexAnalyticsReporter:reportFullMeeting()")
        // Passing null params sends the event with no properties. The multitasking and push
        // reporters below do the same.
        AnalyticsTracker.getInstance().logEventWithParams("Meetings - Max participants error", null)
    }

    @JvmStatic
    fun reportJoinVelveRex(source: String, isGuestMode: Boolean) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VelveRexAnalyticsReporter:reportJoinVelveRex() invoked src = $source")
        val properties = HashMap<String, Any>()
        properties["Source"] = source
        properties["Join Type"] = if (isGuestMode) "Guest" else "Application"
        AnalyticsTracker.getInstance().logEventWithParams("Meetings - Joined", properties)
    }

    @JvmStatic
    fun reportLaunchedMeeting() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VelveRexAnalyticsReporter:reportLaunchedMeeting()")
        val properties = HashMap<String, Any>()
        // Uses accountName, while buildProperties reads the room display name from the meeting
        // record.
        MeetingsHandler.currentMeetingLiveData.value?.let {
            it.accountName?.let {
                properties["Meeting Name"] = it
            }
            it.sessionId?.let {
                properties["Meeting ID"] = it
            }
            // Here the join type comes from the meeting's own isGuestMode rather than from a
            // parameter.
            properties["Join Type"] = if (it.isGuestMode) "Guest" else "Application"
        }
        AnalyticsTracker.getInstance().logEventWithParams("Meetings - Meeting Launched", properties)
    }

    @JvmStatic
    fun reportMicToggled(newState: Boolean, isMeetingGuest: Boolean) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VelveRexAnalyticsReporter:reportMicToggled() invoked state = $newState")
        val properties = buildProperties(newState, false)
        // Overwrites the "Application" default from buildProperties. For example,
        // isMeetingGuest=true sends "Guest".
        properties["Join Type"] = if (isMeetingGuest) "Guest" else "Application"
        AnalyticsTracker.getInstance().logEventWithParams("Meetings - Mic Toggled", properties)
    }

    @JvmStatic
    fun reportMultitasking() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VelveRexAnalyticsReporter:reportMultitasking()")
        AnalyticsTracker.getInstance().logEventWithParams("Meetings - Multitasking", null)
    }

    @JvmStatic
    fun reportPushClicked() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VelveRexAnalyticsReporter:reportPushClicked() invoked")
        AnalyticsTracker.getInstance().logEventWithParams("Meetings - Push clicked", null)
    }

    @JvmStatic
    fun reportPushDisplayed() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VelveRexAnalyticsReporter:reportPushDisplayed() invoked")
        AnalyticsTracker.getInstance().logEventWithParams("Meetings - Push Displayed", null)
    }

    @JvmStatic
    fun reportPushReceived() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VelveRexAnalyticsReporter:reportPushReceived() invoked")
        AnalyticsTracker.getInstance().logEventWithParams("Meetings - Push Received", null)
    }

    @JvmStatic
    fun reportShareScreen(newState: Boolean, isMeetingGuest: Boolean) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VelveRexAnalyticsReporter:reportShareScreen() invoked state = $newState")
        // Passing true makes this the only event that can carry "Owner".
        val properties = buildProperties(newState, true)
        properties["Join Type"] = if (isMeetingGuest) "Guest" else "Application"
        AnalyticsTracker.getInstance().logEventWithParams("Meetings - Screen Shared", properties)
    }

    @JvmStatic
    fun reportVideoToggled(newState: Boolean, isShareActive: Boolean, isMeetingGuest: Boolean) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VelveRexAnalyticsReporter:reportVideoToggled() invoked state = $newState")
        val properties = buildProperties(newState, false)
        // "Is Share Screen" is the one key unique to the video event, recording whether sharing
        // was active when video changed.
        properties["Is Share Screen"] = if (isShareActive) "Yes" else "No"
        properties["Join Type"] = if (isMeetingGuest) "Guest" else "Application"
        AnalyticsTracker.getInstance().logEventWithParams("Meetings - Video Toggled", properties)
    }
}
