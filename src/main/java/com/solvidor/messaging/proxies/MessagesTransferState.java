/*
 * Immutable snapshot of one message's transfer, passed to
 * IMessageTransferListener.onTransferFinish, identifying the message and reporting its direction,
 * progress and attachment.
 */
package com.solvidor.messaging.proxies;

import com.solvidor.messaging.api.attachments.Attachment;
import com.solvidor.messaging.netwotk.UpdateMessagePayload;

import java.util.Collection;

public class MessagesTransferState {

    /**
     * Fields are assigned as given; the remote status collection is kept by reference, so later
     * changes to the caller's collection show through here.
     */
    public MessagesTransferState(long rowID, String messageID, String messageBody, long messageCreateTimestamp, TransferDirection direction, final int current, final int total, final Collection<UpdateMessagePayload> remoteUserStatusPayload, Attachment attachment) {
        mRowID = rowID;
        mMessageID = messageID;
        mMessageBody = messageBody;
        mMessageCreateTimestamp = messageCreateTimestamp;
        mDirection = direction;
        mCurrent = current;
        mTotal = total;
        this.remoteUserStatus = remoteUserStatusPayload;
        this.attachment = attachment;
    }

    public final long mRowID;
    public final String mMessageID;
    public final String mMessageBody;
    public final long mMessageCreateTimestamp;
    public final TransferDirection mDirection;
    /**
     * Progress as a pair, current item out of total, for example 2 of 5.
     */
    public final int mCurrent;
    public final int mTotal;
    public final Collection<UpdateMessagePayload> remoteUserStatus;
    public final Attachment attachment;

    @Override
    public String toString() {
        // The message body is left out of this text, so logging the state does not print message
        // content.
        return "MessagesTransferState(" +
                "mRowID=" + mRowID +
                ", mMessageID=" + mMessageID +
                ", mMessageCreateTimestamp=" + mMessageCreateTimestamp +
                ", mDirection=" + mDirection +
                ", mCurrent=" + mCurrent +
                ", mTotal=" + mTotal +
                ", remoteUserStatus=" + remoteUserStatus +
                ", attachment=" + attachment +
                ')';
    }

    public enum TransferDirection { Download, Upload}
}
