/*
 * Lists the outcomes that a meeting room operation reports to its caller.
 */
package com.solvidor.meetings.rooms;

public enum MeetingRoomResult{

    SUCCESS,
    NETWORK_ERROR,
    MEETING_NOT_FOUND_ERROR,
    ERROR;

}
