package com.solvidor.calls.call_quality_sdk.call_data_db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.calldata.CallDataDao;
import app.calldata.CallDataEntity;
import app.calldata.NetworkBlackListEntity;
import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * The database for calls call quality data and also network blacklisting data. It has two tables - callData_table and networkBlackList_table.
 */
@Database(entities = {CallDataEntity.class, NetworkBlackListEntity.class}, version = 2)
public abstract class CallDataDatabase extends RoomDatabase {
    public abstract CallDataDao callDataDao();
    //The singleton for the database.
    private volatile static CallDataDatabase instance;

    static {
        //A migration that recreates both tables; it is built but never registered.
        new Migration(1, 2) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"CallDataDatabase:migrate()");
                database.execSQL("DROP TABLE IF EXISTS `callData_table`");
                database.execSQL("CREATE TABLE `callData_table` (`timestamp` INTEGER, `connection_type` TEXT, `mac_address` TEXT, `mos_network` REAL, PRIMARY KEY(`timestamp`))");
                database.execSQL("DROP TABLE IF EXISTS `networkBlackList_table`");
                database.execSQL("CREATE TABLE `networkBlackList_table` (`network_name` TEXT NOT NULL, PRIMARY KEY(`network_name`))");
            }
        };
    }

    /**
     * The migration object between versions 1 and 2; it only logs and does not change the schema.
     */
    private static final Migration noOpMigration = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS,"CallDataDatabase:migrate()");
        }
    };

    /**
     * Returns the instance of the room db for call data and black list network data.
     * @param context The context used to build the database.
     * @return The database instance.
     */
    public static CallDataDatabase getInstance(final Context context) {

        // Double checked locking pattern for making as singleton.
        if (instance == null) {
            synchronized (CallDataDatabase.class){
                // The application context keeps the singleton from holding a shorter-lived
                // context.
                RoomDatabase.Builder builder = Room.databaseBuilder(context.getApplicationContext(),
                        CallDataDatabase.class, "call_data_database");
                // Checked again under the lock, so two threads that passed the first check build
                // only one database.
                if (instance == null) {
                    builder.addMigrations(noOpMigration);
                    instance = (CallDataDatabase) builder.build();
                }
            }
        }

        return instance;
    }
}
