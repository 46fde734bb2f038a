/*
 * Retrofit PUT that pushes status changes for call-log entries, with its request and response
 * shapes as nested types. A request wraps an array of CallLogUpdateData, each pairing a callId
 * with a new status. The response splits entries into updated and failed arrays of the same type,
 * where error can carry a reason for a failed entry.
 */
package com.solvidor.calls.internal.calllog.network;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface CallLogUpdate {
    /**
     * Uses the version 2 path keyed only by userID, unlike the version 3 sync and clear paths,
     * which also take an extension.
     */
    @PUT("calllogs/hdap/2/calllogs/{userID}")
    Call<CallLogUpdateDataResponseContainer> updateCallLog(@Header("Authorization") String authHeader,
                                                           @Path("userID") String userID,
                                                           @Body CallLogUpdateDataRequestContainer callLogUpdateDataRequestContainer);

    class CallLogUpdateData {
        public String callId;         // The unique call id for the call log
        /**
         * The constructor does not set it, so it only has a value when read back from a response.
         */
        public String error;
        public String status;

        public CallLogUpdateData(String callId, String status) {
            this.callId = callId;
            this.status = status;
        }


        @Override
        public String toString() {
            return String.format("callId = %s, error = %s, status = %s", callId, error, status);
        }
    }

    class CallLogUpdateDataRequestContainer {
        public CallLogUpdateData[] updates;

        public CallLogUpdateDataRequestContainer(CallLogUpdateData[] updates) {
            this.updates = updates;
        }

        /**
         * Collects the callId of each entry in list order, keeping duplicates and null ids; an
         * empty list gives an empty result.
         */
        public static List<String> getCallIdsOfUpdatedCallLog(@NonNull List<CallLogUpdateData> updatesData) {
            List<String> callLogIds = new ArrayList<>();
            for (CallLogUpdateData callLogUpdateData : updatesData) {
                callLogIds.add(callLogUpdateData.callId);
            }
            return callLogIds;
        }


        @Override
        public String toString() {
            return "updates=" + Arrays.deepToString(updates);
        }
    }

    //keeps server response
    class CallLogUpdateDataResponseContainer {
        public CallLogUpdateData[] updated;
        public CallLogUpdateData[] failed;

        @Override
        public String toString() {
            return "updated=" + Arrays.deepToString(updated) + " " +
                    "failed=" + Arrays.deepToString(failed)
                    ;
        }
    }
}
