package attachment;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvidor.timetocall.SolvidorMobile;

/**
 * The attachment switches of the QA screen: no size limit on attachments, and no clean-up of
 * attachment drafts. Kept in the app's preferences on this device; both start off.
 */
public class AttachmentSettings {

    private static SharedPreferences prefs() {
        return SolvidorMobile.getInstance().getApplicationContext().getSharedPreferences("ATTACHMENT_SETTINGS", Context.MODE_PRIVATE);
    }

    public static boolean isNoLimitAttachments() {
        return prefs().getBoolean("no_limit_attachments", false);
    }

    public static void setNoLimitAttachments(boolean value) {
        prefs().edit().putBoolean("no_limit_attachments", value).apply();
    }

    public static boolean isNoAttachmentDraftsCleanup() {
        return prefs().getBoolean("no_attachment_drafts_cleanup", false);
    }

    public static void setNoAttachmentDraftsCleanup(boolean value) {
        prefs().edit().putBoolean("no_attachment_drafts_cleanup", value).apply();
    }
}
