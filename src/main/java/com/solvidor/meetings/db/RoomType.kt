package com.solvidor.meetings.db

/**
 * The kind of room a meeting ran in, from the room service's room_type (upper-cased).
 */
enum class RoomType(val code: Int) {
    PERSONAL(0),
    TEMPORARY(1),
    GROUP(2)
}
