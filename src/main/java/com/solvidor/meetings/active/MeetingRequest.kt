package com.solvidor.meetings.active

/**
 * The room-service requests RoomServiceCommunicator makes; a failure names the one that failed.
 */
enum class MeetingRequest {
    CREATE_MEETING,
    CREATE_MEETING_GUEST_PARTICIPANT,
    CREATE_TEMP_ROOM,
    END_FOR_ALL,
    GET_ROOM_DETAILS,
    GET_SESSION_ID,
    GET_TOKEN,
    INVITE
}
