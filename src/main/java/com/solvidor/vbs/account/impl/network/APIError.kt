/*
 * Carries an account error type together with either a thrown cause or an HTTP error body and
 * status code, and renders whichever of these are set as one log-friendly string.
 */
package com.solvidor.vbs.account.impl.network

import com.solvidor.vbs.account.api.AccountErrorsEnum
import java.io.IOException
import okhttp3.ResponseBody

/**
 * Represents errors that may occur when using network API or internal errors related to network
 */
open class APIError(
    var errorType: AccountErrorsEnum?,
    private val error: Throwable?,
    private val response: ResponseBody?,
    var statusCode: Int?
) {

    /**
     * For failures with no HTTP response, such as a thrown network error.
     */
    constructor(errorType: AccountErrorsEnum?, error: Throwable?) : this(errorType, error, null, null)

    constructor(errorType: AccountErrorsEnum?, response: ResponseBody?, statusCode: Int?) : this(
        errorType,
        null,
        response,
        statusCode
    )

    /**
     * Only non-null parts are appended; for example, type NETWORK_ERROR with cause e gives
     * APIError{ type='NETWORK_ERROR' error='e' }.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("APIError{ ")
        errorType?.apply {
            sb.append("type=").append("'").append(getAnalyticsString()).append("' ")
        }

        statusCode?.apply {
            sb.append("code=").append("'").append(this).append("' ")
        }

        error?.apply {
            sb.append("error=").append("'").append(this).append("' ")
        }

        response?.apply {
            try {
                sb.append("response=").append("'").append(string()).append("' ")
            } catch (e: IOException) {
                sb.append("Error reading body=").append(e).append("' ")
            }
        }
        sb.append("}")
        return sb.toString()
    }
}
