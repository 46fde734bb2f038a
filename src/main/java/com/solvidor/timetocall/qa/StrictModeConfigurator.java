package com.solvidor.timetocall.qa;

import android.os.StrictMode;

import com.solvidor.timetocall.FeatureFlags;

/**
 * Applies the QA "all strict mode" flag: with it on, the main thread and the VM report every
 * violation StrictMode detects to the log; with it off, both go back to no checks.
 */
public class StrictModeConfigurator {

    public static void configure() {
        if (FeatureFlags.isEnabled(FeatureFlags.FeatureFlag.ALL_STRICT_MODE)) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        } else {
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
    }
}
