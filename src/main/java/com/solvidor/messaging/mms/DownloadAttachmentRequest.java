/*
 * Holds an attachment id and the URL types requested for its download. It has a hand-written JSON
 * rendering in place of Lombok's toString.
 */
package com.solvidor.messaging.mms;

import java.util.Arrays;

import lombok.Data;

@Data
public class DownloadAttachmentRequest {
    private String attachmentId;
    private AttachmentDownloadDetailsRequest[] attachmentDownloadDetailsRequestList;

    public DownloadAttachmentRequest(String attachmentId, AttachmentDownloadDetailsRequest[] attachmentDownloadDetailsRequestList) {
        this.attachmentId = attachmentId;
        this.attachmentDownloadDetailsRequestList = attachmentDownloadDetailsRequestList;
    }

    // Renders as JSON; only the first details entry is written.
    @Override
    public String toString() {
        // The array must be non-null and non-empty, or this throws. For example, id a1 with a
        // thumbnail entry renders
        // {"attachmentId":"a1","attachmentDownloadDetailsRequestList":[{"type":"thumbnail"}]}.
        return "{\"attachmentId\":\"" + attachmentId + "\",\"attachmentDownloadDetailsRequestList\":[{\"type\":\"" + attachmentDownloadDetailsRequestList[0].getType() + "\"}]}";
    }
}
