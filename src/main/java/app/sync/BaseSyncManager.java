/*
 * Pulls server data in pages from cursors and hands each page to a listener, either on a
 * one-thread pool or on the caller's thread. Both paths end in performSync, which loops: it checks
 * login and the cancel flag, fetches newer data when new data is pending and an old position is
 * stored, and otherwise pages older data until the old cursor equals the done marker. After each
 * page it calls the listener and then updateCursors. syncLock keeps runs apart, while
 * newDataPending and direction carry state from the fetch steps to the loop and to updateCursors.
 * cancel() waits on syncLatch and the pool before it clears the flag again.
 */
package app.sync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.account.InfrastructureManager;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

public abstract class BaseSyncManager<ServerType, CursorType> {

  /**
   * Says which way the last fetch paged: handleNewDataSync sets OLDEST_FIRST and handleOldDataSync
   * sets NEWEST_FIRST, and subclasses read it in updateCursors to choose the cursor to move.
   */
  public enum SyncDirection {
    OLDEST_FIRST,
    NEWEST_FIRST,
  }

  /**
   * Replaced by each syncAsynchronously call that queues work; cancel() removes it by identity and
   * then clears it.
   */
  protected Runnable queuedTask; //removed from the executor queue on cancel if it has not been executed yet
  protected int corePoolSize = 0; // initial amount of threads in thread pool
  /**
   * Also the capacity of the work queue, so with the defaults at most one task runs and one waits.
   */
  protected int maxPoolSize = 1; // maximum allowed number of threads in thread pool
  /**
   * cancel() also uses this as its wait limit, in seconds, for the sync latch and for pool
   * termination.
   */
  protected int keepAliveSeconds = 3; // idle thread kept alive for 3 seconds in ThreadPoolExecutor

  /**
   * Subclasses compare page length against this; TimestampSyncManager treats a page with fewer
   * items as the last.
   */
  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
  public int pageSize = 50;
  /**
   * Held for the whole of each run, pooled or synchronous, so runs started by these two methods
   * never overlap.
   */
  private Object syncLock = new Object();

  private volatile CountDownLatch syncLatch; //lets cancel() wait for a running synchronous sync to finish
  /**
   * Raised by each sync request and cleared when a new-data page is fetched; it is raised again
   * only when that page has items and more pages follow.
   */
  private volatile boolean newDataPending = false;
  /**
   * True only while cancel() runs; canPerformSync reads it before and after each fetch.
   */
  private volatile boolean cancelled;
  private ThreadPoolExecutor executor;
  protected SyncDirection direction;
  /**
   * Listener for syncWithDefaultListener; the sync methods otherwise report to the listener passed
   * to them.
   */
  protected SyncManagerListener<ServerType> listener;


  /**
   * Called after each delivered page; it must store positions so the next fetch continues past
   * this page.
   */
  protected abstract void updateCursors(PagedSyncResponse<ServerType, CursorType> response);

  /**
   * Gets executed right before the sync execution logic
   */
  protected void onSyncStart() {
    //empty by default
  }

  /**
   * Release all managed objects
   */
  protected abstract void release();

  public BaseSyncManager(SyncManagerListener<ServerType> listener) {
    this.listener = listener;
  }

  /**
   * With this default null, any non-null old cursor counts as holding a stored position.
   */
  protected CursorType getEmptyCursor() {
    return null;
  }

  /**
   * A null result, or one with null items, ends the run, and the run then reports ERROR if no page
   * was delivered before.
   */
  @Nullable
  protected abstract PagedSyncResponse<ServerType, CursorType> fetchResponse(CursorType oldSyncCursor);
  /**
   * Stored positions; getNewDataCursor and getOldDataCursor can map them before they are passed to
   * fetchResponse.
   */
  protected abstract CursorType getNewCursor();
  protected abstract CursorType getOldCursor();

  /**
   * Used in the loop's continue check and to decide whether newDataPending stays raised after a
   * new-data page.
   */
  protected abstract boolean isLastPage(PagedSyncResponse<ServerType, CursorType> response);

  /**
   * When true, empty pages are delivered instead of fetching data. False by default.
   */
  protected boolean hasNothingToSync() {
    return false;
  }

  /**
   * Value the old cursor takes once old paging ends; isOldSyncDone compares with equals.
   */
  protected abstract CursorType getSyncDoneCursor();
  protected abstract void setNewCursor(CursorType timestamp);
  protected abstract void setOldCursor(CursorType timestamp);

  /**
   * @return the name of the sync thread
   */
  @NonNull protected abstract String getThreadName();

  /**
   * New-data sync is tried only when this is true, so until old paging has stored a position each
   * turn pages old data.
   */
  private boolean hasOldCursorData() {
    CursorType cursor = getOldCursor();
    if (cursor == null) {
      return false;
    }
    return !cursor.equals(getEmptyCursor());
  }

  /**
   * Checked at the top of each turn and again after each fetch, so a logout or cancel() stops the
   * loop before its next fetch.
   */
  private boolean canPerformSync() {
    boolean userIsRegistered = InfrastructureManager.getInstance().getAccountData() != null && InfrastructureManager.getInstance().getAccountData().isLoggedIn();
    if (!userIsRegistered) {
      LoggerProvider.getLogger().logWarning(LogCategory.GENERAL, "BaseSyncManager:canPerformSync(). user is not registered, cannot sync.");
    }
    return !cancelled && userIsRegistered;
  }

  /**
   * The handler throws only while the pool is running; a task offered after shutdown is logged and
   * dropped.
   */
  private ThreadPoolExecutor createSyncExecutor() {
    // our own policy to handle task queue overflow
    RejectedExecutionHandler handler = new RejectedExecutionHandler() {
      @Override
      public void rejectedExecution(Runnable r, ThreadPoolExecutor threadPoolExecutor) {
        LoggerProvider.getLogger().logWarning(LogCategory.GENERAL, "BaseSyncManager rejectedExecution isShutdown()="+threadPoolExecutor.isShutdown());
        if (!threadPoolExecutor.isShutdown()) {
          throw new RejectedExecutionException("BaseSyncManager executor");
        }
      }
    };
    return new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, new ArrayBlockingQueue<>(maxPoolSize), handler);
  }

  /**
   * A null old cursor counts as not done.
   */
  private boolean isOldSyncDone() {
    CursorType oldDataCursor = getOldCursor();
    if (oldDataCursor == null) {
      return false;
    }
    return oldDataCursor.equals(getSyncDoneCursor());
  }


  /**
   * newDataPending is cleared before the fetch, so a null or empty page leaves it false and the
   * loop moves on to old data.
   */
  private PagedSyncResponse<ServerType, CursorType> handleNewDataSync() {
    CursorType cursor = getNewDataCursor();
    LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "BaseSyncManager:handleNewDataSync() - newDataCursor = " + cursor);
    PagedSyncResponse<ServerType, CursorType> response = null;

    newDataPending = false;
    // Set before fetching so updateCursors moves the new cursor for this page.
    direction = SyncDirection.OLDEST_FIRST;

    response = fetchResponse(cursor);
    if (response == null || response.getItems() == null) {
      return null;
    } else if (response.getItems().size() > 0) {
      LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "BaseSyncManager:handleNewDataSync() - messagesResponseList.size() > 0");
      newDataPending = !isLastPage(response);
    }

    return response;
  }

  private PagedSyncResponse<ServerType, CursorType> handleOldDataSync() {
    PagedSyncResponse<ServerType, CursorType> response;
    CursorType cursor = getOldDataCursor();
    LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "BaseSyncManager:handleOldDataSync() - oldDataCursor = " + cursor);

    // Set before fetching so updateCursors moves the old cursor for this page.
    direction = SyncDirection.NEWEST_FIRST;

    response = fetchResponse(cursor);
    if (response == null || response.getItems() == null) {
      return null;
    }
    return response;
  }


  /**
   * Checks if syncing is allowed, and if so creates a new executor when needed
   * @return whether syncing on threads is allowed
   */
  private boolean initSyncThreadExecutor() {
    LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "BaseSyncManager:initSyncThreadExecutor() ");
    boolean userIsRegistered = InfrastructureManager.getInstance().getAccountData() != null && InfrastructureManager.getInstance().getAccountData().isLoggedIn();
    if (!userIsRegistered) {
      return false;
    }

    // cancel() shuts the pool down and sets it to null, so the next request builds a fresh one
    // here.
    if (executor == null || executor.isShutdown()) {
      executor = createSyncExecutor();
    }

    return true;
  }

  /**
   * Gives the pool thread the subclass's name, then runs the loop on it.
   */
  private void runSyncOnThread(SyncManagerListener listener) {
    Thread.currentThread().setName(getThreadName());
    performSync(listener);
  }

  /**
   * Example: new data is pending, an old position is stored, and old sync is not done; the
   * new-data page comes back empty, so the same turn fetches an old-data page, and that page is
   * delivered.
   */
  private void performSync(SyncManagerListener<ServerType> listener) {
    onSyncStart();
    boolean shouldContinue;
    PagedSyncResponse<ServerType, CursorType> response = null;
    do {
      LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "BaseSyncManager:performSync() - start loop");
      if (!canPerformSync()) {
        return;
      }

      shouldContinue = true;
      if (hasNothingToSync()) {
        response = createEmptyResponse();
      } else {
        // Both conditions are needed, since new data is fetched only after old paging has stored a
        // position.
        if (newDataPending && hasOldCursorData()) {
          response = handleNewDataSync();
          // items is non-null here because handleNewDataSync returns null otherwise; an empty page
          // falls back to old data in the same turn.
          if (response != null && response.getItems().size() == 0 && !isOldSyncDone()) {
            response = handleOldDataSync();
          }
        } else if (isOldSyncDone()) {
          break;
        } else {
          response = handleOldDataSync();
        }

        // A failed fetch ends the loop, and a null response gives the result ERROR.
        if (response == null) {
          break;
        }

        // continue while the sync is not cancelled, the page has items
        // and either more pages follow or the old data sync is not done
        shouldContinue = canPerformSync() && response.getItems() != null && (
            (!isLastPage(response) || !isOldSyncDone())
        );
      }
      // Empty pages are delivered too; cursors move only after the listener has had the items.
      listener.onBulkReceived(response.getItems());

      updateCursors(response);

      LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "BaseSyncManager:performSync()");

    } while (shouldContinue);

    // response is null when the first turn stopped without a page, including when old sync was
    // already done, and that reports ERROR.
    listener.onSyncFinished(response == null ? SyncManagerListener.SyncResult.ERROR : SyncManagerListener.SyncResult.SUCCESSFUL);
    // Only runs that leave the loop normally reach this; the latch comes from syncSynchronously.
    if (syncLatch != null) {
      syncLatch.countDown();
    }
  }

  /**
   * Queues a run unless a task is already waiting in the pool's queue, in which case the listener
   * gets SYNC_ALREADY_QUEUED at once. A task that is already running does not count, so one
   * running run and one queued run can coexist. newDataPending is raised before the check, so a
   * run in progress also pages new data on its next turn.
   */
  public void syncAsynchronously(@NonNull SyncManagerListener<ServerType> listener) {
    if (listener == null) {
      throw new RuntimeException("No SyncManagerListener given for sync");
    }
    final boolean userIsRegistered = initSyncThreadExecutor();
    if (!userIsRegistered) {
      LoggerProvider.getLogger().logWarning(LogCategory.GENERAL, "BaseSyncManager:syncAsynchronously(). user is not registered, cannot sync messages. returning");
      return;
    }

    final BlockingQueue<Runnable> queue = executor.getQueue();
    LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "BaseSyncManager:syncAsynchronously() Queue: " + queue);
    newDataPending = true;
    if (queue != null && queue.isEmpty()) {
      //queue is empty, doesn't hurt to queue a sync task on this executor.
      try {
        //always use the newest listener
        queuedTask = () -> {
          // Taking syncLock makes a pooled run wait for any synchronous run in progress.
          synchronized (syncLock) {
            runSyncOnThread(listener);
          }
        };
        // The pool's handler throws here when the queue is full; the catch reports that as ERROR.
        executor.execute(queuedTask);
      } catch (RejectedExecutionException e) {
        LoggerProvider.getLogger().logErrorWithException(LogCategory.GENERAL, "BaseSyncManager:syncAsynchronously() ", e);
        listener.onSyncFinished(SyncManagerListener.SyncResult.ERROR);
      }
    } else {
      // threads aren't idle, don't add more work to the queue
      listener.onSyncFinished(SyncManagerListener.SyncResult.SYNC_ALREADY_QUEUED);
    }
  }

  /**
   * Runs the loop on the caller's thread under syncLock, so it blocks behind a pooled run. The
   * check is repeated after the lock is taken, because cancel() or a logout can happen while it
   * waits. If a check fails, the listener is never called.
   */
  public void syncSynchronously(SyncManagerListener<ServerType> listener) {
    if (canPerformSync()) {
      newDataPending = true;
      synchronized (syncLock) {
        if (canPerformSync()) {
          LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "BaseSyncManager:syncSynchronously()");
          syncLatch = new CountDownLatch(1);
          performSync(listener);
        }
      }
    }
  }

  /**
   * Sets the flag so loops exit at their next check, and waits up to keepAliveSeconds on the
   * latch. It then drops the queued task if it has not started, shuts the pool down, waits again,
   * and discards the pool. The flag is cleared at the end, so syncs requested later run normally.
   */
  public void cancel() {
    cancelled = true;
    if (syncLatch != null) {
      try {
        syncLatch.await(keepAliveSeconds, TimeUnit.SECONDS);
      } catch (InterruptedException ex) {
        LoggerProvider.getLogger().logErrorWithException(LogCategory.GENERAL, "BaseSyncManager:cancel() ", ex);
      }
    }

    if (executor != null) {
      final BlockingQueue queue = executor.getQueue();
      LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "BaseSyncManager:cancel() Queue: " + queue);
      if (queue != null && !queue.isEmpty()) {
        //remove the queued task from the executor, if it exists in the queue
        executor.remove(queuedTask);
        queuedTask = null;
      }

      executor.shutdown();
      boolean allTasksFinished = false;
      try {
        allTasksFinished = executor.awaitTermination(keepAliveSeconds, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        LoggerProvider.getLogger().logErrorWithException(LogCategory.GENERAL, "BaseSyncManager:cancel() ", e);
      }
      if (!allTasksFinished) {
        LoggerProvider.getLogger().logWarning(LogCategory.GENERAL, "BaseSyncManager:cancel() was unable to finish thread pool shutdown");
      }
      executor = null;
    }
    cancelled = false;
  }

  public void shutdown() {
    // Cancels first and then lets the subclass free its managed objects.
    cancel();
    release();
  }

  /**
   * Normal cursor is directly used for new data sync
   */
  protected CursorType getNewDataCursor() {
    return getNewCursor();
  }

  /**
   * Normal cursor is directly used for old data sync
   */
  protected CursorType getOldDataCursor() {
    return getOldCursor();
  }

  /**
   * An empty list and a null cursor; it is delivered when hasNothingToSync returns true.
   */
  protected PagedSyncResponse<ServerType, CursorType> createEmptyResponse() {
    return PagedSyncResponse
        .<ServerType, CursorType>builder()
        .setItems(new ArrayList<>())
        .build();
  }

  /**
   * Uses the default listener for the sync manager
   */
  public void syncWithDefaultListener() {
    // The constructor's listener must not be null, because syncAsynchronously throws on null.
    syncAsynchronously(listener);
  }

}
