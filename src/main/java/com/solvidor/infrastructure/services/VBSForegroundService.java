package com.solvidor.infrastructure.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service that runs in the foreground with the notification its subclass makes.
 */
public abstract class VBSForegroundService extends Service {

    protected abstract Notification createNotification();

    protected abstract int getNotificationId();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(getNotificationId(), createNotification());
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
