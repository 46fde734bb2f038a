/*
 * Pages with string cursors taken from responses: old-data pages move the old cursor, or set it to
 * a fixed done marker on the last page, and new-data pages store the returned cursor as the new
 * one.
 */
package app.sync;

public abstract class StringCursorSyncManager<ServerType> extends BaseSyncManager<ServerType, String> {

  public StringCursorSyncManager(SyncManagerListener<ServerType> listener) {
    super(listener);
  }

  @Override
  protected void updateCursors(PagedSyncResponse<ServerType, String> response) {
    if (direction == SyncDirection.NEWEST_FIRST) {
      setOldCursor(isLastPage(response) ? getSyncDoneCursor() : response.getCursor());
    } else {
      setNewCursor(response.getCursor());
    }
  }

  @Override
  protected boolean isLastPage(PagedSyncResponse<ServerType, String> response) {
    // A null cursor or an empty page ends paging.
    if (response.getCursor() == null) {
      return true;
    }

    return response.getCursor() != null && response.getItems().size() == 0;
  }

  @Override
  protected String getSyncDoneCursor() {
    return "old_sync_is_done";
  }
}
