package com.solvidor.messaging.commands;

import androidx.annotation.NonNull;

import com.solvidor.messaging.MessagesManager;

import java.util.concurrent.ThreadPoolExecutor;

import app.command.MessageCommand;

/**
 * Deletes one stored message, for me only.
 */
public class DeleteMessageByRowIdCommand implements MessageCommand {

    private final long rowId;

    public DeleteMessageByRowIdCommand(long rowId) {
        this.rowId = rowId;
    }

    @Override
    public void execute3(@NonNull MessagesManager repository, @NonNull ThreadPoolExecutor executor) {
        repository.deleteMessageByRowId2(rowId, executor, false);
    }
}
