/*
 * Static helpers that turn attachment Uris into MIME types, display labels, size strings and
 * metadata, copy content into the app cache, and open it in another app. MIME lookup tries the
 * ContentResolver first, then the extension map, and re-reads video types from the media itself.
 * Metadata comes from a File for file: Uris and from a ContentResolver query otherwise. Label text
 * comes from getTypeDescription, which falls back on the mimeTypeLabels table that the static
 * block fills once when the class loads. The caching helpers return null on the failures they
 * catch.
 */
package attachment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.bumptech.glide.Glide;
import com.vocalocity.Administration.R;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.attachments.eAttachmentType;

import app.attachment.UiAttachment;
import app.attachment.UiDocumentAttachment;
import app.attachment.UiGifAttachment;
import app.attachment.UiImageAttachment;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messaging.MessagingUtils;
import app.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public final class AttachmentUtil {
    /**
     * Maps a MIME type to a label string resource and is shared by all callers; only initMimeTypes
     * fills it, through putMimeTypes, which rejects duplicates.
     */
    private static HashMap<String, Integer> mimeTypeLabels = new HashMap<>();
    /**
     * Label for MIME types with no entry; it is public and mutable, and getTypeDescription and
     * getMimeTypeStringRes read it on each call.
     */
    @VisibleForTesting
    public static int defaultTypeString = R.string.attachment_list_fragment_unknown;

    static {
        // Runs once at class load; a duplicate type makes putMimeTypes throw here, which fails
        // class initialization.
        initMimeTypes();
    }

    /**
     * Picks the 1024-based unit from the logarithm: 1536 gives log1024 ≈ 1.06, so group 1 and
     * 1536/1024 = 1.5, which prints "1.5 KB"; 1023 stays in group 0 as "1,023 B". Zero and
     * negative sizes skip the logarithm and return fixed text with no space.
     */
    public static String formatFileSize(long sizeInBytes) {
        if (sizeInBytes <= 0)
            return "0B";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(sizeInBytes) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(sizeInBytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    /**
     * Cuts from the last dot onward: "a.tar.gz" gives "a.tar", ".bashrc" gives an empty string,
     * and a name with no dot comes back unchanged.
     */
    public static String stripExtension(String name) {
        String output = name;
        int lastDot = name.lastIndexOf(".");
        if (lastDot != -1) {
            output = name.substring(0, lastDot);
        }

        return output;
    }

    public static String getFileExtension(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        // When the platform helper finds nothing, take everything after the last dot of the whole
        // string; with no dot, the empty result stands.
        if (extension.isEmpty()) {
            int indexOfDot = path.lastIndexOf('.');
            if (indexOfDot >= 0) {
                extension = path.substring(indexOfDot + 1);
            }
        }
        return extension;
    }

    /**
     * A random UUID gives each cached copy of one Uri a distinct name and keeps the Uri's own
     * extension when it has one: ".../photo.png" gives "<uuid>.png", while ".../12345" with
     * default "jpg" gives "<uuid>.jpg".
     */
    private static String generateCacheFileName(Uri uri, String defaultExt) {
        String uuidString = UUID.randomUUID().toString();
        String extension = getUriExtension(uri);
        extension = extension != null ? extension : defaultExt;
        return uuidString + "." + extension;
    }

    /**
     * Tries the ContentResolver type, then the extension map, and otherwise returns an empty
     * string; the map result can be null for an extension it doesn't know.
     */
    public static String getMimeType(@NonNull Uri uri, Context context) {
        String mimeType = context.getContentResolver().getType(uri);
        if (!StringUtils.isEmpty(mimeType)) {
            return mimeType;
        }
        String extension = getFileExtension(uri.toString());
        if (!StringUtils.isEmpty(extension)) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            // Video types found by extension are replaced by the type the retriever reads from the
            // content, which is empty if the retriever throws.
            if (!StringUtils.isEmpty(mimeType) && mimeType.startsWith("video/")) {
                return getVideoMimeType(uri, context);
            } else {
                return mimeType;
            }
        }
        return "";
    }

    /**
     * Returns a new array of every registered MIME type in HashMap order; writing to the array
     * leaves the table unchanged.
     */
    public static String[] getMimeTypeKeys() {
        return mimeTypeLabels.keySet().toArray(new String[mimeTypeLabels.size()]);
    }

    /**
     * Helper function to extract file name from Uri.
     *
     * @param uri - file uri
     * @return file name
     */
    public static String getFileNameFromUri(Uri uri) {
        String uriString = uri.toString();
        int index = uriString.lastIndexOf('/');
        if (index == -1) {
            return uriString;
        } else {
            return uriString.substring(index + 1);
        }
    }

    /**
     * Copy document to cache
     *
     * @param uri Uri resource
     * @return document attachment, or null if copying failed
     */
    @Nullable
    public static UiDocumentAttachment saveToCache(Context context, Uri uri, String name, InputStream inputStream) {
        // Only when getMetadata gives null does the content get copied below; for file: Uris it
        // builds metadata directly, so the copy is reached through a failed or empty content
        // query.
        if (AttachmentUtil.getMetadata(context, uri) != null) {
            return new UiDocumentAttachment(AttachmentUtil.getMetadata(context, uri));
        }
        try {
            // Joins the Uri's last path segment, a dot and the given name: segment "42" with name
            // "report.pdf" gives "42.report.pdf".
            File outputFile = new File(context.getCacheDir().getPath() + "/" + uri.getLastPathSegment() + "." + name);
            // A segment or name containing ".." can resolve outside the cache directory; that case
            // becomes the IOException caught below, and the method returns null.
            if (!isInsideDirectory(context.getCacheDir(), outputFile)) {
                throw new IOException("Cache file path outside of cache directory");
            }
            app.messaging2.MessagingUtils.copyStreamToFile(inputStream, outputFile);
            Uri documentUri = Uri.parse(outputFile.toURI().toString());
            return new UiDocumentAttachment(documentUri);
        } catch (IOException e) {
            LoggerProvider.getLogger().logFormattedError(Logger2.LogCategory.ACTIVITIES, "file not found ",e);
        }
        return null;
    }


    /**
     * Canonical paths resolve ".." first, and the trailing separator stops a sibling such as
     * "/data/cache2/x" from passing as inside "/data/cache".
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String directoryPath = directory.getCanonicalPath();
        if (!directoryPath.endsWith(File.separator)) {
            directoryPath = directoryPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(directoryPath);
    }

    @Nullable
    public static UiAttachment cacheImage(Context context, Uri uri, String mimeType) {
        try {
            // A case-insensitive match on the GIF MIME type; any other type, null included, is
            // cached as an image whose default extension is jpg.
            boolean getGif = eAttachmentType.gif.getMimeType().equalsIgnoreCase(mimeType);
            // Integer.MIN_VALUE for both sizes asks Glide for the original size, and get() blocks
            // this thread until the download finishes or fails.
            File file = Glide.with(context)
                    .download(uri)
                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();

            String basePath = context.getCacheDir() + "/";
            String newPath = basePath + AttachmentUtil.generateCacheFileName(uri, getGif ? "gif" : "jpg");
            File newFile = new File(newPath);
            // When the rename to the UUID name fails, the method returns null, as it does on any
            // exception, so callers must handle null.
            if (file.renameTo(newFile)) {
                Uri newUri = Uri.parse(newFile.toURI().toString());
                file.delete();

                if (getGif) {
                    return new UiGifAttachment(newUri);
                } else {
                    return new UiImageAttachment(newUri);
                }
            } else {
                return null;
            }

        } catch (Exception e) {
            LoggerProvider.getLogger().logFormattedError(Logger2.LogCategory.ACTIVITIES, "file not found ",e);
            return null;
        }
    }

    /**
     * Null means no usable extension: there is no dot in the last segment, or the dot is its last
     * character, as in "file.".
     */
    private static String getUriExtension(Uri uri) {
        String uriString = getFileNameFromUri(uri);
        String extension = null;
        // Get the last portion of the file
        if (uriString.contains(".")) {
            extension = uriString.substring(uriString.lastIndexOf(".") + 1);
        }
        if (extension != null && extension.equals("")) {
            extension = null;
        }
        return extension;
    }


    /**
     * The scheme picks the source: file: Uris are read from disk, and everything else, including a
     * null Uri or one without a scheme, goes to the content query, which gives null on failure.
     */
    public static AttachmentItem getMetadata(Context context, final Uri uri) {
        if (uri != null && uri.getScheme() != null && uri.getScheme().equals("file")) {
            return metadataFromFile(uri, context);
        } else {
            return metadataFromContent(context, uri);
        }
    }

    @NonNull
    public static AttachmentItem metadataFromAttachment(Context context, final Attachment attachment) {
        // The label goes through the same getTypeDescription path as content metadata; the size is
        // taken from the attachment's data size.
        String documentType = getTypeDescription(context, attachment.getMimeType());
        AttachmentItem output = new AttachmentItem(
                attachment.getOriginalUri(),
                attachment.getMimeType(),
                documentType,
                attachment.getFileName());
        output.setSize(attachment.getDataSize());
        return output;
    }

    /**
     * Returns an empty string when the source can't be read or the duration isn't a number; the
     * retriever is released in finally on both paths.
     */
    public static String getVideoDuration(Context context, Uri videoUri) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        String videoDurationStr = "";
        try {
            metadataRetriever.setDataSource(context, videoUri);
            long videoDuration = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // 125000 ms gives 125 whole seconds, sec = 125 % 60 = 5 and min = (125000 - 5) / 1000
            // / 60 = 2 after integer division, so the result is "02:05".
            long miliSec = videoDuration / 1000;
            long sec = miliSec % 60;
            long min = (videoDuration - sec) / 1000 / 60;
            videoDurationStr = String.format(Locale.US, "%02d:%02d", min, sec);
        } catch (Exception exception) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES,"AttachmentUtil.getVideoDurationFromUri(), could not extract video duration, " + exception.getMessage());
        } finally {
            try {
                metadataRetriever.release();
            } catch (IOException e) {
                LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "AttachmentUtil: could not release the retriever, " + e.getMessage());
            }

        }
        return videoDurationStr;
    }

    /**
     * Reads the container's MIME type from the media itself; the result stays empty if the
     * retriever throws, and the retriever is released either way.
     */
    public static String getVideoMimeType(Uri videoUri, Context context) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        String videoMimeType = "";
        try {
            metadataRetriever.setDataSource(context, videoUri);
            videoMimeType = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        } catch (Exception exception) {
            LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES ,"AttachmentUtil.getVideoMimeTypeFromUri(), could not extract video mime type, " + exception.getMessage());
        } finally {
            try {
                metadataRetriever.release();
            } catch (IOException e) {
                LoggerProvider.getLogger().logError(Logger2.LogCategory.MESSAGES, "AttachmentUtil: could not release the retriever, " + e.getMessage());
            }
        }
        return videoMimeType;
    }


    /**
     * Related MIME types share one label resource: every Word variant maps to the doc label, and
     * the CSV types reuse the spreadsheet label.
     */
    private static void initMimeTypes() {
        putMimeTypes(new String[]{"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.template", "application/vnd.ms-word.document.macroEnabled.12",
                "application/vnd.ms-word.template.macroEnabled.12"}, R.string.attachment_list_fragment_doc);

        putMimeTypes(new String[]{"application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.template", "application/vnd.ms-excel.sheet.macroEnabled.12",
                "application/vnd.ms-excel.template.macroEnabled.12", "application/vnd.ms-excel.addin.macroEnabled.12",
                "application/vnd.ms-excel.sheet.binary.macroEnabled.12"}, R.string.attachment_list_fragment_xsl);

        putMimeTypes(new String[]{"application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/vnd.openxmlformats-officedocument.presentationml.template",
                "application/vnd.openxmlformats-officedocument.presentationml.slideshow", "application/vnd.ms-powerpoint.addin.macroEnabled.12",
                "application/vnd.ms-powerpoint.presentation.macroEnabled.12", "application/vnd.ms-powerpoint.template.macroEnabled.12",
                "application/vnd.ms-powerpoint.slideshow.macroEnabled.12"}, R.string.attachment_list_fragment_ppt);

        putMimeTypes(new String[]{"text/csv", "text/comma-separated-values", "text/x-csv"}, R.string.attachment_list_fragment_xsl);

        putMimeTypes(new String[]{"application/rtf", "text/plain", "plain/txt"}, R.string.attachment_list_fragment_txt);

        mimeTypeLabels.put("application/pdf", R.string.attachment_list_fragment_pdf);

        putMimeTypes(new String[]{"video/mp4", "video/avi", "video/3gpp", "video/3gpp2", "video/x-msvideo", "video/x-sgi-movie",
                "video/x-ms-wmv", "video/x-matrosk"}, R.string.attachment_list_fragment_video);

    }

    /**
     * A type is previewable when MessagingUtils supports it, when it starts with "image", or when
     * it starts with "media" and the Uri's path segments lack "file"; an empty type is not.
     */
    public static boolean isPreviewable(@NonNull Uri uri, Context context) {
        String mimeType = getMimeType(uri, context);
        if (!StringUtils.isEmpty(mimeType)) {
            if (MessagingUtils.isSupportedAttachment(mimeType)) {
                return true;
            } else if (mimeType.startsWith("image")) {
                return true;
            } else {
                return mimeType.startsWith("media") && !uri.getPathSegments().contains("file");
            }
        }
        return false;
    }

    /**
     * Decides from the name's extension alone and never touches content or the resolver.
     */
    public static boolean isPreviewableFile(String fileName) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(fileName));
        return MessagingUtils.isSupportedAttachment(mime);
    }

    /**
     * Reads the first row only; a missing column makes getColumnIndexOrThrow throw, and that
     * failure, like any other, is logged at debug level and gives null, as an empty cursor does.
     */
    private static AttachmentItem metadataFromContent(Context context, final Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                String documentType = getTypeDescription(context, mimeType);
                AttachmentItem documentMetaData = new AttachmentItem(uri, mimeType, documentType, name);
                int sizeIndex = cursor.getColumnIndexOrThrow(OpenableColumns.SIZE);
                // A null SIZE value leaves the item's size unset instead of failing.
                if (!cursor.isNull(sizeIndex)) {
                    String size = cursor.getString(sizeIndex);
                    long docSize = Long.parseLong(size);
                    documentMetaData.setSize(docSize);
                }
                return documentMetaData;
            }
        } catch (Throwable throwable) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES ,"AttachmentUtil:metadataFromContent() throwable: " + throwable);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @NonNull
    public static AttachmentItem metadataFromFile(Uri uri, Context context) {
        File file = new File(uri.getPath());
        long fileSize = file.length();
        String fileName = file.getName();
        String mimeType = getMimeType(uri, context);
        String documentType = getFileExtension(uri.toString());
        AttachmentItem documentMetaData = new AttachmentItem(uri, mimeType, documentType, fileName);
        documentMetaData.setSize(fileSize);
        return documentMetaData;
    }

    /**
     * Prefers the uppercased platform extension, so "application/pdf" gives "PDF"; only types the
     * platform can't map fall back to the table label and then to defaultTypeString.
     */
    public static String getTypeDescription(Context context, String mimeType) {
        String type = context.getString(defaultTypeString);
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (extension == null) {
            if (mimeTypeLabels.containsKey(mimeType)) {
                type = context.getString(mimeTypeLabels.get(mimeType));
            }
        } else {
            type = extension.toUpperCase(Locale.US);
        }
        return type;
    }

    /**
     * Does the same table lookup as getTypeDescription but returns the resource id.
     */
    public static int getMimeTypeStringRes(String mimeType) {
        if (mimeTypeLabels.containsKey(mimeType)) {
            return mimeTypeLabels.get(mimeType);
        } else {
            return defaultTypeString;
        }
    }

    public static void openFile(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, mimeType);
        // When nothing handles the given type, the method retries once with a null type so any
        // viewer of the Uri can match; that call ends the recursion with a toast if it also finds
        // nothing.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            if (mimeType == null) {
                Toast.makeText(context, context.getText(R.string.toast_attachments_no_file_viewer), Toast.LENGTH_SHORT).show();
            } else {
                openFile(context, uri, null);
            }

        }
    }

    /**
     * Each type is checked before it is inserted, so a duplicate throws only after the earlier
     * types in the same array are stored.
     */
    static void putMimeTypes(String[] mimeTypes, Integer resId) {
        for (String type : mimeTypes) {
            if (mimeTypeLabels.containsKey(type)) {
                throw new IllegalArgumentException("Error adding existing mime type: " + type);
            }
            mimeTypeLabels.put(type, resId);
        }
    }
}
