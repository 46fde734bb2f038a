package com.solvidor.messaging.netwotk.Attachments;

import ac.c_2;

@lombok.Getter
@lombok.ToString
@lombok.AllArgsConstructor
@lombok.Builder
public class AttachmentDetails {

    /**
     * The quoted strings differ from the Java names, so renaming the fields leaves them unchanged.
     */
    @c_2("attachment_id")
    private final String attachmentId;

    @c_2("attachment_name")
    private final String attachmentName;

    @c_2("mime_type")
    private final String mimeType;

    /**
     * Left at 0 when the builder never sets it.
     */
    @c_2("content_size")
    private final long contentSize;

}
