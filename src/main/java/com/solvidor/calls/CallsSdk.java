/*
 * Static entry point that keeps the application context and the notification config, then eagerly
 * creates the call singletons. getContext returns null until initialize has run, so initialize
 * must be called before any class reads preferences.
 */
package com.solvidor.calls;

import android.annotation.SuppressLint;
import android.content.Context;

import com.solvidor.calls.nqt.NqtSessionsManager;

import app.calllog.RecentCallsManager;
import fcm.FcmCallManager;
import app.torsarix.TorsarixApiProxy;

public class CallsSdk {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    private static CallNotificationInfo config;

    public static Context getContext() {
        return context;
    }

    public static CallNotificationInfo getConfig() {
        return config;
    }

    public static void initialize(Context context, CallNotificationInfo config) {
        // Keeps the application context rather than the one passed in, so an Activity passed here
        // is not retained by the static field.
        CallsSdk.context = context.getApplicationContext();
        CallsSdk.config = config;

        // The context is stored above before these calls, because CallsPreferences and other
        // singletons read it through getContext.
        CallsPreferences.getInstance();
        TorsarixApiProxy.getInstance();
        RecentCallsManager.getInstance();
        FcmCallManager.getInstance();
        CallsManager.getInstance();
        NqtSessionsManager.getInstance();
    }
}
