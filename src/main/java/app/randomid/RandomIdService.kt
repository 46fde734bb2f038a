/*
 * Sends a single GET request for a random id through the injected NetworkSession, with the API key
 * as a parameter and a JSON content-type header merged with the default request params.
 */
package app.randomid

import api.ApiEndpoint
import api.ApiRequest
import com.giphy.sdk.analytics.network.response.RandomIdResponse
import params.RequestParams
import response.ApiResponse
import session.NetworkSession

/**
 * Service that fetches the user's random id.
 */
class RandomIdService
/**
 * Main constructor
 *
 */
(apiKey: String, private val networkSession: NetworkSession = com.giphy.sdk.core.network.engine.a_2()) {
    private val apiKey: String = apiKey
    private val contentType: String = "application/json"

    /**
     * Fetches user random id.
     *
     * @return [ApiResponse]
     */
    fun fetchRandomId(): ApiResponse<RandomIdResponse> {
        val params = hashMapOf(ApiEndpoint.RANDOM_ID.paramName() to apiKey)
        // The plus yields a new read-only map; on a repeated key, entries from
        // RequestParams.defaults() replace the content type.
        val headers = hashMapOf(ApiEndpoint.RANDOM_ID.headerName() to contentType) + RequestParams.defaults()
        return networkSession.request(
            ApiEndpoint.RANDOM_ID.url(),
            ApiEndpoint.Query.RANDOM_ID_PARAMS.build(),
            ApiRequest.HttpMethod.GET,
            RandomIdResponse::class.java,
            params,
            headers
        )
    }
}
