/*
 * Keeps a static map from permission key to boolean, plus a separate preferences-backed set of
 * acknowledged app package names. syncValnoRiaPermissions fetches the map over the network with
 * the session token. When the response differs from the last one applied, the callback replaces
 * the map, stores it as JSON in the session, forces "BIB" off when the session has no phone
 * numbers, and posts a PermissionResult on the app bus. When the request fails, the map is rebuilt
 * from that stored JSON and the error is posted. reset() forgets the map, the hash and the whole
 * preferences file.
 */
package account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.account2.UserAccount;
import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.google.gson.Gson;
import com.solvidor.vbs.account.AccountErrorsEnum;
import com.solvidor.vbs.account.network.APIError;
import com.solvidor.vbs.account.network.AccountNetworkServices;
import com.solvidor.vbs.account.network.NetworkCallBack;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ValnoRiaPermissionManager {

    private static HashMap<String, Boolean> permissions = new HashMap<>();


    /**
     * Holds the hashCode of the last applied map's toString; -1 means nothing has been applied
     * yet, so the first response is always taken.
     */
    private static volatile int cachedHash = -1;

    static void reloadFromCache() {

        loadPermissionsFromPrefs();
    }

    /**
     * When no set has been stored yet, getAcknowledgedApps returns null and this call stores
     * nothing. The set is copied because the one returned from preferences is wrapped as
     * unmodifiable.
     */
    public static void acknowledgeApp(@NonNull String packageName) {

        Set<String> acknowledged = getAcknowledgedApps();

        if (acknowledged != null) {

            HashSet<String> apps = new HashSet<>(acknowledged);
            apps.add(packageName);
            saveAcknowledgedApps(apps);
        }
    }

    private static void disableEmptyBib() {
        // Only adjusts a key the server actually sent; an absent "BIB" stays absent and
        // getAppPermission still returns false for it.
        if (permissions.containsKey("BIB")) {

            if (AccountManager.getInstance().getSession().getSyraBex().getPhoneNumbers().size() <= 0) {

                ValnoRiaPermissionManager.permissions.put("BIB", false);
            }
        }
    }

    private static void clearAcknowledged() {

        // clear() drops every key in this preferences file, not just the acknowledged apps.
        getPrefs().edit().clear().apply();
    }

    public static void reset() {

        permissions = new HashMap<>();
        // Resetting the hash makes the next sync response count as new, even if it matches the one
        // applied before.
        cachedHash = -1;
        clearAcknowledged();
    }

    @NonNull
    public static Set<String> getAcknowledgedApps() {

        Set<String> acknowledged = getPrefs().getStringSet( "KEY_ACKNOWLEDGED_APPS", null );

        return acknowledged != null ? Collections.unmodifiableSet(acknowledged) : null;
    }

    public static boolean getAppPermission(String key) {
        // Unknown keys are logged and treated as denied.
        if (permissions.containsKey(key)) {
            return permissions.get(key);
        }
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT,
                "ValnoRiaPermissionManager:getAppPermissionByKey() key " + key + " not exist");
        return false;
    }

    private static SharedPreferences getPrefs() {

        return AccountManager.getInstance().getContext().getSharedPreferences(
                "ValnoRiaPermissionManager", Context.MODE_PRIVATE );
    }

    private static void loadPermissionsFromPrefs() {

        UserAccount session = AccountManager.getInstance().getSession();

        String permissionSerialized = session.getAppPermissions();

        if (!TextUtils.isEmpty(permissionSerialized)) {
            // Gson decodes into a raw HashMap, with JSON true and false becoming Boolean values.
            // When no JSON is stored, the current map is kept unchanged.
            permissions = new Gson().fromJson(permissionSerialized, permissions.getClass());

            // validate that user have numbers to show in BIB app.
            disableEmptyBib();
        }
    }

    public static void saveAcknowledgedApps( @NonNull Set<String> apps ) {

        getPrefs().edit().putStringSet( "KEY_ACKNOWLEDGED_APPS", apps ).apply();
    }

    public static void syncValnoRiaPermissions() {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT,
                "ValnoRiaPermissionManager:syncValnoRiaPermissions()");
        UserAccount session = AccountManager.getInstance().getSession();
        // enqueue returns at once, and the outcome arrives later in PermissionCallBack.
        AccountNetworkServices.getUCaaSNetworkService()
                .appCenterGetPermissions( "bearer " + session.getAccessToken(), session.getAccountId() )
                .enqueue( new PermissionCallBack() );
    }

    private static class PermissionCallBack extends NetworkCallBack<HashMap<String, Boolean>> {

        @Override
        public void success( HashMap<String, Boolean> s ) {

            final String data = s.toString();
            LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.ACCOUNT,
                    "getValnoRiaPermissionsCallBack:success() " + data );
            // For example, a map printing as {BIB=true} is applied once; a later identical
            // response has the same hash, so it is skipped and no event is posted.
            if( cachedHash != data.hashCode() ) {

                permissions = s;
                // This stored JSON is what reloadFromCache reads back after a failed sync.
                AccountManager.getInstance().getSession().setAppsPermissions( new Gson().toJson( s ) );
                cachedHash = data.hashCode();
                // This runs after the assignment so that it adjusts the newly received map.
                disableEmptyBib();
                AppSingleton.getInstance().getBus().post( new PermissionResult( AccountErrorsEnum.NO_ERROR ) );
            }
        }

        @Override
        public void failure( APIError s ) {

            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT,
                    "getValnoRiaPermissionsCallBack:failure()" + "networkError = " + s);
            AccountErrorsEnum error = s.getErrorType();
            reloadFromCache();
            AppSingleton.getInstance().getBus().post( new PermissionResult(error));
        }
    }

    public static class PermissionResult {

        private final AccountErrorsEnum error;

        public PermissionResult(AccountErrorsEnum error) {

            this.error = error;
        }

        public boolean isError() {

            // Any error type other than NO_ERROR, including null, counts as an error.
            return this.error != AccountErrorsEnum.NO_ERROR;
        }
    }
}
