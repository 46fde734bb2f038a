package com.solvidor.messaging.mms;

import ac.c_2;

import java.util.List;

import lombok.Data;

@Data
public class AttachmentUrlResponse {
    @c_2("attachment_id")
    private String attachmentId;
    /**
     * Each entry pairs a url type with its presigned URL.
     */
    private List<UrlDetails> urls;


}
