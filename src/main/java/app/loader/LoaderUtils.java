package app.loader;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

/**
 * Restarts a loader by ID after first destroying any existing loader with that ID, logging each
 * step; the method is marked to run on the UI thread.
 */
public class LoaderUtils {

    @UiThread
    public static <T> void restartLoader(@NonNull LoaderManager loaderManager,
                                         int loaderIdToRestart,
                                         Bundle bundle,
                                         @NonNull LoaderManager.LoaderCallbacks<T> callback) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoaderUtils:restartLoader() " +
                "Loader manager: " + loaderManager +
                ", loaderIdToRestart: " + loaderIdToRestart +
                ", Bundle: " + bundle +
                ", Callbacks: " + callback);
        final Loader<Object> loader = loaderManager.getLoader(loaderIdToRestart);
        if (loader != null) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoaderUtils:restartLoader() destroying loader.");
            // Destroying first resets the old loader, so restartLoader builds a fresh one through
            // the callback's onCreateLoader and no old instance for this ID is kept while the new
            // one loads.
            loaderManager.destroyLoader(loaderIdToRestart);
        }
        loaderManager.restartLoader(loaderIdToRestart, bundle, callback);
    }

}
