/*
 * Pages by timestamp cursors: the new cursor only grows, up to the latest item time seen, and the
 * old cursor only shrinks, down to the earliest. Long.MAX_VALUE means no old position and 0 means
 * no new position; fetching with either unset starts from the current time. A page shorter than
 * pageSize ends paging, and during old-data paging that also pulls the old cursor toward
 * syncDoneTime.
 */
package app.sync;

import java.util.List;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

/**
 * Sync manager that pages by timestamp cursors
 */
public abstract class TimestampSyncManager<ServerType> extends BaseSyncManager<ServerType, Long> {

  /**
   * Old-cursor value that marks old paging as finished.
   */
  protected long syncDoneTime = 0l;

  public TimestampSyncManager(SyncManagerListener<ServerType> listener) {
    super(listener);
  }

  @Override
  protected void updateCursors(PagedSyncResponse<ServerType, Long> response) {
    long newCursor = getNewCursor();
    long oldCursor = getOldCursor();
    if (direction == SyncDirection.NEWEST_FIRST && isLastPage(response)) {
      LoggerProvider.getLogger().logDebugFormattedIn(LogCategory.GENERAL, "BaseSyncManager:handleOldDataSync() - last page (%d elements)", response.getItems().size());
      oldCursor = getSyncDoneCursor();
    }
    // An empty page gives 0 for both here, which leaves the new cursor unchanged and pulls the old
    // cursor down to 0.
    long latestTimeStamp = response.getItems().size() == 0 ? 0 : getLatestTimestamp(response.getItems());
    long earliestTimeStamp = response.getItems().size() == 0 ? 0 : getEarliestTimestamp(response.getItems());

    // Example: new cursor 1000, old cursor 950, item times 900 to 1200; the new cursor becomes
    // 1200 and the old one 900.
    setNewCursor(Math.max(newCursor, Math.max(latestTimeStamp, earliestTimeStamp)));
    setOldCursor(Math.min(oldCursor, Math.min(latestTimeStamp, earliestTimeStamp)));

    LoggerProvider.getLogger().logDebugMessage(LogCategory.GENERAL, "TimestampBaseSyncManager:updateCursers() - Delta = " + (getNewCursor() - getOldCursor())
        + " getSyncTimeForNewData = " + String.valueOf(getNewCursor()) + " , getSyncTimeForOldData = " + String.valueOf(getOldCursor()));
  }

  protected abstract Long getLatestTimestamp(List<ServerType> items);

  protected abstract Long getEarliestTimestamp(List<ServerType> items);

  @Override
  protected Long getEmptyCursor() {
    return Long.MAX_VALUE;
  }

  @Override
  protected Long getNewDataCursor() {
    long timestamp = getNewCursor();
    if (timestamp == 0) {
      return System.currentTimeMillis();
    }
    return timestamp;
  }

  @Override
  protected Long getOldDataCursor() {
    long timestamp = getOldCursor();
    if (timestamp == getEmptyCursor()) {
      return System.currentTimeMillis();
    }
    return timestamp;
  }

  @Override
  protected Long getSyncDoneCursor() {
    return syncDoneTime;
  }

  @Override
  protected boolean isLastPage(PagedSyncResponse<ServerType, Long> response) {
    return response.getItems().size() < pageSize;
  }
}
