/*
 * Resolves base URLs for the CREC, contacts and call-log services and caches them in a private
 * shared-preferences file, keyed by each enum constant's name. A lookup reads the cache first. On
 * a miss it locks on the singleton and checks again. If the URL is still missing, it fetches all
 * three URLs in one service-locator request and blocks the calling thread until the asynchronous
 * Retrofit callback stores them and completes a future. The same file also holds the last seen
 * flag value that decides when URLs are logged, and clearServiceUrls wipes both.
 */
package com.solvidor.infrastructure.servicelocator

import android.content.Context
import com.solvidor.infrastructure.servicelocator.model.ServiceLocatorResponse
import app.account.InfrastructureManager
import app.logging.Logger2
import app.logging.LoggerProvider
import app.network.RetrofitFactory
import okhttp3.HttpUrl
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.CompletableFuture

class RoutedServiceManager private constructor() {
    /**
     * Thrown by getRoutedServiceUrl when the locator request does not succeed.
     */
    class RoutedServiceException : Exception()

    /**
     * identifier is the value sent in the services query, while the constant name (toString) is
     * the preferences key.
     */
    enum class RoutedService(val identifier: String) {
        CREC("crec"),
        CONTACTS("contacts"),
        CALLLOGS("calllogs")
    }

    /**
     * Read when the singleton is first built, so InfrastructureManager's context must be available
     * at that moment.
     */
    private val preferences =
        InfrastructureManager.getInstance().context.getSharedPreferences("service_url_pref", Context.MODE_PRIVATE)

    /**
     * commit() writes synchronously and returns whether it succeeded. Clearing also drops
     * previous_sl_flag_value, so the next flag check compares against false.
     */
    fun clearServiceUrls() =
        preferences.edit().clear().commit()

    /**
     * Logs only when isFlagEnabled differs from the stored value, which defaults to false. For
     * example, a first call with true logs all cached URLs, a later call with true logs nothing,
     * and a following call with false logs serviceUrl.
     */
    fun logServiceUrlsOnFlagChanged(isFlagEnabled: Boolean, serviceUrl: String) {
        val previousFlagValue = preferences.getBoolean("previous_sl_flag_value", false)

        if (previousFlagValue != isFlagEnabled) {
            // Update the previous flag value
            preferences.edit().putBoolean("previous_sl_flag_value", isFlagEnabled).commit()

            // Log the appropriate message
            if (isFlagEnabled) {
                val message = logAllServiceUrls()
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "RetrofitFactory:logServiceUrlsOnFlagChanged() $message")
            } else {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "RetrofitFactory:logServiceUrlsOnFlagChanged() $serviceUrl")
            }
        }
    }

    /**
     * Joins cached URLs in enum order, and an uncached service adds an empty string, e.g. "a, ,
     * c".
     */
    private fun logAllServiceUrls(): String {
        val serviceUrls = mutableListOf<String?>()
        RoutedService.values().forEach { service ->
            val url = preferences.getString(service.toString(), "")
            serviceUrls.add(url)
        }
        return serviceUrls.joinToString(", ")
    }

    @Throws(RoutedServiceException::class)
    fun getRoutedServiceUrl(routedService: RoutedService): String {
        // Fast path without locking: a cached, non-empty URL is returned at once.
        var url = preferences.getString(routedService.toString(), null)
        if (url?.isNotEmpty() == true) {
            return url
        }

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "RetrofitFactory:getRoutedServiceUrl() RoutedServiceType- $routedService")

        // Locking on the singleton lets concurrent misses share one locator request, and the
        // second read inside the lock sees URLs stored by a thread that held the lock first.
        return synchronized(instance) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "RetrofitFactory:getRoutedServiceUrl() synchronized- $routedService")

            url = preferences.getString(routedService.toString(), null)
            if (url.isNullOrEmpty()) {
                // Blocks until the request finishes, and a failed request surfaces as
                // RoutedServiceException.
                if (!callRoutedServicesApi()) throw RoutedServiceException()

                // If the response carried no URL for this service, the result is an empty string
                // rather than null.
                url = preferences.getString(routedService.toString(), null).orEmpty()

                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "RetrofitFactory:getRoutedServiceUrl() RoutedServiceType- $routedService and url- $url")
                url
            } else {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "RetrofitFactory:getRoutedServiceUrl() double checked- $routedService")
                url
            }
        }!!
    }

    private fun callRoutedServicesApi(): Boolean {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL,
            "RetrofitFactory:callRoutedServicesAPI()"
        )

        var isSuccess = false
        // The future turns the asynchronous enqueue callback into a blocking get, and every
        // callback path completes it exactly once.
        val future = CompletableFuture<Boolean>()

        locateServices(
            onSuccess = {
                future.complete(true)
            },
            onFailure = { future.complete(false) }
        )

        // If get() throws, for example on interruption, the error is logged and false is returned.
        try {
            isSuccess = future.get()
        } catch (e: Exception) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.GENERAL, "RetrofitFactory:callRoutedServicesAPI() ${e.message}")
        }

        return isSuccess
    }

    /**
     * Asks for all three services in one call, e.g. services=crec,contacts,calllogs, for the
     * current account. onSuccess runs only after every URL has been saved.
     */
    fun locateServices(onSuccess: () -> Unit, onFailure: (() -> Unit)) {
        val message = listOf<String>(
            RoutedService.CREC.identifier,
            RoutedService.CONTACTS.identifier,
            RoutedService.CALLLOGS.identifier
        ).joinToString(separator = ",")

        val retrofit = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS)

        val networkAPI = retrofit.createService(ServiceLocatorNetworkAPI::class.java)

        val accountId = InfrastructureManager.getInstance().accountData.accountId
        val call = networkAPI.locateRegionServices(accountId, message)
        val callback = createCallback(onSuccess, onFailure)

        call.enqueue(callback)
    }

    private fun createCallback(
        onSuccess: () -> Unit,
        onFailure: (() -> Unit)?
    ): Callback<ServiceLocatorResponse?> {
        // A non-2xx code, a null body, or an exception raised while saving URLs all lead to
        // onFailure.
        return object : Callback<ServiceLocatorResponse?> {
            override fun onResponse(
                call: Call<ServiceLocatorResponse?>,
                response: Response<ServiceLocatorResponse?>
            ) {
                try {
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body != null) {
                            onSuccessfulResponse(body, onSuccess)
                        } else {
                            onFailedResponse(
                                call.request().url,
                                response.code(),
                                "received null response",
                                onFailure
                            )
                        }
                    } else {
                        val errorBody = "${response.errorBody()}"
                        onFailedResponse(call.request().url, response.code(), errorBody, onFailure)
                    }
                } catch (ex: Exception) {
                    val body: ServiceLocatorResponse? = response.body()
                    val message = "error = " + (ex.message ?: "") + ",  response = " + body
                    onFailedResponse(call.request().url, response.code(), message, onFailure)
                }
            }

            /**
             * Transport errors such as lost connectivity arrive here and also resolve the waiting
             * future as false.
             */
            override fun onFailure(call: Call<ServiceLocatorResponse?>, error: Throwable) {
                LoggerProvider.getLogger().logError(
                    Logger2.LogCategory.NETWORK,
                    "RoutedServiceManager.fetchRoutedServices onFailure() call=" + call.request().url + " error=" + error + " "
                )
                onFailure?.invoke()
            }
        }
    }

    private fun onFailedResponse(
        url: HttpUrl,
        responseCode: Int,
        message: String,
        onFailure: (() -> Unit)?
    ) {
        LoggerProvider.getLogger().logError(
            Logger2.LogCategory.NETWORK,
            "RoutedServiceManager.fetchRoutedServices onResponse() call = " + url + " code = " + responseCode + " message = " + message
        )
        onFailure?.invoke()
    }

    private fun onSuccessfulResponse(
        response: ServiceLocatorResponse,
        onSuccessfulAction: () -> Unit
    ) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "RetrofitFactory:onSuccessfulResponse() - $response")

        // All three URLs are committed before onSuccessfulAction runs, so a blocked
        // getRoutedServiceUrl reads the new values.
        saveServiceUrl(RoutedService.CREC, response.services.crec.uri)
        saveServiceUrl(RoutedService.CONTACTS, response.services.contacts.uri)
        saveServiceUrl(RoutedService.CALLLOGS, response.services.calllogs.uri)

        onSuccessfulAction()
    }

    /**
     * Passing a null url to putString removes the key, so later lookups treat that service as
     * uncached.
     */
    private fun saveServiceUrl(routedServiceType: RoutedService, url: String?) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.NETWORK, "RetrofitFactory:saveServiceUrl() - $routedServiceType is now: $url")

        preferences.edit()
            .putString(routedServiceType.toString(), url)
            .commit()
    }

    companion object {
        /**
         * lazy uses synchronized initialization by default, so only one instance is created across
         * threads.
         */
        private val lazyInstance: Lazy<RoutedServiceManager> = lazy { RoutedServiceManager() }
        val instance: RoutedServiceManager get() = lazyInstance.value
    }
}
