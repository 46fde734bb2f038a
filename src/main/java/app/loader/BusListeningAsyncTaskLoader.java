/*
 * Loader that caches its last result and keeps a BusObserver subscribed while started, so bus
 * events can reload its data. Each delivered result is stored; onStartLoading hands the cached
 * result back, attaches the observer to this loader if it is not already listening, and forces a
 * load when a change was flagged or nothing is cached yet. onReset detaches the observer.
 */
package app.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

public abstract class BusListeningAsyncTaskLoader<T> extends AsyncTaskLoader<T> {

    /**
     * Supplied by the caller; it holds this loader weakly and calls onContentChanged when the bus
     * reports a change.
     */
    private final BusObserver busObserver;

    private T cachedData;

    public BusListeningAsyncTaskLoader(@NonNull Context context, @NonNull BusObserver busObserver) {
        super(context);
        this.busObserver = busObserver;
    }

    @Override
    public void deliverResult(T data) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "BusListeningAsyncTaskLoader:deliverResult() Data: " + data + ", ID: " + getId() + ", Self: " + this);
        // Cached so a later onStartLoading can hand the same result back without another load.
        cachedData = data;
        super.deliverResult(data);
    }

    @Override
    protected boolean onCancelLoad() {
        return super.onCancelLoad();
    }

    @Override
    public void onCanceled(T data) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "BusListeningAsyncTaskLoader:onCanceled() ID: " + getId() + ", Self: " + this);
        super.onCanceled(data);
    }

    @Override
    protected void onReset() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "BusListeningAsyncTaskLoader:onReset() ID: " + getId() + ", Self: " + this);
        // The check avoids unsubscribing an observer that was never started or whose loader was
        // already collected.
        if (busObserver.isListening()) {
            busObserver.stopListening();
        }
    }

    @Override
    protected void onStartLoading() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "BusListeningAsyncTaskLoader:onStartLoading() " + getId() + ", Self: " + this);
        if (cachedData != null) {
            deliverResult(cachedData);
        }

        if (!busObserver.isListening()) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "BusListeningCursorLoader:onStartLoading() Starting to listen to bus. ID: " + getId() + ", Self: " + this);
            busObserver.startListening(this);
        }

        // takeContentChanged returns and clears the flag that onContentChanged sets while the
        // loader is stopped, so a change seen in the background still causes a reload on the next
        // start.
        if (takeContentChanged() || cachedData == null) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "BusListeningCursorLoader:onStartLoading() forcing load. Cached data: " + cachedData + ", ID: " + getId() + ", Self: " + this);
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "BusListeningAsyncTaskLoader:onStopLoading() ID: " + getId() + ", Self: " + this);
        super.onStopLoading();
    }
}
