/*
 * Holds one fetched page: its items and the cursor returned for continuing past it. Pages are made
 * through the builder, and fields that were not set stay null; BaseSyncManager treats null items
 * as a failed fetch.
 */
package app.sync;

import androidx.annotation.Nullable;

import java.util.List;

public class PagedSyncResponse<ServerType, CursorType> {

    private List<ServerType> items;
    /**
     * StringCursorSyncManager reads null here as the last page.
     */
    @Nullable
    private CursorType cursor;

    /**
     * Package-private, so code outside app.sync builds pages through builder().
     */
    PagedSyncResponse(List<ServerType> items, @Nullable CursorType cursor) {
      this.items = items;
      this.cursor = cursor;
    }

  public static <ServerType, CursorType> PagedSyncResponseBuilder<ServerType, CursorType> builder() {
    return new PagedSyncResponseBuilder<ServerType, CursorType>();
  }

    @Nullable
    public CursorType getCursor() {
        return cursor;
    }

    public List<ServerType> getItems() {
        return items;
    }

    public static class PagedSyncResponseBuilder<ServerType, CursorType> {
      private List<ServerType> items;
      private CursorType cursor;

      PagedSyncResponseBuilder() {
        //no-op
      }

      public PagedSyncResponse<ServerType, CursorType> build() {
        return new PagedSyncResponse<ServerType, CursorType>(this.items, this.cursor);
      }

      public PagedSyncResponseBuilder<ServerType, CursorType> setCursor(@Nullable CursorType cursor) {
        this.cursor = cursor;
        return this;
      }

      public PagedSyncResponseBuilder<ServerType, CursorType> setItems(List<ServerType> items) {
        this.items = items;
        return this;
      }

      @Override
      public String toString() {
        return "PagedSyncResponse.PagedSyncResponseBuilder(dataResponseList=" + items + ", cursor=" + cursor + ")";
      }
    }
}
