/*
 * Pairs a room search outcome with the room, which is null on every non-success outcome.
 */
package meetings.room

import com.solvidor.meetings.network.responses.Room
import com.solvidor.meetings.rooms.MeetingRoomResult

data class SearchRoomByToken(val result: MeetingRoomResult, val room: Room?)
