package com.solvidor.messaging.commands;

import androidx.annotation.NonNull;

import com.solvidor.messaging.MessagesApi;
import com.solvidor.messaging.MessagesManager;

import app.command.QueryCommand;

/**
 * A cursor with no messages, for a list that has nothing loaded yet.
 */
public class GetEmptyMessagesCursorCommand implements QueryCommand {

    @NonNull
    @Override
    public MessagesApi.MessageCursor execute(@NonNull MessagesManager repository) {
        return repository.getEmptyMessagesCursor();
    }
}
