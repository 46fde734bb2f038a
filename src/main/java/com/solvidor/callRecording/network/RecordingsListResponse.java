/*
 * Parsed search response: an array of recordings whose fields all arrive as strings.
 * createCallRecordingList turns them into CallRecording entries for one account, and start times
 * are read as GMT through a shared formatter.
 */
package com.solvidor.callRecording.network;

import androidx.annotation.NonNull;

import com.solvidor.api.account.IAccountData;
import com.solvidor.callRecording.database.CallRecording;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.logging.LoggerProvider;

public class RecordingsListResponse {

    public static class Recording {

        public static final int CALL_DIRECTION_INCOMING = 1;
        public static final int CALL_DIRECTION_OUTGOING = 2;
        public static final int CALL_DIRECTION_INTRA_PBX = 3;

        public String RecordingId;
        public String RecordingStartedInGMT;
        public String CallerId;
        public String Cnam;
        public String Dnis;
        public String Duration;
        public String CallDirection;

        public String RemoteObjectName;

        /**
         * Replaces the T separator with a space so the text fits the shared pattern, then returns
         * epoch milliseconds. A different layout throws ParseException, and a null field throws
         * NullPointerException.
         */
        public long getEpochRecordingStarted() throws ParseException {
            return simpleDateFormat.parse(this.RecordingStartedInGMT.replace('T', ' ')).getTime();
        }
    }

    public Recording[] RecordingsExtList;

    /**
     * The pattern has no zone field, so the static block below sets GMT and parsed times are taken
     * as UTC.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Builds one CallRecording per entry. An entry whose constructor throws ParseException or
     * NullPointerException is logged and skipped, so the list can be shorter than the array. A
     * null RecordingsExtList throws before the loop starts.
     */
    public List<CallRecording> createCallRecordingList(@NonNull IAccountData accountData) {
        List<CallRecording> callRecordingList = new ArrayList<>(RecordingsExtList.length);

        for (Recording networkCallRecording : RecordingsExtList) {
            try {
                callRecordingList.add(new CallRecording(networkCallRecording, accountData));
            } catch (ParseException | NullPointerException e) {
                LoggerProvider.getLogger().logException("RecordingsListResponse.createCallRecordingList()", e);
            }
        }

        return callRecordingList;
    }

}
