package com.solvidor.timetocall.ui;

/**
 * Allows listening to confirmation click events on confirmation dialogs.
 */
public interface ConfirmationListener {
    /**
     * Notifies the listener that the user has confirmed the request associated with the tag.
     */
    void onConfirmed(String tag);
    /**
     * Notifies the listener that the user has cancelled the request.
     */
    void onCancelled(String tag);
}
