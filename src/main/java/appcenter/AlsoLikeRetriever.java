/*
 * Fetches recommended apps for an app id with a blocking Retrofit call, using the signed-in
 * account's bearer token and account id. It returns the response body on success and null after an
 * HTTP error or IOException, logging both.
 */
package appcenter;

import com.solvidor.api.account.IAccountData;
import com.solvidor.timetocall.apps_center.ml.MLAppNetResponse;
import com.solvidor.timetocall.apps_center.network.ValnoRiaNetworkApi;
import com.solvidor.timetocall.network.AppNetworkServices;

import java.io.IOException;

import app.account.InfrastructureManager;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;

import retrofit2.Response;

public class AlsoLikeRetriever {

    public static MLAppNetResponse[] getAlsoLikeApps(final String appId) {
        LoggerProvider.getLogger().logMessage("AppCenterAlsoLikeRetriever:getAlsoLikeApps() appId = " + appId);
        IAccountData accountData = InfrastructureManager.getInstance().getAccountData();
        final String token = AppNetworkServices.BEARER_PREFIX + accountData.getAccessToken();
        // A new service is created on every call from the shared client factory.
        ValnoRiaNetworkApi valnoRiaNetworkApi = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).createService(ValnoRiaNetworkApi.class);
        // Stays null unless the call succeeds, and even then the body itself may be null, so
        // callers must handle null.
        MLAppNetResponse[] mayAlsoLike = null;
        try {
            // execute() blocks, so this must run off the main thread.
            Response<MLAppNetResponse[]> response = valnoRiaNetworkApi.getMayAlsoLike(token, accountData.getAccountId(), appId, true, "mobile").execute();
            if (!response.isSuccessful()) {
                String errorBody = response.errorBody() != null ? " response " + response.errorBody().string() : "";
                LoggerProvider.getLogger().error("AppCenterManager:getAlsoLikeApps() error " + response.code() + errorBody);
            } else {
                mayAlsoLike = response.body();
            }
        } catch (IOException ioException) {
            LoggerProvider.getLogger().logException("AppCenterManager:getAlsoLikeApps() RetrofitError from getAlsoLikeApps ", ioException);
        }
        return mayAlsoLike;
    }
}
