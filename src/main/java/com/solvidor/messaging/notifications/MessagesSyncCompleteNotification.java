/*
 * Carries the counts from a finished message sync as an immutable Parcelable, so they can travel
 * between Android components inside a Bundle or Intent. The public constructor builds it from
 * three counts, and the Parcel constructor together with CREATOR rebuild it from the same three
 * ints that writeToParcel writes.
 */
package com.solvidor.messaging.notifications;

import android.os.Parcel;
import android.os.Parcelable;

public class MessagesSyncCompleteNotification implements Parcelable {
    private final int totalNewMessages;
    private final int newUnreadPersonalMessagesCount;
    private final int newUnreadCompanyMessagesCount;

    public MessagesSyncCompleteNotification(int totalNewMessages, int newUnreadPersonalMessagesCount, int newUnreadCompanyMessagesCount) {
        this.totalNewMessages = totalNewMessages;
        this.newUnreadPersonalMessagesCount = newUnreadPersonalMessagesCount;
        this.newUnreadCompanyMessagesCount = newUnreadCompanyMessagesCount;
    }

    /**
     * True when either unread count is positive; totalNewMessages plays no part, so a total of 5
     * with both unread counts at 0 gives false.
     */
    public boolean hasNewMessages() {
        return newUnreadPersonalMessagesCount > 0 || newUnreadCompanyMessagesCount > 0;
    }

    public boolean hasNewPersonalMessages() {
        return newUnreadPersonalMessagesCount > 0;
    }

    @Override
    public String toString() {
        return "MessagesSyncCompleteNotification{" +
                "totalNewMessages=" + totalNewMessages +
                ", newUnreadPersonalMessagesCount=" + newUnreadPersonalMessagesCount +
                ", newUnreadCompanyMessagesCount=" + newUnreadCompanyMessagesCount +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the format: the Parcel constructor must read the same three ints in
        // this same order.
        dest.writeInt(this.totalNewMessages);
        dest.writeInt(this.newUnreadPersonalMessagesCount);
        dest.writeInt(this.newUnreadCompanyMessagesCount);
    }

    protected MessagesSyncCompleteNotification(Parcel in) {
        this.totalNewMessages = in.readInt();
        this.newUnreadPersonalMessagesCount = in.readInt();
        this.newUnreadCompanyMessagesCount = in.readInt();
    }

    /**
     * Parcelable needs this static CREATOR field to rebuild instances when unparcelling.
     */
    public static final Creator<MessagesSyncCompleteNotification> CREATOR = new Creator<MessagesSyncCompleteNotification>() {
        @Override
        public MessagesSyncCompleteNotification createFromParcel(Parcel source) {
            return new MessagesSyncCompleteNotification(source);
        }

        @Override
        public MessagesSyncCompleteNotification[] newArray(int size) {
            return new MessagesSyncCompleteNotification[size];
        }
    };
}
