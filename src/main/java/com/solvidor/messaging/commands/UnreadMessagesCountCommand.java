package com.solvidor.messaging.commands;

import androidx.annotation.NonNull;

import com.solvidor.messaging.MessagesManager;

import java.util.Set;

import messages2.UnreadCounter;

/**
 * Counts unread messages of the given type ordinals sent to the given numbers of mine (empty: all).
 */
public class UnreadMessagesCountCommand {

    private final Set<Integer> acceptedTypeValues;
    private final Set<String> acceptedNumbers;

    public UnreadMessagesCountCommand(@NonNull Set<Integer> acceptedTypeValues, @NonNull Set<String> acceptedNumbers) {
        this.acceptedTypeValues = acceptedTypeValues;
        this.acceptedNumbers = acceptedNumbers;
    }

    @NonNull
    public UnreadCounter execute(@NonNull MessagesManager repository) {
        return repository.getUnreadMessagesCount(acceptedTypeValues, acceptedNumbers);
    }
}
