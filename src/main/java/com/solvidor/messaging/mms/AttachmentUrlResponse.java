/*
 * Gson model of the attachment-URL reply: the attachment id plus a list of type-to-presigned-URL
 * entries.
 */
package com.solvidor.messaging.mms;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class AttachmentUrlResponse {
    @SerializedName("attachment_id")
    private String attachmentId;
    private List<UrlDetails> urls;


}
