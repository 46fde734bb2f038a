/*
 * A reader that creates a fresh MediaPlayer on every read; the factory itself is Serializable.
 */
package factories;

import android.media.MediaPlayer;

import app.chat.OverridableReader;

import java.io.Serializable;

public class MediaPlayerFactory extends OverridableReader<MediaPlayer> implements Serializable {

    @Override
    public MediaPlayer read() {
        return new MediaPlayer();
    }
}
