package networking

import app.network.RetrofitFactory
import com.solvidor.infrastructure.servicelocator.RoutedServiceManager
import retrofit2.Retrofit

/**
 * The Retrofit of a routed service: its base URL as the service locator gives it (cached by
 * RoutedServiceManager); throws RoutedServiceException when the route cannot be resolved.
 */
@Throws(RoutedServiceManager.RoutedServiceException::class)
fun getRetrofit(routedService: RoutedServiceManager.RoutedService): Retrofit =
    RetrofitFactory.getClientForUrl(RoutedServiceManager.instance.getRoutedServiceUrl(routedService)).retrofit
