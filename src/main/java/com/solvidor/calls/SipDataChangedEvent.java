package com.solvidor.calls;

/**
 * Posted on the app bus when the engine reports that the SIP credentials are no longer accepted.
 */
public class SipDataChangedEvent {
}
