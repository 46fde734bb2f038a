/*
 * Plays one voicemail from a URL through the voice-call audio stream and reports progress to a
 * PlaybackListener. The constructor starts asynchronous preparation, and onPrepared then calls
 * play(), so playback begins automatically with a one-time seek. A repeating timer reports the
 * position every 100 ms once play() starts it. pause and completion cancel it with cancelTimer,
 * and release calls cancel on it.
 */
package voicemail;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import voicemail2.TickingCountDownTimer;

/**
 * Handle Voicemail audio playback
 */

public class VoicemailMediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    
    private final MediaPlayer player;
    private final TickingCountDownTimer progressTimer;
    private final PlaybackListener listener;
    private final AudioManager audioManager;
    private long voicemailId = -1;
    /**
     * Position in milliseconds to seek to on the first play(); it is set to -1 once applied.
     */
    private int pendingSeekPosition = 0;

    public VoicemailMediaPlayer(PlaybackListener playbackListener,
                                long voicemailId,
                                String url, 
                                boolean speakerOn, 
                                int pendingSeekPosition, 
                                Context context) {
        this.voicemailId = voicemailId;
        this.pendingSeekPosition = pendingSeekPosition;

        // The very long total makes this an open-ended countdown, so only the 100 ms ticks matter
        // until it is cancelled. Each tick reports the time left as duration minus position, for
        // example 30000 - 12000 = 18000 ms.
        this.progressTimer = new TickingCountDownTimer(999999999,100) {
            @Override
            public void onCountdownTick() {
                int currentPosition = player.getCurrentPosition();
                int timeLeft = player.getDuration() -currentPosition;
                listener.onProgressUpdated(voicemailId, currentPosition, timeLeft);
            }
        };

        this.player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        listener = playbackListener;
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Speakerphone is an AudioManager setting for the whole device, not for this player alone.
        audioManager.setSpeakerphoneOn(speakerOn);
        try {
            // If setDataSource throws, prepareAsync is skipped, so onPrepared never runs and
            // nothing plays.
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public long getVoicemailId() {
        return voicemailId;
    }

    public boolean isPlaying(){
        return player.isPlaying();
    }

    public void pause() {
        if (player.isPlaying()) {
            player.pause();
            progressTimer.cancelTimer();
            listener.onPlaybackPaused(voicemailId);
        }
    }

    /**
     * The seek happens after start. With a pending value of 5000, the first call jumps to 5 s, and
     * later calls resume from wherever playback was paused.
     */
    public void play() {
        player.start();
        if (pendingSeekPosition != -1) {
            player.seekTo(pendingSeekPosition);
        }
        pendingSeekPosition = -1;
        progressTimer.startTimer();
    }

    public void release() {
        if (player != null){
            progressTimer.cancel();
            player.release();
        }
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    
    public void setSpeakerOn(boolean turnSpeakerOn){
        audioManager.setSpeakerphoneOn(turnSpeakerOn);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Rewinds to the start so the next play() restarts the message; pendingSeekPosition is
        // already -1 here, because playback only begins through play().
        progressTimer.cancelTimer();
        player.seekTo(0);
        listener.onPlaybackCompleted(voicemailId);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.VOICEMAIL, "VoicemailMediaPlayer:onPrepared() " +
                "player finished preparing and ready to play");
        play();
    }

    public interface PlaybackListener {
        void onProgressUpdated(long id, int currentPosition, int timeLeft);
        void onPlaybackPaused(long id);
        void onPlaybackCompleted(long id);
    }
}
