package com.solvidor.timetocall.settings.voicemailsettings;

import java.io.Closeable;
import java.io.Serializable;

import app.voicemail2.PlaybackCompletionListener;

/**
 * Handles recordings of voicemail messages (name or general greetings).
 */
public interface VoicemailRecording extends Serializable, Closeable {
    /**
     * Starts playback of the last recording.
     *
     * @param playbackCompletionListener playback completion listener.
     */
    void startPlay(PlaybackCompletionListener playbackCompletionListener);

    /**
     * Pauses or stops playback of the last recording.
     */
    void pause();

    /**
     * Starts recording this greeting.
     */
    void startRecording();

    /**
     * Stop recording of this greeting.
     */
    void stopRecording();

    /**
     * Converts recording file to required WAV format.
     *
     * @param sourceFilePath source file path.
     * @param outputFilePath output WAV file path.
     * @param sampleRate     sample rate written to the WAV header.
     * @throws Exception on error.
     */
    void convertToWav(String sourceFilePath, String outputFilePath, int sampleRate) throws Exception;

    /**
     * Gets temporary recording file.
     *
     * @return temporary recording file.
     */
    String getTempFilePath();

    /**
     * Gets recording file.
     *
     * @return recording file.
     */
    String getFilePath();
}
