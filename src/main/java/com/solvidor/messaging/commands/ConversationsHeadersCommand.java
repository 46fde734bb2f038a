package com.solvidor.messaging.commands;

import androidx.annotation.NonNull;

import com.solvidor.messaging.MessagesApi;
import com.solvidor.messaging.MessagesDB;
import com.solvidor.messaging.MessagesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists conversations, each by its latest message: all of them, or those of an inbox (kept under one of
 * the given numbers of mine; an empty list is every inbox).
 */
public class ConversationsHeadersCommand {

    private final int mode;
    private final List<String> numbers;

    private ConversationsHeadersCommand(int mode, List<String> numbers) {
        this.mode = mode;
        this.numbers = numbers;
    }

    @NonNull
    public MessagesApi.MessageDetailsCursor execute(@NonNull MessagesManager repository) {
        if (numbers != null && !numbers.isEmpty()) {
            return MessagesDB.getInstance().getConversationsHeadersByMyNumbers(numbers);
        }
        return repository.queryConversations(new ArrayList<>(), null);
    }

    @NonNull
    @Override
    public String toString() {
        return "ConversationsHeadersCommand(mode=" + mode + ", numbers=" + numbers + ")";
    }

    public static class Builder {
        private int mode;
        private List<String> numbers;

        public Builder withMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder withNumbers(List<String> numbers) {
            this.numbers = numbers;
            return this;
        }

        public ConversationsHeadersCommand build() {
            return new ConversationsHeadersCommand(mode, numbers);
        }
    }
}
