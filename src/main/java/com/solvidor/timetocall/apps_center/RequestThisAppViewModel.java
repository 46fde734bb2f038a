/*
 * Sends a request for an app through AppCenterManager and exposes the outcome as LiveData: null
 * for a successful response, and a Throwable for a network failure or a non-success response.
 * requestThisApp starts the call and sets requestInFlight, and the shared callback clears it on
 * either outcome. postValue lets the callback deliver its result from any thread, and observers
 * registered through observeError receive the latest posted value.
 */
package com.solvidor.timetocall.apps_center;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterManager;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestThisAppViewModel extends ViewModel {
    private final MutableLiveData<Throwable> errorLiveData = new MutableLiveData<>();
    private boolean requestInFlight;

    private final Callback<ResponseBody> requestCallback = new Callback<ResponseBody>() {
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            requestInFlight = false;
            errorLiveData.postValue(t);
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            requestInFlight = false;
            if (response.isSuccessful()) {
                // Null means success to observers, so an observer must treat a null value as "no
                // error".
                errorLiveData.postValue(null);
            } else {
                String errorDescription = "";
                if (response.errorBody() != null) {
                    try {
                        // string() reads the whole body. For example, code 400 with body "bad"
                        // yields the message "requestThisAppResult in error 400 response bad".
                        errorDescription = " response " + response.errorBody().string();
                    } catch (IOException ex) {
                        // unreadable error body: report without a description
                    }
                }
                errorLiveData.postValue(new Exception("requestThisAppResult in error " + response.code() + errorDescription));
            }
        }
    };

    public void requestThisApp(@NonNull String appName, @NonNull String appUrl) {
        AppCenterManager.requestApp(appName, appUrl, requestCallback);
        // The flag is set after the call has been queued, and each callback branch resets it.
        requestInFlight = true;
    }

    public boolean isRequestInFlight() {
        return requestInFlight;
    }

    public void observeError(LifecycleOwner lifecycleOwner, Observer<Throwable> observer) {
        errorLiveData.observe(lifecycleOwner, observer);
    }
}
