/*
 * Error codes for call handling: user registration, a conflict with an incoming call already being
 * handled, missing audio permission, and TORSARIX registration outcomes.
 */
package com.solvidor.calls;

public enum CallsErrorCode {
    USER_NOT_REGISTERED,
    ALREADY_HANDLING_INCOMING_CALL,
    NO_AUDIO_PERMISSION,
    TORSARIX_REGISTERED,
    TORSARIX_ALREADY_REGISTERED,
    TORSARIX_REGISTER_TIMEOUT,
    TORSARIX_AUTHENTICATION_ERROR,
}
