/*
 * Carries an MMS message to be sent. The sender name, body, type and tracking id are fixed at
 * construction, while data and the attachment details are added afterwards through setters. The
 * class has no getters.
 */
package com.solvidor.messaging.netwotk;

import com.solvidor.messaging.netwotk.Attachments.AttachmentDetails;

import java.util.Arrays;

public class MMSMessageBody {
    private final String fromDisplayName;
    private final String body;
    private final String messageType;


    private final String trackId;
    /**
     * Stays null unless setData runs after construction.
     */
    private String data;


    /**
     * Stays null until setPandoraAttachments runs; the array is stored as given.
     */
    private AttachmentDetails[] pandoraAttachments;

    public MMSMessageBody(String fromDisplayName, String body, String messageType, String trackId) {
        this.fromDisplayName = fromDisplayName;
        this.body = body;
        this.messageType = messageType;
        this.trackId = trackId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setPandoraAttachments(AttachmentDetails[] pandoraAttachments) {
        this.pandoraAttachments = pandoraAttachments;
    }

    @Override
    public String toString() {
        // Leaves body and data out of the text.
        return "MMSMessageBody(" +
            "fromDisplayName=" + this.fromDisplayName + ", " +
            "messageType=" + this.messageType + ", " +
            "trackId=" + this.trackId + ", " +
            "pandoraAttachments=" + Arrays.deepToString(this.pandoraAttachments) +
            ")";
    }
}
