/*
 * Gives callers a ContactsNetworkAPI built from RetrofitFactory's UCaaS client; each call goes
 * through the factory again.
 */
package com.solvidor.contacts.network;

import app.network.RetrofitFactory;

public class ContactsNetworkServices {

    public static ContactsNetworkAPI getUCaaSNetworkService(){
        return RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).createService(ContactsNetworkAPI.class);
    }
}
