package app.features;

/**
 * Switches for whether messaging, calling, meetings and never-miss-a-call are enabled.
 */
public interface Features {
    boolean isMessagingEnabled();
    boolean isCallingEnabled();
    boolean isMeetingEnabled();
    boolean isNeverMissACallEnabled();
}
