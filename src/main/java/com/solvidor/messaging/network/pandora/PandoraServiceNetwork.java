/*
 * Creates a PandoraServiceNetworkAPI proxy from the Retrofit instance that RetrofitFactory builds
 * for the UCaaS endpoint.
 */
package com.solvidor.messaging.network.pandora;

import app.network.RetrofitFactory;

public class PandoraServiceNetwork {
    public static PandoraServiceNetworkAPI getPandoraNetworkService() {
        return RetrofitFactory.build(RetrofitFactory.Endpoint.UCaaS, true).create(PandoraServiceNetworkAPI.class);
    }
}
