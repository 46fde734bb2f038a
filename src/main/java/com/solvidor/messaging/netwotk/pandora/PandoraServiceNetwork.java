/*
 * Builds the Pandora API from RetrofitFactory's authenticated client for the UCaaS environment;
 * each call runs createService again.
 */
package com.solvidor.messaging.netwotk.pandora;

import app.network.RetrofitFactory;

public class PandoraServiceNetwork {
    public static PandoraServiceNetworkAPI getPandoraNetworkService(){
        return RetrofitFactory
                .getClientWithAuth(RetrofitFactory.Environment2.UCaaS,true)
                .createService(PandoraServiceNetworkAPI.class);
    }
}
