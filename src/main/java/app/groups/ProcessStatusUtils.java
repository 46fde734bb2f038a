/*
 * Static helpers that turn a server message status string into an eProcessStatus and decide which
 * status replaces the current one.
 */
package app.groups;

import androidx.annotation.NonNull;

import com.solvidor.messaging.netwotk.GetMessagesResponse;
import com.solvidor.messaging.netwotk.eProcessStatus;

public class ProcessStatusUtils {
    @NonNull
    public static eProcessStatus statusFromResponse(GetMessagesResponse conversationResponse) {
        eProcessStatus newStatus = eProcessStatus.SEND;
        final String statusAsString = conversationResponse.getStatus();
        // Only PENDING, FAILED, SENT and OUTSIDE_OF_THE_ALLOWED_WINDOW are parsed; any other
        // string yields SEND, so valueOf never throws here. A null status throws
        // NullPointerException.
        if (statusAsString.equals(eProcessStatus.PENDING.toString()) ||
                statusAsString.equals(eProcessStatus.FAILED.toString()) ||
                statusAsString.equals(eProcessStatus.SENT.toString()) ||
                statusAsString.equals(eProcessStatus.OUTSIDE_OF_THE_ALLOWED_WINDOW.toString())) {
            newStatus = eProcessStatus.valueOf(statusAsString);
        }
        return newStatus;
    }

    @NonNull
    public static eProcessStatus chooseStatus(eProcessStatus lastMessageProcessStatus, eProcessStatus statusFromResponse) {
        eProcessStatus newStatus = lastMessageProcessStatus;
        // Only SENT, FAILED, NOT_PROCESS_STATUS and OUTSIDE_OF_THE_ALLOWED_WINDOW replace the last
        // status; SEND or PENDING keep it.
        if (statusFromResponse == eProcessStatus.SENT || statusFromResponse == eProcessStatus.FAILED
                || statusFromResponse == eProcessStatus.NOT_PROCESS_STATUS ||
                statusFromResponse == eProcessStatus.OUTSIDE_OF_THE_ALLOWED_WINDOW) {
            newStatus = statusFromResponse;
        }
        return newStatus;
    }


    public static eProcessStatus nextStatus(eProcessStatus eGroupProcessStatus, eProcessStatus statusFromResponse) {
        // From PENDING, any response other than SEND wins, including PENDING. From any other
        // status, SEND and PENDING are ignored. For example, (SENT, PENDING) stays SENT and
        // (PENDING, FAILED) becomes FAILED.
        switch (eGroupProcessStatus) {
            case PENDING:
                if (statusFromResponse != eProcessStatus.SEND) {
                    return statusFromResponse;
                }
                // falls through: a SEND response keeps the pending status
            default:
                if (statusFromResponse != eProcessStatus.SEND &&
                        statusFromResponse != eProcessStatus.PENDING) {
                    return statusFromResponse;
                } else {
                    return eGroupProcessStatus;
                }
        }
    }
}
