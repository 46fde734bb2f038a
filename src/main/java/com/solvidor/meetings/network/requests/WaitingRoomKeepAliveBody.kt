/*
 * Request body whose externalId and isExtended fields may both be null.
 */
package com.solvidor.meetings.network.requests

data class WaitingRoomKeepAliveBody(
    val externalId: String?,
    val isExtended: Boolean?
)
