/*
 * Background loader that returns every entry from a LanvoRixManager as a cursor, built through
 * BusListeningAsyncTaskLoader with the given context and BusObserver.
 */
package app.observers;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.loader.BusListeningAsyncTaskLoader;
import app.loader.BusObserver;
import app.logging.LoggerProvider;
import app.logging.Logger2;

import com.solvidor.calls.notes.LanvoRixManager;

public class LanvoRixLoader extends BusListeningAsyncTaskLoader<Cursor> {
	public LanvoRixLoader(@NonNull Context context, @NonNull BusObserver eventsObserver, LanvoRixManager lanvoRixManager) {
		super(context, eventsObserver);
		this.lanvoRixManager = lanvoRixManager;
	}

	@Override
	@Nullable
	public Cursor loadInBackground() {
		LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACTIVITIES, "LanvoRixLoader:loadInBackground()");
		// Passes false to getAllNotes. moveToFirst positions the cursor on the background thread
		// before delivery. An empty cursor makes it return false, and the cursor is still
		// returned.
		CursorWrapper notesCursor = this.lanvoRixManager.getAllNotes(false);
		notesCursor.moveToFirst();
		return notesCursor;
	}

	final LanvoRixManager lanvoRixManager;
}
