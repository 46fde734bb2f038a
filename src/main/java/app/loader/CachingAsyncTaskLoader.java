/*
 * Loader that keeps its last delivered result and, on start, hands that result back instead of
 * loading again, so it loads only while nothing has been delivered yet. The other overrides only
 * log and defer to the superclass.
 */
package app.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

public abstract class CachingAsyncTaskLoader<T> extends AsyncTaskLoader<T> {

    /**
     * Set on each delivery and never cleared here, so once it is non-null every later start reuses
     * it.
     */
    private T cachedData;

    public CachingAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CachingAsyncTaskLoader:deliverResult() ID: " + getId() + ", Self: " + this);
        cachedData = data;
        super.deliverResult(data);
    }

    @Override
    protected boolean onCancelLoad() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CachingAsyncTaskLoader:onCancelLoad() ID: " + getId() + ", Self: " + this);
        return super.onCancelLoad();
    }

    @Override
    public void onCanceled(T data) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CachingAsyncTaskLoader:onCanceled() ID: " + getId() + ", Self: " + this);
        super.onCanceled(data);
    }

    @Override
    protected void onReset() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CachingAsyncTaskLoader:onReset() ID: " + getId() + ", Self: " + this);
        super.onReset();
    }

    @Override
    protected void onStartLoading() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CachingAsyncTaskLoader:onStartLoading() Cached data: " + cachedData + " , ID: " + getId() + ", Self: " + this);
        // Unlike the bus-listening loader, no content-change flag is checked here, so a start
        // never refreshes a cached result. A null result from a load leaves the cache empty and
        // causes another load on the next start.
        if (cachedData != null) {
            deliverResult(cachedData);
        } else {
            forceLoad();
        }

    }

    @Override
    protected void onStopLoading() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "CachingAsyncTaskLoader:onStopLoading() ID: " + getId() + ", Self: " + this);
        super.onStopLoading();
    }

}
