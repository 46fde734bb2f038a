/*
 * Builds and holds one shared account context: the app Context, the signed-in UserAccount session,
 * a CallBlockManager, a UserSecurity wrapper and a DeviceInfoCaller. Callers reach it through
 * getInstance(), and init(Context) must run first, because until then every getter returns null.
 * init also installs TokenAuthenticator into RetrofitFactory, and that authenticator reads the
 * session back through this singleton. reset() clears the session properties, the blocked numbers
 * and the permission state held by ValnoRiaPermissionManager.
 */
package account;

import app.account.InfrastructureManager;
import android.annotation.SuppressLint;
import android.content.Context;

import app.account2.CallBlockManager;
import app.account2.DeviceInfoCaller;
import app.account2.UserAccount;
import app.account2.UserSecurity;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;

public class AccountManager {

    /**
     * Volatile so that a thread passing the unlocked check in getInstance never sees a partly
     * built object; the lint suppression is needed because the singleton keeps a Context.
     */
    @SuppressLint("StaticFieldLeak")
    private volatile static AccountManager instance;

    private Context context;

    private CallBlockManager callBlockManager;
    private UserAccount session;
    private UserSecurity userSecurity;
    private DeviceInfoCaller deviceInfoCaller;

    private static final Object lock = new Object();

    private AccountManager() {

    }

    public static AccountManager getInstance() {

        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both saw null from each creating one.
        if( instance == null ) {

            synchronized ( lock ) {

                if( instance == null ) {

                    instance = new AccountManager();
                }
            }
        }

        return instance;
    }

    /**
     * Requires init to have run first; before that, session and callBlockManager are null.
     */
    public void reset() {

        this.session.clearProperties();
        this.callBlockManager.clearBlockedNumbers();
        // This also wipes the ValnoRiaPermissionManager preferences file, which is opened through
        // getContext(), so context must still be set here.
        ValnoRiaPermissionManager.reset();
    }


    public Context getContext() {

        return this.context;
    }

    public CallBlockManager getCallBlockManager() {

        return callBlockManager;
    }

    public UserAccount getSession() {

        return session;
    }

    public UserSecurity getUserSecurity() {

        return this.userSecurity;
    }

    /**
     * Each call replaces the session and every manager with new objects, so references taken from
     * earlier getter calls no longer match what this class holds.
     */
    public void init( Context context ) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT,
                "AccountManager:init() - Account version is 1.1.388, Infrastructure version is 2.5.541");

        this.context = context;

        RetrofitFactory.setAuthenticator( new TokenAuthenticator() );

        this.session = new UserAccount();
        // The infrastructure (bus registration, sync) reads the signed-in account through this.
        InfrastructureManager.getInstance().setAccountData(this.session);
        this.callBlockManager = new CallBlockManager();
        // userSecurity wraps the session created just above, so the session must be assigned first.
        this.userSecurity = new UserSecurity( this.session );
        this.deviceInfoCaller = new DeviceInfoCaller();
    }

    public void requestDeviceInfo() {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT,
                "AccountManager:requestDeviceInfo()");
         // deviceInfoCaller is null until init has run.
         deviceInfoCaller.fetchDeviceInfo(getSession());
    }
}
