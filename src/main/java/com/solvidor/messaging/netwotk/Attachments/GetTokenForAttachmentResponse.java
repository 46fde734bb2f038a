/*
 * Immutable response carrying temporary storage credentials (access key id, secret key, session
 * token), their expiry, and the bucket, key and file store type they apply to. No field has
 * SerializedName, so the JSON keys must match the camelCase field names.
 */
package com.solvidor.messaging.netwotk.Attachments;

@lombok.ToString
@lombok.Getter
public class GetTokenForAttachmentResponse {
    
    private final String accessKeyId;
    private final String secretAccessKey;
    private final String sessionToken;
    private final String expires;
    private final String bucket;
    private final String key;
    private final String fileStoreType;

    public GetTokenForAttachmentResponse(String accessKeyId, String secretAccessKey, String sessionToken,
                                            String expires, String bucket, String key, String fileStoreType) {
        this.accessKeyId = accessKeyId;
        this.secretAccessKey = secretAccessKey;
        this.sessionToken = sessionToken;
        this.expires = expires;
        this.bucket = bucket;
        this.key = key;
        this.fileStoreType = fileStoreType;
    }
}
