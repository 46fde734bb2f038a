package com.solvidor.meetings.network.responses

import com.google.gson.annotations.SerializedName

/**
 * Room response
 */
data class Room(
    @field:SerializedName("display_name") val displayName:String,
    val name:String,
    @field:SerializedName("is_active") val isActive: Boolean,
    @field:SerializedName("pin_code") val pinCode: String,
    @field:SerializedName("guest_token") val meetingId: String,
    @field:SerializedName("link_suffix") val linkSuffix: String,
    @field:SerializedName("account_id") val accountId: String
)
