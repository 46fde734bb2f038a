/*
 * Single type combining the recent-calls data source with LanvoRixAPI.
 */
package app.calllog;

import com.solvidor.calls.notes.database.LanvoRixAPI;

public interface RecentCallsApi extends RecentCallsDataSource, LanvoRixAPI {
}
