package com.solvidor.meetings.active

/**
 * Meeting operations whose end (or failure) VelveRex reports to the screens.
 */
enum class MeetingAction {
    CREATE_MEETING,
    INVITE,
    END_FOR_ALL
}
