/*
 * Wraps a SQLiteCursor over a voicemail query and reads the current row's fields by column name.
 */
package voicemail2;

import android.database.CursorWrapper;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteQuery;

import java.util.Calendar;

public class VoicemailCursor extends CursorWrapper {

    public VoicemailCursor(SQLiteCursorDriver sqLiteCursorDriver, String editTable, SQLiteQuery query) {
        super(new SQLiteCursor(sqLiteCursorDriver, editTable, query));
    }

    /**
     * Text getters use getColumnIndexOrThrow and fail with IllegalArgumentException when the
     * column is absent; the numeric getters use getColumnIndex instead.
     */
    public String getCnam() {
        return getString(getColumnIndexOrThrow("cnam"));
    }

    public String getCallerId() {
        return getString(getColumnIndexOrThrow("caller_id"));
    }

    public Calendar getCreateTime() {
        Calendar createTime = Calendar.getInstance();
        // create_time is read as epoch milliseconds into a Calendar in the device's default time
        // zone.
        createTime.setTimeInMillis(getLong(getColumnIndex("create_time")));
        return createTime;
    }

    public long getId() {
        return getLong(getColumnIndex("voicemail_id"));
    }

    public long getDuration() {
        return getLong(getColumnIndex("duration"));
    }

    public boolean isNotInbox() {
        // True for any folder but INBOX, compared ignoring case, so a value of inbox also counts
        // as the inbox.
        return !getString(getColumnIndexOrThrow("folder")).equalsIgnoreCase("INBOX");
    }

    public long getMailboxId() {
        return getLong(getColumnIndex("mailbox_id"));
    }

    public String getTranscription() {
        return getString(getColumnIndexOrThrow("transcription"));
    }

}
