/*
 * Room row for networkBlackList_table holding one network name; the constructor logs the name at
 * debug level before storing it.
 */
package app.calldata;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import app.logging.LoggerProvider;
import app.logging.Logger2;

@Entity(tableName = "networkBlackList_table")
public class NetworkBlackListEntity {
    /**
     * Being the key, a duplicate name inserted through the DAO's REPLACE rule overwrites the
     * existing row.
     */
    @PrimaryKey
    @ColumnInfo(name = "network_name")
    @NonNull
    public String networkName;

    public NetworkBlackListEntity(@NonNull String networkName) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "NetworkConfiguration:NetworkConfiguration() initiated with networkName: " + networkName);
        this.networkName = networkName;
    }
}
