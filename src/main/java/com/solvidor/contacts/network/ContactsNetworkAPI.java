/*
 * Declares the Retrofit calls on a user's address book at the contacts service: a paged GET that
 * reads contacts, and two PUTs that change either the contacts or their labels. Each call sends
 * the Authorization header and puts the API version and user key into the URL path. Each returns a
 * Call that does nothing until the caller executes or enqueues it.
 */
package com.solvidor.contacts.network;

import com.solvidor.contacts.network.directory.DirectoryResponse;
import com.solvidor.contacts.network.directory.UpdateAddressBookPayload;
import com.solvidor.contacts.network.directory.UpdateAddressBookResponse;
import com.solvidor.contacts.network.directory.UpdateLabelsPayload;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ContactsNetworkAPI {

    /**
     * Retrofit leaves out any query parameter passed as null, so callers can skip page size,
     * order, the since/before bounds, cursor or label filtering by passing null.
     */
    @GET("contacts/{contacts_api_version}/addressbooks/{user_key}")
    Call<DirectoryResponse> directory(@Header("Authorization") String authHeader,
                                      @Path("contacts_api_version") String endpointVersion,
                                      @Path("user_key") String userKey,
                                      @Query("pageSize") Integer pageSize,
                                      @Query("order") String order,
                                      @Query("since") String since,
                                      @Query("before") String before,
                                      @Query("cursor") String cursor,
                                      @Query("label") String label);

    /**
     * Path values bind by name rather than position, so endpointVersion can come last here while
     * it is second in directory. Callers must still pass arguments in this declared order.
     */
    @PUT("contacts/{contacts_api_version}/addressbooks/{user_key}")
    Call<UpdateAddressBookResponse> updateAddressBook(@Header("Authorization") String authHeader,
                                                      @Path("user_key") String userKey,
                                                      @Body UpdateAddressBookPayload payload,
                                                      @Path("contacts_api_version") String endpointVersion);

    /**
     * Returns the raw ResponseBody, so no typed result is parsed for a label update.
     */
    @PUT("contacts/{contacts_api_version}/addressbooks/labels/{user_key}")
    Call<ResponseBody> updateLabels(@Header("Authorization") String authHeader,
                                    @Path("user_key") String userKey,
                                    @Body UpdateLabelsPayload payload,
                                    @Path("contacts_api_version") String endpointVersion);


}
