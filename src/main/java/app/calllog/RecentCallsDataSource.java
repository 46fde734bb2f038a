/*
 * Storage contract for recent calls. Most operations identify a call by its call id string, while
 * deleteById takes a numeric row id. endTime and isRead are boxed parameters, so callers may pass
 * null for them, unlike the primitive startTime.
 */
package app.calllog;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import java.util.List;

public interface RecentCallsDataSource {

    ContentValues buildContentValues(String callId,
                                     CallDirection direction,
                                     CallDisposition callDisposition,
                                     String phoneNumber,
                                     String displayName,
                                     long startTime,
                                     Long endTime,
                                     Boolean isRead,
                                     CallTrafficType trafficType);

    ContentValues getContentValues(String callId);

    /**
     * RecentCallsManager.clearCallLog calls this with null after clearing recents.
     */
    boolean deleteByCallIds(List<String> callIds);

    int deleteById (long id);

    boolean deleteCallLog(String callId);

    boolean insertCall(ContentValues values);

    boolean updateCall(String callId, ContentValues values);

    boolean hasCall(@NonNull String callId);

    boolean updateStatus(String callId, String status);

    CallNoteUpdateCursor getCallNoteUpdates(String phoneNumber);
}
