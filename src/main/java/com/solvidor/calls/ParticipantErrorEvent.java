package com.solvidor.calls;

/**
 * A participant was asked for a change its call state does not allow.
 */
public class ParticipantErrorEvent {
}
