/*
 * Holds a conversation id and forwards it, with the caller's executor, to the messages manager's
 * markAsRead; it implements no command interface, so callers invoke execute directly.
 */
package com.solvidor.messaging.commands;

import androidx.annotation.NonNull;

import com.solvidor.messaging.MessagesManager;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Marks a conversation's messages read, here and on the server.
 */
public class MarkAsReadCommand {

    private final String conversationId;

    public MarkAsReadCommand(@NonNull String conversationId) {
        this.conversationId = conversationId;
    }

    public void execute(@NonNull MessagesManager repository, @NonNull ThreadPoolExecutor executor) {
        repository.markAsRead(conversationId, executor);
    }

    @NonNull
    @Override
    public String toString() {
        return "MarkAsReadCommand(conversationId=" + conversationId + ")";
    }
}
