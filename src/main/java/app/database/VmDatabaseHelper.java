/*
 * Extends SQLiteOpenHelper but leaves schema creation and upgrades to the registered
 * DatabaseListener instances, calling each one in turn with the database being opened.
 * SQLiteOpenHelper fires these events while it first opens the database, so listeners have to be
 * registered through setListener before the first getDatabase call, or they miss the event. With
 * no listeners the events are only logged as warnings.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.logging.LoggerProvider;
import sqldb.DatabaseHelper;
import sqldb.DatabaseListener;

/**
 * SQLite helper that forwards database create and upgrade events to the registered listeners.
 */
@SuppressWarnings( {"FieldCanBeLocal", "SpellCheckingInspection", "WeakerAccess", "unused", "SameParameterValue"} )
public class VmDatabaseHelper extends SQLiteOpenHelper implements DatabaseHelper {
    // Created on the first setListener call and null until then. onCreate and onUpgrade treat null
    // the same as an empty list.
    private List<DatabaseListener> observers = null;
    private String                 databaseName;


    public VmDatabaseHelper(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
        this.databaseName = databaseName;
        LoggerProvider.getLogger().logMessage("VmDatabaseImp.C'tor");
    }


    @Override
    public void release() {
        close();
    }


    @Override
    public void setListener(DatabaseListener listener) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        // Listeners are appended, not replaced, so adding the same listener twice makes it run
        // twice for each event.
        observers.add(listener);
    }


    @Override
    public SQLiteDatabase getDatabase() {
        // The first call opens or creates the database, which is when onCreate or onUpgrade fire.
        // Later calls return the open writable handle.
        return this.getWritableDatabase();
    }


    @Override
    public String getDatabaseName() {
        return databaseName;
    }


    @Override
    public void onCreate(SQLiteDatabase database) {
        LoggerProvider.getLogger().logMessage("VmDatabaseImp.onCreate");
        if (observers == null || observers.isEmpty()) {
            LoggerProvider.getLogger().warn("VmDatabaseImp.onCreate, No database state observers.");
        } else {
            // Listeners run in the order they were added, all against the same database handle
            // supplied by the helper during opening.
            for (DatabaseListener observer : observers) {
                observer.onCreate(database);
            }
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        LoggerProvider.getLogger().logMessage("VmDatabaseImp.onUpdate");
        if (observers == null || observers.isEmpty()) {
            LoggerProvider.getLogger().warn("VmDatabaseImp.onUpgrade, No database state observers.");
        } else {
            for (DatabaseListener observer : observers) {
                // Every listener gets the same old and new version pair and must handle the whole
                // step between them itself.
                observer.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
            }
        }
    }
}
