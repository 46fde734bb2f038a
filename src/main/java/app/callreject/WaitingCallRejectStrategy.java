/*
 * Rejects the call that CallsManager reports as waiting and replies to the caller with a text
 * message. It hangs up only that call, logs a "Call Waiting" analytics event with Action=Message,
 * then sends the message through a MessageProducer with the current account session. With no
 * waiting call it logs and returns, so no analytics event or message is produced.
 */
package app.callreject;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import app.analytics2.AnalyticsTracker;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import app.util.AppUtils;

import account.AccountManager;

import com.solvidor.calls.CallSessionManager;
import com.solvidor.calls.CallsManager;

import java.util.Map;

import messages.MessageProducer;

public class WaitingCallRejectStrategy implements RejectStrategy {
    private final MessageProducer sender = new MessageProducer();

    @Override
    public void rejectWithMessage(@NonNull String myNum, @NonNull String remoteUri, boolean isOnnet,
        @NonNull String message) {
        LoggerProvider.getLogger().logDebugMessage(
            LogCategory.ACTIVITIES, "IncomingWaitingRejectWithMessageStrategy:rejectWithMessage() "
                + "My num: " + myNum + ", isOnnet: " + isOnnet + ", Message: "
                + AppUtils.maskLength(message));
        CallSessionManager waitingCall = CallsManager.getInstance().getWaitingCall();
        if (null == waitingCall) {
            LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
                "IncomingWaitingRejectWithMessageStrategy:rejectWithMessage() waiting call already" +
                    " terminated. aborting");
            return;
        }
        // Only the waiting call is hung up; the call returned by getActiveCall is not touched
        // here.
        waitingCall.hangup(false);
        sendWaitingAnalytics();
        // Subscribed with no handlers, so the outcome of the send is not reported back here.
        sender.produceOutgoingMessage(myNum, remoteUri, isOnnet, message,
            AccountManager.getInstance().getSession()).
            subscribe();
    }

    /**
     * Builds a one-entry parameter map and logs it as the "Call Waiting" event through the
     * AnalyticsTracker singleton.
     */
    private void sendWaitingAnalytics() {
        // Sized for exactly one entry, the Action parameter.
        Map<String, Object> params = new ArrayMap<>(1);
        params.put("Action", "Message");
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES,
            "InCallActivity:reportAnswerAndHold() - sending to Analytics event: "
                + "Call Waiting");
        AnalyticsTracker.getInstance().logEventWithParams("Call Waiting",
            params);
    }
}
