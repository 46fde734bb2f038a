package com.solvidor.timetocall.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * Follows whether the phone is locked while a user is signed in: the screen going off locks it,
 * the user unlocking it (USER_PRESENT) unlocks it. Started for the signed-in user, stopped at sign-out.
 */
public class LockedPhoneHandler extends BroadcastReceiver {
    private boolean registered;
    private boolean locked;

    public synchronized void init(Context context) {
        if (registered)
            return;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        ContextCompat.registerReceiver(context.getApplicationContext(), this, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        registered = true;
    }

    public synchronized void clear(Context context) {
        if (registered)
            context.getApplicationContext().unregisterReceiver(this);
        registered = false;
        locked = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        locked = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "LockedPhoneHandler:onReceive() locked: " + locked);
    }
}
