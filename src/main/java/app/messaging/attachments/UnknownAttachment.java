/*
 * Placeholder attachment for a type that is not recognised: it reports the unknown type and
 * provides no content. Most operations return null or do nothing, so callers must null-check the
 * stream, the saved file, the thumbnail string and the metadata.
 */
package app.messaging.attachments;

import android.content.Context;

import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.attachments.AttachmentMetaData;
import com.solvidor.messaging.attachments.eAttachmentType;

import java.io.File;
import java.io.InputStream;

/**
 * Representation class for an unknown attachment type.
 */

public class UnknownAttachment extends Attachment {
    /**
     * The parent constructor takes its arguments in the reverse order (isOutgoing first).
     */
    public UnknownAttachment(AttachmentMetaData amd, boolean isOutgoing) {
        super(isOutgoing, amd);
    }

    /**
     * A null subdirectory means that no storage location is defined.
     */
    @Override
    protected String getStorageSubdirectory() {
        return null;
    }

    @Override
    public eAttachmentType getType() {
        return eAttachmentType.unknown;
    }

    @Override
    public InputStream openStream(Context context) {
        // No stream available
        return null;
    }

    @Override
    public File saveToDeviceStorage(Context context, InputStream inputStream) {
        // Nothing is saved
        return null;
    }

    @Override
    public String getThumbnailAsString() {
        // No thumbnail content
        return null;
    }

    @Override
    public void createThumbnail(Context context) {
        // No thumbnail is created
    }

    @Override
    public void cancel(String reason) {
        // Not cancellable
    }

    /**
     * forceRefresh has no effect; the result is always null.
     */
    @Override
    public String createMetaData(boolean forceRefresh) {
        return null;
    }
}
