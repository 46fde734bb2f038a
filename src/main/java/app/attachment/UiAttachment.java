/*
 * Base type for attachments in the messaging UI, each wrapping one Uri, with subclasses deciding
 * how to delete it and how to turn it into an API Attachment. The static helpers copy a local file
 * into shared media storage. On Android Q and newer they use a MediaStore insert that stays
 * pending until the bytes are written. On older releases they copy into a fixed folder on external
 * storage and then request a media scan. isExistsInMediaStore lets subclasses check whether a file
 * with the same name already sits in a given relative directory.
 */
package app.attachment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.messaging2.MessagingUtils;
import app.logging.Logger2;
import app.logging.LoggerProvider;

import com.solvidor.messaging.api.attachments.Attachment;

import lombok.Data;

import app.storage.FileStreamHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Lombok generates the uri getter, equals, hashCode and toString from uri; subclasses that use
 * callSuper build on this equality.
 */
@Data
public abstract class UiAttachment {

    /**
     * Relative paths under the public Pictures and Movies folders; isExistsInMediaStore compares
     * RELATIVE_PATH against these strings by exact equality, so their exact form, trailing slash
     * included, matters.
     */
    protected static final String IMAGES_DIR = Environment.DIRECTORY_PICTURES + "/Northwind Images/";
    protected static final String GIFS_DIR = Environment.DIRECTORY_PICTURES + "/Northwind Gifs/";
    protected static final String VIDEOS_DIR = Environment.DIRECTORY_MOVIES + "/Northwind Videos/";

    protected final Uri uri;

    protected UiAttachment(Uri uri) {
        this.uri = uri;
    }

    /**
     * Absolute folder used below Android Q by every subclass, for videos and GIFs as well as
     * images, both for saving and for the saved-file checks.
     */
    protected static String getEssentialsImagesDir() {
        return Environment.getExternalStorageDirectory() + "/Essentials/Media/Essentials Images/";
    }

    public abstract void delete();

    /**
     * Returns true when at least one row has RELATIVE_PATH equal to directory and DISPLAY_NAME
     * equal to displayName; a null cursor gives false. displayNameColumn only picks the projected
     * column and feeds the log, because the selection always filters on DISPLAY_NAME.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    protected static boolean isExistsInMediaStore(@NonNull Context context,@NonNull String displayNameColumn,@NonNull Uri mediaContentUri, @NonNull String displayName, String directory) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "UiAttachment:isExistsInMediaStore() Media Item DisplayName="+displayNameColumn+". uri to find at="+mediaContentUri.toString()+". File Name= "+displayName);
        boolean result = false;
        final String[] projection = {displayNameColumn, MediaStore.MediaColumns.RELATIVE_PATH};
        final String selection = MediaStore.MediaColumns.RELATIVE_PATH + " = ? and " + MediaStore.MediaColumns.DISPLAY_NAME + " = ?";
        final String[] selectionArgs = new String[]{directory, displayName};
        final ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(
                /*collection*/mediaContentUri,
                /*projection*/projection,
                /*selection*/selection,
                /*selectionArgs*/selectionArgs,
                /*sortOrder*/null);
        if (cursor == null) {
            return result;
        }
        if (cursor.getCount() > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    public static boolean isScopedStorageAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
    }

    /**
     * Returns the new item's content Uri; throws IOException when clearing the pending flag does
     * not update exactly one row.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    protected static Uri saveToMediaStore(@NonNull Context context, @NonNull File file, @NonNull Uri collection, @NonNull String displayName, String mimeType, String relativePath) throws IOException {
        // Add a specific media item.
        final ContentResolver resolver = context.getContentResolver();
        final ContentValues contentValues = new ContentValues();
        // The pending flag keeps the item hidden from other apps until the copy below has
        // finished.
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);

        // Keeps a handle to the new MediaProvider item. The MediaProvider item's URI
        // will be returned by the Insert call.
        final Uri newUrisInMediaStore = resolver.insert(collection, contentValues);
        // Keeps a handle to the stream opened by the ContentResolver.
        final OutputStream outputStream = resolver.openOutputStream(newUrisInMediaStore);
        final FileStreamHelper fileStreamHelper = new FileStreamHelper();
        fileStreamHelper.copyStream(new FileInputStream(file), outputStream);
        outputStream.flush();
        outputStream.close();

        // Clearing first makes the update write only IS_PENDING instead of re-sending name, type
        // and path.
        contentValues.clear();
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);

        if(resolver.update(newUrisInMediaStore, contentValues, null, null)!=1){
            throw new IOException("Error updating IS_PENDING");
        }
        return newUrisInMediaStore;
    }

    /**
     * The collection Uri and relativePath are used only on Q and newer; below Q the file always
     * lands in the fixed external folder under its own name. Returns a content Uri or a
     * scheme-less path Uri, or null after logging any IOException.
     */
    protected static Uri saveToLocalStorage(@NonNull final Context context,@NonNull final File fileToSave, @NonNull final Uri _uriToSaveAt, String mimeType, @NonNull String relativePath) {

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "UiAttachment:saveToLocalStorage() file to save="+fileToSave.getPath()+". uri to save at="+_uriToSaveAt.toString()+". MimeType= "+mimeType);

        try {
            if (isScopedStorageAvailable()) {
                return saveToMediaStore(context, fileToSave, _uriToSaveAt, fileToSave.getName(), mimeType, relativePath);
            }

            final File photosDir = new File(getEssentialsImagesDir());
            photosDir.mkdirs();
            final File outFile = new File(photosDir, fileToSave.getName());
            MessagingUtils.copyStreamToFile(new FileInputStream(fileToSave), outFile);
            // Asks the media scanner to index the copied file so gallery apps can list it.
            MediaScannerConnection.scanFile(context, new String[]{outFile.getPath()}, null, null);
            return Uri.parse(outFile.getPath());
        } catch (IOException e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.MESSAGES,
                    "saveToLocalStorage", e);
            return null;
        }
    }

    /**
     * Builds the API-level Attachment that is sent for this UI item.
     */
    public abstract Attachment toAttachment(@NonNull Context context);

}
