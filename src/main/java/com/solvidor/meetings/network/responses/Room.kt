package com.solvidor.meetings.network.responses

import ac.c_2

/**
 * Room response
 */
data class Room(
    @field:c_2("display_name") val displayName:String,
    val name:String,
    @field:c_2("is_active") val isActive: Boolean,
    @field:c_2("pin_code") val pinCode: String,
    @field:c_2("guest_token") val meetingId: String,
    @field:c_2("link_suffix") val linkSuffix: String,
    @field:c_2("account_id") val accountId: String
)
