package app.datasource;

import com.solvidor.calls.internal.notes.NotesNetworkInterface;
import com.solvidor.calls.notes.CallNoteData;
import com.solvidor.calls.notes.LanvoRixManager;

import app.account.InfrastructureManager;
import app.calllog.RecentCallsDbImpl;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.network.RetrofitFactory;
import retrofit2.Response;

/**
 * Sends one pending call note to the notes API the way its sync status asks (add, update or delete)
 * and, when the server took it, records that in the local notes table.
 */
public enum ContactDataSourceImpl {
    ADD, UPDATE, DELETE;

    public static ContactDataSourceImpl forStatus(LanvoRixManager.eNoteSyncStatus status) {
        switch (status) {
            case CREATED:
                return ADD;
            case DELETED:
                return DELETE;
            default:
                return UPDATE;
        }
    }

    public boolean upload(CallNoteData note, RecentCallsDbImpl database) {
        NotesNetworkInterface api = RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS)
                .createService(NotesNetworkInterface.class);
        String auth = String.format("bearer %s", InfrastructureManager.getInstance().getAccountData().getAccessToken());
        try {
            Response<CallNoteData> response;
            switch (this) {
                case ADD:
                    response = api.addNote(auth, note).execute();
                    break;
                case DELETE:
                    response = api.deleteNote(auth, note.getNoteId()).execute();
                    break;
                default:
                    response = api.updateNote(auth, note.getNoteId(), note).execute();
                    break;
            }
            if (!response.isSuccessful()) {
                LoggerProvider.getLogger().logWarning(Logger2.LogCategory.CALLS, "ContactDataSourceImpl:upload() " + this + " failed: " + response.code());
                return false;
            }
            if (this == ADD && response.body() != null && response.body().getNoteId() != null) {
                // The server names the new note: its copy, with the server's noteId, replaces the local one, so
                // later edits and deletes reach it.
                return database.updateNoteValues(note.getNoteId(), response.body());
            }
            return this == DELETE ? database.deleteNote(note.getNoteId()) : database.updateNoteToSynced(note.getNoteId());
        } catch (Exception e) {
            LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.CALLS, "ContactDataSourceImpl:upload() " + this, e);
            return false;
        }
    }
}
