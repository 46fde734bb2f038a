package app.command;

import androidx.annotation.NonNull;

import com.solvidor.messaging.MessagesApi;
import com.solvidor.messaging.MessagesManager;

/**
 * A message query run against the repository (MessagesApi.queryMessage).
 */
public interface QueryCommand {
    @NonNull
    MessagesApi.MessageCursor execute(@NonNull MessagesManager repository);
}
