package com.solvidor.calls;

/**
 * A participant's mute, hold or GSM state changed: a call parameter change.
 */
public class ParticipantChangedEvent extends CallParameterStateChangeNotification {
}
