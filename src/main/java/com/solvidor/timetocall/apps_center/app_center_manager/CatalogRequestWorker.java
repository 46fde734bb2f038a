/*
 * Background WorkManager job that fetches the app-center catalog and hands it to AppCenterManager.
 * doWork runs synchronously on the worker thread. It takes the locale from the session's numbers
 * country code and calls the catalog endpoint on the UCaaS client with the account's bearer token.
 * It then either stores the result or asks WorkManager to try again later.
 */
package com.solvidor.timetocall.apps_center.app_center_manager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.solvidor.api.account.IAccountData;
import com.solvidor.timetocall.apps_center.network.ValnoRiaNetworkApi;
import com.solvidor.timetocall.network.AppNetworkServices;
import com.solvidor.timetocall.utils.international.CountryRelatedValues;

import java.io.IOException;

import account.AccountManager;
import app.account.InfrastructureManager;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;

import retrofit2.Response;

/**
 * The Worker which handles the calls and response handling to the server.
 */
public class CatalogRequestWorker extends Worker {
    /**
     * Create a Worker.
     *
     * @param context Context
     * @param parameters The parameters for the work.
     */
    public CatalogRequestWorker(@NonNull Context context, @NonNull WorkerParameters parameters) {
        super(context, parameters);
    }

    /**
     * Entry point for Work Manager.
     *
     * @return Result Success, or retry when no catalog was received
     */
    @NonNull
    @Override
    public Result doWork() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "CatalogRequestWorker:doWork()");

        IAccountData accountData = InfrastructureManager.getInstance().getAccountData();
        // Stays null on a network failure or when no body arrives, and that null leads to the
        // retry below.
        CatalogData[] response = null;

        try {
            String locale = CountryRelatedValues.getSupportedLocaleIdentifierByCountryCode(
                    AccountManager.getInstance().getSession().getCountryCode(IAccountData.eLocaleType.NUMBERS));
            RetrofitFactory.Environment2 environment = RetrofitFactory.Environment2.UCaaS;
            ValnoRiaNetworkApi catalogApi = RetrofitFactory.getClient(environment).createService(ValnoRiaNetworkApi.class);
            // execute() blocks until the reply arrives, which a Worker allows because doWork runs
            // off the main thread.
            Response<CatalogData[]> catalogExecute =
                    catalogApi.catalogApi(AppNetworkServices.BEARER_PREFIX + accountData.getAccessToken(), locale).execute();

            // An unsuccessful response is only logged; Retrofit's body() is then null, so this
            // path also ends in a retry.
            if (!catalogExecute.isSuccessful()) {
                LoggerProvider.getLogger().logFormatted("CatalogRequestWorker:doWork() error response, code = %d", catalogExecute.code());
            }

            response = catalogExecute.body();
        } catch (IOException e) {
            LoggerProvider.getLogger().logException("CatalogRequestWorker:doWork() Network failure", e);
        }

        // Retry lets WorkManager reschedule the job with its backoff; success is returned only
        // after the catalog has been applied.
        if (response == null) {
            return Result.retry();
        }

        AppCenterManager.getInstance().updateApplicationDataWithCatalogData(response);

        return Result.success();
    }
}
