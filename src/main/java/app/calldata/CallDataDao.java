/*
 * Room DAO for two tables: a blacklist of network names and call records keyed by timestamp. Both
 * inserts replace an existing row with the same key. Call records can be pruned by age or cleared,
 * and lookups filter by connection type, checking the MAC address only for Wifi.
 */
package app.calldata;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public
interface CallDataDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertNetwork(@NonNull NetworkBlackListEntity networkBlackListEntity);

    @Query(value = "SELECT * FROM networkBlackList_table WHERE network_name = :networkName")
    NetworkBlackListEntity findNetwork(@Nullable String networkName);

    @Query(value = "DELETE FROM networkBlackList_table")
    void deleteAllNetworks();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCallData(CallDataEntity calldata);

    @Query(value = "SELECT * FROM callData_table WHERE " +
                   "(connection_type = :connectionType) AND " +
                   "((connection_type = 'Wifi' COLLATE NOCASE AND mac_address = :macAddress) " +
                   "OR (connection_type <> 'Wifi' COLLATE NOCASE)) " +
                   "LIMIT 500")
    List<CallDataEntity> findCallData(@NonNull String connectionType, @Nullable String macAddress);

    /**
     * Removes rows whose timestamp is strictly below time; rows equal to it stay.
     */
    @Query(value = "DELETE FROM callData_table WHERE timestamp < :time")
    void deleteCallDataOlderThan(Long time);

    @Query(value = "DELETE FROM callData_table")
    void deleteAllCallData();
}
