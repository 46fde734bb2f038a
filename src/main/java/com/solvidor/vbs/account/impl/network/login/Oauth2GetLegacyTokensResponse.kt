/*
 * Immutable record of legacy access and refresh tokens with account and other identifying strings.
 */
package com.solvidor.vbs.account.impl.network.login

data class Oauth2GetLegacyTokensResponse(
    val legacy_refresh_token: String,
    val sub: String,
    val account_id: String,
    val legacy_access_token: String,
    val aud: String,
    val azp: String
)
