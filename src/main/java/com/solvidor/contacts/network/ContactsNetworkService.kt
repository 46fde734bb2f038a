/*
 * Builds a new ContactsNetworkAPI implementation on every read, from the Retrofit instance that
 * RetrofitFactory gives for the CONTACTS routed service.
 */
package com.solvidor.contacts.network

import com.solvidor.infrastructure.servicelocator.RoutedServiceManager
import app.network.RetrofitFactory

object ContactsNetworkService {
    @get:Throws(RoutedServiceManager.RoutedServiceException::class)
    val contactsNetworkService: ContactsNetworkAPI
        get() {
            val retrofit = RetrofitFactory.getRetrofit(RoutedServiceManager.RoutedService.CONTACTS)
            return retrofit.create(ContactsNetworkAPI::class.java)
        }
}
