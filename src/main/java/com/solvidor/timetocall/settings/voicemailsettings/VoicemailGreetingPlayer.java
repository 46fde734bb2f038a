/*
 * Plays an existing greeting file through a MediaPlayer and fills the VoicemailRecording contract.
 * Recording and conversion do nothing, and both path getters return the same filename. The first
 * startPlay builds and prepares a player, and later calls resume it, so pause keeps the position.
 * close releases the player so the next startPlay starts from the beginning. If setup throws an
 * IOException, the partial player is released and dropped.
 */
package com.solvidor.timetocall.settings.voicemailsettings;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.voicemail2.PlaybackCompletionListener;

/**
 * Handles playback of voicemail greeting messages (name or general).
 */
public class VoicemailGreetingPlayer implements VoicemailRecording {
    /**
     * Current greeting message filename.
     */
    private final String filename;

    /**
     * {@link MediaPlayer} used to play recorded message.
     */
    private transient MediaPlayer mediaPlayer;

    /**
     * Registered playback completion listener.
     */
    private transient PlaybackCompletionListener playbackListener;

    /**
     * Playback completion listener for {@link MediaPlayer}.
     */
    private transient MediaPlayer.OnCompletionListener completionListener;

    /**
     * Constructor.
     *
     * @param filename greeting message filename.
     */
    public VoicemailGreetingPlayer(String filename) {
        this.filename = filename;
    }

    /**
     * This class only plays, so this method and stopRecording and convertToWav are empty.
     */
    @Override
    public void startRecording() {
        //No recording
    }

    @Override
    public void stopRecording() {
        //No recording
    }

    @Override
    public void convertToWav(String sourceFilePath, String outputFilePath, int sampleRate) throws Exception {
        //No conversion
    }

    @Override
    public void startPlay(PlaybackCompletionListener playbackCompletionListener) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VoicemailGreetingPlayer:startPlay() invoked. Listener: " + playbackCompletionListener);
        try {
            // The listener field is replaced on every call. The completion callback reads the
            // field when playback ends, so the latest listener is notified even after a resume
            // that reuses the existing player.
            playbackListener = playbackCompletionListener;
            completionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p1) {
                    LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VoicemailGreetingPlayer:onCompletion() invoked.");
                    playbackListener.onComplete();
                }
            };
            // No player exists on the first call or after close or a failed setup. prepare() is
            // synchronous and blocks the caller until the file is ready.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(filename);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.start();
            } else {
                // Resumes an existing player from where pause left it.
                mediaPlayer.start();
            }
        } catch (IOException e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, "VoicemailGreetingPlayer:startPlay() Self: " + this, e);
            // Dropping the half-built player makes the next startPlay rebuild it from scratch.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    public void pause() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "VoicemailGreetingPlayer:pausePlay() invoked. Self: " + this);
        // Does nothing when no player exists yet.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void close() throws IOException {
        if (mediaPlayer != null) {
            // Nulling the player makes the next startPlay build and prepare a fresh one. The
            // player fields are transient, so a deserialized instance also starts with none.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * No separate temporary file exists, so this returns the same path as getFilePath.
     */
    @Override
    public String getTempFilePath() {
        return filename;
    }

    @Override
    public String getFilePath() {
        return filename;
    }

    @Override
    public String toString() {
        return "VoicemailGreetingPlayer{" +
                "filename='" + filename + '\'' +
                ", mediaPlayer=" + mediaPlayer +
                ", playbackCompletionListener=" + playbackListener +
                '}';
    }
}
