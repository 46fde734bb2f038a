package com.solvidor.meetings.network.responses

import ed.c_2

/**
 * Each constant's annotation carries its lower snake_case spelling.
 */
enum class RoomJoinApprovalLevel {
    @c_2("none")
    NONE,

    @c_2("after_owner_only")
    AFTER_OWNER_ONLY,

    @c_2("explicit_approval")
    EXPLICIT_APPROVAL
}
