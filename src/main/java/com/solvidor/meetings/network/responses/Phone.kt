package com.solvidor.meetings.network.responses

import ac.c_2

/**
 * Phone response
 */
data class Phone(
    val number: String,
    val locale: String,
    @field:c_2("display_name") val displayName: String
)
