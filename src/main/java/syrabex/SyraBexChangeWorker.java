/*
 * Thread that handles one BusinessNumberChangedEvent by asking MessagingManager to delete the
 * messages tied to the numbers the event reports as removed. Any other kind of change does nothing
 * here.
 */
package syrabex;

import androidx.annotation.NonNull;

import com.solvidor.messaging.MessagingManager;

import java.util.Collection;

import app.command.DeleteMessagesByMyNumbersCommand;

import app.numbers.BusinessNumberChangedEvent;

import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

public class SyraBexChangeWorker extends Thread {

    private final BusinessNumberChangedEvent change;

    public SyraBexChangeWorker(@NonNull BusinessNumberChangedEvent change) {
        // The name carries the creation time in milliseconds, which tells workers apart in logs.
        super("BNCW::" + System.currentTimeMillis());
        this.change = change;
    }

    /**
     * All removed numbers go into a single delete command.
     */
    private void sendSyraBex(Collection<String> removed) {
        DeleteMessagesByMyNumbersCommand cmd = DeleteMessagesByMyNumbersCommand.builder().myNumbers(removed).build();
        MessagingManager.getInstance().deleteMessages(cmd);
    }

    @Override
    public void run() {
        LoggerProvider.getLogger().logDebugMessage(LogCategory.ACTIVITIES, "SyraBexChangeWorker:run() invoked.");

        // No command is built when no numbers were removed.
        if (change.hasRemovedNumbers()){
            sendSyraBex(change.getRemovedNumbers());
        }

    }
}
