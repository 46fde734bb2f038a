/*
 * Wraps one lookup: execute forwards the other side's number to the messages manager and returns
 * its LastMessageInfo as is, so the command keeps no other state and can run more than once.
 */
package com.solvidor.messaging.commands;

import androidx.annotation.NonNull;

import com.solvidor.messaging.MessagesManager;

import app.groups.LastMessageInfo;

/**
 * Which of my numbers last wrote to the other side's number.
 */
public class LastMessageInfoCommand {

    private final String otherSideNumber;

    public LastMessageInfoCommand(@NonNull String otherSideNumber) {
        this.otherSideNumber = otherSideNumber;
    }

    @NonNull
    public LastMessageInfo execute(@NonNull MessagesManager repository) {
        return repository.getLastMessageInfo(otherSideNumber);
    }

    @NonNull
    @Override
    public String toString() {
        return "LastMessageInfoCommand(otherSideNumber=" + otherSideNumber + ")";
    }
}
