/*
 * Describes one attachment by id, name, MIME type and byte size, with JsonName annotations giving
 * the snake_case keys used in JSON. Instances are immutable, and the nested builder is the other
 * way to create them. Its setters can be chained in any order, and build hands the collected
 * values to the constructor. A field that is never set stays null, and contentSize stays 0.
 */
package com.solvidor.messaging.network.Attachments;

import serialization.JsonName;

public class AttachmentDetails {

    @JsonName("attachment_id")
    private final String attachmentId;
    @JsonName("attachment_name")
    private final String attachmentName;
    @JsonName("mime_type")
    private final String mimeType;

    /**
     * Held as a long, so sizes beyond the int range, such as a 3,000,000,000-byte file, are kept
     * exactly.
     */
    @JsonName("content_size")
    private final long contentSize;

    public AttachmentDetails(String attachmentId, String attachmentName, String mimeType, long contentSize) {
        this.attachmentId = attachmentId;
        this.attachmentName = attachmentName;
        this.mimeType = mimeType;
        this.contentSize = contentSize;
    }

    public static AttachmentDetailsBuilder builder() {
        return new AttachmentDetailsBuilder();
    }

    public String getAttachmentId() {
        return this.attachmentId;
    }

    public String getAttachmentName() {
        return this.attachmentName;
    }

    public long getContentSize() {
        return this.contentSize;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    @Override
    public String toString() {
        return "AttachmentDetails(attachmentId=" + this.getAttachmentId() + ", attachmentName=" + this.getAttachmentName() + ", mimeType=" + this.getMimeType() + ", contentSize=" + this.getContentSize() + ")";
    }


    /**
     * build does not clear the builder, so the same builder can produce several objects. Values
     * set before one build carry over into the next unless a setter overwrites them.
     */
    public static class AttachmentDetailsBuilder {
        private String attachmentId;
        private String attachmentName;
        private String mimeType;

        private long contentSize;

        /**
         * Package-private, so code outside this package obtains a builder only through
         * AttachmentDetails.builder().
         */
        AttachmentDetailsBuilder() {
        }

        public AttachmentDetailsBuilder attachmentId(String attachmentId) {
            this.attachmentId = attachmentId;
            return this;
        }

        public AttachmentDetailsBuilder attachmentName(String attachmentName) {
            this.attachmentName = attachmentName;
            return this;
        }

        public AttachmentDetails build() {
            return new AttachmentDetails(this.attachmentId, this.attachmentName, this.mimeType, this.contentSize);
        }

        public AttachmentDetailsBuilder contentSize(long contentSize) {
            this.contentSize = contentSize;
            return this;
        }

        public AttachmentDetailsBuilder mimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        @Override
        public String toString() {
            return "AttachmentDetails.AttachmentDetailsBuilder(attachmentId=" + this.attachmentId + ", attachmentName=" + this.attachmentName + ", mimeType=" + this.mimeType + ", contentSize=" + this.contentSize + ")";
        }
    }
}
