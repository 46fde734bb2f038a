package com.solvidor.messaging.netwotk;

import com.google.gson.Gson;

import okhttp3.logging.HttpLoggingInterceptor;

import app.network.RetrofitFactory;

/**
 * Builds Retrofit clients for UCaaSMessagingNetworkAPI against the UCaaS environment of
 * RetrofitFactory. One pair of methods uses the factory's default logging, and the other cuts
 * logging down to HTTP headers.
 */
public class MessagingNetworkService {
    public static String ONNET_ATTACHMENT = "attachments";
    public static String OFFNET_ATTACHMENT = "offnetAttachments";

    /**
     * Passes null for the Gson converter, so RetrofitFactory decides which one to use.
     */
    public static UCaaSMessagingNetworkAPI getUCaaSNetworkService() {
        return getUcaasNetworkService(null);
    }

    /**
     * Same as getUCaaSNetworkService but with headers-only logging and no custom Gson.
     */
    public static UCaaSMessagingNetworkAPI getUCaaSNetworkServiceNoLog() {
        return getUcaasNetworkServiceNoLog(null);
    }

    public static UCaaSMessagingNetworkAPI getUcaasNetworkService(Gson gson) {
        return RetrofitFactory.getClientWithConverter(RetrofitFactory.Environment2.UCaaS, true, gson).createService(UCaaSMessagingNetworkAPI.class);
    }

    public static UCaaSMessagingNetworkAPI getUcaasNetworkServiceNoLog(Gson gson) {
        // At Level.HEADERS, request and response lines are logged with their headers but without
        // bodies.
        return RetrofitFactory.getClientWithLogLevel(RetrofitFactory.Environment2.UCaaS, true, gson, HttpLoggingInterceptor.Level.HEADERS).createService(UCaaSMessagingNetworkAPI.class);
    }
}
