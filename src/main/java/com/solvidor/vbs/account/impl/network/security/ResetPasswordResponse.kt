/*
 * Serializable response whose only state is a private message, read through isSuccessful.
 */
package com.solvidor.vbs.account.impl.network.security

import java.io.Serializable

class ResetPasswordResponse : Serializable {
    private var message: String? = null

    fun isSuccessful(): Boolean {
        // True only for "done" in any letter case; a null message gives false.
        return "done".equals(message, ignoreCase = true)
    }
}
