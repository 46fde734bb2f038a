/*
 * Builds Retrofit clients for UCaaSAccountNetworkAPI from RetrofitFactory, for two environments.
 * The shorter overloads default to token auth and an empty path. The account-id overload passes
 * the id as a decimal string path, so 42 becomes "42".
 */
package com.solvidor.vbs.account.network;

import app.network.RetrofitFactory;

public class AccountNetworkServices {

    public static UCaaSAccountNetworkAPI getUCaaSHdapNetworkService() {
        return getUCaaSHdapNetworkService(true, "");
    }

    public static UCaaSAccountNetworkAPI getUCaaSNetworkService() {
        return getUCaaSNetworkService(true);
    }

    public static UCaaSAccountNetworkAPI getUCaaSHdapNetworkService(final int accountId) {
        return getUCaaSHdapNetworkService(true, String.valueOf(accountId));
    }

    public static UCaaSAccountNetworkAPI getUCaaSNetworkService(final boolean tokenAuth) {
        return RetrofitFactory.getClientWithAuth(RetrofitFactory.Environment2.UCaaS, tokenAuth)
                .createService(UCaaSAccountNetworkAPI.class);
    }

    public static UCaaSAccountNetworkAPI getUCaaSHdapNetworkService(final boolean tokenAuth) {
        return getUCaaSHdapNetworkService(tokenAuth, "");
    }

    public static UCaaSAccountNetworkAPI getUCaaSHdapNetworkService(final boolean tokenAuth, final String path) {
        return RetrofitFactory.getClientWithAuthForPath(RetrofitFactory.Environment2.UCaaS_HDAP, tokenAuth, path)
                .createService(UCaaSAccountNetworkAPI.class);
    }

}
