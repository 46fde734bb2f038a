package com.solvidor.vbs.account.impl.network

import com.solvidor.vbs.account.api.AccountErrorsEnum
import logging.Logger
import app.logging.LoggerProvider
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Wrapping implementation of [Callback] to handle responses
 * @param <T> The result that the api call should return.
 */
abstract class NetworkCallBack<T> : Callback<T>{
    /**
     * Failures with no HTTP response, such as connection errors, map to NETWORK_ERROR.
     */
    override fun onFailure(call: Call<T>, error: Throwable) {
        LoggerProvider.instance().log(Logger.Category.NETWORK, error.toString())
        failure(APIError(AccountErrorsEnum.NETWORK_ERROR, error))
    }

    override fun onResponse(call: Call<T>, response: Response<T>) {
        // Non-2xx responses map to GENERAL_ERROR with the status code.
        if (!response.isSuccessful) {
            var errorString = ""
            val errorBody: ResponseBody? = response.errorBody()
            var passedBody: ResponseBody? = errorBody
            if (errorBody != null) {
                try {
                    // The body is read for the log line and rebuilt for the failure callback. If the
                    // read fails, the text stays empty.
                    val bodyText = errorBody.string()
                    passedBody = ResponseBody.create(errorBody.contentType(), bodyText)
                    errorString = " response " + bodyText
                } catch (e: IOException) {
                }
            }

            LoggerProvider.instance().logFormat(Logger.Category.NETWORK, "NetworkCallBack.onResponse unsuccessful call=%s error code=%d response=%s", call.request().url(), response.code(), errorString)
            failure(APIError(AccountErrorsEnum.GENERAL_ERROR, passedBody, response.code()))
            // Returns so that success is never also called.
            return
        }
        // Only 2xx responses reach here. A null body throws.
        success(response.body()!!)
    }

    abstract fun success(body: T)

    abstract fun failure(apiError: APIError)
}
