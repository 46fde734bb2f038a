/*
 * Builds, through its Builder, a query for one conversation's messages and runs it against the
 * messages manager. Only the last endpoint in numbers reaches the query, with the send type, the
 * phone-with-text flag and page 0; the earlier endpoints show up only in toString.
 */
package com.solvidor.messaging.commands;

import androidx.annotation.NonNull;

import com.solvidor.messaging.MessagesApi;
import com.solvidor.messaging.MessagesManager;

import java.util.Arrays;
import java.util.List;

import app.command.QueryCommand;

/**
 * The messages between endpoints: my number, then the other side (a number or a group id). The
 * query reads the other side's conversation, its newest page.
 */
public class GetMessagesByEndpointsCommand implements QueryCommand {

    private final boolean sendType;
    private final boolean isPhoneWithText;
    private final List<String> numbers;

    private GetMessagesByEndpointsCommand(boolean sendType, boolean isPhoneWithText, List<String> numbers) {
        this.sendType = sendType;
        this.isPhoneWithText = isPhoneWithText;
        this.numbers = numbers;
    }

    @NonNull
    @Override
    public MessagesApi.MessageCursor execute(@NonNull MessagesManager repository) {
        // The other side is the last element, so withNumbers("A", "B") queries B. An empty list
        // throws IndexOutOfBoundsException here, and a Builder that never called withNumbers
        // leaves numbers null, which throws NullPointerException.
        return repository.getMessages(numbers.get(numbers.size() - 1), sendType, 0, isPhoneWithText);
    }

    @NonNull
    @Override
    public String toString() {
        return "GetMessagesByEndpointsCommand(sendType=" + sendType + ", isPhoneWithText=" + isPhoneWithText + ", numbers=" + numbers + ")";
    }

    public static class Builder {
        private boolean sendType;
        private boolean isPhoneWithText;
        private List<String> numbers;

        public Builder withSendType(boolean sendType) {
            this.sendType = sendType;
            return this;
        }

        public Builder withIsPhoneWithText(boolean isPhoneWithText) {
            this.isPhoneWithText = isPhoneWithText;
            return this;
        }

        public Builder withNumbers(String... numbers) {
            // Arrays.asList wraps the varargs array as a fixed-size list that keeps the given
            // order, which execute depends on.
            this.numbers = Arrays.asList(numbers);
            return this;
        }

        public GetMessagesByEndpointsCommand build() {
            return new GetMessagesByEndpointsCommand(sendType, isPhoneWithText, numbers);
        }
    }
}
