/*
 * Process-wide holder for the invite-banner flag, stored in a private SharedPreferences file. init
 * must run before getInstance is used, because getInstance returns null until then; later init
 * calls keep the first instance. The banner flag defaults to shown.
 */
package invite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.logging.Logger2;
import app.logging.LoggerProvider;

public class InvitePreferences {
    private static final String KEY_SHOW_INVITE_BANNER_CONTACTS = "KEY_SHOW_INVITE_BANNER_CONTACTS";
    @SuppressLint("StaticFieldLeak")
    private static InvitePreferences instance;
    private final Context appContext;

    private InvitePreferences(@NonNull Context context) {
        // Only the application context is kept, so the static instance retains no Activity.
        appContext = context.getApplicationContext();
    }

    public static InvitePreferences getInstance() {
        return instance;
    }

    private SharedPreferences getPreferences() {
        // Looked up on each call; Android caches SharedPreferences per file name, so repeated
        // lookups are cheap.
        return appContext.getSharedPreferences("invite_team_member_pref", Context.MODE_PRIVATE);
    }


    public static synchronized void init(@NonNull Context appContext) {
        // Synchronized so concurrent init calls create a single instance.
        if (instance == null) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "InvitePreferences:init() creating instance");
            instance = new InvitePreferences(appContext);
        }
    }

    public void setShowInviteBanner(boolean showBanner) {
        getPreferences().edit()
                .putBoolean(KEY_SHOW_INVITE_BANNER_CONTACTS, showBanner)
                .apply();
    }

    public boolean isShowInviteBanner() {
        // Returns true until setShowInviteBanner has stored a value.
        return getPreferences().getBoolean(KEY_SHOW_INVITE_BANNER_CONTACTS, true);
    }
}
