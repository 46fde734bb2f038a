package app.meeting.conflict

/** The choice the user made on a prompt about a meeting that is already running. */
enum class MeetingPromptAction {
    OPEN_MEETING,
    JOIN_MY_ACTIVE_ROOM,
    START_NEW_MEETING,
    JOIN_NEW_MEETING,
    CANCEL,
    DISMISS
}
