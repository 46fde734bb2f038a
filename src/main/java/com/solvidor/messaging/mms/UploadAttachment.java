package com.solvidor.messaging.mms;

import ac.c_2;

import java.util.List;

import lombok.Data;

@Data
public class UploadAttachment {
    List<AttachmentUrlType> types;
    @c_2("attachment_amount")
    int attachmentAmount;

    /**
     * The list is stored as passed, not copied.
     */
    public UploadAttachment(List<AttachmentUrlType> types, int attachmentAmount) {
        this.types = types;
        this.attachmentAmount = attachmentAmount;
    }
}
