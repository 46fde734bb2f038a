/*
 * Background job that downloads the popular-apps report, turns it into a set of app ids, stores
 * them and has the App Center reload them. A network failure or an unsuccessful response ends in
 * Result.retry, so WorkManager runs the job again later. An empty report is replaced by catalog
 * apps picked at random.
 */
package com.solvidor.timetocall.apps_center.ml;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solvidor.api.account.IAccountData;
import com.solvidor.timetocall.apps_center.ValnoRiaSharedPreferences;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterManager;
import com.solvidor.timetocall.apps_center.network.ValnoRiaNetworkApi;
import com.solvidor.timetocall.network.AppNetworkServices;

import java.io.IOException;
import java.util.Set;

import app.account.InfrastructureManager;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;

import retrofit2.Response;

/**
 * Fetches the popular apps (ml/presell-report-populars), saves them and hands them to the
 * App Center's POPULAR category.
 */
public class AppCenterMLPopularAppsWorker extends Worker {

    public AppCenterMLPopularAppsWorker(@NonNull Context context, @NonNull WorkerParameters parameters) {
        super(context, parameters);
    }

    @NonNull
    @Override
    public Result doWork() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "AppCenterMLPopularAppsWorker:doWork()");

        IAccountData accountData = InfrastructureManager.getInstance().getAccountData();
        MLAppNetResponse[] response = null;
        try {
            // execute() is a blocking call, which is acceptable here because Worker.doWork runs on
            // a background thread.
            Response<MLAppNetResponse[]> popularExecute = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS)
                    .createService(ValnoRiaNetworkApi.class)
                    .getPopularApps(AppNetworkServices.BEARER_PREFIX + accountData.getAccessToken()).execute();
            // An unsuccessful code is only logged; Retrofit's body() is then null, so the check
            // below turns it into a retry.
            if (!popularExecute.isSuccessful()) {
                LoggerProvider.getLogger().logFormatted("AppCenterMLPopularAppsWorker:doWork() error response, code = %d", popularExecute.code());
            }
            response = popularExecute.body();
        } catch (IOException e) {
            LoggerProvider.getLogger().logException("AppCenterMLPopularAppsWorker:doWork() Network failure", e);
        }

        // Null here covers an IOException, an error code and a successful response that carried no
        // body.
        if (response == null) {
            return Result.retry();
        }

        Set<String> popularAppsIds = MLAppsIds.of(response);
        if (popularAppsIds.isEmpty()) {
            // No report yet: any apps of the catalog stand in for the popular ones.
            popularAppsIds = AppCenterManager.getInstance().createRandomApplications(MLAppsIds.ML_APPS_COUNT, false);
        }
        // Saving comes before the manager's reload so that the reload can pick up these ids.
        ValnoRiaSharedPreferences.getInstance().savePopularApps(popularAppsIds);
        AppCenterManager.getInstance().loadMLDataFromSharedPref();

        return Result.success();
    }
}
