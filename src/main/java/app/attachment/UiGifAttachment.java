/*
 * Attachment for a local or content GIF. It saves into the GIFS folder of the images collection,
 * checks whether a copy already exists there, and deletes only file-path sources. toAttachment
 * reads name and size from the Uri.
 */
package app.attachment;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.attachments.eAttachmentType;

import attachment.AttachmentItem;
import attachment.AttachmentUtil;

import app.messaging.attachments.GifAttachment;

import java.io.File;

public class UiGifAttachment extends UiAttachment {

    public UiGifAttachment(@NonNull Uri uri) {
        super(uri);
    }

    /**
     * Same check as for images but against the GIF relative folder; below Q it compares name and
     * length in the shared images folder.
     */
    public static boolean isGifSaved(@NonNull Context context, @NonNull File file) {
        final boolean result;
        if (UiAttachment.isScopedStorageAvailable()) {
            result = isExistsInMediaStore(context, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file.getName(), GIFS_DIR);
        } else {
            final File newfile = new File(UiAttachment.getEssentialsImagesDir(), file.getName());
            result = newfile.exists() && (newfile.length() == file.length());
        }
        return result;
    }

    /**
     * Scheme comparison ignores case, so "CONTENT" also counts.
     */
    public static boolean isContentUri(@NonNull Uri uri) {
        return ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme());
    }

    public static Uri saveGif(@NonNull Context context, @NonNull File file) {
        return saveToLocalStorage(context, file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, eAttachmentType.gif.getMimeType(), GIFS_DIR);
    }

    /**
     * Content Uris are left untouched; any other Uri's path is treated as a local file and
     * deleted, and the boolean result is ignored.
     */
    @Override
    public void delete() {
        if (!isContentUri(uri)) {
            new File(uri.getPath()).delete();
        }
    }

    /**
     * Equality requires another UiGifAttachment, so a GIF and a different subtype holding the same
     * Uri are never equal; the Uri itself is compared by the base equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof UiGifAttachment)) {
            return false;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Only name and size come from the metadata; the MIME type is left to GifAttachment.
     */
    @Override
    public Attachment toAttachment(Context context) {
        final AttachmentItem metadata = AttachmentUtil.getMetadata(context, uri);
        return new GifAttachment(uri, metadata.fileName, metadata.fileSize);
    }
}
