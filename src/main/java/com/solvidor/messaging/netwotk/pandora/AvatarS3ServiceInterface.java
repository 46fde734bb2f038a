/*
 * Declares Retrofit calls that move avatar bytes directly to and from presigned URLs, so each
 * method takes the full URL through @Url instead of a path relative to the base URL. Upload sends
 * the body with caller-supplied headers, and download sends If-Modified-Since with the given date
 * string.
 */
package com.solvidor.messaging.netwotk.pandora;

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

    // Upload to a presigned URL
    @PUT
    Call<ResponseBody> uploadAvatar(@Url String url,   // presigned url
                                    @HeaderMap HashMap<String, String> headers,  // include headers from presigned response
                                    @Body RequestBody avatarRequestBody);


    @GET
    Call<ResponseBody> downloadAvatar(@Url String urls,   // presigned url
                                      @Header("If-Modified-Since") String dateModified);


}
