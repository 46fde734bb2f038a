/*
 * Attachment for a file picked from any source. toAttachment yields a VideoAttachment when
 * MessagingUtils accepts the MIME type and a DocumentAttachment otherwise. Metadata is resolved on
 * first use when only a Uri was given. The static helpers check for and save videos under the
 * Movies relative folder.
 */
package app.attachment;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.api.attachments.DocumentAttachment;
import com.solvidor.messaging.api.attachments.VideoAttachment;

import app.messaging.MessagingUtils;

import attachment.AttachmentItem;
import attachment.AttachmentUtil;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.File;

@Data
@EqualsAndHashCode(callSuper = true)
public class UiDocumentAttachment extends UiAttachment {

    AttachmentItem uriMetaData;

    public UiDocumentAttachment(@NonNull Uri uri) {
        super(uri);
    }

    public UiDocumentAttachment(@NonNull AttachmentItem uriMetaData) {
        super(uriMetaData.uri);
        this.uriMetaData = uriMetaData;
    }

    /**
     * Below Q this checks the shared images folder and counts a file as saved only when sizes
     * match, so a same-named 10-byte copy of a 12-byte file gives false.
     */
    public static boolean isVideoSaved(@NonNull Context context, @NonNull File file) {
        final boolean result;
        if (UiAttachment.isScopedStorageAvailable()) {
            result = isExistsInMediaStore(context, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file.getName(), VIDEOS_DIR);
        } else {
            final File newfile = new File(UiAttachment.getEssentialsImagesDir(), file.getName());
            result = newfile.exists() && (newfile.length() == file.length());
        }
        return result;
    }

    public static Uri saveVideo(@NonNull Context context, @NonNull File file, String mimeType) {
        return saveToLocalStorage(context, file, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mimeType, VIDEOS_DIR);
    }

    @Override
    public void delete() {
    }

    @Override
    public Attachment toAttachment(@NonNull Context context) {
        // Uses the stored MIME type when metadata exists, otherwise resolves it from the Uri; the
        // result also chooses which metadata loader runs next.
        final boolean isSupportedAttachment = MessagingUtils.isSupportedAttachment(uriMetaData == null ? AttachmentUtil.getMimeType(uri, context) : uriMetaData.mimeType);
        if(uriMetaData == null){
            uriMetaData = isSupportedAttachment ? AttachmentUtil.metadataFromFile(uri, context): AttachmentUtil.getMetadata(context, uri);
        }
        return isSupportedAttachment
                ? new VideoAttachment(uriMetaData.uri, uriMetaData.mimeType, uriMetaData.fileName,
                uriMetaData.fileSize) :
                new DocumentAttachment(uriMetaData.uri, uriMetaData.mimeType, uriMetaData.fileName, uriMetaData.fileSize);
    }

}
