package app.command;

import androidx.annotation.NonNull;

import com.solvidor.messaging.MessagesManager;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * A change to stored messages (MessagingManager.deleteMessages); the executor runs the server part.
 */
public interface MessageCommand {
    void execute(@NonNull MessagesManager repository, @NonNull ThreadPoolExecutor executor);
}
