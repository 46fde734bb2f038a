/*
 * Builds an attachment payload by wrapping the file name and size in Info, joining that with the
 * numeric attachment type in MetaData, and keeping the result as a Gson JSON string beside a
 * thumbnail string. Both constructors produce the same JSON shape, and getParsedMetaData turns it
 * back into objects.
 */
package com.solvidor.messaging.netwotk.Attachments;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.solvidor.messaging.attachments.eAttachmentType;

import java.io.File;
import java.util.Locale;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class AttachmentBody {

    /**
     * Static, so it is shared by all instances and Gson leaves it out when serializing an
     * AttachmentBody.
     */
    private static final transient Gson GSON = new Gson();

    private final String metadata;
    
    // listed first in toString
    @ToString.Include(rank = 1)
    private final String thumbnail;

    public AttachmentBody(@NonNull String completePathName, @NonNull eAttachmentType attachmentType, @NonNull String thumbnail) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES
                                                                , String.format(Locale.US, "AttachmentBody() completePathName: %s, type: %s"
                                                                                                    , completePathName, attachmentType));

        File f = new File(completePathName);
        
        // File.length() returns 0 for a path that does not exist, so a missing file gives
        // data_size "0" rather than an error.
        final Info info = new Info(f.getName(), String.valueOf(f.length()));
        final MetaData metaData = new MetaData(info, attachmentType.getType());
        this.metadata = GSON.toJson(metaData);
        this.thumbnail = thumbnail;
    }
    
    /**
     * Parses a new MetaData on every call; the size comes back as the string stored at
     * construction.
     */
    public MetaData getParsedMetaData(){
        return GSON.fromJson(metadata, MetaData.class);
    }

    /**
     * Builds the same JSON without touching the file system or logging; a size of 2048 is stored
     * as data_size "2048".
     */
    public AttachmentBody(@NonNull String fileName,
                          @NonNull long fileSize,
                          @NonNull eAttachmentType attachmentType,
                          @NonNull String thumbnail) {
        final Info info = new Info(fileName, String.valueOf(fileSize));
        final MetaData metaData = new MetaData(info, attachmentType.getType());
        this.metadata = GSON.toJson(metaData);
        this.thumbnail = thumbnail;
    }
}
