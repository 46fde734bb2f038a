/*
 * Background loader that asks its CursorProvider for a cursor using the stored args and returns it
 * positioned on the first row. Its bus-listening base is given the observer passed to the
 * constructor.
 */
package com.solvidor.timetocall.navigation.fragments.data.calls;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.loader.BusListeningAsyncTaskLoader;
import app.loader.BusObserver;

public class CallLogLoader extends BusListeningAsyncTaskLoader<Cursor> {

  private Bundle args;
  private CursorProvider cursorProvider;

  public CallLogLoader(@NonNull Context context, @NonNull BusObserver busObserver, Bundle args, CursorProvider provider) {
    super(context, busObserver);
    this.args = args;
    cursorProvider = provider;
  }

  @Override
  public Cursor loadInBackground() {
      // The provider must not return null, because moveToFirst is called on the result straight
      // away.
      Cursor data = cursorProvider.loadCursor(args);
      data.moveToFirst();
      return data;
  }

  /**
   * Implemented by BaseCallLogsFragment, which builds the cursor through its subclass.
   */
  interface CursorProvider {
      Cursor loadCursor(Bundle args);
  }
}
