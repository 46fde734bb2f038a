/*
 * Retrofit interface for creating, updating and deleting a device's push registration on the bus
 * service, together with the request body classes that are serialized as JSON. The body nests as
 * follows: BusRegisterBody holds BusDeviceDetails and an array of SoldaVoType. Each SoldaVoType
 * carries a BusPushTokenInfo, whose BusAdditionalInfo lists BusSubscription entries. Field names
 * mix snake_case in BusSubscription with camelCase elsewhere. A converter that maps by field name
 * sends them as written, so renaming a field can change the wire format. All three calls address
 * the same path keyed by deviceId, and the HTTP method picks the operation.
 */
package com.solvidor.timetocall.bus;

import com.solvidor.timetocall.firebase.ServiceType;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

@SuppressWarnings("WeakerAccess")
public interface UCaaSBusNetworkAPI {

    class BusSubscription {
        public String service_version;
        public String service_name;

        public BusSubscription(String serviceVersion, ServiceType serviceName) {
            this.service_version = serviceVersion;
            // The service name is stored through toString(), so the value sent is whatever
            // ServiceType's toString returns. A null serviceName throws NullPointerException here,
            // when the object is built, not when it is serialized.
            this.service_name = serviceName.toString();
        }
    }

    class BusAdditionalInfo {
        public BusSubscription[] subscriptions;

        public BusAdditionalInfo(BusSubscription[] subscriptions) {
            this.subscriptions = subscriptions;
        }
    }

    class BusPushTokenInfo {
        public String deviceType;
        public String appId;
        public String pushToken;
        public BusAdditionalInfo additionalInfo;

        public BusPushTokenInfo(String deviceType, String appId, String pushToken, BusAdditionalInfo additionalInfo) {
            this.deviceType = deviceType;
            this.appId = appId;
            this.pushToken = pushToken;
            this.additionalInfo = additionalInfo;
        }
    }

    /**
     * Pairs a registration type string with the push details for that type. The body sends an
     * array of these, so one device can register several types in one request.
     */
    class SoldaVoType {
        public String type;
        public BusPushTokenInfo pushInfo;

        public SoldaVoType(String type, BusPushTokenInfo pushInfo) {
            this.type = type;
            this.pushInfo = pushInfo;
        }
    }

    /**
     * Identifies the account and user, along with parallel arrays of extension and SIP ids, that
     * the registration applies to.
     */
    class BusDeviceDetails {
        public String accountId;
        public String userId;
        public String[] extensionsIds;
        public String[] sipIds;

        public BusDeviceDetails(String accountId, String userId, String[] extensionsIds, String[] sipIds ) {
            this.accountId = accountId;
            this.userId = userId;
            this.extensionsIds = extensionsIds;
            this.sipIds = sipIds;
        }
    }

    class BusRegisterBody {
        public BusDeviceDetails deviceDetails;
        public SoldaVoType[] registrationTypes;

        public BusRegisterBody(BusDeviceDetails deviceDetails, SoldaVoType[] registrationTypes) {
            this.deviceDetails = deviceDetails;
            this.registrationTypes = registrationTypes;
        }
    }

    /**
     * PUT replaces an existing registration for deviceId with the same body shape that busRegister
     * uses.
     */
    @PUT("bus/v3/registrations/{deviceId}")
    Call<ResponseBody> busUpdate(@Header("Authorization") String authHeader, @Path("deviceId") String deviceId, @Body BusRegisterBody body);

    /**
     * POST creates the registration. Its body shape and path match busUpdate exactly, so only the
     * HTTP method separates create from update.
     */
    @POST("bus/v3/registrations/{deviceId}")
    Call<ResponseBody> busRegister(@Header("Authorization") String authHeader, @Path("deviceId") String deviceId, @Body BusRegisterBody body);

    /**
     * DELETE carries no body. The deviceId path segment alone selects the registration to remove.
     */
    @DELETE("bus/v3/registrations/{deviceId}")
    Call<ResponseBody> busUnregister(@Header("Authorization") String authHeader, @Path("deviceId") String deviceId);



}
