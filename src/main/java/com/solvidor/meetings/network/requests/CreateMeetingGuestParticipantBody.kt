package com.solvidor.meetings.network.requests

/**
 * Data class describing POST body of create meeting guest participant call.
 *
 * @param displayName The display name of the guest participant
 */

data class CreateMeetingGuestParticipantBody(
    val displayName: String
)
