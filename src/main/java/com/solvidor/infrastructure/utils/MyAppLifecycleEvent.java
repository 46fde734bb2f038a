package com.solvidor.infrastructure.utils;

import android.app.Activity;

/**
 * Posted on the app bus (AppSingleton's config) by MyAppLifecycleCallbacks when the app becomes
 * visible, comes to the foreground, or is no longer visible.
 */
public class MyAppLifecycleEvent {

    public enum MyApplicationStatusEnum {
        /** The first activity of the app started. */
        VISIBLE,
        /** An activity resumed for the first time since the app became visible. */
        FOREGROUND,
        /** The last started activity stopped. */
        INVISIBLE
    }

    private final MyApplicationStatusEnum myApplicationStatusEnum;
    private final Activity activity;

    public MyAppLifecycleEvent(MyApplicationStatusEnum myApplicationStatusEnum, Activity activity) {
        this.myApplicationStatusEnum = myApplicationStatusEnum;
        this.activity = activity;
    }

    public MyApplicationStatusEnum getMyApplicationStatusEnum() {
        return myApplicationStatusEnum;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public String toString() {
        return "MyAppLifecycleEvent{" + myApplicationStatusEnum + ", " + activity + "}";
    }
}
