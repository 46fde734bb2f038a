/*
 * Declares the Retrofit GET that fetches the parked-call spots of one lot for one account and
 * yields a DorteRioResponse.
 */
package com.solvidor.calls.visual_call_park.server;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface DorteRioSync
{
    /**
     * Retrofit sends jwtToken unchanged as the Authorization header, so any scheme prefix must
     * already be part of it.
     */
    @GET ( "h2o/v3/cp/accounts/{accountId}/lots/{locationId}/spots" )
    Call<DorteRioResponse> syncDorteRio (
            @Header ( "Authorization" ) String jwtToken,
            @Path ( "accountId" ) String accountId,
            @Path ( "locationId" ) String locationId );

}
