/*
 * Reports a waiting-room join's absolute expiration and whether the owner is present.
 */
package com.solvidor.meetings.network.responses

data class WaitingRoomJoinResponse(
    val absoluteExpiration: String?,
    val isOwnerInMeeting: Boolean?
)
