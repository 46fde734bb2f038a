package sqldb;

import android.database.sqlite.SQLiteDatabase;

/**
 * Told by a DatabaseHelper when its database is first created or upgraded, so each store builds or
 * migrates its own tables.
 */
public interface DatabaseListener {

    void onCreate(SQLiteDatabase database);

    void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);
}
