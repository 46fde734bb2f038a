/*
 * Immutable record of where an attachment is stored (bucket and key) plus its file name, MIME type
 * and size; it has no getters, so its values are only visible through the Lombok toString.
 */
package com.solvidor.messaging.netwotk.Attachments;

@lombok.ToString
public class AWSAttachmentProperties {

    private final String key;
    private final String bucket;
    private final String fileName;
    private final String mimeType;
    private final long size;

    public AWSAttachmentProperties(String key,
                                   String bucket,
                                   String fileName,
                                   String mimeType,
                                   long size) {
        this.key = key;
        this.bucket = bucket;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.size = size;
    }
}
