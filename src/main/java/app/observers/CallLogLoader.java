package app.observers;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import app.calllog.RecentCallsManager;

import com.solvidor.calls.internal.calllog.CallLogSyncManager;

/**
 * Runs clearCallLog off the main thread and hands back its SyncResult.
 */
public class CallLogLoader extends AsyncTaskLoader<CallLogSyncManager.SyncResult> {
    public CallLogLoader(Context context) {
        super(context);
    }

    @Override
    public CallLogSyncManager.SyncResult loadInBackground() {
        return RecentCallsManager.getInstance().clearCallLog();
    }

    @Override
    protected void onStartLoading() {
        // Loads unconditionally on every start and keeps no cached result, so each start runs
        // clearCallLog again.
        forceLoad();
    }
}
