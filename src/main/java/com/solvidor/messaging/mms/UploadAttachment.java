/*
 * Gson request body asking for upload URLs. It carries the wanted attachment types and the
 * attachment count, serialized as attachment_amount.
 */
package com.solvidor.messaging.mms;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class UploadAttachment {
    List<AttachmentUrlType> types;
    @SerializedName("attachment_amount")
    int attachmentAmount;

    public UploadAttachment(List<AttachmentUrlType> types, int attachmentAmount) {
        this.types = types;
        this.attachmentAmount = attachmentAmount;
    }
}
