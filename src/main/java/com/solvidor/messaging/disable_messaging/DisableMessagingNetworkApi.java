/*
 * Retrofit interface for fetching an account's messaging-disable configuration, authorised by a
 * header and selected by account id in the path.
 */
package com.solvidor.messaging.disable_messaging;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

interface DisableMessagingNetworkApi
{ @GET("app-config/accounts/{account_id}/messaging/disable-config")
  Call<GetDisableMessagingResponse> getDisableMessagingPref(@Header("Authorization") String authorization,
                                                            @Path("account_id") String accountId);
}
