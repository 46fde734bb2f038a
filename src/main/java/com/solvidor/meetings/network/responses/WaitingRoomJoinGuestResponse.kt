/*
 * Carries a guest's waiting-room join result: ids, tokens, expiration and owner presence.
 */
package com.solvidor.meetings.network.responses

data class WaitingRoomJoinGuestResponse(
    val guestId: String?,
    val participantToken: String?,
    val vbcAccessToken: String?,
    val accountId: String?,
    val relativeExpiration: String?,
    val isOwnerInMeeting: Boolean?
)
