/*
 * Rejects the call that CallsManager reports as active and replies to the caller with a text
 * message. It records a "Rejected with Message" status for incoming-call analytics, hangs up the
 * call, and then sends the message through a MessageProducer using the current account session.
 * With no active call it only logs and returns, so no message is sent.
 */
package app.callreject;

import androidx.annotation.NonNull;

import analytics.IncomingCallAnalyticsReporter;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

import app.util.AppUtils;

import account.AccountManager;

import com.solvidor.calls.CallSessionManager;
import com.solvidor.calls.CallsManager;

import messages.MessageProducer;

class IncomingCallRejectStrategy implements RejectStrategy {
    private final MessageProducer sender = new MessageProducer();

    @Override
    public void rejectWithMessage(@NonNull String myNum, @NonNull String remoteUri, boolean isOnnet,
        @NonNull String message) {
        LoggerProvider.getLogger().logDebugMessage(
            LogCategory.ACTIVITIES, "IncomingCallRejectWithMessageStrategy:rejectWithMessage() "
                + "My num: " + myNum + ", isOnnet: " + isOnnet + ", Message: "
                + AppUtils.maskLength(message));
        CallSessionManager activeCall = CallsManager.getInstance().getActiveCall();
        if (null == activeCall) {
            LoggerProvider.getLogger().logDebugMessage(
                LogCategory.ACTIVITIES,
                "IncomingCallRejectWithMessageStrategy:rejectWithMessage() active call not in "
                    + "progress. aborting");
            return;
        }
        // The status is read from the call object before hangup, while the session is still live.
        IncomingCallAnalyticsReporter.getInstance().setReportStatusFromCall(
            activeCall, "Rejected with Message");
        activeCall.hangup(false);

        // The result is subscribed with no handlers, so this method does not observe whether the
        // send succeeds or fails.
        sender.produceOutgoingMessage(myNum, remoteUri, isOnnet, message,
            AccountManager.getInstance().getSession()).
            subscribe();
    }
}
