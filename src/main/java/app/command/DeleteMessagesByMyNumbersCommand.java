/*
 * A message command that carries a collection of phone numbers and, when run, passes them with the
 * caller's executor to MessagesManager.deleteMessagesByMyNumbers; instances come only from the
 * builder.
 */
package app.command;

import androidx.annotation.NonNull;

import com.solvidor.messaging.MessagesManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Deletes the messages of numbers of mine that were taken away.
 */
public class DeleteMessagesByMyNumbersCommand implements MessageCommand {

    /**
     * Holds the reference the builder was given; nothing here copies it.
     */
    private final Collection<String> myNumbers;

    private DeleteMessagesByMyNumbersCommand(Collection<String> myNumbers) {
        this.myNumbers = myNumbers;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void execute(@NonNull MessagesManager repository, @NonNull ThreadPoolExecutor executor) {
        repository.deleteMessagesByMyNumbers(myNumbers, executor);
    }

    public static class Builder {
        /**
         * Defaults to an empty list, so build() without a myNumbers call yields a command with no
         * numbers.
         */
        private Collection<String> myNumbers = new ArrayList<>();

        public Builder myNumbers(Collection<String> myNumbers) {
            this.myNumbers = myNumbers;
            return this;
        }

        public DeleteMessagesByMyNumbersCommand build() {
            return new DeleteMessagesByMyNumbersCommand(myNumbers);
        }
    }
}
