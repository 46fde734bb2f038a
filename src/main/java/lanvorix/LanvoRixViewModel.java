/*
 * Holds the currently loaded note in LiveData. Every load, insert, delete and update runs on a
 * single-thread executor, so the calls happen one at a time in the order they are submitted.
 * Results reach the LiveData through postValue, so observers registered with observeNote receive
 * them on the main thread. Insert and update reload the note by row id afterwards, so observers
 * see the stored version. onCleared shuts the executor down, so no calls should be made after
 * that.
 */
package lanvorix;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solvidor.calls.notes.CallNoteData;
import com.solvidor.calls.notes.LanvoRixManager;

import app.util.StringUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LanvoRixViewModel extends ViewModel {

    private final MutableLiveData<CallNoteData> noteData = new MutableLiveData<>();
    /**
     * One core thread and one maximum thread with an unbounded queue, so tasks never run in
     * parallel.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 5L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    private void insertNote(CallNoteData note) {
        long rowId = LanvoRixManager.getInstance().insertNewNote(note);
        // This reloads the note on the executor thread, right after the insert.
        setNoteByRowId(Long.toString(rowId));
    }

    private void deleteNote() {
        // Reads the note when the task runs, not when deleteCurrentNote queued it.
        LanvoRixManager.getInstance().setNoteForDelete(getNoteData().getNoteId());
    }

    private void setNoteByCallId(String callId, String callDisplayName) {
        // A null call id skips the lookup. If the lookup finds nothing, a blank note is built
        // titled with the display name and with empty text.
        CallNoteData data = callId == null ? null : LanvoRixManager.getInstance().getNoteDataByCallId(callId);

        if (data == null) {
            data = new CallNoteData.CallNoteDataBuilder().title(callDisplayName).text("").callId(callId).build();
        }
        FirebaseCrashlytics.getInstance().log("setWithCallId: row id = " + data.getRowId());
        noteData.postValue(data);
    }

    private void setNoteByNoteId(String noteId) {
        CallNoteData data = LanvoRixManager.getInstance().getNoteDataByNoteId(noteId);
        if (data != null) {
            FirebaseCrashlytics.getInstance().log("setWithNoteId: row id = " + data.getRowId());
        }
        // A missing note posts null, which getDisplayText turns into an empty string.
        noteData.postValue(data);
    }

    private void setNoteByRowId(String rowId) {
        CallNoteData data = LanvoRixManager.getInstance().getNoteDataByRowId(rowId);
        FirebaseCrashlytics.getInstance().log("setWithRowId: row id = " + rowId);
        noteData.postValue(data);
    }

    private void saveNote(String title, String text) {
        // Requires a loaded note, because the task dereferences getNoteData().
        String noteId = getNoteData().getNoteId();
        FirebaseCrashlytics.getInstance().log("Updating note: note id = " + getNoteData().getNoteId() + " rowid = " + getNoteData().getRowId());

        // An empty note id skips the parse. A negative id, such as "-1", is replaced with the note
        // id stored for the current row before updating.
        if (!StringUtils.isEmpty(noteId) && Long.parseLong(noteId) < 0) {
            noteId = LanvoRixManager.getInstance().getNoteDataByRowId(getNoteData().getRowId()).getNoteId();
        }

        LanvoRixManager.getInstance().updateNote(noteId, title, text);
        FirebaseCrashlytics.getInstance().log("Updating note before setWithRowId: note id = " + getNoteData().getNoteId() + " rowid = " + getNoteData().getRowId());
        // Reloads the row after the update, so observers get the saved title and text.
        setNoteByRowId(getNoteData().getRowId());
    }

    public void saveNewNote(CallNoteData note) {
        executor.execute(() -> insertNote(note));
    }

    /**
     * The null check runs on the caller's thread when the task is queued.
     */
    public void deleteCurrentNote() {
        if (getNoteData() == null) {
            return;
        }
        executor.execute(() -> deleteNote());
    }

    public CallNoteData getNoteData() {
        return noteData.getValue();
    }

    public String getDisplayText() {
        // Without a note or title this returns an empty string. Otherwise it returns the title and
        // text joined by a newline.
        if (getNoteData() == null || getNoteData().getTitle() == null) {
            return "";
        }
        return String.format("%s\n%s", getNoteData().getTitle(), getNoteData().getText());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        executor.shutdown();
    }

    public void observeNote(LifecycleOwner owner, Observer<CallNoteData> observer) {
        noteData.observe(owner, observer);
    }

    public void loadByCallId(@Nullable String callId, String displayName) {
        executor.execute(() -> setNoteByCallId(callId, displayName));
    }

    public void loadByNoteId(String noteId) {
        executor.execute(() -> setNoteByNoteId(noteId));
    }

    public void loadByRowId(String rowId) {
        executor.execute(() -> setNoteByRowId(rowId));
    }

    /**
     * Parameters arrive in text, title order and are passed to saveNote as title, text.
     */
    public void updateNote(String textContent, String titleContent) {
        executor.execute(() -> saveNote(titleContent, textContent));
    }
}
