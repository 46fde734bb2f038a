/*
 * Holds one attachment's descriptive fields as strings and moves them between a server message
 * response, a live Attachment and the JSON written by toJson and read by getFromString. The
 * MMS/pandora message branch, the Attachment constructor and getFromString force the gif type code
 * whenever the MIME type is GIF's, so AttachmentFactory sees a consistent code. equals and
 * hashCode cover all eight fields. isEmpty treats an instance whose strings are all null as no
 * attachment.
 */
package com.solvidor.messaging.attachments;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.netwotk.Attachments.AttachmentDetails;
import com.solvidor.messaging.netwotk.GetMessagesResponse;
import com.solvidor.messaging.netwotk.eMessageType;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.messaging2.MessagingUtils;
import app.util.StringUtils;

import java.io.File;
import java.io.IOException;

public class AttachmentMetaData
{
    /**
     * Shared Gson instance; being static, it is not part of the serialized form.
     */
    private static final transient Gson GSON = new Gson();
    /**
     * JSON text of an empty object, "{}"; getFromString compares input against it to skip parsing.
     */
    private static final transient String EMPTY_GSON_AS_STRING = new JsonObject().toString();

    /**
     * Numeric type code kept as a string, e.g. "0" for image, and read back through
     * eAttachmentType.getType.
     */
    private String type;
    private String id;
    private String thumbnail;
    private String internalFullPath;
    private String fileName;
    /**
     * Byte count kept as a decimal string.
     */
    private String dataSize;
    private String mimeType;
    /**
     * Set true by the MMS/pandora branch of the message constructor, or given directly to the full
     * constructor.
     */
    private boolean isPandoraAttachment;

    public AttachmentMetaData()
    {
    }

    public AttachmentMetaData(String type, String id, String thumbnail, String internalFullPath, String fileName, String dataSize, String mimeType, boolean isPandoraAttachment)
    {
        this.type = type;
        this.id = id;
        this.thumbnail = thumbnail;
        this.internalFullPath = internalFullPath;
        this.fileName = fileName;
        this.dataSize = dataSize;
        this.mimeType = mimeType;
        this.isPandoraAttachment = isPandoraAttachment;
    }

    /**
     * Reads fields from a server message. MMS or pandora messages go through attachment details.
     * Other messages take fields straight from the attachment and the parsed data, including the
     * thumbnail, and that parsed data is cast to MmsData.
     */
    public AttachmentMetaData(GetMessagesResponse msg) throws IOException
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "AttachmentMetaData:AttachmentMetaData(). msg =  " + msg);
        AttachmentDetails ad = null;
        if (MessagingUtils.isMmsOrPandoraAttachment(msg.getMessageType(), msg.getAttachment()))
        {
            this.isPandoraAttachment = true;
            // V2 message types take the first attachment details entry. Other types build details
            // from the plain attachment, where a non-numeric size string throws
            // NumberFormatException.
            ad = msg.getMessageType().equals( eMessageType.MMS_V2) || msg.getMessageType().equals( eMessageType.SHR_MMS_V2)  ? msg.getAttachmentDetails()[0] : AttachmentDetails.builder()
                    .attachmentId(msg.getAttachment().getKey())
                    .attachmentName(msg.getAttachment().getFileName())
                    .contentSize(Long.parseLong(msg.getAttachment().getSize()))
                    .mimeType(msg.getAttachment().getMimeType())
                    .build();

            if (msg.getMessageType().equals( eMessageType.MMS_V2) || msg.getMessageType().equals( eMessageType.SHR_MMS_V2))
            {
                // V2 details carry no type code, so it is inferred from the MIME type. Any MIME
                // type containing "image" maps to image's "0", and all others map to document's
                // "2".
                if (ad.getMimeType().contains("image"))
                    type = eAttachmentType.image.getTypeAsString();
                else
                    type = eAttachmentType.document.getTypeAsString();
            }
            else
                type = Integer.toString(((GetMessagesResponse.MmsData)msg.getParsedData()).getMetadata().getType());

            dataSize = Long.toString(ad.getContentSize());
            mimeType = ad.getMimeType();
            fileName = ad.getAttachmentName();
            id = ad.getAttachmentId();

            // GIF overrides the code chosen above, so an "image/gif" V2 attachment ends as gif
            // instead of image.
            if(eAttachmentType.gif.getMimeType().equalsIgnoreCase(ad.getMimeType()))
                type = eAttachmentType.gif.getTypeAsString();
        }
        else
        {
            GetMessagesResponse.Attachment a = msg.getAttachment();
            GetMessagesResponse.MmsData mmsData = (GetMessagesResponse.MmsData)msg.getParsedData();

            type = Integer.toString(mmsData.getMetadata().getType());
            id = a.getKey();
            thumbnail = mmsData.getThumbnail();
            dataSize = a.getSize();
            mimeType = a.getMimeType();
            fileName = a.getFileName();
            isPandoraAttachment = false;
        }

    }

    /**
     * Copies from a live Attachment. isPandoraAttachment keeps its default false, and the numeric
     * data size becomes its decimal string.
     */
    public  AttachmentMetaData(Attachment attachment)
    {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "AttachmentMetaData:AttachmentMetaData(). attachment: " + attachment);

        this.id = attachment.getId();
        this.thumbnail = attachment.getThumbnailAsString();
        this.internalFullPath = attachment.getInternalFullPath();
        this.dataSize = String.valueOf(attachment.getDataSize());
        this.fileName = attachment.getFileName();
        this.mimeType = attachment.getMimeType();
        if(eAttachmentType.gif.getMimeType().equalsIgnoreCase(mimeType ))
        {
            this.type = eAttachmentType.gif.getTypeAsString();
        }
        else
            this.type = attachment.getType().getTypeAsString();
    }

    /**
     * Parses JSON produced by toJson. The literal "{}" short-circuits to a new empty instance,
     * which isEmpty reports as empty. A GIF MIME type overrides whatever type code was stored.
     */
    public static AttachmentMetaData getFromString(String value)
    {
        AttachmentMetaData attachmentMetaData =  new AttachmentMetaData();

        if (!EMPTY_GSON_AS_STRING.equals(value)) {
            attachmentMetaData =  GSON.fromJson(value, AttachmentMetaData.class);
        }

        if(eAttachmentType.gif.getMimeType().equalsIgnoreCase( attachmentMetaData.mimeType))
            attachmentMetaData.type = eAttachmentType.gif.getTypeAsString();

        return attachmentMetaData;
    }
    /**
     * Lets a subclass refuse equality; equals calls it on the other object, so both sides must
     * agree.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof AttachmentMetaData;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AttachmentMetaData)) return false;
        final AttachmentMetaData other = (AttachmentMetaData)o;
        if (!other.canEqual(this)) return false;
        // The flag is compared first, then each string field, with null equal only to null.
        if (this.isPandoraAttachment() != other.isPandoraAttachment()) return false;
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$thumbnail = this.getThumbnail();
        final Object other$thumbnail = other.getThumbnail();
        if (this$thumbnail == null ? other$thumbnail != null : !this$thumbnail.equals(other$thumbnail)) return false;
        final Object this$internalFullPath = this.getInternalFullPath();
        final Object other$internalFullPath = other.getInternalFullPath();
        if (this$internalFullPath == null ? other$internalFullPath != null : !this$internalFullPath.equals(other$internalFullPath)) return false;
        final Object this$fileName = this.getFileName();
        final Object other$fileName = other.getFileName();
        if (this$fileName == null ? other$fileName != null : !this$fileName.equals(other$fileName)) return false;
        final Object this$dataSize = this.getDataSize();
        final Object other$dataSize = other.getDataSize();
        if (this$dataSize == null ? other$dataSize != null : !this$dataSize.equals(other$dataSize)) return false;
        final Object this$mimeType = this.getMimeType();
        final Object other$mimeType = other.getMimeType();
        if (this$mimeType == null ? other$mimeType != null : !this$mimeType.equals(other$mimeType)) return false;
        return true;
    }

    public String getDataSize() {
        return this.dataSize;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getId() {
        return this.id;
    }

    public String getInternalFullPath() {
        return this.internalFullPath;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Mixes the same eight fields as equals with multiplier 59, using 79 or 97 for the flag and 43
     * for a null field, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isPandoraAttachment() ? 79 : 97);
        final Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $thumbnail = this.getThumbnail();
        result = result * PRIME + ($thumbnail == null ? 43 : $thumbnail.hashCode());
        final Object $internalFullPath = this.getInternalFullPath();
        result = result * PRIME + ($internalFullPath == null ? 43 : $internalFullPath.hashCode());
        final Object $fileName = this.getFileName();
        result = result * PRIME + ($fileName == null ? 43 : $fileName.hashCode());
        final Object $dataSize = this.getDataSize();
        result = result * PRIME + ($dataSize == null ? 43 : $dataSize.hashCode());
        final Object $mimeType = this.getMimeType();
        result = result * PRIME + ($mimeType == null ? 43 : $mimeType.hashCode());
        return result;
    }

    /**
     * isPandoraAttachment is not checked, so an instance with only that flag set still counts as
     * empty and AttachmentFactory returns null for it.
     */
    public boolean isEmpty()
    {
        return (type == null &&
                id == null &&
                thumbnail == null &&
                internalFullPath == null &&
                dataSize == null &&
                mimeType == null &&
                fileName == null);
    }

    /**
     * False for a null or empty path as well as for a path with no file behind it.
     */
    public boolean isInternalFullPathFileExists() {
        if (StringUtils.isEmpty(internalFullPath))
            return false;
        else
        {
            File file = new File(internalFullPath);
            return file.exists();
        }

    }
    public boolean isPandoraAttachment() {
        return this.isPandoraAttachment;
    }

    public void setDataSize(String dataSize) {
        this.dataSize = dataSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInternalFullPath(String internalFullPath) {
        this.internalFullPath = internalFullPath;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Default Gson leaves out null fields and static fields.
     */
    public String toJson()
    {
        return GSON.toJson(this);
    }

    /**
     * thumbnail is left out of the text.
     */
    @Override
    public String toString() {
        return "AttachmentMetaData(type=" + this.getType() + ", id=" + this.getId() + ", internalFullPath=" + this.getInternalFullPath() + ", fileName=" + this.getFileName() + ", dataSize=" + this.getDataSize() + ", mimeType=" + this.getMimeType() + ", isPandoraAttachment=" + this.isPandoraAttachment() + ")";
    }
}
