/*
 * Builds and runs the recording search request synchronously. It turns a direction flag and two
 * epoch-millisecond bounds into the ordering and filter strings the search endpoint expects, and
 * formats times as UTC text.
 */
package com.solvidor.callRecording.network;

import com.solvidor.api.account.IAccountData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

import app.network.RetrofitFactory;

public class NetworkCalls {

    /**
     * Blocks the calling thread. It returns the parsed body on a successful response; otherwise it
     * throws an Exception carrying the HTTP code and any error body text.
     */
    public static RecordingsListResponse getCallRecordings(
            IAccountData accountData,
            boolean bDownloadAfterSync,
            String accountServiceId,
            long fromTime,
            long toTime,
            int maxRecordings) throws Exception {

        // With bDownloadAfterSync, results run oldest first and start strictly after fromTime,
        // with no upper bound. Otherwise they run newest first, at or before fromTime and strictly
        // after toTime, so in that mode fromTime is the later bound.
        String orderBy = "RecordingStartedInGMT:" + (bDownloadAfterSync ? "ASC" : "DESC");
        String fromTimeFilter = (bDownloadAfterSync ? "{gt}" : "{lte}") + getFormattedTime(fromTime);
        // A null value drops the second filter from the query string.
        String toTimeFilter = bDownloadAfterSync ? null : "{gt}" + getFormattedTime(toTime);

        Call<RecordingsListResponse> request =
                RetrofitFactory.getClient(RetrofitFactory.Environment2.UCaaS).createService(NetworkApi.class).getCallRecordings(
                        String.format("bearer %s", accountData.getAccessToken()),
                        maxRecordings,
                        orderBy,
                        accountServiceId,
                        fromTimeFilter,
                        toTimeFilter
                );

        Response<RecordingsListResponse> response = request.execute();
        if (response.isSuccessful()) {
            return response.body();
        }

        String error = "";
        if (response.errorBody() != null)
            error = " response " + response.errorBody().string();

        throw new Exception("RecordingsListResponse:getCallRecordings getCallRecordings error " + response.code() + error);
    }


    private static String getFormattedTime(long epoch) {
        // A new formatter is made on each call, and its zone is set to GMT so the literal Z suffix
        // matches the printed time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(new Date(epoch));
    }

}
