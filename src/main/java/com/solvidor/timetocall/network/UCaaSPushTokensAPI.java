package com.solvidor.timetocall.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * taxonomy to define push token API operations
 */
public interface UCaaSPushTokensAPI {
    /**
     * update push token API
     */
    @PUT("push/1/pushtokens/{deviceId}?upsert=true")
    Call<ResponseBody> updatePushToken(@Header("Authorization") String bearerToken,
                                       @Path("deviceId") String deviceId,
                                       @Body UpdatePushTokenBody updatePushTokenBody);

    /**
     * delete push token
     */
    @DELETE("push/1/pushtokens/{deviceId}")
    Call<ResponseBody> deletePushToken(@Header("Authorization") String bearerToken,
                                       @Path("deviceId") String deviceId);

    /**
     * taxonomy class to define the push token API request body model
     */
    class UpdatePushTokenBody {
        /**
         * Field names become the JSON keys, so renaming one changes the request. Unset fields stay
         * null.
         */
        public String userKey;
        public String appId;
        public String pushToken;
        public String clientVersion;
        public String deviceName;
        public String osVersion;
        public String clientType;
    }
}
