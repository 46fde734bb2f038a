package com.solvidor.contacts;

import androidx.annotation.NonNull;

/**
 * A custom exception indicating that the "native contacts DB" has been changed by another process.
 */
public class NativeContactsDbChangedByAnotherProcessException extends Exception {

    /**
     * Constructs a new instance of this custom exception type.
     *
     * @param message A human-readable message describing the error.
     * @param cause An exception instance which caused the presence of this new exception.
     * @param beingRunOnThisThread - The thread whose name and id are appended to the message.
     */
    public NativeContactsDbChangedByAnotherProcessException(final String message,
                                                            final Throwable cause,
                                                            @NonNull final Thread beingRunOnThisThread) {
        // The message is built by a static helper because it has to be ready before the superclass
        // constructor runs.
        super(buildMessage(message, beingRunOnThisThread), cause);
    }

    /**
     * Builds a message for this custom exception type.
     *
     * @param message A human-readable message describing the error.
     * @param beingRunOnThisThread - The thread whose name and id are appended to the message.
     *
     * @return A string representing the message for this exception type.
     */
    private static String buildMessage(final String message,
                                       @NonNull final Thread beingRunOnThisThread) {
        // A null message becomes empty, so the result always starts with the thread marker instead
        // of the text "null".
        final String customMessage = message == null ? "" : message;

        // For message "x" on a thread named "main" with id 1, this gives "x:::Thread Name:
        // main:::Thread ID: 1".
        return customMessage
                .concat(":::Thread Name: ")
                .concat(beingRunOnThisThread.getName() == null
                        ? ""
                        : beingRunOnThisThread.getName())
                .concat(":::Thread ID: ")
                .concat(String.valueOf(beingRunOnThisThread.getId()));
    }
}
