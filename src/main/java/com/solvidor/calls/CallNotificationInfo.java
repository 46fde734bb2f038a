package com.solvidor.calls;

import android.app.Notification;

import androidx.annotation.NonNull;

/**
 * Notification details passed to CallsSdk.initialize. Channel id and name must be non-null.
 */
public class CallNotificationInfo {

    private Notification notification;
    private int notificationId;
    private String channelId;
    private String channelName;

    public CallNotificationInfo(Notification notification, int notificationId, @NonNull String channelId, @NonNull String channelName ) {
        this.notification = notification;
        this.notificationId = notificationId;
        this.channelId = channelId;
        this.channelName = channelName;
    }

    public String getChannelId() {
        return channelId;
    }

    public Notification getNotification() {
        return notification;
    }


    public int getNotificationId() {
        return notificationId;
    }

    public String getChannelName() {
        return channelName;
    }
}
