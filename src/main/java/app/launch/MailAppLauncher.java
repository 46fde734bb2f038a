package app.launch;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.logging.LoggerProvider;
import app.logging.Logger2;

import java.util.Collection;

public class MailAppLauncher {

    /**
     * Executes an email flow with mail apps, and no attachment.
     *
     * @param context       context of the apps activity
     * @param mailAddresses string array of which mail addresses to send to
     * @param subject       string for mail subject
     * @param body          string for mail body (text)
     * @param ccAddresses   mail addresses to copy, may be null
     */
    public boolean executeEmail(@NonNull Context context, Collection<String> mailAddresses, String subject, String body, Collection<String> ccAddresses) {
        return executeEmailWithAttachment(context, mailAddresses, subject, body, ccAddresses, null);
    }

    /**
     * Executes an email flow with mail apps, and an attachment and CC (if not null).
     *
     * @param context       context of the apps activity
     * @param mailAddresses string array of which mail addresses to send to
     * @param subject       string for mail subject
     * @param body          string for mail body (text)
     * @param ccAddresses   mail addresses to copy, may be null
     * @param attachment    uri for file to attach
     */
    public boolean executeEmailWithAttachment(@NonNull Context context, Collection<String> mailAddresses, String subject, String body, Collection<String> ccAddresses, Uri attachment) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MailAppLauncher:executeEmail() invoked. mailAddresses size: "
                + ((mailAddresses != null) ? mailAddresses.size() : "null"));
        boolean bRet = false;
        // A null or empty mailAddresses sends nothing and returns false.
        if (mailAddresses != null && !mailAddresses.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // SENDTO with a bare mailto: limits handlers to mail apps. Recipients go in
            // EXTRA_EMAIL, not in the URI.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, mailAddresses.toArray(new String[mailAddresses.size()]));
            if (ccAddresses != null) {
                intent.putExtra(Intent.EXTRA_CC, ccAddresses.toArray(new String[ccAddresses.size()]));
            }
            if (subject != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if (body != null) {
                intent.putExtra(Intent.EXTRA_TEXT, body);
            }
            if (attachment != null) {
                intent.putExtra(Intent.EXTRA_STREAM, attachment);
                intent.setClipData(ClipData.newRawUri("", attachment));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // NEW_TASK allows starting from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Checking resolveActivity first avoids ActivityNotFoundException when no mail app is
            // installed. The method returns true only after startActivity has been called.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                bRet = true;
            } else {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "MailAppLauncher:executeEmail() no mail apps were found.");
            }
        }

        return bRet;
    }
}
