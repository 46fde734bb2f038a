package com.solvidor.vbs.account.impl.network.security

import ed.c_2

/**
 * Every field is nullable, so check attemptsLeft and errorType before use.
 */
data class UpdatePasswordErrorResponse(
    val debugMessage: String?,
    val errorCategory: String?,
    val internalError: String?,
    val name: String?,
    val status: Int?,
    val statusCode: Int?,
    val type: String?,
    val uiMessage: String?,
    @c_2("attempts_left") val attemptsLeft: Int?,
    @c_2("error_type") val errorType: String?
)
