/*
 * Receives each delivered page's items and the outcome of a sync request.
 */
package app.sync;

import java.util.List;

/**
 *
 * @param <T> ServerType to handle
 */
public interface SyncManagerListener<T> {

  void onBulkReceived(final List<T> data);

  enum SyncResult {
    SUCCESSFUL,
    ERROR,
    SYNC_ALREADY_QUEUED,
  }
  void onSyncFinished(SyncResult result);

}
