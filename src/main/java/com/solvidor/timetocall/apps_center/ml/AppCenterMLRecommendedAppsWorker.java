/*
 * Runs as a WorkManager job that makes one blocking request for the account's ML recommendations,
 * using the account's bearer token and id, and turns the reply into an ordered set of app ids
 * through MLAppsIds. A network failure or a reply without a body asks WorkManager to retry. An
 * empty report is replaced by apps chosen by AppCenterManager. The ids are stored in
 * ValnoRiaSharedPreferences first, and only then is AppCenterManager told to reload its ML data
 * from there, so the reload reads the new set.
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
 * Fetches the apps recommended for the account (ml/postsell-report), saves them and hands them to
 * the App Center's RECOMMENDED_FOR_YOU category.
 */
public class AppCenterMLRecommendedAppsWorker extends Worker {

    public AppCenterMLRecommendedAppsWorker(@NonNull Context context, @NonNull WorkerParameters parameters) {
        super(context, parameters);
    }

    @NonNull
    @Override
    public Result doWork() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "AppCenterMLRecommendedAppsWorker:doWork()");

        IAccountData accountData = InfrastructureManager.getInstance().getAccountData();
        MLRecommendations response = null;
        try {
            // execute() blocks, which works here because doWork runs on WorkManager's background
            // thread.
            Response<MLRecommendations> recommendedExecute = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS)
                    .createService(ValnoRiaNetworkApi.class)
                    .getRecommendedForYou(AppNetworkServices.BEARER_PREFIX + accountData.getAccessToken(),
                            accountData.getAccountId(), true, "mobile").execute();
            // A non-2xx reply is only logged; Retrofit gives it a null body, so it ends in a retry
            // below.
            if (!recommendedExecute.isSuccessful()) {
                LoggerProvider.getLogger().logFormatted("AppCenterMLRecommendedAppsWorker:doWork() error response, code = %d", recommendedExecute.code());
            }
            response = recommendedExecute.body();
        } catch (IOException e) {
            LoggerProvider.getLogger().logException("AppCenterMLRecommendedAppsWorker:doWork() Network failure", e);
        }

        if (response == null) {
            return Result.retry();
        }

        // The list overload is used. A null list yields an empty set, and null names and duplicate
        // ids are dropped.
        Set<String> recommendedAppsIds = MLAppsIds.of(response.getRecommendations());
        if (recommendedAppsIds.isEmpty()) {
            // No report yet: apps the user does not have yet stand in for the recommended ones.
            recommendedAppsIds = AppCenterManager.getInstance().createRandomApplications(MLAppsIds.ML_APPS_COUNT, true);
        }
        ValnoRiaSharedPreferences.getInstance().saveRecommendedApps(recommendedAppsIds);
        AppCenterManager.getInstance().markLoadRequested();
        AppCenterManager.getInstance().loadMLDataFromSharedPref();

        return Result.success();
    }
}
