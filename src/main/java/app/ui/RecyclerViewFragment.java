/*
 * Base fragment that loads a Cursor through a LoaderManager loader and shows either the list or a
 * placeholder. Every onStart calls restartLoader, which restarts the loader numbered getLoaderId()
 * with getLoaderArgs(). The inner callbacks build the loader with the subclass's createLoader on
 * the main thread. When loading finishes, the cursor goes to bindCursor and the placeholder is
 * shown only if the cursor is empty. Subclasses supply the views, the loader id and the loader.
 */
package app.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.Logger2;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

public abstract class RecyclerViewFragment extends Fragment {

    /**
     * One callbacks object serves every restart of this fragment's loader.
     */
    private final LoaderCallbacks loaderCallbacks = new LoaderCallbacks();

    /**
     * The cursor is bound before visibility is switched, so the list already holds the new data
     * when it is shown.
     */
    private void onCursorLoaded(Cursor data) {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "RecyclerViewFragment:onNewCursorLoaded() invoked. " + getFragmentName());
        bindCursor(data);
        boolean isEmpty = isCursorEmpty(data);
        showPlaceHolder(isEmpty);
    }

    private String getFragmentName() {
        return this.getClass().getSimpleName();
    }

    protected abstract View getPlaceholderView();

    protected abstract void bindCursor(Cursor data);

    protected abstract int getLoaderId();

    protected abstract AsyncTaskLoader<Cursor> createLoader(Bundle args);

    protected abstract RecyclerView getRecyclerView();

    /**
     * Default of no arguments; the value reaches createLoader as its bundle.
     */
    protected Bundle getLoaderArgs() {
        return null;
    }

    protected void restartLoader() {
        final Logger2 logger = LoggerProvider.getLogger();

        logger.logDebugMessage(LogCategory.ACTIVITIES, "RecyclerViewFragment:restartLoader() invoked. " + getFragmentName());
        // With no activity, a finishing activity or a detached fragment, the load is skipped and
        // only logged.
        if ((this.getActivity() == null) || this.getActivity().isFinishing() || this.isDetached()) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                    "RecyclerViewFragment:restartLoader() from runnable -  " +
                            "activity is null or finishing - cancel loading " + getFragmentName());
        } else {
            // restartLoader drops any loader with this id and starts a fresh one, so each call
            // reloads the data.
            this.getLoaderManager().restartLoader(getLoaderId(), getLoaderArgs(), loaderCallbacks);
        }
    }

    protected boolean isCursorEmpty(final Cursor data) {
        // A null cursor counts as empty, so the placeholder is shown for it.
        return data == null || data.getCount() == 0;
    }

    protected void showPlaceHolder(boolean shouldShow) {
        Logger2 logger = LoggerProvider.getLogger();
        String message = "RecyclerViewFragment:showPlaceHolder() invoked. shouldShow=" + shouldShow + "  " + getFragmentName();
        logger.logMessage(message);
        // Without a placeholder view, the list's visibility is left as it is too.
        if (getPlaceholderView() == null) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "RecyclerViewFragment:showPlaceHolder() no placeholder - return " + getFragmentName());
            return;
        }
        // Exactly one of the placeholder and the list is visible: shouldShow true shows the
        // placeholder and hides the list.
        getPlaceholderView().setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        getRecyclerView().setVisibility(shouldShow ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The data is reloaded each time the fragment starts, not only the first time.
        restartLoader();
    }

    private class LoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @UiThread
        @Override
        public AsyncTaskLoader<Cursor> onCreateLoader(int i, Bundle bundle) {
            final Logger2 logger = LoggerProvider.getLogger();
            logger.logDebugMessage(LogCategory.ACTIVITIES, "LoaderCallback:onCreateLoader() I: " + i + ", Bundle: " + bundle + "  " + RecyclerViewFragment.this.getFragmentName());

            // Fails at once if a loader is requested off the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new RuntimeException("LoaderCallback:onCreateLoader() The loader invoked not on the Main thread. " + RecyclerViewFragment.this.getFragmentName());
            }
            return createLoader(bundle);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onCursorLoaded(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "LoaderCallback:onLoaderReset() invoked. " + RecyclerViewFragment.this.getFragmentName());
        }
    }
}
