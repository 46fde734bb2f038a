/*
 * Reports a keep-alive's expiresIn value and whether the owner is present.
 */
package com.solvidor.meetings.network.responses

data class WaitingRoomKeepAliveResponse(
    val expiresIn: Long?,
    val isOwnerInMeeting: Boolean?
)
