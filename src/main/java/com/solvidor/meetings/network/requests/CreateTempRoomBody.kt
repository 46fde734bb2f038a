package com.solvidor.meetings.network.requests

/**
 * Data class describing POST body of create temporary room call.
 */

data class CreateTempRoomBody(
    val externalId: String,
    val isMobileWebSupported: Boolean
) {
    /**
     * Same for every request; outside the constructor, so not in equals, hashCode or copy.
     */
    val roomType: String = "temporary"
    val joinApprovalLevel: String = "none"
}
