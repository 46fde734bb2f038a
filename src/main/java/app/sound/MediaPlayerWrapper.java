/*
 * Plays a ringtone URI through one lazily created MediaPlayer and stops or releases it on request.
 * playRingtone creates the player if needed, then resets it and loads the new source on each call.
 * releasePlayer stops and frees the player, so the next play builds a fresh one. The field is
 * volatile, so a player that is set or cleared on one thread is seen by other threads.
 */
package app.sound;

import javax.inject.Inject;
import dagger.hilt.android.qualifiers.ApplicationContext;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import app.chat.OverridableReader;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import factories.MediaPlayerFactory;

import java.io.IOException;

public class MediaPlayerWrapper {

    private final Context context;
    private volatile MediaPlayer mediaPlayer;
    /**
     * Supplies a new player through read(), and is used only when the field is null.
     */
    private final OverridableReader<MediaPlayer> mediaPlayerFactory = new MediaPlayerFactory();

    @Inject
    public MediaPlayerWrapper(@ApplicationContext Context applicationContext) {
        context = applicationContext;
    }

    private void createPlayerIfNeeded() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "MediaPlayerWrapper:createNewMediaPlayerIfNecessary() invoked. Self: " + toString());

        if (mediaPlayer == null) {
            mediaPlayer = mediaPlayerFactory.read();
        }

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "MediaPlayerWrapper:createNewMediaPlayerIfNecessary() Self: " + toString());
    }

    public boolean playRingtone(Uri ringtoneUri) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "MediaPlayerWrapper:playRingtone() invoked. Uri: " + ringtoneUri + ", Self: " + toString());

        // The silent URI plays nothing: any current sound stops, and the call reports success
        // without creating a player.
        if (Uri.parse("context://dummy/media/solvidor/silent").equals(ringtoneUri)) {
            stopRingtone();
            return true;
        }

        createPlayerIfNeeded();

        try {

            // Reset returns the player to the idle state that setDataSource requires, which lets
            // the same player be reused after an earlier ringtone.
            mediaPlayer.reset();

            mediaPlayer.setDataSource(context, ringtoneUri);
            // prepare blocks until the source is ready, and an IOException from loading or
            // preparing is logged and reported as false.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException ex) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.CALLS, "MediaPlayerWrapper:playRingtone() Uri: " + ringtoneUri, ex);
            return false;
        }

        return true;
    }


    public void releasePlayer() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "MediaPlayerWrapper:releasePlayer() invoked. Self: " + this.toString());

        if (mediaPlayer != null) {
            LoggerProvider.getLogger().logMessage("MediaPlayerWrapper:releasePlayer() releasing media player: " + this.toString());
            // Playback is stopped before release, and the field is then nulled so that
            // createPlayerIfNeeded builds a new player.
            stopRingtone();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    public void stopRingtone() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "MediaPlayerWrapper:stopPlayingRingtone() invoked. Self: " + this.toString());

        // Does nothing when there is no player or it is not playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "MediaPlayerWrapper:stopPlayingRingtone() stopping media player. Self: " + this.toString());
            mediaPlayer.stop();
        }
    }

    @Override
    public String toString() {
        return "MediaPlayerWrapper{" +
                "context=" + context +
                ", mediaPlayer=" + mediaPlayer +
                '}';
    }
}
