/*
 * Adapts Retrofit's Callback to two abstract hooks. A transport failure is logged and reported as
 * NETWORK_ERROR with its throwable. A non-successful HTTP response is reported as GENERAL_ERROR
 * with its status code and a readable copy of the error body, and a successful one passes its
 * body, which may be null, to success.
 */
package com.solvidor.vbs.account.network;

import com.solvidor.vbs.account.AccountErrorsEnum;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public abstract class NetworkCallBack<T> implements Callback<T> {

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        LoggerProvider.getLogger().logError(Logger2.LogCategory.NETWORK, t.toString());
        failure(new APIError(AccountErrorsEnum.NETWORK_ERROR, t));
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!response.isSuccessful()) {

            String errorBody = "";
            // Stays the original body if it is null or the read below fails.
            ResponseBody passedBody = response.errorBody();
            // If the body cannot be read, the log line goes out without it. Reading consumes it, so
            // the failure gets a copy.
            if (response.errorBody() != null)
                try {
                    String bodyText = response.errorBody().string();
                    // string() consumed the original body, so a new body is built from the text to
                    // give the failure handler something readable.
                    passedBody = ResponseBody.create(response.errorBody().contentType(), bodyText);
                    errorBody = " response " + bodyText;
                } catch (IOException e) {
                    errorBody = "";
                }
            LoggerProvider.getLogger().logFormattedError(Logger2.LogCategory.NETWORK,
                    "NetworkCallBack.onResponse unsuccessful call=%s error code=%d response=%s",
                    call.request().url(), response.code(), errorBody);

            failure(new APIError(AccountErrorsEnum.GENERAL_ERROR, passedBody, response.code())
            );
        } else {
            // Called for any successful status code; the body is not checked for null here.
            success(response.body());
        }
    }

    public abstract void failure(final APIError error);

    public abstract void success(final T responseBody);
}
