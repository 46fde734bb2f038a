/*
 * Immutable Gson model of an attachment's id, name, MIME type and content size under snake_case
 * JSON keys; Lombok adds a builder and an all-arguments constructor.
 */
package com.solvidor.messaging.netwotk.Attachments;

import com.google.gson.annotations.SerializedName;

@lombok.Getter
@lombok.ToString
@lombok.AllArgsConstructor
@lombok.Builder
public class AttachmentDetails {

    @SerializedName("attachment_id")
    private final String attachmentId;

    @SerializedName("attachment_name")
    private final String attachmentName;

    @SerializedName("mime_type")
    private final String mimeType;

    @SerializedName("content_size")
    private final long contentSize;

}
