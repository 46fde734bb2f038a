/*
 * Contract for starting the download of one message attachment into a destination directory, given
 * an access token and message details. Unlike the implementing manager, this contract puts no
 * nullness annotation on senderNumber.
 */
package attachments;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.netwotk.eMessageType;

public interface AttachmentDownloader
{
    void downloadAttachment(@NonNull final String accessToken,
                            @NonNull final String messageServerId,
                            final String senderNumber,
                            @NonNull final Attachment attachment,
                            final boolean inlineAttachment,
                            @NonNull String destinationDirPath,
                            @Nullable final String socialSenderId,
                            @NonNull final eMessageType messageType);
}
