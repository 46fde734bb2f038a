/*
 * Builds, on a background thread, an ordered map from sound name to Uri by asking
 * NotificationSoundsSettings for the options of one sound type, using a fresh RingtoneManager.
 * onStartLoading always forces a load, so every start queries again instead of reusing a previous
 * result. LinkedHashMap keeps the provider's order for display.
 */
package sounds;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.sound.NotificationSoundsSettings;

import java.util.LinkedHashMap;

public class SoundsLoader extends AsyncTaskLoader<LinkedHashMap<String, Uri>> {

    private int soundType;
    private NotificationSoundsSettings soundsProvider;

    public SoundsLoader(Context context, int soundType, NotificationSoundsSettings soundsProvider) {

        super(context);
        this.soundType = soundType;
        this.soundsProvider = soundsProvider;
    }

    @Override
    public LinkedHashMap<String, Uri> loadInBackground() {

        // The name stays on this pooled thread after the load finishes.
        Thread.currentThread().setName( "ShowSoundsListTask" );
        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.GENERAL, "SoundsLoader:loadInBackground() SoundTYpe: " + soundType );
        return this.soundsProvider.buildSoundOptions( getContext(), this.soundType, new RingtoneManager( getContext()) );
    }

    @Override
    protected void onStartLoading() {

        LoggerProvider.getLogger().logDebugMessage( Logger2.LogCategory.GENERAL,
                "SoundsLoader:onStartLoading() invoked" );
        // Nothing is cached, so each start reloads the sounds.
        forceLoad();
    }

}
