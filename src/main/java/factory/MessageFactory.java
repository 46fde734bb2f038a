package factory;

import androidx.annotation.NonNull;

import com.solvidor.messaging.netwotk.GetMessagesResponse;

/**
 * Told by the message store of each new message it stores from the server.
 */
public interface MessageFactory {
    void onMessageReceived(@NonNull GetMessagesResponse message);
}
