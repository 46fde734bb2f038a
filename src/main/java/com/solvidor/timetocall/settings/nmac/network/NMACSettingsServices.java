/*
 * Reads the current session from AccountManager to supply the token, account id, user id and
 * extension. It also issues the NMAC network calls asynchronously. Each call method builds a
 * client with RetrofitFactory.getClient, creates the API service, and enqueues the request, so it
 * returns at once and the result arrives later in the given NMACCallback. Settings, account phone
 * numbers and phonebook reads use the UCaaS_HDAP environment. The extension list and the phonebook
 * post use UCaaS.
 */
package com.solvidor.timetocall.settings.nmac.network;

import com.solvidor.vbs.account.network.UCaaSAccountExtension;
import com.solvidor.vbs.account.network.UCaaSAccountNetworkAPI;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import account.AccountManager;

import app.network.callback.NMACCallback;

import app.network.RetrofitFactory;

public class NMACSettingsServices {
    public static String getAuthToken() {
        final AccountManager manager = AccountManager.getInstance();
        // Gives the full Authorization header value, for example "bearer abc" for access token
        // abc.
        return String.format("bearer %s", manager.getSession().getAccessToken());
    }

    public static int getAccountId() {
        // Integer.parseInt throws NumberFormatException if the session account id is null or not a
        // decimal integer.
        return Integer.parseInt(AccountManager.getInstance().getSession().getAccountId());
    }

    public static String getExtension() {
        return AccountManager.getInstance().getSession().getExtension();
    }

    public static int getUserId() {

        // Fails the same way as getAccountId if the session user id is not a decimal integer.
        return Integer.parseInt(AccountManager.getInstance().getSession().getUserId());
    }

    public static void fetchNmacConfig(String authToken, int userId, String aExtension, NMACCallback<UCaaSNMACSettings> callback) {
        RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS_HDAP).createService(NMACSettingsAPI.class).
                getNMACSettings(authToken, userId, aExtension).
                enqueue(callback);
    }

    public static void updateNmacConfig(String authToken, int userId, String aExtension, UCaaSNMACSettings uCaaSNMACSettings, NMACCallback<UCaaSNMACSettings> callback){
         RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS_HDAP).createService(NMACSettingsAPI.class).
                 putNMACSettings(authToken, userId, aExtension, uCaaSNMACSettings).
                 enqueue(callback);
    }

    /**
     * Uses the account API interface from another package, and the UCaaS environment, not
     * UCaaS_HDAP.
     */
    public static void fetchAccountExtensionList(String authToken, int accountId, NMACCallback<ArrayList<UCaaSAccountExtension>> callback) {
        RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).createService(UCaaSAccountNetworkAPI.class).
                getAccountExtensionList(authToken, accountId).
                enqueue(callback);
    }

    public static void fetchAccountPhoneNumber(String authToken, int accountId, NMACCallback<ArrayList<UCaaSPhoneNumber>> callback){
        RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS_HDAP).createService(NMACSettingsAPI.class).
                getAccountPhoneNumbers(authToken, accountId).
                enqueue(callback);
    }

    public static void fetchUserPhoneBook(String authToken,int userId, NMACCallback<ArrayList<UCaaSUserPhoneBookEntry>> callback) {
        RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS_HDAP).createService(NMACSettingsAPI.class).
                getUserPhoneBook(authToken, userId).enqueue(callback);
    }

    public static void addToUserPhoneBook(String authToken, int userId, UCaaSUserPhoneBookEntry2 newEntry, NMACCallback<ResponseBody> callback){
        // Always false here, and sent as the validate query parameter.
        boolean validate = false;
        // Goes to the UCaaS environment even though the interface is the same one the HDAP calls
        // use.
        RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).createService(NMACSettingsAPI.class).
                postUserPhoneBook(authToken, userId, validate,newEntry).enqueue(callback);
    }
}
