/*
 * Keeps a count of started activities and a foreground flag, and posts a MyAppLifecycleEvent on
 * AppSingleton's bus at each transition. VISIBLE goes out when the count goes from 0 to 1.
 * FOREGROUND goes out on the first resume after the flag was cleared. INVISIBLE goes out when a
 * stop brings the count to 0, and that also clears the flag so the next resume posts FOREGROUND
 * again.
 */
package com.solvidor.infrastructure.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.events.AppSingleton;

import com.solvidor.infrastructure.utils.MyAppLifecycleEvent.MyApplicationStatusEnum;

/**
 * Counts started activities and posts MyAppLifecycleEvent on the app bus when the app becomes
 * visible, comes to the foreground and goes out of sight.
 */
public class MyAppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Incremented on each start and decremented on each stop, never below 0; isAppInForeground()
     * reads it as "any activity started".
     */
    private int startedActivities;
    /**
     * Set by the first resume and cleared only when the last activity stops, so pausing and
     * resuming between activities posts FOREGROUND once.
     */
    private boolean foreground;

    public boolean isAppInForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1) {
            post(MyApplicationStatusEnum.VISIBLE, activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!foreground) {
            foreground = true;
            post(MyApplicationStatusEnum.FOREGROUND, activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count at 0 if a stop arrives without a matching start. Such a stop
        // still posts INVISIBLE, since the count is 0 afterwards.
        if (startedActivities > 0) {
            startedActivities--;
        }
        if (startedActivities == 0) {
            foreground = false;
            post(MyApplicationStatusEnum.INVISIBLE, activity);
        }
    }

    private void post(MyApplicationStatusEnum status, Activity activity) {
        AppSingleton.getInstance().getBus().post(new MyAppLifecycleEvent(status, activity));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
