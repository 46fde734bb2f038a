/*
 * Pulls call notes from a paged notes service for a timestamp-driven sync loop that the base class
 * runs. Each page request is built in fetchResponse from the inherited direction and page size,
 * with the cursor timestamp turned into a UTC filter string. The first and last items of the
 * returned list give the new bounds. The two cursors live in NotesSharedPreferences through the
 * get and set overrides, and release wipes both, so a later sync starts with no stored bounds.
 */
package app.calls.notes;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import app.account.InfrastructureManager;
import app.network.RetrofitFactory;
import app.sync.PagedSyncResponse;
import app.sync.BaseSyncManager.SyncDirection;
import app.sync.TimestampSyncManager;
import app.sync.SyncManagerListener;

import com.solvidor.api.account.IAccountData;
import com.solvidor.calls.internal.notes.NotesNetworkInterface;
import com.solvidor.calls.notes.CallNoteData;
import com.solvidor.calls.notes.LanvoRixData;
import com.solvidor.calls.notes.NotesSharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Response;

public class NotesSynchronizer extends TimestampSyncManager<CallNoteData> {
    /**
     * Shared formatter that writes second-precision UTC text with no zone suffix; the static block
     * below sets its zone to GMT before any use.
     */
    private static final SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    static {
        utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public NotesSynchronizer(SyncManagerListener<CallNoteData> listener) {
        super(listener);
    }

    /**
     * Milliseconds are dropped: 1500 gives "1970-01-01T00:00:01".
     */
    private String formatTime(long timestamp) {
        return utcFormat.format(new Date(timestamp));
    }

    @NonNull
    private String buildOrderParam(SyncDirection direction) {
        String order = "";
        order += "dtUpdated:";
        // OLDEST_FIRST yields "dtUpdated:asc"; every other direction yields "dtUpdated:desc".
        order += (direction == SyncDirection.OLDEST_FIRST) ? "asc" : "desc";
        return order;
    }

    @Override
    protected Long getLatestTimestamp(List<CallNoteData> data) {
        // Reads the first item, so data must be non-empty; an empty list throws
        // IndexOutOfBoundsException.
        return data.get(0).getLastUpdateTime();
    }

    @Override
    protected Long getEarliestTimestamp(List<CallNoteData> data) {
        return data.get(data.size() - 1).getLastUpdateTime();
    }

    @Override
    @VisibleForTesting
    protected PagedSyncResponse<CallNoteData, Long> fetchResponse(Long earliestTimestamp) {
        IAccountData login = InfrastructureManager.getInstance().getAccountData();

        // Newest-first pages send an lte bound and asc false; any other direction sends a gt bound
        // and asc true, so exactly one of lte and gt is non-null.
        boolean asc = (direction != SyncDirection.NEWEST_FIRST);
        String lte = null;
        String gt = null;
        String filterDate = formatTime(earliestTimestamp);

        if (direction == SyncDirection.NEWEST_FIRST) {
            lte = "{lte}" + filterDate;
        } else {
            gt = "{gt}" + filterDate;
        }

        String order = buildOrderParam(direction);

        NotesNetworkInterface service = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS)
                .createService(NotesNetworkInterface.class);

        try {
            // Runs the call synchronously on the calling thread and passes the access token in a
            // bearer header.
            Response<LanvoRixData> response = service.getNotes(
                    String.format("bearer %s", login.getAccessToken()),
                    pageSize, order, asc, lte, gt
            ).execute();

            if (response.isSuccessful()) {
                List<CallNoteData> concreteData = response.body().getNotes();
                return PagedSyncResponse.<CallNoteData, Long>builder()
                        .setItems(concreteData)
                        .build();
            }
        } catch (Exception ignored) {}
        // A failed status or any exception, including one from a missing body, ends here with null
        // rather than a partial page.
        return null;
    }

    @Override
    protected Long getNewCursor() {
        return NotesSharedPreferences.get().getSyncTimeForNewData();
    }

    @Override
    protected Long getOldCursor() {
        return NotesSharedPreferences.get().getSyncTimeForOldData();
    }

    @Override
    protected void setNewCursor(Long timestamp) {
        NotesSharedPreferences.get().setSyncTimeForNewData(timestamp);
    }

    @Override
    protected void setOldCursor(Long timestamp) {
        NotesSharedPreferences.get().setSyncTimeForOldData(timestamp);
    }

    @Override
    protected void release() {
        // Clears both stored cursors in one call.
        NotesSharedPreferences.get().clearSyncTimes();
    }

    @Override
    @NonNull
    protected String getThreadName() {
        return "Notes_Synchronizer_sync_thread";
    }
}
