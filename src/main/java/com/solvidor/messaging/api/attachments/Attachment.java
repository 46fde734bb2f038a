package com.solvidor.messaging.api.attachments;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.solvidor.messaging.MessagingManager;
import com.solvidor.messaging.attachments.AttachmentMetaData;
import com.solvidor.messaging.attachments.eAttachmentType;
import com.solvidor.messaging.netwotk.eMessageType;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;

public abstract class Attachment {
    /**
     * 100 * 2^20 = 104,857,600 bytes (100 MiB). Math.pow returns a double, so it is cast to int
     * before the multiply.
     */
    public static final int MAX_ATTACHMENT_SIZE = 100 * (int) Math.pow(2, 20);
    /**
     * Static, so one Gson instance serves every attachment. Static fields are not part of any
     * serialized object.
     */
    private static final transient Gson gson = new Gson();
    protected final boolean incoming; //determines whether an attachment is incoming or outgoing
    protected String id = "";
    /**
     * Starts as an empty array rather than null. parseMetaData can later set it to null when the
     * metadata has no thumbnail, so readers must handle both.
     */
    protected byte[] thumbnail = "".getBytes();
    protected String internalFullPath;
    protected Uri originalUri;
    protected String fileName;
    protected long dataSize;
    protected String mimeType;
    protected String privateAppStorage;
    protected boolean pandoraAttachment;

    /**
     * Used for attachments built from a Uri. The id stays "" and internalFullPath stays null until
     * they are set or saved.
     */
    public Attachment(Uri originalUri,
                      String mimeType,
                      boolean incoming,
                      String fileName,
                      long dataSize) {
        this.incoming = incoming;
        this.originalUri = originalUri;
        this.mimeType = mimeType;
        this.fileName = fileName;
        this.dataSize = dataSize;
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "Attachment:Attachment() " + this.toString());
    }

    /**
     * Prefers the app-specific external files directory. getExternalFilesDir returns null when
     * shared storage is unavailable, and then the internal files directory is used.
     */
    private String getStorageRoot(Context context) {
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir != null)
            return externalFilesDir.getAbsolutePath();
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Restores the stored fields from metadata. originalUri and privateAppStorage are not part of
     * it and remain null. The size is stored as text, so a missing or non-numeric value makes
     * Long.parseLong throw NumberFormatException. With null metadata every field keeps its default
     * and only a warning is logged.
     */
    private void parseMetaData(AttachmentMetaData metaData) {
        if (metaData != null) {
            this.id = metaData.getId();
            this.internalFullPath = metaData.getInternalFullPath();
            this.thumbnail = metaData.getThumbnail() == null ? null : Base64.decode(metaData.getThumbnail(), Base64.DEFAULT);
            this.dataSize = Long.parseLong(metaData.getDataSize());
            this.fileName = metaData.getFileName();
            this.mimeType = metaData.getMimeType();
            this.pandoraAttachment = metaData.isPandoraAttachment();
        } else {
            LoggerProvider.getLogger().logWarning(LogCategory.MESSAGES, "Attachment:parseMetaData(). got null metaData");
        }
    }

    /**
     * A manual request always downloads. Otherwise the per-type policy decides: AUTOMATIC always
     * downloads, WIFI_ONLY downloads only while on Wi-Fi, and MANUAL never does.
     */
    private boolean shouldDownload(boolean manual) {
        if (manual) {
            return true;
        }

        DownloadPolicy downloadPolicy = MessagingManager.getInstance().getAttachmentsByType(getType());
        switch (downloadPolicy) {
            case AUTOMATIC:
                return true;
            case WIFI_ONLY:
                return MessagingManager.getInstance().isConnectedToWifi();
            default:
                return false;
        }
    }

    /**
     * Subclasses can override this to refuse equality with other Attachment types. equals calls it
     * on the other object so the check stays symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof Attachment;
    }

    /**
     * Computes the directory once and caches it in privateAppStorage; later calls reuse the cached
     * value. For example, an incoming image gives "<root>/Attachments/Images/", and an outgoing one
     * gives "<root>/Attachments/Images/Sent/". Returns false only when the directory is missing
     * and mkdirs fails.
     */
    protected boolean createPrivateAppStorageDir(Context context) {
        if (StringUtils.isEmpty(this.privateAppStorage)) {
            this.privateAppStorage = String.format("%s/%s/%s/", getStorageRoot(context), "Attachments", getStorageSubdirectory());
            if (!this.incoming) {
                this.privateAppStorage = String.format("%s%s", this.privateAppStorage, "Sent/");
            }
        }
        if (!new File(this.privateAppStorage).exists()) {
            if (!new File(this.privateAppStorage).mkdirs()) {
                LoggerProvider.getLogger().logError(LogCategory.MESSAGES, "Attachment:createPrivateAppStorageDir(). cannot create files dir under " + this.privateAppStorage);
                return false;
            }
        }
        return true;
    }

    /**
     * Creates the private app storage directory if it is not set yet and builds a timestamped
     * directory path under it.
     * @param context The context used to access the storage directory.
     * @return The timestamped directory path, or an empty string if the private app storage was already set.
     * @exception RuntimeException Thrown if an error occurs while creating the private app storage directory.
     */
    public String createInternalStorageDirForAttachment(Context context) {
        // Builds a path only while privateAppStorage is still empty. A successful first call sets
        // it, so every later call returns "". The timestamped directory itself is not created
        // here. Example: "<storage>/Sent/" + millis + "/".
        if (StringUtils.isEmpty(this.privateAppStorage)) {
            if (!createPrivateAppStorageDir(context)) {
                throw new RuntimeException("Error creating app internal storage");
            }

            return String.format("%s%s/", this.privateAppStorage, System.currentTimeMillis());
        }

        return "";
    }

    /**
     * The thumbnail flag decides whether the base64 thumbnail or "" is written. dataSize is
     * written as text to match Long.parseLong in parseMetaData. The last field is written from
     * isPandoraAttachment.
     */
    public String createMetaData(boolean thumbnail) {
        AttachmentMetaData metaData;
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "Attachment:createMetaData() internalFullPath=" + this.internalFullPath);
        metaData = new AttachmentMetaData(
                this.getType().getTypeAsString(),
                this.id,
                thumbnail ? getThumbnailAsString() : "",
                this.internalFullPath,
                this.fileName,
                Long.toString(this.dataSize),
                this.mimeType,
                this.isPandoraAttachment());
        return gson.toJson(metaData);
    }

    /**
     * Millisecond wall-clock time as text. Two calls within the same millisecond return the same
     * value, which is why the path generators loop until the path is free.
     */
    String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Used to stop the attachment dowanload for this message.
     * @param messageId string id of the message to cancel
     */
    public abstract void cancel(String messageId);

    /**
     * Used to create and set the thumbnail bytes array.
     *
     * @param context The context used to create the thumbnail.
     */
    public abstract void createThumbnail(Context context);

    protected abstract String getStorageSubdirectory();

    /**
     * Get attachment's base64 thumbnail.
     *
     * @return - attachment's resized thumbnail as base64.
     */
    public abstract String getThumbnailAsString();

    /**
     * Get attachment type.
     *
     * @return - attachment type.
     */
    public abstract eAttachmentType getType();

    /**
     * Used to save file to app internal storage.
     *
     * @param context the context used to access the storage directory.
     * @param input   the input stream of the contents of the attachment.
     * @return file that was created, null if fails.
     */
    @WorkerThread
    public abstract File saveToDeviceStorage(Context context, InputStream input);

    /**
     * Opens a stream used to read the attachment content.
     *
     * @implNote Caller is responsible for closing the created streams.
     * @param context the context used to access the storage directory.
     * @return InputStream with attachment content, null if something went wrong.
     */
    @WorkerThread
    protected abstract InputStream openStream(Context context) throws FileNotFoundException;

    /**
     * Downloads the attachment if the download policy allows it and it is not stored yet.
     *
     * @param conversationId conversation id that this attachment belong to.
     * @param messageId      message id that this attachment belong to.
     * @param userNumber     the user number.
     * @param fromNumber     the target participant number.
     * @param manual         indicate flag that this operation triggered manually, i.e. pressed by user on ui download icon.
     * @param messageType    type of message.
     */
    public void downloadAttachment(String conversationId, String messageId, String userNumber, String fromNumber, boolean manual, eMessageType messageType) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "Attachment:downloadAttachment() invoked");
        // Nothing happens when the policy refuses the download or the file is already stored
        // locally.
        if (shouldDownload(manual)) {
            if (!isExistsOnStorage()) {
                LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "Attachment:downloadAttachment() downloading attachment");
                MessagingManager.getInstance().sendAttachmentMessage(conversationId, this, messageId, userNumber, fromNumber, messageType);
                return;
            }
        }
    }

    /**
     * Used to download the thumbnail for this message.
     *
     * @param messageId string id of the message that refers to this thumbnail
     */
    public void downloadThumbnail(String messageId) {
        // The base version only logs. Subclasses that keep remote thumbnails override this.
        LoggerProvider.getLogger().logDebugMessage(LogCategory.MESSAGES, "downloadThumbnail called, no need to download");
    }

    /**
     * Compares direction, Pandora flag, id, thumbnail contents, stored path, source Uri, file name
     * and storage directory. dataSize and mimeType are left out. hashCode uses the same fields, so
     * equal objects hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Attachment)) return false;
        Attachment other = (Attachment) o;
        if (!other.canEqual(this)) return false;
        if (this.isIncoming() != other.isIncoming()) return false;
        if (this.isPandoraAttachment() != other.isPandoraAttachment()) return false;
        Object this$id = this.getId();
        Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        if (!Arrays.equals(this.getThumbnail(), other.getThumbnail())) return false;
        Object this$internalFullPath = this.getInternalFullPath();
        Object other$internalFullPath = other.getInternalFullPath();
        if (this$internalFullPath == null ? other$internalFullPath != null : !this$internalFullPath.equals(other$internalFullPath))
            return false;
        Object this$originalUri = this.getOriginalUri();
        Object other$originalUri = other.getOriginalUri();
        if (this$originalUri == null ? other$originalUri != null : !this$originalUri.equals(other$originalUri))
            return false;
        Object this$fileName = this.getFileName();
        Object other$fileName = other.getFileName();
        if (this$fileName == null ? other$fileName != null : !this$fileName.equals(other$fileName))
            return false;
        Object this$privateAppStorage = this.getPrivateAppStorage();
        Object other$privateAppStorage = other.getPrivateAppStorage();
        if (this$privateAppStorage == null ? other$privateAppStorage != null : !this$privateAppStorage.equals(other$privateAppStorage))
            return false;
        return true;
    }

    /**
     * Retrieves the file from the storage location specified by
     * the internal full path of the attachment.
     *
     * @return The file from the storage location specified by
     * the internal full path of the attachment, or null if it does not exist.
     */
    public File getAttachment() {
        LoggerProvider.getLogger().logMessage("Attachment:getAttachment() ");
        // Returns null when the path is unset or the file is missing on disk.
        if (isExistsOnStorage()) {
            return new File(this.internalFullPath);
        }
        LoggerProvider.getLogger().warn("Attachment:getAttachment(). attachment do not exists on local storage");
        return null;
    }

    public long getDataSize() {
        return this.dataSize;
    }

    public String getFileName() {
        return this.fileName;
    }

    /**
     * Get the attachment's id.
     *
     * @return the id.
     */
    public String getId() {
        return this.id;
    }

    /**
     * Gets the InputStream for the attachment from the internal full path if it exists,
     * otherwise from the attachment's source.
     *
     * @param context the context to use
     * @return the InputStream for the attachment, null if it cannot be opened
     */
    @WorkerThread
    @VisibleForTesting
    public InputStream getInputStream(Context context) {
        InputStream stream;
        try {
            // Prefers the locally stored copy and falls back to the subclass source. Any failure
            // is logged and turns into null. The caller must close the returned stream.
            stream = isExistsOnStorage() ? new FileInputStream(new File(this.internalFullPath)) : openStream(context);
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(LogCategory.MESSAGES, "Attachment:getInputStream() cannot get file input stream.", e);
            stream = null;
        }
        return stream;
    }

    /**
     * Get the attachment's internal full path.
     *
     * @return the internal path.
     */
    public String getInternalFullPath() {
        return this.internalFullPath;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public Uri getOriginalUri() {
        return this.originalUri;
    }

    public String getPrivateAppStorage() {
        return this.privateAppStorage;
    }

    /**
     * Get attachment's thumbnail.
     *
     * @return - attachment's resized thumbnail.
     */
    public byte[] getThumbnail() {
        return this.thumbnail;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals: 79/97 for true/false and 43 for null, each folded in
        // with the multiplier 59.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isIncoming() ? 79 : 97);
        result = result * PRIME + (this.isPandoraAttachment() ? 79 : 97);
        Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        result = result * PRIME + Arrays.hashCode(this.getThumbnail());
        Object $internalFullPath = this.getInternalFullPath();
        result = result * PRIME + ($internalFullPath == null ? 43 : $internalFullPath.hashCode());
        Object $originalUri = this.getOriginalUri();
        result = result * PRIME + ($originalUri == null ? 43 : $originalUri.hashCode());
        Object $fileName = this.getFileName();
        result = result * PRIME + ($fileName == null ? 43 : $fileName.hashCode());
        Object $privateAppStorage = this.getPrivateAppStorage();
        result = result * PRIME + ($privateAppStorage == null ? 43 : $privateAppStorage.hashCode());
        return result;
    }

    public boolean isDownloading() {
        return MessagingManager.getInstance().isDownloadingAttachment(getId());
    }

    /**
     * Checks whether this attachment exists in the device's storage.
     *
     * @return true if this attachment exists in the device's storage, false otherwise
     */
    public boolean isExistsOnStorage() {
        boolean fileExist = false;
        // A null or empty path counts as not stored, without touching the file system. Every call
        // writes a log line.
        if (!StringUtils.isEmpty(this.internalFullPath) && new File(this.internalFullPath).exists()) {
            fileExist = true;
        }
        LoggerProvider.getLogger().logMessage("Attachment:isExistsOnStorage(): internalFullPath: " + this.internalFullPath + ". is Exists: " + fileExist);
        return fileExist;
    }

    public boolean isIncoming() {
        return incoming;
    }

    /**
     * Get whether attachment is a Pandora attachment.
     * @return - true if Pandora attachment.
     */
    public boolean isPandoraAttachment() {
        return this.pandoraAttachment;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Set the attachment's id.
     *
     * @param iD the id
     */
    public void setId(String iD) {
        this.id = iD;
    }

    /**
     * Sets the internal full path.
     *
     * @param internalFullPath to be set
     */
    public void setInternalFullPath(String internalFullPath) {
        this.internalFullPath = internalFullPath;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setOriginalUri(Uri originalUri) {
        this.originalUri = originalUri;
    }

    /**
     * Set whether attachment is a Pandora attachment.
     * @param pandoraAttachment - true if Pandora attachment.
     */
    public void setPandoraAttachment(boolean pandoraAttachment) {
        this.pandoraAttachment = pandoraAttachment;
    }

    public void setPrivateAppStorage(String privateAppStorage) {
        this.privateAppStorage = privateAppStorage;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public String toString() {
        return "Attachment(isIncoming=" + this.isIncoming() + ", id=" + this.getId() + ", internalFullPath=" + this.getInternalFullPath() + ", originalUri=" + this.getOriginalUri() + ", fileName=" + this.getFileName() + ", dataSize=" + this.getDataSize() + ", mimeType=" + this.getMimeType() + ", privateAppStorage=" + this.getPrivateAppStorage() + ", isPandoraAttachment=" + this.isPandoraAttachment() + ")";
    }

    /**
     * Instantiate Attachment from metaData
     *
     * @param metaData to instantiate
     */
    public Attachment(boolean incoming, AttachmentMetaData metaData) {
        // originalUri and privateAppStorage are not restored from metadata, so both stay null.
        this.incoming = incoming;
        parseMetaData(metaData);
    }
}
