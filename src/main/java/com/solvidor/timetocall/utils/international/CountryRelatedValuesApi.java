/*
 * Retrofit endpoint that fetches country-related locale values as a raw response body, given an
 * Authorization header value and a version query parameter.
 */
package com.solvidor.timetocall.utils.international;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface CountryRelatedValuesApi {
    @GET("vbc-api/locale/dynamic-file")
    Call<ResponseBody> getCountryRelatedValues(@Header("Authorization") String authorization,
                                               @Query("v") String version);
}
