/*
 * Retrofit declarations for the notes service: create, list, update and delete CallNoteData on the
 * apps/notes resource, each sending the given Authorization header.
 */
package com.solvidor.calls.internal.notes;

import com.solvidor.calls.notes.CallNoteData;
import com.solvidor.calls.notes.LanvoRixData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NotesNetworkInterface {

    @POST("apps/notes")
    Call<CallNoteData> addNote(@Header("Authorization") String authHeader, @Body CallNoteData note);

    /**
     * The userID argument is what goes out as the Authorization header. dtFrom and dtTo are both
     * sent under the dtUpdated query name, so the URL carries that key once per non-null value.
     */
    @GET("apps/notes")
    Call<LanvoRixData> getNotes(@Header("Authorization") String userID,
                                  @Query("pageSize") int pageSize,
                                  @Query("orderBy") String orderBy,
                                  @Query("includeDeleted") boolean includeDeleted,
                                  @Query("dtUpdated") String dtFrom,
                                  @Query("dtUpdated") String dtTo
                                  );

    /**
     * Updating uses POST to the note's own path, not PUT.
     */
    @POST("apps/notes/{noteId}")
    Call<CallNoteData> updateNote(@Header("Authorization") String authHeader, @Path("noteId") String noteId, @Body CallNoteData note);

    @DELETE("apps/notes/{noteId}")
    Call<CallNoteData> deleteNote(@Header("Authorization") String authHeader, @Path("noteId") String noteId);
}
