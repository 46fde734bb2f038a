/*
 * Value holder for a call notification, its id and the channel it is posted on, plus optional
 * application and package names. Every getter returns what a constructor was given, and no setters
 * exist, so values are fixed once built.
 */
package com.solvidor.calls;

import android.app.Notification;

import androidx.annotation.NonNull;

public class CallNotificationInfo {

    private Notification notification;
    private int notificationId;
    private String channelId;
    private String channelName;
    private String applicationName;
    private String packageName;

    /**
     * channelId and channelName are marked non-null, but notification is not. With this
     * constructor, applicationName and packageName stay null.
     */
    public CallNotificationInfo(Notification notification, int notificationId, @NonNull String channelId, @NonNull String channelName ) {
        this.notification = notification;
        this.notificationId = notificationId;
        this.channelId = channelId;
        this.channelName = channelName;
    }

    /**
     * Chains to the four-argument constructor first, then adds the two names.
     */
    public CallNotificationInfo(Notification notification, int notificationId, @NonNull String channelId, @NonNull String channelName,
                                String applicationName, String packageName) {
        this(notification, notificationId, channelId, channelName);
        this.applicationName = applicationName;
        this.packageName = packageName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getPackageName() {
        return packageName;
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
