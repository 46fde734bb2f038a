package app.config;

/**
 * Timeout values.
 */

public class TimeoutConfig {

    /**
     * The time in milliseconds
     */
    public static long shortTimeoutMillis = 7000;

    /**
     * The time in milliseconds
     */
    public static long longTimeoutMillis = 10000;

}
