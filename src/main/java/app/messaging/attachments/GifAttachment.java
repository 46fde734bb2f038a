/*
 * Document attachment fixed to the gif type, stored in a "Gifs" subdirectory, and not cancellable.
 */
package app.messaging.attachments;

import android.net.Uri;

import com.solvidor.messaging.api.attachments.DocumentAttachment;
import com.solvidor.messaging.attachments.AttachmentMetaData;
import com.solvidor.messaging.attachments.eAttachmentType;

public class GifAttachment extends DocumentAttachment {
    /**
     * Rebuilds an attachment from stored metadata; isOutgoing marks the direction.
     */
    public GifAttachment(AttachmentMetaData attachmentMetaData, boolean isOutgoing) {
        super(attachmentMetaData, isOutgoing);
    }

    /**
     * Creates an attachment from a local Uri, taking its mime type from the gif attachment type.
     */
    public GifAttachment(Uri image, String filename, long fileSize) {
        super(image, eAttachmentType.gif.getMimeType(), filename, fileSize);
    }

    /**
     * Every call throws a RuntimeException, so callers must not try to cancel a gif.
     */
    @Override
    public void cancel(String reason) {
        throw new RuntimeException(GifAttachment.class.getSimpleName() + " is not cancellable");
    }

    @Override
    public String getStorageSubdirectory() {
        return "Gifs";
    }

    @Override
    public eAttachmentType getType() {
        return eAttachmentType.gif;
    }
}
