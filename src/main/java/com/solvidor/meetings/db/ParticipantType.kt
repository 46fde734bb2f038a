package com.solvidor.meetings.db

/**
 * A participant's kind as the meetings database stores it, in the room service's order.
 */
enum class ParticipantType(val code: Int) {
    APPLICATION(0),
    PSTN(1),
    GUEST(2)
}
