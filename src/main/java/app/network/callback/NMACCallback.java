/*
 * Implements Retrofit's callback by writing debug log lines for a success and for a failure, with
 * no other handling of the result. It can be passed to any call whose outcome only needs to be
 * logged.
 */
package app.network.callback;

import app.logging.Logger2;
import app.logging.LoggerProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * T is never inspected, so one class covers any response body type.
 */
public class NMACCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NMACCallback:success():  [t - " + call.getClass().getName() + ", response - " + response + "]");
    }

    @Override
    public void onFailure(Call<T> call, Throwable error) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "NMACCallback:failure():  [error - " + error + "]");
    }

}
