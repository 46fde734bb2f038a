/*
 * Request entry naming which attachment URL type to fetch, built through the Lombok builder.
 */
package com.solvidor.messaging.mms;

import lombok.Builder;
import lombok.Data;

@Builder(builderMethodName = "builder")
@Data
public class AttachmentDownloadDetailsRequest {
    private AttachmentUrlType type;

    AttachmentDownloadDetailsRequest(AttachmentUrlType type) {
        this.type = type;
    }
}
