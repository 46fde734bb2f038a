/*
 * Turns stored attachment metadata, given as an object or a JSON string, into the matching
 * Attachment subclass. The kind comes from the stored type code, but a GIF MIME type and any
 * listed video MIME type take precedence, because gif, video and document share the same stored
 * code. isVideoMimeType is also usable on its own.
 */
package com.solvidor.messaging.attachments;

import app.messaging.attachments.GifAttachment;
import app.messaging.attachments.UnknownAttachment;
import app.util.StringUtils;

import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.api.attachments.DocumentAttachment;
import com.solvidor.messaging.api.attachments.ImageAttachment;
import com.solvidor.messaging.api.attachments.VideoAttachment;

import java.util.HashSet;
import java.util.Locale;

public class AttachmentFactory
{
    /**
     * Lowercase video MIME types, filled once by the static block before any lookup.
     */
    private static final HashSet<String> VIDEO_MIME_TYPES = new HashSet<>();

    static
    {
        initVideoMimeTypes();
    }

    private static void initVideoMimeTypes()
    {
        VIDEO_MIME_TYPES.add("video/mp4");
        VIDEO_MIME_TYPES.add("video/avi");
        VIDEO_MIME_TYPES.add("video/3gpp");
        VIDEO_MIME_TYPES.add("video/3gpp2");
        VIDEO_MIME_TYPES.add("video/x-msvideo");
        VIDEO_MIME_TYPES.add("video/x-sgi-movie");
        VIDEO_MIME_TYPES.add("video/x-ms-wmv");
        VIDEO_MIME_TYPES.add("video/x-matroska");
    }

    public static boolean isVideoMimeType(String mimeType)
    {
        if(StringUtils.isEmpty(mimeType))
        {
            return false;
        }

        // Lowercasing with Locale.ROOT lets "Video/MP4" match "video/mp4"; null or empty input is
        // never a video.
        return VIDEO_MIME_TYPES.contains(mimeType.toLowerCase(Locale.ROOT));
    }

    /**
     * Returns null for null metadata or metadata with no string fields set.
     */
    public Attachment createAttachment(AttachmentMetaData metadata, boolean isDownload)
    {
        if(metadata == null || metadata.isEmpty())
        {
            return null;
        }

        // getType indexes by enum order, so a stored "2" yields document even for gif or video,
        // which share code 2; the MIME checks below correct this.
        final eAttachmentType attachmentType = eAttachmentType.getType(metadata.getType());
        String metadataMimeType = metadata.getMimeType();
        if(eAttachmentType.gif.getMimeType().equalsIgnoreCase(metadataMimeType))
        {
            return new GifAttachment(metadata, isDownload);
        }

        // Example: type "2" with MIME "video/mp4" becomes video rather than document.
        final eAttachmentType type = isVideoMimeType(metadataMimeType) ? eAttachmentType.video : attachmentType;

        switch(type)
        {
            case image:
                return new ImageAttachment(metadata, isDownload);
            case unknown:
                return new UnknownAttachment(metadata, isDownload);
            case document:
                return new DocumentAttachment(metadata, isDownload);
            case video:
                return new VideoAttachment(metadata, isDownload);
            case gif:
                return new GifAttachment(metadata, isDownload);

            default:
                return null;
        }
    }

    /**
     * Parses the JSON, builds the attachment and then attaches the thumbnail bytes. An empty
     * string or metadata that builds nothing gives null.
     */
    public Attachment createAttachmentFromString(String metadataAsString, byte[] thumbnail, boolean isDownload)
    {
        if(StringUtils.isEmpty(metadataAsString))
        {
            return null;
        }

        Attachment attachment = createAttachment(AttachmentMetaData.getFromString(metadataAsString), isDownload);
        if(attachment != null)
        {
            attachment.setThumbnail(thumbnail);
        }
        return attachment;
    }



}
