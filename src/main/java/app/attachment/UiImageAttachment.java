/*
 * Attachment for still images, plus static helpers for naming, saving, locating and sizing image
 * thumbnails. Saving goes to the images collection under the IMAGES relative folder. Deletion
 * removes only file-path sources. toAttachment passes on the MIME type, name and size read from
 * the Uri.
 */
package app.attachment;

import android.Manifest.permission;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.vocalocity.Administration.R;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.api.attachments.ImageAttachment;
import com.solvidor.timetocall.permissions.PermissionManager;

import attachment.AttachmentItem;
import attachment.AttachmentUtil;

import lombok.EqualsAndHashCode;

import java.io.File;
import java.util.UUID;

@EqualsAndHashCode(callSuper = true)
public class UiImageAttachment extends UiAttachment {

    public UiImageAttachment(@NonNull Uri uri) {
        super(uri);
    }

    /**
     * Gives a random name such as a 36-character UUID followed by ".jpg", so repeated captures do
     * not collide.
     */
    public static String generateFileName() {
        return UUID.randomUUID().toString() + ".jpg";
    }

    /**
     * Below Q, and only when write permission is granted, returns the shared external folder; in
     * every other case it returns the app's external cache directory path.
     */
    public static String getSaveDirectory(@NonNull Context context) {
        if (!UiAttachment.isScopedStorageAvailable() && PermissionManager.getInstance().forPermission(permission.WRITE_EXTERNAL_STORAGE).isGranted()) {
            return UiAttachment.getEssentialsImagesDir();
        } else {
            return context.getExternalCacheDir().getPath();
        }
    }

    /**
     * Below Q the saved copy must exist in the shared folder with the same length.
     */
    public static boolean isImageSaved(@NonNull Context context, @NonNull File file) {
        final boolean result;
        if (UiAttachment.isScopedStorageAvailable()) {
            result = isExistsInMediaStore(context, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file.getName(), IMAGES_DIR);
        } else {
            final File newfile = new File(UiAttachment.getEssentialsImagesDir(), file.getName());
            result = newfile.exists() && (newfile.length() == file.length());
        }
        return result;
    }

    /**
     * Plain string prefix test against the shared folder path.
     */
    public static boolean isInEssentialsDir(@NonNull String path) {
        return path.startsWith(UiAttachment.getEssentialsImagesDir());
    }

    public static boolean isContentUri(@NonNull Uri uri) {
        return ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme());
    }

    public static Uri saveImage(@NonNull Context context, @NonNull File file) {
        return saveToLocalStorage(context, file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*", IMAGES_DIR);
    }

    /**
     * Width is fixed to the dimension and height keeps the aspect ratio, capped at 4/3 of the
     * width. With a 300px dimension, a 1000x2000 image gives 600, capped to 400, and a 1000x500
     * image gives 150. Multiplying before dividing limits integer truncation.
     */
    public static void setScaledThumbnail(@NonNull ImageView imageView, @NonNull Bitmap image) {
        final int maxWidth = imageView.getResources().getDimensionPixelSize(R.dimen.messages_thread_image_dimen);
        final int width = maxWidth;
        final int height = (image.getHeight() * width / image.getWidth());
        final int maxHeight = maxWidth * 4 / 3;

        setViewSize(imageView, width, height > maxHeight ? maxHeight : height);
    }

    /**
     * Mutates the view's existing LayoutParams, so the view must already have them.
     */
    public static void setViewSize(@NonNull ImageView imageView, int width, int height) {
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = height;
    }

    @Override
    public void delete() {
        // Same rule as GIFs: only non-content Uris are deleted as local files.
        if (!isContentUri(uri)) {
            new File(uri.getPath()).delete();
        }
    }

    @Override
    public Attachment toAttachment(Context context) {
        final AttachmentItem metadata = AttachmentUtil.getMetadata(context, uri);

        return new ImageAttachment(uri, metadata.mimeType, metadata.fileName, metadata.fileSize);
    }

}
