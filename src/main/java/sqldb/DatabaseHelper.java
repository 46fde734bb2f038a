package sqldb;

import android.database.sqlite.SQLiteDatabase;

/**
 * An open SQLite database shared by several stores; each registers as a listener for creation and
 * upgrade.
 */
public interface DatabaseHelper {

    SQLiteDatabase getDatabase();

    void setListener(DatabaseListener listener);

    void release();

    String getDatabaseName();
}
