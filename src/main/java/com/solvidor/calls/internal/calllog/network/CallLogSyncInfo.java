/*
 * Response body of CallLogSync.syncCallLog: the returned call-log entries together with a
 * delete-all time string, exposed through public fields and plain accessors.
 */
package com.solvidor.calls.internal.calllog.network;

import java.util.List;

//employed in retrofit2 response object
public class CallLogSyncInfo {
    public String latestDeleteAllTime;
    /**
     * Not initialized here, so it stays null unless a setter or the response fills it; check
     * before iterating.
     */
    public List<CallLogEvent> callLogsList;

    public List<CallLogEvent> getCallLogsList() {
        return callLogsList;
    }

    public String getLatestDeleteAllTime() {
        return latestDeleteAllTime;
    }

    public void setCallLogsList(List<CallLogEvent> callLogsList) {
        this.callLogsList = callLogsList;
    }

    public void setLatestDeleteAllTime(String latestDeleteAllTime) {
        this.latestDeleteAllTime = latestDeleteAllTime;
    }

    @Override
    public String toString() {
        return "CallLogSyncInfo{" +
                "latestDeleteAllTime='" + latestDeleteAllTime + '\'' +
                ", callLogsList=" + callLogsList +
                '}';
    }
}
