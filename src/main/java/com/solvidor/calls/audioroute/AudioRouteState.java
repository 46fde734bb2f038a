/*
 * Lists the usage states, None and Audio, that key routing choices.
 */
package com.solvidor.calls.audioroute;

public enum AudioRouteState {
    None,
    Audio
}
