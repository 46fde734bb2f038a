/*
 * Immutable error body for a password update with every field nullable; only attemptsLeft and
 * errorType carry Gson SerializedName annotations, which map them to the snake_case keys
 * "attempts_left" and "error_type".
 */
package com.solvidor.vbs.account.impl.network.security

import com.google.gson.annotations.SerializedName

data class UpdatePasswordErrorResponse(
    val debugMessage: String?,
    val errorCategory: String?,
    val internalError: String?,
    val name: String?,
    val status: Int?,
    val statusCode: Int?,
    val type: String?,
    val uiMessage: String?,
    @SerializedName("attempts_left") val attemptsLeft: Int?,
    @SerializedName("error_type") val errorType: String?
)
