/*
 * Response body of NotesNetworkInterface.getNotes; the list stays null if never filled.
 */
package com.solvidor.calls.notes;

import java.util.ArrayList;

//keeps server response
public class LanvoRixData {
    public ArrayList<CallNoteData> notes;
    public ArrayList<CallNoteData> getNotes() {
        return notes;
    }
}
