/*
 * Retrofit endpoint that fetches an account's indicator data as a raw response body, with the
 * account id placed in the URL path.
 */
package com.solvidor.timetocall.utils.international;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface UserInternationalStatusApi {
    @GET("vservices/vaccount/v1/account/{accountId}/indicator")
    Call<ResponseBody> getInternationalAccountInfo(@Header("Authorization") String authorization, @Path("accountId") String accountId);
}
