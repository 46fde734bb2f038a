/*
 * Room row for callData_table holding one call measurement: a timestamp that is the primary key, a
 * connection type, an optional MAC address and the mos_network value. The constructor writes all
 * four values to the debug log under the CALLS category before storing them, and the getters
 * return the boxed fields.
 */
package app.calldata;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import app.logging.LoggerProvider;
import app.logging.Logger2;

@Entity(tableName = "callData_table")
public class CallDataEntity {
    /**
     * As the primary key, two records with the same timestamp cannot coexist; with the DAO's
     * REPLACE inserts the later one wins.
     */
    @PrimaryKey
    @ColumnInfo(name = "timestamp")
    private Long timestamp;

    @ColumnInfo(name = "connection_type")
    private String connectionType;

    @ColumnInfo(name = "mac_address")
    private String macAddress;

    @ColumnInfo(name = "mos_network")
    private Double mosNetwork;

    public CallDataEntity(long timestamp, @NonNull String connectionType,
                          @Nullable String macAddress, double mosNetwork) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.CALLS, "CallData:CallData() initiated with timestamp: " + timestamp + " connectionType: " + connectionType + " macAddress: " + macAddress + " mosNetwork: " + mosNetwork);
        this.timestamp = timestamp;
        this.connectionType = connectionType;
        this.macAddress = macAddress;
        this.mosNetwork = mosNetwork;
    }

    public String getConnectionType() {
        return this.connectionType;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public Double getMosNetwork() {
        return this.mosNetwork;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }
}
