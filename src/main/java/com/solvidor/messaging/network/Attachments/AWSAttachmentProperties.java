/*
 * Holds where an uploaded attachment was stored (bucket and key) and its file name, MIME type and
 * byte size, all as final fields set once by the constructor. Only toString reads them, joining
 * all five values into one line.
 */
package com.solvidor.messaging.network.Attachments;

public class AWSAttachmentProperties {
    private final String key;
    private final String bucket;
    private final String fileName;
    private final String mimeType;
    private final long size;


    public AWSAttachmentProperties(String key, String bucket, String fileName, String mimeType, long size) {
        this.key = key;
        this.bucket = bucket;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.size = size;
    }

    @Override
    public String toString() {
        return "AWSAttachmentProperties(key=" + this.key + ", bucket=" + this.bucket + ", fileName=" + this.fileName + ", mimeType=" + this.mimeType + ", size=" + this.size + ")";
    }
}
