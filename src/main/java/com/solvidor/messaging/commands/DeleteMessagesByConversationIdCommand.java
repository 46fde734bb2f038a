/*
 * Command that forwards a conversation id and the caller's executor to the messages manager's
 * deleteMessagesByConversationId; it holds nothing else, and toString prints the id.
 */
package com.solvidor.messaging.commands;

import androidx.annotation.NonNull;

import com.solvidor.messaging.MessagesManager;

import java.util.concurrent.ThreadPoolExecutor;

import app.command.MessageCommand;

/**
 * Deletes a whole conversation.
 */
public class DeleteMessagesByConversationIdCommand implements MessageCommand {

    /**
     * Kept as given; execute passes it on unchanged each time it runs.
     */
    private final String conversationId;

    public DeleteMessagesByConversationIdCommand(@NonNull String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public void execute(@NonNull MessagesManager repository, @NonNull ThreadPoolExecutor executor) {
        repository.deleteMessagesByConversationId(conversationId, executor);
    }

    @NonNull
    @Override
    public String toString() {
        return "DeleteMessagesByConversationIdCommand(conversationId=" + conversationId + ")";
    }
}
