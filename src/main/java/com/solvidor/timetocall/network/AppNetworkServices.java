package com.solvidor.timetocall.network;

import app.network.RetrofitFactory;

/**
 * class to define the UCaaS apis
 */
public class AppNetworkServices {
    /**
     * Lowercase scheme with a trailing space, so a raw token can be appended directly to form the
     * Authorization value.
     */
    public static String BEARER_PREFIX = "bearer ";
    /**
     * get UCaaS HDAP environment api
     * @param shouldTraceLog flag passed on to the client factory
     * @return custom API for UCaaS HDAP environment
     */
    public static UCaaSAppNetworkAPI getUCassHdapServices(boolean shouldTraceLog) {
        // The middle flag is always true in this class; only the trace flag differs between
        // overloads.
        return RetrofitFactory.getClientWithGsonFlag(RetrofitFactory.Environment2.UCaaS_HDAP,
                true, shouldTraceLog).createService(UCaaSAppNetworkAPI.class);
    }

    /**
     * get UCaaS environment api
     * @param shouldTraceLog flag passed on to the client factory
     * @return custom API for UCaaS environment
     */
    public static UCaaSAppNetworkAPI getUCassServices(boolean shouldTraceLog) {
        return RetrofitFactory.getClientWithGsonFlag(RetrofitFactory.Environment2.UCaaS,
                true, shouldTraceLog).createService(UCaaSAppNetworkAPI.class);
    }

    /**
     * get UCaaS HDAP environment api with the flag set to false
     * @return custom API for UCaaS HDAP environment
     */
    public static UCaaSAppNetworkAPI getUCassHdapServices() {
        // Same as the one-argument overload with tracing turned off.
        return RetrofitFactory.getClientWithGsonFlag(RetrofitFactory.Environment2.UCaaS_HDAP,
                true, false).createService(UCaaSAppNetworkAPI.class);
    }
    /*
    Method to define ucaas api instance
     */
    public static UCaaSAppNetworkAPI getUCassServices() {
        return RetrofitFactory.getClientWithGsonFlag(RetrofitFactory.Environment2.UCaaS,
                true, false).createService(UCaaSAppNetworkAPI.class);
    }
}
