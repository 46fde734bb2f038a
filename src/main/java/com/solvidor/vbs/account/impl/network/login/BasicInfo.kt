/*
 * Carries a user's account profile and feature flags; every property has a default, so an instance
 * can be built empty and filled in field by field.
 */
package com.solvidor.vbs.account.impl.network.login

data class BasicInfo(
    var lastName: String? = null,
    var accountId: String? = null,
    var roles: List<String>? = null,
    var userId: String? = null,
    var userName: String? = null,
    var firstName: String? = null,
    var loginAccessBlocked: String? = null,

    val allowEndUserOutboundCallerId: Boolean = false,
    var allowCallBlockingFromExts: Boolean = false,
    var mobileTLSEnabled: Boolean = false,
    val userMobileEncryptionEnabled: Boolean = false,
)
