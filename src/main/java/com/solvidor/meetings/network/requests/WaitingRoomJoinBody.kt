/*
 * Request body with one non-null externalId string and no other fields.
 */
package com.solvidor.meetings.network.requests

data class WaitingRoomJoinBody(
    val externalId: String
)
