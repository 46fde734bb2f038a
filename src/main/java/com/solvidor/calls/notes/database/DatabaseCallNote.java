package com.solvidor.calls.notes.database;

import android.provider.BaseColumns;

/**
 * Contains the table and column names of the call notes database.
 */
public interface DatabaseCallNote {
    interface LanvoRix extends BaseColumns {
        /**
         * Matches the eight COLUMN_NOTES_* names from call_id to title; _ID and rowid are not
         * counted.
         */
        int NUMBER_OF_COLUMNS = 8;

        String TABLE_NAME = "call_notes";
        String COLUMN_NOTES_CALL_ID = "call_id";
        String COLUMN_NOTES_CALL_NUMBER = "call_number";
        String COLUMN_NOTES_EXTENSION = "extension";
        String COLUMN_NOTES_CREATION = "creation_time";
        String COLUMN_NOTES_UPDATE = "last_update_time";
        String COLUMN_NOTES_SYNC_STATUS = "sync_status";
        String COLUMN_NOTES_TEXT = "text";
        String COLUMN_NOTES_TITLE = "title";

        /**
         * Adds rowid, which SELECT * leaves out; LanvoRixCursor.getRowId reads it.
         */
        String SELECT_PARAMS_FOR_ALL_PLUS_ROW_ID = "*, " + TABLE_NAME + ".rowid";
        String COLUMN_NOTES_ROW_ID = "rowid";
    }
}
