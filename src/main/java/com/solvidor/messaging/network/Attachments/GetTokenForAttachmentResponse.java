/*
 * Carries the temporary storage credentials returned for an attachment upload: an access key id
 * and secret, a session token and an expiry. It also holds the target bucket and key and a file
 * store type. Every value is a plain String, expires included, so any parsing of the time falls to
 * the caller. All fields are final and set only by the constructor, and the getters return them
 * unchanged.
 */
package com.solvidor.messaging.network.Attachments;

public class GetTokenForAttachmentResponse {

    private final String accessKeyId;
    private final String secretAccessKey;
    private final String sessionToken;
    private final String expires;
    private final String bucket;
    private final String key;
    private final String fileStoreType;

    public GetTokenForAttachmentResponse(String accessKeyId, String secretAccessKey, String sessionToken, String expires, String bucket, String key, String fileStoreType) {
        this.accessKeyId = accessKeyId;
        this.secretAccessKey = secretAccessKey;
        this.sessionToken = sessionToken;
        this.expires = expires;
        this.bucket = bucket;
        this.key = key;
        this.fileStoreType = fileStoreType;
    }

    public String getAccessKeyId() {
        return this.accessKeyId;
    }

    public String getBucket() {
        return this.bucket;
    }

    public String getExpires() {
        return this.expires;
    }

    public String getFileStoreType() {
        return this.fileStoreType;
    }

    public String getKey() {
        return this.key;
    }

    public String getSecretAccessKey() {
        return this.secretAccessKey;
    }

    public String getSessionToken() {
        return this.sessionToken;
    }

    @Override
    public String toString() {
        return "GetTokenForAttachmentResponse(accessKeyId=" + this.getAccessKeyId() + ", secretAccessKey=" + this.getSecretAccessKey() + ", sessionToken=" + this.getSessionToken() + ", expires=" + this.getExpires() + ", bucket=" + this.getBucket() + ", key=" + this.getKey() + ", fileStoreType=" + this.getFileStoreType() + ")";
    }
}
