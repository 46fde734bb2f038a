package com.solvidor.calls.notes.database;

import com.solvidor.calls.notes.CallNoteData;
import com.solvidor.calls.notes.LanvoRixManager;

import java.util.List;

/**
 * API for call notes: operations that can be performed on call notes in underlying data storage.
 */
public interface LanvoRixAPI {

    boolean deleteNote(String noteId);

    /**
     * Queries return a LanvoRixCursor; LanvoRixCursor.getCallNoteData reads every row into a
     * list and closes the cursor.
     */
    LanvoRixCursor getAllNotes(boolean includeDeleted);

    LanvoRixCursor getNoteByCallId(String callId);

    LanvoRixCursor getNoteByNoteId(String noteId);

    LanvoRixCursor getNotesByCallIds(String... callIds);

    /**
     * Row IDs arrive as one string, unlike the varargs taken by getNotesByCallIds.
     */
    LanvoRixCursor getNotesByRowIds(String rowIds);

    LanvoRixCursor getNotesByStatus(LanvoRixManager.eNoteSyncStatus status);

    long insertNewNote(CallNoteData data);

    boolean insertNotesBulk(List<CallNoteData> notes);

    long updateNote(String noteId, String title, String text);

    boolean updateNoteToDeleted(String noteId);

    boolean updateNoteToSynced(String noteId);

}
