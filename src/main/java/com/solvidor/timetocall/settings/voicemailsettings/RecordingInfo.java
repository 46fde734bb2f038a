package com.solvidor.timetocall.settings.voicemailsettings;

/**
 * Record status information holder.
 */
public class RecordingInfo {
    /**
     * Record file path.
     */
    private final String filePath;

    /**
     * Playback file path.
     */
    private final String playbackFilePath;

    /**
     * Current record duration.
     */
    private final int duration;

    /**
     * Current recording state.
     */
    private final boolean recorded;

    /**
     * Current playing state.
     */
    private final boolean playing;

    /**
     * Constructor.
     *
     * @param filePath         record file path.
     * @param recorded         recorded state.
     * @param playbackFilePath playback file path.
     * @param playing          playing state.
     * @param duration         current record duration.
     */
    RecordingInfo(String filePath, boolean recorded, String playbackFilePath, boolean playing, int duration) {
        // The parameter order (path, flag, path, flag, duration) differs from the field order. Two
        // Strings and two booleans alternate, so swapped arguments still compile.
        this.filePath = filePath;
        this.recorded = recorded;
        this.playbackFilePath = playbackFilePath;
        this.playing = playing;
        this.duration = duration;
    }

    /**
     * Gets current record duration.
     *
     * @return current record duration.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Gets playback file path.
     *
     * @return playback file path.
     */
    public String getPlaybackFilePath() {
        return playbackFilePath;
    }

    /**
     * Gets record file path.
     *
     * @return record file path.
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns playing state or not.
     *
     * @return playing state or not.
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Returns recorded state or not.
     *
     * @return recorded state or not.
     */
    public boolean isRecorded() {
        return recorded;
    }
}
