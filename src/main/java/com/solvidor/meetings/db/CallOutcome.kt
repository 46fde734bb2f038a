package com.solvidor.meetings.db

/**
 * How a meeting ended for this user, as the meetings log shows it.
 */
enum class CallOutcome(val code: Int) {
    Joined(0),
    Missed(1),
    Declined(2)
}
