/*
 * Non-null current and new password pair, each tagged with c_2 and a snake_case string.
 */
package com.solvidor.vbs.account.impl.network.security

import ed.c_2

data class UpdatePasswordRequest(
    @c_2("current_password") val currentPassword: String,
    @c_2("new_password") val newPassword: String
)
