/*
 * Static helpers that log dialer events through the shared analytics tracker under the "Calls"
 * category.
 */
package com.solvidor.timetocall;

import app.analytics2.AnalyticsTracker;

/** Analytics events of the dialer. */
public class AnalyticsUtils {

    private AnalyticsUtils() {
    }

    public static void reportCallFlipError() {
        AnalyticsTracker.getInstance().logEvent("Calls", "Call Flip Error");
    }
}
