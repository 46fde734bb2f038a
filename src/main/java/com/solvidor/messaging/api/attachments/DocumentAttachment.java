/*
 * Stores a document attachment as a file inside its own timestamped folder under the "Documents"
 * storage directory, and reads the outgoing content straight from the original content URI.
 * saveToDeviceStorage returns an existing file at internalFullPath without touching the input.
 * Otherwise it builds a path with createAndSetInternalPath, then copies the stream into that file.
 * createAndSetInternalPath relies on the base class's createPrivateAppStorageDir to fill
 * privateAppStorage before it appends a timestamp folder and the bare file name.
 */
package com.solvidor.messaging.api.attachments;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.WorkerThread;

import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.attachments.AttachmentMetaData;
import com.solvidor.messaging.attachments.eAttachmentType;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.messaging2.MessagingUtils;
import app.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class DocumentAttachment
extends Attachment {
    @Override
    public void cancel(String messageId) {
        MessagingManager.getInstance().stopListening(messageId);
    }

    /**
     * Documents get no thumbnail, so the thumbnail field keeps whatever the constructor or
     * metadata gave it.
     */
    @Override
    public void createThumbnail(Context context) {}

    @Override
    public String getStorageSubdirectory() {
        return "Documents";
    }

    @Override
    public String getThumbnailAsString() {
        // A null here is what createMetaData(true) stores as the thumbnail string for documents.
        return null;
    }

    @Override
    @WorkerThread
    public InputStream openStream(Context context) throws FileNotFoundException {
        // Reads through the ContentResolver from originalUri; a missing source throws
        // FileNotFoundException, which the base getInputStream catches and turns into null.
        return context.getContentResolver().openInputStream(this.originalUri);
    }

    @Override
    public eAttachmentType getType() {
        return eAttachmentType.document;
    }

    @Override
    public File saveToDeviceStorage(Context context, InputStream input) {
        // An already stored file is returned as is, and the input stream is left unread.
        if (isExistsOnStorage()) {
            return new File(getInternalFullPath());
        }

        // A path is generated only when none is set; a set path whose file is missing is written
        // to directly.
        if (StringUtils.isEmpty(internalFullPath)) {
            createAndSetInternalPath(context);
        }
        File targetFile = null;
        try {
            targetFile = new File(internalFullPath);
            MessagingUtils.copyStreamToFile(input, targetFile);
        } catch (Exception e) {
            LoggerProvider.getLogger().logError(LogCategory.MESSAGES, "DocumentAttachment:saveToDeviceStorage() cannot save file input stream.");
            return null;
        }
        return targetFile;
    }

    private void createAndSetInternalPath(Context context) {
        if (!createPrivateAppStorageDir(context)) {
            LoggerProvider.getLogger().logError(LogCategory.MESSAGES, "DocumentAttachment:createAndSetInternalPath() cannot create doc path.");
            return;
        }
        // Loops until the path is set and free. For example, with privateAppStorage
        // ".../Attachments/Documents/Sent/", timestamp 12345 and fileName "dir/report.pdf", the
        // folder is ".../Sent/12345/" and the path ".../Sent/12345/report.pdf".
        while (StringUtils.isEmpty(this.internalFullPath) || isExistsOnStorage()) {
            String path = String.format("%s%s/", this.privateAppStorage, currentTimestamp());
            // mkdirs also returns false when the folder already exists, so a repeated timestamp
            // ends the loop here with the path unset.
            if (!new File(path).mkdirs()) {
                LoggerProvider.getLogger().logError(LogCategory.MESSAGES, "DocumentAttachment:createAndSetInternalPath(). cannot create files dir under " + path);
                return;
            }
            // String.valueOf turns a null name into "null", and getName keeps only the last path
            // segment.
            String name = new File(String.valueOf(this.fileName)).getName();
            // A name such as ".." resolves outside the new folder, so it is rejected and no path
            // is set.
            if (!isDirectChild(new File(path), new File(path, name))) {
                LoggerProvider.getLogger().logError(LogCategory.MESSAGES, "DocumentAttachment:createAndSetInternalPath(). invalid file name " + this.fileName);
                return;
            }
            this.internalFullPath = String.format(Locale.US, "%s%s", path, name);
        }
    }

    private static boolean isDirectChild(File dir, File file) {
        try {
            // Compares canonical paths so that "." and ".." segments and links are resolved before
            // the parent check; an IOException counts as not a direct child.
            return dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "DocumentAttachment(super=" + super.toString() + ")";
    }

    public DocumentAttachment(Uri originalUri, String mimeType, String fileName, long dataSize) {
        // Documents built from a URI are always outgoing.
        super(originalUri, mimeType, false, fileName, dataSize);
    }

    public DocumentAttachment(AttachmentMetaData metaData, boolean incoming) {
        super(incoming, metaData);
    }
}
