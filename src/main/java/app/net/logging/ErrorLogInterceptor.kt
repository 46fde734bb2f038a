/*
 * An OkHttp interceptor that logs each response whose code falls outside 200–299, with its URL,
 * code and message, and then returns the response unchanged.
 */
package app.net.logging

import app.logging.LoggerProvider
import app.logging.Logger2.LogCategory
import okhttp3.Interceptor
import okhttp3.Response

class ErrorLogInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Exceptions from proceed, such as network failures, pass through here without being
        // logged.
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) {
            LoggerProvider.getLogger().logFormattedError(
                LogCategory.NETWORK,
                "ErrorLogInterceptor: Unsuccessful network call: %s | error code: %d | message: %s",
                response.request.url,
                response.code,
                response.message
            )
        }
        return response
    }
}
