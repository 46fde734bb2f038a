/*
 * Sends typing-indicator real-time events for one conversation through MessagingManager. The
 * started and stopped commands are built once in the constructor and reused for every send;
 * updateMessageText changes the trackId on both. notifyStartedTyping sends the started event and
 * schedules the stop event 5000 ms later on the given handler. Each repeated call cancels the
 * pending stop and schedules it again, so the stop fires only after 5000 ms with no new call.
 * notifyStoppedTyping cancels any pending stop and sends it at once. When onNet is false, both
 * notify methods return before sending anything.
 */
package app.typing;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.solvidor.infrastructure.wrapper.IHandlerWrapper;
import com.solvidor.messaging.MessagingManager;

import app.command.IsTypingEventCommand;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

public class TypingScheduler {
    /**
     * A single Runnable instance is needed so removeCallbacks can match and cancel the exact
     * callback that postDelayed queued.
     */
    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            // stoppedMessage is read when the runnable runs, so the latest trackId set by
            // updateMessageText is the one sent.
            MessagingManager.getInstance().sendRealTimeEvent(stoppedMessage);
        }
    };

    /**
     * Set once in the constructor. When false, neither notify method sends anything.
     */
    private final boolean onNet;
    private IsTypingEventCommand stoppedMessage;
    private IsTypingEventCommand startedMessage;
    private final  IHandlerWrapper handler;

    public TypingScheduler(@NonNull String fromDisplayName,
                                 @NonNull String conversationId,
                                 String toUserKey,
                                 boolean onNet,
                                 boolean isGroupConversation, @NonNull IHandlerWrapper handler){

        this.onNet = onNet;
        // The two commands differ only in the typing flag. Both start with an empty trackId until
        // updateMessageText is called.
        this.stoppedMessage = buildMessage(fromDisplayName, conversationId, toUserKey, isGroupConversation, false);
        this.startedMessage = buildMessage(fromDisplayName, conversationId, toUserKey, isGroupConversation, true);
        this.handler = handler;
    }

    private IsTypingEventCommand buildMessage(@NonNull String fromDisplayName, @NonNull String conversationId, String toUserKey, boolean isGroupConversation, boolean isTyping) {
        return new IsTypingEventCommand.IsTypingEventCommandBuilder()
                .fromDisplayName(fromDisplayName)
                .conversationId(conversationId)
                .toUserKey(toUserKey)
                .typing(isTyping)
                .group(isGroupConversation)
                .trackId("")
                .build();
    }

    @UiThread
    public void notifyStartedTyping() {
        if(!onNet){
            return;
        }

        // Cancelling before posting keeps at most one pending stop in the handler queue.
        handler.removeCallbacks(stopRunnable);

        MessagingManager.getInstance().sendRealTimeEvent(startedMessage);

        // mark this user as stopped typing after a few seconds unless typing continues
        handler.postDelayed(stopRunnable, 5000L);
    }

    @UiThread
    public void notifyStoppedTyping() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES , "IsTypingScheduler:notifyStoppedTyping() isOnnet: " + onNet);

        // Returning early also skips removeCallbacks. Nothing was ever posted when onNet is false,
        // because notifyStartedTyping returns before posting.
        if(!onNet){
            return;
        }
        // remove from handler (makes no sense to trigger "stopped typing" message when we already sent it)
        handler.removeCallbacks(stopRunnable);

        // send "stopped typing" directly
        stopRunnable.run();
    }

    @UiThread
    public void updateMessageText(@NonNull String messageText) {
        // Both commands are changed in place, so the next started event and any pending stop event
        // carry this text as their trackId.
        this.startedMessage.setTrackId(messageText);
        this.stoppedMessage.setTrackId(messageText);
    }
}
