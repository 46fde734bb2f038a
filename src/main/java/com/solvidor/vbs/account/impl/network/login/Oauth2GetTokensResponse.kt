/*
 * Mutable token holder; every field starts null and expires_in cannot be read from outside.
 */
package com.solvidor.vbs.account.impl.network.login

class Oauth2GetTokensResponse {

    var access_token: String? = null
    var id_token: String? = null
    var refresh_token: String? = null
    private var expires_in: String? = null
    var scope: String? = null
    var token_type: String? = null
}
