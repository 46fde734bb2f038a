/*
 * Retrofit interface that sends avatar bytes to, and fetches them from, a full URL supplied on
 * each call instead of a base URL.
 */
package com.solvidor.messaging.network.pandora;

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface AvatarS3ServiceInterface {
    @PUT
    Call<ResponseBody> uploadAvatar(@Url String url, @HeaderMap HashMap<String, String> headerMap, @Body RequestBody body);

    /**
     * The If-Modified-Since header makes the GET conditional, so the server may answer 304 with no
     * body.
     */
    @GET
    Call<ResponseBody> downloadAvatar(@Url String url, @Header("If-Modified-Since") String ifModifiedSince);

}
