/*
 * Enumerates two in-call modes: audio and incoming waiting.
 */
package com.solvidor.timetocall.calls.in_call;

public enum InCallMode {
    AUDIO, INCOMING_WAITING

}
