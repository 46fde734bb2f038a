package app.command;

import androidx.annotation.NonNull;

import com.solvidor.api.account.IAccountData;
import com.solvidor.messaging.MessagesManager;

/**
 * A realtime event sent for the signed-in account (MessagingManager.sendRealTimeEvent).
 */
public interface AccountCommand {
    void execute(@NonNull MessagesManager repository, @NonNull IAccountData accountData);
}
