/*
 * Immutable event wrapper carrying one attachment id, stored as given.
 */
package messaging.events;

public class AttachmentIdHolder {
    private final String attachmentId;

    public AttachmentIdHolder(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getAttachmentId() {
        return attachmentId;
    }
}
