/*
 * Retrofit API whose methods take a full URL on each call instead of a relative path.
 */
package com.solvidor.messaging.mms;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface AttachmentsS3ServiceInterface {
    @GET
    Call<ResponseBody> downloadAttachments(@Url String url);

    @PUT
    Observable<Response<ResponseBody>> uploadAttachments(@Url String url, @HeaderMap HashMap<String, String> HashMap, @Body RequestBody requestBody);
}
