/*
 * Builds UCaaSAccountNetworkAPI clients from RetrofitFactory for two different endpoints.
 */
package com.solvidor.vbs.account.impl.network

import app.network.RetrofitFactory

object AccountNetworkServices {
    /**
     * @return [UCaaSAccountNetworkAPI] for the UCaaS endpoint, using the authenticator when [isAuthenticator] is true
     */
    fun getUCaaSNetworkService(isAuthenticator: Boolean = true): UCaaSAccountNetworkAPI {
        return RetrofitFactory.getRetrofit(RetrofitFactory.Endpoint.UCaaS, isAuthenticator)
            .create(UCaaSAccountNetworkAPI::class.java)
    }

    fun getUCaaSHdapNetworkService(apiVersion: Int = 2): UCaaSAccountNetworkAPI {
        // The HDAP endpoint always passes true and sends the API version as text, so the default 2
        // becomes "2".
        return RetrofitFactory.getRetrofit(RetrofitFactory.Endpoint.Adminv2_HDAP, true, apiVersion.toString()).create(UCaaSAccountNetworkAPI::class.java)
    }
}
