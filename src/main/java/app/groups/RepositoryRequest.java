package app.groups;

import com.solvidor.messaging.MessagesManager;

/**
 * Work handed to the message repository through MessagingManager.submitRequest.
 */
public interface RepositoryRequest {
    void execute(MessagesManager repository);
}
