/*
 * Retrofit interface for NMAC settings and related lookups: read and replace settings per user and
 * extension, list an account's phone numbers, read a user's phonebook, and post a phonebook
 * record. Every method takes the full Authorization header value as a parameter. Paths are
 * relative and resolve against the base URL of whichever client creates the service.
 */
package com.solvidor.timetocall.settings.nmac.network;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NMACSettingsAPI {
    @GET("user/{userid}/settings/extensions/{extension}/nmac")
    Call<UCaaSNMACSettings> getNMACSettings(
            @Header("Authorization") String authToken,
            @Path("userid") int userId,
            @Path("extension") String extension);

    /**
     * Sends the whole settings object as the body, and the response comes back in the same type.
     */
    @PUT("user/{userid}/settings/extensions/{extension}/nmac")
    Call<UCaaSNMACSettings> putNMACSettings(
            @Header("Authorization") String authToken,
            @Path("userid") int userId,
            @Path("extension") String extension,
            @Body UCaaSNMACSettings nmacSettings);

    @GET("account/{accountId}/phoneNumbers")
    Call<ArrayList<UCaaSPhoneNumber>> getAccountPhoneNumbers (
            @Header("Authorization") String authToken,
            @Path("accountId") int accountId);

    @GET("user/{userid}/phonebook")
    Call<ArrayList<UCaaSUserPhoneBookEntry>> getUserPhoneBook (
            @Header("Authorization") String authToken,
            @Path("userid") int userId);

    /**
     * Unlike the other paths this one carries its own prefix, and the response is kept as a raw
     * ResponseBody, not converted to a model.
     */
    @POST("ucaas-api/api/ucaas/user/{userid}/phonebookRecord")
    Call<ResponseBody> postUserPhoneBook(
            @Header("Authorization") String authToken,
            @Path("userid") int userId,
            @Query("validate") boolean validate,
            @Body UCaaSUserPhoneBookEntry2 newEntry);
}
