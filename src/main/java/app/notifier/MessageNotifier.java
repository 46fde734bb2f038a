package app.notifier;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.solvidor.messaging.netwotk.GetMessagesResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.events.AppSingleton;
import app.logging.Logger2;
import app.logging.LoggerProvider;
import factory.MessageFactory;
import typing.TyperChangedNotification;

/**
 * Tells the screens who is typing in which conversation (a TyperChangedNotification on the app
 * bus, on the main thread) and of new messages stored from the server.
 */
public class MessageNotifier implements MessageFactory {

    private final Handler handler;
    /** The typer's number by the conversation (or number) they type in. */
    private final Map<String, String> typers = new ConcurrentHashMap<>();

    public MessageNotifier(@NonNull Handler handler) {
        this.handler = handler;
    }

    public String getTyperName(@NonNull String conversationId) {
        return typers.get(conversationId);
    }

    /**
     * The bus hands on the typer's display name, the conversation and the event's track id.
     */
    public void notifyTypingStarted(String fromDisplayName, String conversationId, String trackId) {
        if (conversationId == null) {
            return;
        }
        typers.put(conversationId, fromDisplayName == null ? conversationId : fromDisplayName);
        post(conversationId);
    }

    public void notifyTypingEnded(String fromDisplayName, String conversationId, String trackId) {
        if (conversationId == null) {
            return;
        }
        typers.remove(conversationId);
        post(conversationId);
    }

    private void post(String address) {
        handler.post(() -> AppSingleton.getInstance().getBus().post(new TyperChangedNotification(address)));
    }

    @Override
    public void onMessageReceived(@NonNull GetMessagesResponse message) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.MESSAGES, "MessageNotifier:onMessageReceived() " + message.getMessageId());
    }
}
