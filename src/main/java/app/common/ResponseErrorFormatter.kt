/*
 * Builds a one-line log string from a failed Retrofit response: status code, error body and
 * transaction header.
 */
package app.common

import retrofit2.Response

object ResponseErrorFormatter {

    fun formatError(response: Response<*>): String {
        // The error body can only be read once, so later reads of it from the same response will
        // not return this text.
        return "code = ${response.code()} response = ${response.errorBody()?.string()} transactionId = ${getTransactionId(response)}"
    }

    private fun getTransactionId(response: Response<*>): String? {
        return response.headers()["x-transaction-id"]
    }
}
