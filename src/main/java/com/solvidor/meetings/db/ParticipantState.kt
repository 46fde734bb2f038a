package com.solvidor.meetings.db

/**
 * A participant's state as the meetings database stores it. Same order as the room service's
 * ParticipantState, whose ordinal picks the stored value; the code is what the column holds.
 */
enum class ParticipantState(val code: Int) {
    JOINING(0),
    JOINED(1),
    INVITED(2),
    LEFT(3),
    DECLINED(4),
    KICKED(5),
    ABOUT_TO_BE_KICKED(6)
}
