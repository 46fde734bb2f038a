/*
 * Runs a single MessagingManager.setMessagingEnabled call off the main thread through an androidx
 * loader, passing the mute flag unchanged as the argument. The Boolean result is cached, so when
 * the loader is started again it redelivers that result instead of repeating the call.
 */
package syrabex;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.solvidor.messaging.MessagingManager;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

public class SetMuteStatusLoader extends AsyncTaskLoader<Boolean> {
    private final boolean mute;
    /**
     * Null until the first delivery. Once it is set, onStartLoading never calls forceLoad again.
     */
    private Boolean cachedResult;

    public SetMuteStatusLoader(Context context, boolean mute) {
        super(context);
        this.mute = mute;
    }

    @Override
    public void deliverResult(Boolean success) {
        this.cachedResult = success;
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SetMuteStatusLoader:deliverResult() success: " + success);

        super.deliverResult(success);
    }

    @Override
    public Boolean loadInBackground() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SetMuteStatusLoader:loadInBackground() isMute: " + mute);
        return MessagingManager.getInstance().setMessagingEnabled(mute);
    }

    @Override
    protected void onStartLoading() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SetMuteStatusLoader:onStartLoading() cachedResult: " + cachedResult);

        // A cached result is delivered immediately; only a loader that has never delivered starts
        // background work.
        if (cachedResult != null) {
            deliverResult(cachedResult);
        } else {
            forceLoad();
        }
    }

}
