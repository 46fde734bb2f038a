/*
 * Retrofit route for the service locator: GET with the account id as a path segment and a
 * comma-separated services list as a query.
 */
package com.solvidor.infrastructure.servicelocator

import com.solvidor.infrastructure.servicelocator.model.ServiceLocatorResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ServiceLocatorNetworkAPI {
    @GET("vbc-service-locator/api/v1/accounts/{accountId}/routes")
    fun locateRegionServices(
        @Path("accountId") accountId: String?,
        @Query("services") services: String?
    ): Call<ServiceLocatorResponse?>
}
