package app.features;

/**
 * Switches for whether messaging and calling are enabled.
 */
public interface Features {
    boolean isMessagingEnabled();
    boolean isCallingEnabled();
}
