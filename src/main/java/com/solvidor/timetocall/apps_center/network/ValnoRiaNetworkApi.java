/*
 * Declares the Retrofit GET endpoints used by the Apps Center. They cover the catalog, the app
 * configuration for each extension, the popular, recommended and related app lists, and a request
 * to ask for an app. Every method takes the Authorization header value from its caller and returns
 * an unexecuted Call, so the caller chooses between synchronous and asynchronous execution. Base
 * URL and JSON conversion come from whichever Retrofit instance builds the interface.
 */
package com.solvidor.timetocall.apps_center.network;

import com.solvidor.timetocall.apps_center.app_center_manager.CatalogData;
import com.solvidor.timetocall.apps_center.ml.MLAppNetResponse;
import com.solvidor.timetocall.apps_center.ml.MLRecommendations;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface that describes the REST API calls used by the Apps Center.
 */
public interface ValnoRiaNetworkApi {

    @GET("app-center/catalog")
    Call<CatalogData[]> catalogApi(
            @Header("Authorization") String authHeader,
            @Query("locale") String locale
    );

    /**
     * The response is a map keyed by strings from the response JSON. The extensionNo argument
     * fills the {externalExtensionId} path segment.
     */
    @GET("app-center/extensions/{externalExtensionId}/app-config")
    Call<Map<String, AOSApp>> getMyApps(
            @Header("Authorization") String authHeader,
            @Path("externalExtensionId") String extensionNo
    );



    @GET("ml/presell-report-populars")
    Call<MLAppNetResponse[]> getPopularApps(
            @Header("Authorization") String authHeader
    );


    /**
     * The boolean extended is sent as its text form, true or false, in the query string.
     */
    @GET("ml/postsell-report")
    Call<MLRecommendations> getRecommendedForYou(
            @Header("Authorization") String authHeader,
            @Query("account") String accountId,
            @Query("extended") boolean extended,
            @Query("source") String source
    );

    @GET("ml/postsell-report-related")
    Call<MLAppNetResponse[]> getMayAlsoLike(
            @Header("Authorization") String authHeader,
            @Query("account") String accountId,
            @Query("product") String productID,
            @Query("extended") boolean extended,
            @Query("source") String source
    );

    /**
     * Returns a raw ResponseBody, so the caller reads and closes it. The product and message go
     * out as query parameters, which Retrofit URL-encodes.
     */
    @GET("hdap/appserver/rest/accounts/{accountId}/requestThisApp")
    Call<ResponseBody> requestThisApp(
            @Header("Authorization") String authHeader,
            @Path("accountId") String accountId,
            @Query("app") String productID,
            @Query("message") String message
    );



}
