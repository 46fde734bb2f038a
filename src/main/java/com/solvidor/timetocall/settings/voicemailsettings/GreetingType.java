package com.solvidor.timetocall.settings.voicemailsettings;

/**
 * Represents voicemail greeting types.
 */
public enum GreetingType {
    /**
     * Voicemail name greeting.
     */
    NAME_GREETING("Name greeting", "ExtensionNameGreeting", "nameGreetingFragment", "name_greeting", "name_greeting_playback"),

    /**
     * Voicemail unavailable greeting.
     */
    UNAVAILABLE_GREETING("Unavailable greeting", "ExtensionUnavailableGreeting", "unavailableGreetingFragment", "unavailable_greeting", "unavailable_greeting_playback"),

    /**
     * Voicemail busy greeting.
     */
    BUSY_GREETING("Busy greeting", "ExtensionBusyGreeting", "busyGreetingFragment", "busy_greeting", "busy_greeting_playback"),

    /**
     * Voicemail vacation greeting.
     */
    VACATION_GREETING("Vacation greeting", "ExtensionVacationGreeting", "vacationGreetingFragment", "vacation_greeting", "vacation_greeting_playback");

    /**
     * Greeting type title.
     */
    private final String greetingTitle;

    /**
     * Backend greeting type.
     */
    private final String backendGreetingType;

    /**
     * Greeting fragment name.
     */
    private final String greetingFragmentName;

    /**
     * Greeting filename prefix.
     */
    private final String greetingFilenamePrefix;

    /**
     * Greeting playback filename prefix.
     */
    private final String greetingPlaybackFilenamePrefix;

    /**
     * Constructor.
     *
     * @param greetingTitle                  greeting type title.
     * @param backendGreetingType            backend greeting type.
     * @param greetingFragmentName           greeting fragment name.
     * @param greetingFilenamePrefix         greeting filename prefix.
     * @param greetingPlaybackFilenamePrefix greeting playback filename prefix.
     */
    GreetingType(String greetingTitle, String backendGreetingType, String greetingFragmentName, String greetingFilenamePrefix, String greetingPlaybackFilenamePrefix) {
        // All five arguments are Strings in a fixed order: title, backend type, fragment name,
        // file prefix, playback file prefix. Swapping two of them still compiles.
        this.greetingTitle = greetingTitle;
        this.backendGreetingType = backendGreetingType;
        this.greetingFragmentName = greetingFragmentName;
        this.greetingFilenamePrefix = greetingFilenamePrefix;
        this.greetingPlaybackFilenamePrefix = greetingPlaybackFilenamePrefix;
    }

    /**
     * Gets backend greeting type.
     *
     * @return backend greeting type.
     */
    public String getBackendGreetingType() {
        // Unlike the title, this is an identifier rather than display text, so editing it is not
        // just a wording change.
        return backendGreetingType;
    }

    /**
     * Gets greeting filename prefix.
     *
     * @return greeting filename prefix.
     */
    public String getGreetingFilenamePrefix() {
        // The recording and playback prefixes differ by "_playback", so one greeting type gets two
        // distinct file names.
        return greetingFilenamePrefix;
    }

    /**
     * Gets greeting fragment name.
     *
     * @return greeting fragment name.
     */
    public String getGreetingFragmentName() {
        // Each constant has a distinct value, for example "nameGreetingFragment" and
        // "busyGreetingFragment".
        return greetingFragmentName;
    }

    /**
     * Gets greeting playback filename prefix.
     *
     * @return greeting playback filename prefix.
     */
    public String getGreetingPlaybackFilenamePrefix() {
        return greetingPlaybackFilenamePrefix;
    }

    /**
     * Gets greeting type title.
     *
     * @return greeting type title.
     */
    public String getGreetingTitle() {
        return greetingTitle;
    }
}
