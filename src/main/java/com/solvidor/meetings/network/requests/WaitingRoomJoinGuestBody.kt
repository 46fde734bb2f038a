/*
 * Request body with only a displayName string and no externalId field.
 */
package com.solvidor.meetings.network.requests

data class WaitingRoomJoinGuestBody(
    val displayName: String
)
