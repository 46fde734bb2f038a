/*
 * A Retrofit interface that sends an HTTP PUT with a request body to a path built from a bucket
 * name and a file name.
 */
package com.solvidor.timetocall.qa;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

interface SolvidorMOSNetworkAPI {
    @PUT("{bucket_name}/{file_name}")
    Call<Void> upload(@Path ("bucket_name") String senderPhone,
                      @Path("file_name") String receiverPhone,
                      @Body RequestBody audioFile);
}
