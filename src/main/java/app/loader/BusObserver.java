/*
 * Bridges bus events to a loader: startListening stores the loader weakly and calls the subclass's
 * subscribe, and stopListening calls unsubscribe and drops the reference. Subclasses can call
 * postReload from any thread. The reload runs on the main thread and tells the loader its content
 * changed, unless the loader is unset, has been collected, or has had its background load
 * canceled.
 */
package app.loader;

import androidx.annotation.NonNull;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.threading.MainThreadPoster;

import java.lang.ref.WeakReference;

public abstract class BusObserver {

    /**
     * Weak so the observer does not keep a loader alive; null means stopListening ran or
     * startListening never did.
     */
    private WeakReference<BusListeningAsyncTaskLoader> loaderRef;
    protected final MainThreadPoster handler = new MainThreadPoster();
    /**
     * A single instance is reused for every post.
     */
    private final Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            reloadOnUiThread();
        }
    };

    private void reloadOnUiThread() {
        if (loaderRef == null) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "BusObserver:reloadOnUiThread() loader not set. exiting.");
            return;
        }

        final BusListeningAsyncTaskLoader loader = loaderRef.get();
        if (loader == null) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "BusObserver:reloadOnUiThread() loader already destroyed. exiting.");
            return;
        }

        if (loader.isLoadInBackgroundCanceled()) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "BusObserver:reloadOnUiThread() canceled.");
            return;
        }
        // onContentChanged forces a load if the loader is started; otherwise it only marks the
        // content as changed for the next start.
        loader.onContentChanged();
    }

    public boolean isListening() {
        return loaderRef != null && loaderRef.get() != null;
    }

    protected abstract void subscribe();

    protected abstract void unsubscribe();

    protected void postReload() {
        handler.runOnMainThread(reloadRunnable);
    }

    /**
     * Starts listening to the bus; on a reload {@link BusListeningAsyncTaskLoader#onContentChanged()}
     * of the given loader is called to force the loading of new results.
     * @param loader An instance of {@link BusListeningAsyncTaskLoader}, held weakly
     */
    public void startListening(@NonNull BusListeningAsyncTaskLoader loader) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "BusObserver:startListeningToBus() " + loader);
        loaderRef = new WeakReference<>(loader);
        subscribe();
    }

    public void stopListening() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "BusObserver:stopListeningToBus() ");
        unsubscribe();
        loaderRef = null;
    }

}
