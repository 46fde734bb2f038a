package com.solvidor.messaging.mms;

import ac.c_2;

import com.solvidor.messaging.netwotk.pandora.PresignedUrlResponse;

import lombok.Data;

@Data
public class UrlDetails {
    AttachmentUrlType type;
    /**
     * Same type that AttachmentManager.uploadAttachment takes.
     */
    @c_2("presigned_url")
    PresignedUrlResponse presignedUrlResponse;

}
