/*
 * Builds the recordings API client from the Retrofit instance routed to the CREC service, and a
 * routing failure surfaces as RoutedServiceException.
 */
package com.solvidor.callRecording.impl.network

import com.solvidor.infrastructure.servicelocator.RoutedServiceManager
import networking.getRetrofit

object CrecNetworkServices {
    @Throws(RoutedServiceManager.RoutedServiceException::class)
    fun getUCaaSNetworkService(): CrecNetworkApi =
        getRetrofit(RoutedServiceManager.RoutedService.CREC)
            .create(CrecNetworkApi::class.java)
}
