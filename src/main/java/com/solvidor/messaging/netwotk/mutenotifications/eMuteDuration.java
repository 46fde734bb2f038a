/*
 * Lists the mute lengths a request can carry, each serialized by Gson under its own name, and
 * converts a chosen length to milliseconds through the static helper.
 */
package com.solvidor.messaging.netwotk.mutenotifications;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

public enum eMuteDuration {
    UNMUTE,
    @SerializedName("PT1H")
    PT1H,
    @SerializedName("PT8H")
    PT8H,
    @SerializedName("PT24H")
    PT24H,
    INDEFINITELY,
    ;

    /**
     * Returns the duration in milliseconds; Long.MAX_VALUE for an indefinite mute.
     */
    public static long getDurationInSeconds(final eMuteDuration duration) {
        switch (duration) {
            case UNMUTE:
                return 0;
            case PT1H:
                // For example, PT1H gives 3,600,000 milliseconds.
                return TimeUnit.HOURS.toMillis(1);
            case PT8H:
                return TimeUnit.HOURS.toMillis(8);
            case PT24H:
                return TimeUnit.HOURS.toMillis(24);
            // Only INDEFINITELY reaches this branch; a null argument throws NullPointerException
            // at the switch.
            default:
                return Long.MAX_VALUE;
        }
    }
}
