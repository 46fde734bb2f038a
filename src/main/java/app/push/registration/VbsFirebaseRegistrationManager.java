/*
 * Singleton that keeps push registration state in the "vbs_firebase_shared_pref" preferences and
 * decides when PushTokenRegistrar should register. onCreate, the Otto login event and onNewToken
 * all lead to registerWithToken. The login and new-token paths first clear the registered flag to
 * force a new attempt. Registration starts only when the UCaaS environment is set, the session is
 * logged in and the flag is false. PushTokenRegistrar writes the outcome back through the setters.
 */
package app.push.registration;

import static app.logging.Logger2.LogCategory.GENERAL;
import static app.network.RetrofitFactory.Environment2.UCaaS;

import android.content.Context;
import android.content.SharedPreferences;

import account.AccountManager;
import app.account2.UserAccount;
import com.squareup.otto.Subscribe;
import app.account.InfrastructureManager;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;

public class VbsFirebaseRegistrationManager {
    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static final VbsFirebaseRegistrationManager INSTANCE = new VbsFirebaseRegistrationManager();

    private VbsFirebaseRegistrationManager() {
    }

    public static VbsFirebaseRegistrationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Clears all stored push registration preferences.
     */
    public void clearPreferences() {
        // Clears every key in the same file getPreferences uses, registered flag included, so the
        // next registerWithToken passes its guard.
        InfrastructureManager.getInstance().getContext()
                .getSharedPreferences("vbs_firebase_shared_pref", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }

    @Subscribe
    public void signInNotification(UserAccount.LoginResultEvent signInNotification) {
        LoggerProvider.getLogger().logDebugMessage(GENERAL, "VBSFirebaseRegistrationManager:signInNotification() SignInNotification: { isAfterLogin: "+ signInNotification.isNotify() + ", error: " + signInNotification.getStatus() + " }");

        // The flag is cleared whatever the login status, which is only logged. Every login result
        // therefore leads to a new registration attempt when the other checks pass.
        setRegistered(false);

        registerCurrentToken();
    }

    public void onDestroy(){
        LoggerProvider.getLogger().logDebugMessage(GENERAL, "VBSFirebaseRegistrationManager:onDestroy()");
    }

    public void onCreate() {
        LoggerProvider.getLogger().logDebugMessage(GENERAL, "VBSFirebaseRegistrationManager:onCreate()");

        // The flag is not cleared here, so a device already marked registered sends nothing.
        registerCurrentToken();
    }

    public void registerCurrentToken() {
        registerWithToken(null);
    }

    /**
     * A null token means the current one is fetched first; a non-null token is used as is.
     */
    private void registerWithToken(final String pushToken) {
        LoggerProvider.getLogger().logDebugMessage(GENERAL, "VBSFirebaseRegistrationManager:register() token=" + pushToken);

        // For example, with UCaaS configured, the user logged in and the stored flag true, the
        // method returns without contacting the server.
        if (!isServiceSupported() || !isUserInitialized() || isRegistered()) {
            LoggerProvider.getLogger().logDebugMessage(GENERAL, "VBSFirebaseRegistrationManager:register() no need to register, service supported: " + isServiceSupported() + ", user initialized: " + isUserInitialized() + ", isRegistered:" + isRegistered() );
            return;
        }

        // Register the given token directly, otherwise fetch the current one
        if(pushToken != null) {
            createRegistrar().registerPushmeAsync(pushToken);
        } else {
            createRegistrar().requestPushmeRegistration();
        }

    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * isPiPushEnabled sees the new value straight away.
     */
    public void setPiPushEnabled(boolean enabled) {
        getPreferences().edit()
                .putBoolean("sip_push_pipush_enabled", enabled)
                .apply();
    }

    public void setPushmeEnabled(boolean enabled) {
        getPreferences().edit()
                .putBoolean("sip_push_pushme_enabled", enabled)
                .apply();
    }

    /**
     * Updates preferences with registration status.
     * @param isRegistered flag for updating registration
     */
    public void setRegistered(boolean isRegistered) {
        SharedPreferences prefs = getPreferences();

        prefs.edit()
                .putBoolean("vbs_firebase_registration_is_registered", isRegistered)
                .apply();
    }

    /**
     * A new registrar is made for each request; it keeps no state of its own between calls.
     */
    public PushTokenRegistrar createRegistrar() {
        return new PushTokenRegistrar();
    }

    public SharedPreferences getPreferences() {
        return InfrastructureManager.getInstance().getContext().getSharedPreferences("vbs_firebase_shared_pref", Context.MODE_PRIVATE);
    }

    /**
     * Checks if registration is successful by checking preference value.
     * @return true if registration is successful
     */
    private boolean isRegistered() {
        SharedPreferences prefs = getPreferences();
        // A missing key reads as false, so after clearPreferences the device counts as
        // unregistered.
        return prefs.getBoolean("vbs_firebase_registration_is_registered", false);
    }

    public boolean isServiceSupported() {
        return RetrofitFactory.isEnvironmentSet(UCaaS);
    }

    public boolean isUserInitialized() {
        return AccountManager.getInstance().getSession().isLoggedIn();
    }

    public boolean isPiPushEnabled() {
        SharedPreferences prefs = getPreferences();
        // The defaults differ: before anything is stored, PiPush reads as enabled and PushMe as
        // disabled.
        return prefs.getBoolean("sip_push_pipush_enabled", true);
    }

    public boolean isPushmeEnabled() {
        SharedPreferences prefs = getPreferences();
        return prefs.getBoolean("sip_push_pushme_enabled", false);
    }

    public void onNewToken(final String pushToken) {
        LoggerProvider.getLogger().logDebugMessage(GENERAL, "VBSFirebaseRegistrationManager:onNewToken() pushToken: " + pushToken);

        // The new token replaces whatever was registered, so the flag is cleared first to let the
        // guard in registerWithToken pass.
        setRegistered(false);

        registerWithToken(pushToken);
    }
}
