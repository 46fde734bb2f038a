package com.solvidor.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.VisibleForTesting;

import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import contacts.sync.SyncAdapter;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton. init must run before any other instance method, because prefs,
 * syncAdapters and syncTask stay null until then.
 */
public class SyncContactsManager {

    /**
     * Only the application context is stored (see init), so the static reference does not pin an
     * Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static final SyncContactsManager instance = new SyncContactsManager();

    private String prefsName = "syncContactManager";
    private Context context;
    private SharedPreferences prefs;
    private ArrayList<SyncAdapter> syncAdapters;

    /**
     * Core size 0 with an unbounded queue means at most one worker ever exists. Tasks therefore
     * run one at a time in queue order, and the idle thread exits at once.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue());

    private Runnable syncTask;
    /**
     * Volatile because it is written under this object's lock but read on the executor thread
     * without it.
     */
    private volatile boolean stopped;

    @VisibleForTesting
    protected SyncContactsManager() {
    }

    public static SyncContactsManager getInstance() {
        return instance;
    }

    private boolean isAdaptersEnabled() {
        // Defaults to true, so adapters count as enabled until delete turns them off.
        return this.prefs.getBoolean("IS_ADAPTERS_ENABLE", true);
    }

    private boolean isFirstSync() {
        return this.prefs.getBoolean("IS_FIRST_SYNC", true);
    }

    private void setAdaptersEnabled(boolean enable) {
        this.prefs.edit().putBoolean("IS_ADAPTERS_ENABLE", enable).apply();
    }

    private void setFirstSync(boolean enable) {
        this.prefs.edit().putBoolean("IS_FIRST_SYNC", enable).apply();
    }

    private void setFirstSyncCompleted(boolean enable) {
        this.prefs.edit().putBoolean("IS_FIRST_SYNC_COMPLETED", enable).apply();
    }

    protected Writer createWriter() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "SyncContactsManager:createWriter() invoked.");
        return new Writer(this.context);
    }

    /**
     * Sets stopped, drops queued tasks, then queues a task that deletes the database, clears stopped
     * and restores first-sync state. A task that is already running is not interrupted. It only
     * sees stopped between adapters.
     */
    public synchronized void delete() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "SyncContactsManager:delete() invoked.");
        if (!this.stopped) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "SyncContactsManager:delete() stopping sync");
            this.stopped = true;
            final BlockingQueue<Runnable> queue = this.executor.getQueue();
            if (queue != null) {
                queue.clear();
            }
            this.executor.execute(new Runnable() { public void run() {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "SyncContactsManager:stopTask:run() ");
            final Writer writer = createWriter();
            try {
                writer.deleteDB();
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "SyncContactsManager:stopTask:run() after delete db");
                // stopped is cleared right after the delete. With IS_FIRST_SYNC set back to true,
                // the next sync re-enables the adapters and runs them again.
                stopped = false;
                setAdaptersEnabled(false);
                setFirstSync(true);
                setFirstSyncCompleted(false);
                for (SyncAdapter adapter : SyncContactsManager.this.syncAdapters) {
                    adapter.reset(writer);
                }
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "SyncContactsManager:stopTask:run() end");
            } catch (Exception exception) {
                LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.CONTACTS, "SyncContactsManager:run() exception at stopTask's run method.", exception);
                // The try body throws no checked exceptions, so this rethrow needs no throws
                // clause.
                throw exception;
            }
            } });
        }
    }

    public void init(Context context) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "SyncContactsManager:init() invoked.");
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        this.syncAdapters = new ArrayList<>();
        // One shared Runnable instance lets sync find and remove an already queued copy before
        // re-queuing.
        this.syncTask = new Runnable() {
            public void run() {
                if (!stopped) {
                    for (SyncAdapter sync : SyncContactsManager.this.syncAdapters) {
                        if (!stopped) {
                            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "SyncContactsManager:run() ");
                            // Each adapter gets its own new Writer.
                            sync.sync(new Writer(SyncContactsManager.this.context));
                        } else {
                            break;
                        }
                    }
                }
                // Runs even when the loop stopped early, so the completion flag and
                // ContactSyncFinish event do not mean every adapter ran.
                SyncContactsManager.this.setFirstSyncCompleted(true);
                AppSingleton.getInstance().getBus().post(new ContactSyncFinish());
            }
        };
    }

    /** A sync task is running or queued. */
    public boolean isSyncInProgress() {
        return executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
    }

    public boolean isFirstSyncCompleted() {
        return this.prefs.getBoolean("IS_FIRST_SYNC_COMPLETED", false);
    }

    public void addSyncAdapter(SyncAdapter adapter) {
        // Adapters are iterated on the executor thread, so add them before any sync is scheduled.
        this.syncAdapters.add(adapter);
    }

    public synchronized void sync() {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "SyncContactsManager:sync() ");
        // The first call ever flips IS_FIRST_SYNC to false and enables the adapters.
        if (isFirstSync()) {
            setAdaptersEnabled(true);
            setFirstSync(false);
        }
        if (isAdaptersEnabled() && !stopped) {
            // Removing the pending copy first keeps at most one full sync queued. A run already in
            // progress is unaffected, so at most one more run follows it.
            this.executor.remove(this.syncTask);
            this.executor.execute(this.syncTask);
        }
    }

    /**
     * Unlike sync, this ignores IS_ADAPTERS_ENABLE, does not de-duplicate, and never sets
     * IS_FIRST_SYNC_COMPLETED. The event is posted only if the task was not stopped.
     */
    public void syncOneSyncAdapter(SyncAdapter adapter) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CONTACTS, "SyncContactsManager:syncOneSyncAdapter() ");
        final SyncAdapter syncAdapter = adapter;
        Runnable task = new Runnable() {
            public void run() {
                if (!stopped) {
                    syncAdapter.sync(new Writer(SyncContactsManager.this.context));
                    AppSingleton.getInstance().getBus().post(new ContactSyncFinish());
                }
            }
        };
        this.executor.execute(task);
    }

    public static class ContactSyncFinish {
    }
}
