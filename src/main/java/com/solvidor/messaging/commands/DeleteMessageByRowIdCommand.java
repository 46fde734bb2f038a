/*
 * Command that forwards one message deletion to the messages manager: the row id, the caller's
 * executor and the for-all choice pass through unchanged, and execute does no work of its own.
 */
package com.solvidor.messaging.commands;

import androidx.annotation.NonNull;

import com.solvidor.messaging.MessagesManager;

import java.util.concurrent.ThreadPoolExecutor;

import app.command.MessageCommand;

/**
 * Deletes one stored message, for me only or for every participant.
 */
public class DeleteMessageByRowIdCommand implements MessageCommand {

    private final long rowId;
    private final boolean deleteForAll;

    /**
     * With one argument the delete covers only my copy, since deleteForAll is passed as false.
     */
    public DeleteMessageByRowIdCommand(long rowId) {
        this(rowId, false);
    }

    public DeleteMessageByRowIdCommand(long rowId, boolean deleteForAll) {
        this.rowId = rowId;
        this.deleteForAll = deleteForAll;
    }

    @Override
    public void execute(@NonNull MessagesManager repository, @NonNull ThreadPoolExecutor executor) {
        repository.deleteMessageByRowId(rowId, executor, deleteForAll);
    }
}
