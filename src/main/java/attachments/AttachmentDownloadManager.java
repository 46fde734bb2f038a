/*
 * Starts attachment downloads and, by listening on the app event bus, shows an alert dialog when
 * one of those downloads reports a failure. Each download records its attachment id and sender
 * number in pendingTargets before it starts. onAttachmentDownloadNotification then looks up the
 * id, picks a dialog from the status, and drops the entry. Notifications for ids that are not in
 * the map are ignored, so downloads started elsewhere raise no dialog here. init must run before
 * notifications can arrive, and destroy undoes it.
 */
package attachments;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.netwotk.eMessageType;

import app.events.AppSingleton;
import app.logging.LoggerProvider;
import app.logging.Logger2;
import messaging.events.AttachmentDownloadNotification;
import com.squareup.otto.Subscribe;

/**
 * This class is responsible for downloading an attachment. Failures of downloads started here are reported with a dialog.
 */
public class AttachmentDownloadManager implements AttachmentDownloader
{
    /**
     * Used both to build the dialogs and to resolve and format their strings.
     */
    private Context context;

    /**
     * Maps attachment id to sender number. Because it is keyed by id, a second download of the
     * same attachment overwrites the sender, and one notification clears the entry for both
     * downloads.
     */
    private ArrayMap<String, String> pendingTargets = new ArrayMap<>();

    public AttachmentDownloadManager(Context context)
    {
        this.context = context;
    }

    @Override
    public void downloadAttachment(@NonNull final String accessToken,
                                   @NonNull final String messageServerId,
                                   @NonNull final String senderNumber,
                                   @NonNull final Attachment attachment,
                                   final boolean inlineAttachment,
                                   @NonNull String destinationDirPath,
                                   @Nullable final String socialSenderId,
                                   @NonNull final eMessageType messageType)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DownloadAttachmentsManager:downloadAttachment(). message server id: " + messageServerId + ", attachment: " + attachment);
        // add a new pending target
        pendingTargets.put(attachment.getId(), senderNumber);
        // The entry is stored before the download starts, so a notification for this attachment
        // can be matched as soon as it arrives.
        attachment.downloadAttachment(destinationDirPath, accessToken, messageServerId, socialSenderId, inlineAttachment, messageType);
    }


    /**
     * This will handle any clean up before this class is no longer in use.
     */
    public void destroy()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DownloadAttachmentsManager:destroy() ");
        AppSingleton.getInstance().getBus().unregister(this);
    }

    /**
     * This will init this class and register for events etc...
     */
    public void init()
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "DownloadAttachmentsManager:init() ");
        // Until this registration, the subscriber method receives nothing and failures go
        // unreported. destroy must pair with it to stop delivery to this object.
        AppSingleton.getInstance().getBus().register(this);
    }

    /**
     * Runs on the UI thread because it may build and show a dialog with the stored context.
     */
    @Subscribe
    @UiThread
    public void onAttachmentDownloadNotification(final AttachmentDownloadNotification attachmentDownloadNotification)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "DownloadAttachmentsManager:onAttachmentDownloadNotification(): attachmentDownloadNotification=" + attachmentDownloadNotification);

        final String attachmentId = attachmentDownloadNotification.getAttachmentId();
        // Only downloads started through this object have an entry, so all other notifications
        // fall through with no effect.
        if (pendingTargets.containsKey(attachmentId))
        {
            final String senderNumber = pendingTargets.get(attachmentId);
            // Each of the three failure statuses gets its own dialog. Any other status shows
            // nothing, yet the entry is still removed below, so only the first notification for an
            // id is acted on.
            switch (attachmentDownloadNotification.getDownloadStatus())
            {
                case FAILED:
                {
                    showDownloadFailedDialog();
                }
                break;
                case FAILED_PERMANENT:
                {
                    showPermanentFailureDialog(senderNumber);
                }
                break;
                case FAILED_FILESYSTEM_ERROR:
                {
                    showFilesystemErrorDialog();
                }
                break;
                default:
                    break;
            }

            // Removed after the dialog is shown, so a repeated notification for the same id is
            // ignored.
            pendingTargets.remove(attachmentId);
        }
    }

    private void showDownloadFailedDialog()
    {
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context, R.style.SolvidorAlertGeneralDialogStyle).setTitle(R.string.activity_messages_thread_attachment_download_failed_title).setMessage(R.string.activity_messages_thread_attachment_download_failed_message).setPositiveButton(android.R.string.ok, null).show();
    }

    private void showPermanentFailureDialog(final String senderNumber)
    {
        // A null sender selects the outgoing-message text. Otherwise the sender number is
        // formatted into the message string.
        String message = senderNumber == null ? context.getString(R.string.activity_messages_thread_attachment_download_failed_permanent_outgoing_message) : context.getString(R.string.activity_messages_thread_attachment_download_failed_permanent_message, senderNumber);
        new AlertDialog.Builder(context, R.style.SolvidorAlertGeneralDialogStyle).setTitle(R.string.activity_messages_thread_attachment_download_failed_permanent_title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    private void showFilesystemErrorDialog()
    {
        new AlertDialog.Builder(context, R.style.SolvidorAlertGeneralDialogStyle).setTitle(R.string.activity_messages_thread_attachment_download_failed_filesystem_title).setMessage(R.string.activity_messages_thread_attachment_download_failed_filesystem_message).setPositiveButton(android.R.string.ok, null).show();
    }
}
