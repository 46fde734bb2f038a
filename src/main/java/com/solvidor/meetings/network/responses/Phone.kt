package com.solvidor.meetings.network.responses

import com.google.gson.annotations.SerializedName

/**
 * Phone response
 */
data class Phone(
    val number: String,
    val locale: String,
    @field:SerializedName("display_name") val displayName: String
)
