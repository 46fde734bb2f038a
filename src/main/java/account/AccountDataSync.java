package account;

import app.account2.UserAccount;

/**
 * Refreshes the signed-in account's data from the server: the user's settings and the app
 * permissions (which switch features on and off).
 */
public final class AccountDataSync {
    private AccountDataSync() {
    }

    public static void sync() {
        UserAccount session = AccountManager.getInstance().getSession();
        if (session == null || !session.isLoggedIn())
            return;
        session.fetchUserSettings(false);
        ValnoRiaPermissionManager.syncValnoRiaPermissions();
    }
}
