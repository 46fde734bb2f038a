/*
 * Holds one call recording row for the call_recordings table and builds it from a server list
 * entry. The entry constructor parses the id and duration strings and resolves the direction
 * through calcDirection. It then picks the caller id or the dialed number as phoneNumber, based on
 * that direction. Rows read back from the table go through the no-argument constructor and the
 * setters. equals and hashCode cover all seven stored fields, so two instances match only when
 * every column matches.
 */
package com.solvidor.callRecording.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.solvidor.api.account.IAccountData;
import com.solvidor.callRecording.network.RecordingsListResponse;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Objects;

@Entity(tableName = "call_recordings",
        indices = @Index(value = "create_time"))
public class CallRecording implements Serializable {
    /**
     * Values stored in deleteRecordingStatus; both DAO reads filter rows by this column.
     */
    public static final int MARKED_FOR_DELETE = 1;
    public static final int NOT_MARKED_FOR_DELETE = 0;
    /**
     * Stored in direction. calcDirection passes any other server value through unchanged, so
     * direction is not limited to these two.
     */
    public static final int DIRECTION_INCOMING = 1;
    public static final int DIRECTION_OUTGOING = 2;

    /**
     * Primary key: insertSingle fails on a recording_id that is already stored, while
     * insertMultiple skips that row.
     */
    @ColumnInfo(name = "recording_id")
    @PrimaryKey
    private long recordingId;

    @ColumnInfo(name = "phone_number")
    private String phoneNumber;

    private int duration;

    private int direction;

    @ColumnInfo(name = "delete_recording_status")
    private int deleteRecordingStatus;

    /**
     * Indexed because both DAO reads sort on this column, newest first.
     */
    @ColumnInfo(name = "create_time")
    private long createTime;

    private String cnam;

    /**
     * Leaves every field at its default, which puts deleteRecordingStatus at
     * NOT_MARKED_FOR_DELETE; the DAO then fills each row through the setters.
     */
    public CallRecording() {

    }

    /**
     * Parses CallDirection and, for the intra-PBX value only, compares the account number with
     * Dnis. For example, equal numbers give DIRECTION_INCOMING and different numbers give
     * DIRECTION_OUTGOING; two nulls count as equal, so they also give incoming. A non-numeric
     * CallDirection throws NumberFormatException.
     */
    private int calcDirection(@NonNull RecordingsListResponse.Recording recordingIn, @NonNull IAccountData accountData) {
        int callDirection =Integer.parseInt(recordingIn.CallDirection);
        // Direction 3 is resolved by whether the dialed number is the account's own number
        if (callDirection == RecordingsListResponse.Recording.CALL_DIRECTION_INTRA_PBX) {
            return Objects.equals(accountData.getPhoneNumber(), recordingIn.Dnis) ? DIRECTION_INCOMING : DIRECTION_OUTGOING;
        }
        return callDirection;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CallRecording callRecording = (CallRecording) o;
        return recordingId == callRecording.recordingId && duration == callRecording.duration && direction == callRecording.direction && deleteRecordingStatus == callRecording.deleteRecordingStatus && createTime == callRecording.createTime && Objects.equals(phoneNumber, callRecording.phoneNumber) && Objects.equals(cnam, callRecording.cnam);
    }

    public String getCnam() {
        return cnam;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getDeleteRecordingStatus() {
        return deleteRecordingStatus;
    }

    public int getDirection() {
        return direction;
    }

    public int getDuration() {
        return duration;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public long getRecordingId() {
        return recordingId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(recordingId, phoneNumber, duration, direction, deleteRecordingStatus, createTime, cnam);
    }

    /**
     * True only for DIRECTION_INCOMING; any other stored value, including a raw server value
     * passed through, reads as not incoming.
     */
    public boolean isIncoming() {
        return direction == DIRECTION_INCOMING;
    }

    public void setCnam(String cnam) {
        this.cnam = cnam;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDeleteRecordingStatus(int deleteRecordingStatus) {
        this.deleteRecordingStatus = deleteRecordingStatus;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRecordingId(long recordingId) {
        this.recordingId = recordingId;
    }


    /**
     * direction must be set before phoneNumber, which is the CallerId for incoming calls and the
     * Dnis otherwise. deleteRecordingStatus keeps its default of NOT_MARKED_FOR_DELETE. A
     * non-numeric RecordingId or Duration throws NumberFormatException.
     */
    public CallRecording(@NonNull RecordingsListResponse.Recording recordingIn, @NonNull IAccountData accountData) throws ParseException {
        this.recordingId = Long.parseLong(recordingIn.RecordingId);
        this.direction = calcDirection(recordingIn, accountData);
        this.phoneNumber = direction ==DIRECTION_INCOMING ? recordingIn.CallerId: recordingIn.Dnis;
        this.duration = Integer.parseInt(recordingIn.Duration);
        this.createTime = recordingIn.getEpochRecordingStarted();
        this.cnam = recordingIn.Cnam;
    }

    /**
     * Assigns the fields as given, with no parsing and no direction resolution.
     */
    public CallRecording(long recordingId, String destinationNumber, String phoneNumber, int duration, int direction, int deleteRecordingStatus, long createTime, String cnam) {
        this.recordingId = recordingId;
        this.phoneNumber = phoneNumber;
        this.duration = duration;
        this.direction = direction;
        this.deleteRecordingStatus = deleteRecordingStatus;
        this.createTime = createTime;
        this.cnam = cnam;
    }

}
