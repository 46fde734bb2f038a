package com.solvidor.meetings.active

/**
 * Why joining or creating a meeting failed, as shown to the user.
 */
enum class JoinError {
    NETWORK_ERROR,
    CREATE_FAILED,
    LOCKED,
    FULL,
    CANNOT_JOIN_BEFORE_OWNER,
    INTERNAL_ERROR
}
